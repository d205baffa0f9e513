/*
 * Checks CaseDP's case list and case details, and WitKeyDP's witkey profile. column, taken from
 * TaskDPTest, picks one key from each row so lists compare in order. Unknown ids give an empty map
 * and a toast, and after userLoginOut the case list is empty.
 */
package com.welnoria.shuidianke.dataprocess;

import static com.welnoria.shuidianke.dataprocess.TaskDPTest.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnoria.shuidianke.WithServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The user's cases, and a witkey's profile with tags and successful cases. */
public class CaseDPTest extends WithServer {

	@Test
	public void casesAreListedAndRead() {
		login("zhangsan", "123456", 1);
		assertEquals(List.of("电商App界面", "科技公司Logo"), column(CaseDP.getPersonCase(context), "title"));
		assertEquals("为某科技公司设计的字母组合Logo。", CaseDP.getCaseInfo("1", context).get("desc"));
		assertTrue(CaseDP.getCaseInfo("99", context).isEmpty());
		assertEquals("请求异常", ShadowToast.getTextOfLatestToast());

		// userLoginOut removes the stored user, so getPersonCase then returns an empty list.
		UserDP.userLoginOut(context);
		assertTrue(CaseDP.getPersonCase(context).isEmpty());
	}

	@Test
	public void witkeyProfileWithTagsAndCases() {
		Map<String, Object> witkey = WitKeyDP.getWitkeyDetails("2", context);
		assertEquals("100%", witkey.get("percent"));
		assertEquals("1", witkey.get("taskNum"));
		// getMyTag and getMySuccessfulCase take only a string from the details map and no context.
		// The tag and case lists are therefore read out of that one profile response.
		assertEquals(List.of("网站开发", "App开发"), column(WitKeyDP.getMyTag((String) witkey.get("tagName")), "tagname"));
		assertEquals(List.of("企业官网建设"), column(WitKeyDP.getMySuccessfulCase((String) witkey.get("caseInfo")), "title"));
		assertTrue(WitKeyDP.getWitkeyDetails("99", context).isEmpty());
		assertEquals("传送参数错误", ShadowToast.getTextOfLatestToast());
	}
}
