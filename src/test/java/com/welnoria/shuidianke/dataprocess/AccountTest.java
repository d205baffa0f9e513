package com.welnoria.shuidianke.dataprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.welnoria.shuidianke.WithServer;
import com.welnoria.shuidianke.activity.Login;
import com.welnoria.shuidianke.activity.Register2;
import com.welnoria.shuidianke.activity.RetrievePassword2;
import com.welnoria.shuidianke.bean.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Third-party login, SMS code steps of register and password retrieval, wallet figures (UserDP, RegisterDP). */
public class AccountTest extends WithServer {

	private Login loginScreen() {
		return Robolectric.buildActivity(Login.class).setup().get();
	}

	private interface CodeStep {
		void check(String phone, String code, Context context);
	}

	/**
	 * Sends a code to the phone through the app and reads it off the device (the server's store);
	 * the step toasts on a wrong code and opens nothing, and on the right one opens next.
	 */
	private Intent codeStep(String phone, CodeStep step, Class<?> next) {
		Login screen = loginScreen();
		RegisterDP.userRegPin(phone, screen);
		String code = server.store().first("sms_code", "phone", phone).str("code");
		step.check(phone, code.equals("000000") ? "111111" : "000000", screen);
		assertEquals("手机验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		step.check(phone, code, screen);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void thirdPartyLoginKeepsItsAccountWhenReLoginRenewsTheToken() {
		Login screen = loginScreen();
		UserDP.oauthLogin("QQ", "", "小明", "1", screen);
		assertEquals("传送数据不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(UserDP.getUserInfo(context));

		UserDP.oauthLogin("QQ", "QQ-77", "小明", "1", screen);
		assertTrue(screen.isFinishing());
		UserBean user = UserDP.getUserInfo(context);
		assertEquals("qq", user.getType());

		UserDP.ReLogin(context);
		UserBean again = UserDP.getUserInfo(context);
		assertEquals(user.getUid(), again.getUid());
		assertNotEquals(user.getToken(), again.getToken());
		assertEquals("小明", UserDP.getBuyerInfo(context).get("nickname"));
	}

	@Test
	public void rightSmsCodeOpensRegister2WithThePhone() {
		assertEquals("13900000009", codeStep("13900000009", RegisterDP::phoneCodeVertiy, Register2.class).getStringExtra("phone"));
	}

	@Test
	public void retrievalCodeOpensRetrievePassword2WithAResetToken() {
		Intent next = codeStep("13800000003", RegisterDP::userRetPwd, RetrievePassword2.class);
		assertEquals("3", server.store().first("reset_token", "token", next.getStringExtra("token")).str("uid"));
	}

	@Test
	public void walletFiguresAccountsAndAboutUs() {
		String token = login("zhangsan", "123456", 1).getToken();
		Map<String, Object> worker = UserDP.getWorkerInfo(context);
		assertEquals("2", worker.get("taskNum"));
		assertEquals("4.7", worker.get("quality_score"));
		assertEquals("500.00", UserDP.getMoneyConfig(context).get("withdrawals"));
		List<HashMap<String, Object>> alipay = UserDP.getAlipayAccount(context);
		assertEquals(1, alipay.size());
		assertEquals("zhangsan@alipay.com", alipay.get(0).get("account"));
		assertEquals("(深圳南山支行)", UserDP.getBankAccount(context).get(0).get("deposit_name"));
		assertEquals("关于我们", UserDP.getAboutUs(context).get("title"));

		server.store().logout(token);
		assertTrue(UserDP.getMoneyConfig(context).isEmpty());
		assertEquals("请求异常", ShadowToast.getTextOfLatestToast());
	}
}
