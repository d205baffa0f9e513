/*
 * Checks UserDP's third-party login and the wallet reads against the test server. An empty second
 * argument to oauthLogin is refused with a toast and stores no user. A valid one finishes the
 * Login screen and stores a user of type "qq", and ReLogin then renews the token but keeps the
 * uid. The second test ends the token on the server, so the next read returns an empty map and
 * shows a toast.
 */
package com.welnoria.shuidianke.dataprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welnoria.shuidianke.WithServer;
import com.welnoria.shuidianke.activity.Login;
import com.welnoria.shuidianke.bean.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Third-party login and wallet figures (UserDP). */
public class AccountTest extends WithServer {

	@Test
	public void thirdPartyLoginKeepsItsAccountWhenReLoginRenewsTheToken() {
		Login screen = Robolectric.buildActivity(Login.class).setup().get();
		// The second argument is empty here, so nothing is sent and getUserInfo stays null.
		UserDP.oauthLogin("QQ", "", "小明", "1", screen);
		assertEquals("传送数据不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(UserDP.getUserInfo(context));

		UserDP.oauthLogin("QQ", "QQ-77", "小明", "1", screen);
		assertTrue(screen.isFinishing());
		UserBean user = UserDP.getUserInfo(context);
		assertEquals("qq", user.getType());

		UserDP.ReLogin(context);
		UserBean again = UserDP.getUserInfo(context);
		// Same uid with a new token shows that ReLogin renewed the session of the existing account
		// and made no new one.
		assertEquals(user.getUid(), again.getUid());
		assertNotEquals(user.getToken(), again.getToken());
		assertEquals("小明", UserDP.getBuyerInfo(context).get("nickname"));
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

		// Only the server forgets the token; the client still holds it, so the next request fails
		// with "请求异常".
		server.store().logout(token);
		assertTrue(UserDP.getMoneyConfig(context).isEmpty());
		assertEquals("请求异常", ShadowToast.getTextOfLatestToast());
	}
}
