/*
 * Walks a hire from creation to both evaluations, switching between the employer zhangsan and the
 * witkey lisi. The employer uploads a brief, creates the hire, pays by cash, and finds the
 * uploaded file among the attachments. lisi accepts the hire and delivers. zhangsan accepts the
 * work and rates it, and lisi, now paid, rates back. Both comments can be read from either side
 * afterwards. The second test raises rights on hire "1" as a witkey.
 */
package com.welnoria.shuidianke.dataprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welnoria.shuidianke.WithServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** Hiring from creation through payment, deal, delivery and acceptance to both evaluations; rights. */
public class HireDPTest extends WithServer {

	@Test
	public void hireFromCreationToEvaluation() throws Exception {
		login("zhangsan", "123456", 0);
		// createTempFile picks a random name, so the attachment check compares against
		// pic.getName().
		File pic = File.createTempFile("brief", ".png");
		Files.write(pic.toPath(), new byte[] {1, 2, 3});
		String file = HireDP.fileUpload(pic.getPath(), context);
		// Gives the "1" in place of the "2" below, so the hire is refused and its msg is read.
		assertEquals("雇佣对象不正确", HireDP.createEmploy("海报", "d", "138", "2030-01-01", "300", "1", null, null, context).get("msg"));
		Map<String, String> hire = HireDP.createEmploy("海报设计", "活动海报", "13800000001", "2030-01-01", "300", "2", file, null, context);
		String employ = hire.get("employ_id"), order = hire.get("order_id");
		assertTrue(HireDP.ThirdCashEmployPay(order, employ, "alipay", context).contains("total_amount=300.00"));
		assertEquals("1", HireDP.employUserDetail(employ, context).get("button_status"));
		assertEquals("2013", HireDP.cashPayEmploy(order, employ, 1, "000000", context).get("code"));
		assertEquals("1000", HireDP.cashPayEmploy(order, employ, 1, "666666", context).get("code"));
		JSONArray attachments = new JSONArray(HireDP.employServiceDetail(employ, context).get("employ_att"));
		assertEquals(pic.getName(), attachments.getJSONObject(0).getString("name"));

		switchUser("lisi", 0);
		assertEquals("1000", HireDP.dealEmploy(employ, "1", context));
		// workEmployCreate needs an Activity and its result is not checked, so employWorkDetail
		// shows that the delivery was saved.
		HireDP.workEmployCreate(employ, "海报已完成", "", Robolectric.setupActivity(Activity.class));
		assertEquals("海报已完成", HireDP.employWorkDetail(employ, context).get("desc"));

		switchUser("zhangsan", 0);
		assertEquals("1000", HireDP.acceptEmployWork(employ, context));
		assertEquals("1000", HireDP.employEvaluate(employ, 1, "很专业", 5, 4, 5, context));

		switchUser("lisi", 0);
		// lisi's 1200.50 plus the 300.00 hire gives 1500.50.
		assertEquals("1500.50", UserDP.getBalance(context));
		assertEquals("1000", HireDP.employEvaluate(employ, 1, "付款爽快", 5, 0, 4, context));
		Map<String, String> comments = HireDP.employCommentDetail(employ, context);
		assertEquals("很专业", new JSONObject(comments.get("comment_to_me")).getString("comment"));
		// "4" is the last score that lisi passed in employEvaluate, read here as comment_to_he.
		assertEquals("4", new JSONObject(comments.get("comment_to_he")).getString("attitude_score"));
		assertEquals("付款爽快", new JSONObject(HireDP.employDetail(employ, context).get("comment_to_he")).getString("comment"));
		assertEquals("4", HireDP.employUserDetail(employ, context).get("status"));
	}

	@Test
	public void theWitkeyRaisesRights() {
		login("zhangsan", "123456", 1);
		assertEquals("1000", HireDP.employRights("1", 1, "雇主失联", context));
		assertEquals("6", HireDP.employUserDetail("1", context).get("status"));
	}
}
