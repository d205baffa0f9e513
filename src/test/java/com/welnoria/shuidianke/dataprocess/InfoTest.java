/*
 * Reads the shared reference data: categories and skills (IndustryDP), cities (CityDP), slides
 * (IndexDP) and system messages (ChatDP). column picks one key from each row so a list can be
 * compared in order. The skill test saves choices and shows that both the checked flags and the
 * hot category's choose_num follow them. Empty results and lost tokens show toasts.
 */
package com.welnoria.shuidianke.dataprocess;

import static org.junit.Assert.assertEquals;

import com.welnoria.shuidianke.WithServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Categories and skills, cities, slides and system messages (IndustryDP, CityDP, IndexDP, ChatDP). */
public class InfoTest extends WithServer {

	private static List<Object> column(List<HashMap<String, Object>> rows, String key) {
		List<Object> out = new ArrayList<Object>();
		for (HashMap<String, Object> row : rows) {
			out.add(row.get(key));
		}
		return out;
	}

	@Test
	public void categoriesAndSkillsFollowWhatUsersChose() {
		login("wangwu", "123456", 1);
		assertEquals("UI设计", IndustryDP.getHotCate(context).get(0).get("name"));
		ArrayList<HashMap<String, Object>> big = IndustryDP.getBigCate(context);
		assertEquals(List.of("设计", "开发", "文案"), column(big, "name"));
		// getCate parses the children_task string of the first big category; it takes no context.
		assertEquals(List.of("Logo设计", "UI设计"), column(IndustryDP.getCate((String) big.get(0).get("children_task")), "name"));
		assertEquals(3, IndustryDP.getSkill(context).size());
		assertEquals(List.of("0", "1"), column(IndustryDP.secondSkill("1", context), "isChecked"));

		assertEquals("1000", IndustryDP.skillSave("11", "0", context));
		assertEquals("1000", IndustryDP.skillSave("12", "1", context));
		// After the two saves, the isChecked flags of the second skill list change from "0","1" to
		// "1","0".
		assertEquals(List.of("1", "0"), column(IndustryDP.secondSkill("1", context), "isChecked"));
		assertEquals("2", IndustryDP.getHotCate(context).get(0).get("choose_num"));
		// Saving "1", a big category, gives "1001" in place of "1000".
		assertEquals("1001", IndustryDP.skillSave("1", "0", context));
	}

	@Test
	public void citiesAreStoredThenListedByParent() {
		// Called for its effect only. Its result is unused, and the test name says it stores the
		// cities that getCityByPid then lists.
		CityDP.getCity(context);
		assertEquals(List.of("广东省", "浙江省"), column(CityDP.getCityByPid("0", context), "name"));
		// The cid values are Integers, so they compare equal to List.of(11, 12) and would not to
		// strings.
		assertEquals(List.of(11, 12), column(CityDP.getCityByPid("1", context), "cid"));
	}

	@Test
	public void slidesComeFromTheServerOrFourDefaults() {
		assertEquals(server.store().fileUrl("cover2.png"), IndexDP.getIndexImageList(context).get(1).get("ad_file"));
		// With the store's slide rows cleared, getIndexImageList returns four rows of its own.
		server.store().rows("slide").clear();
		assertEquals(4, IndexDP.getIndexImageList(context).size());
	}

	@Test
	public void systemMessagesArePagedByType() {
		String token = login("zhangsan", "123456", 0).getToken();
		ArrayList<HashMap<String, Object>> trade = ChatDP.getMessageList(1, "2", context);
		assertEquals(List.of("作品售出", "提现成功"), column(trade, "message_title"));
		assertEquals("2024-06-10", trade.get(0).get("receive_time").toString());
		// trim makes the check ignore any whitespace around the message content.
		assertEquals("您的作品《极简风格Logo设计》已售出。", trade.get(0).get("message_content").toString().trim());
		assertEquals(0, ChatDP.getMessageList(2, "2", context).size());
		assertEquals("无数据", ShadowToast.getTextOfLatestToast());

		server.store().logout(token);
		assertEquals(0, ChatDP.getMessageList(1, "1", context).size());
		assertEquals("请求异常", ShadowToast.getTextOfLatestToast());
	}
}
