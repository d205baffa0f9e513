/*
 * Checks how the app starts. MainActivity sends the user to Login for a result. A wrong password
 * keeps Login open with a toast, and the right one returns LOGIN_OK. Once MainActivity receives
 * that result, its header, works list and chat list fill from the seed. A second test checks that
 * ReLogin replaces the stored token.
 */
package com.welnoria.shuidianke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.WithServer;
import com.welnoria.shuidianke.bean.UserBean;
import com.welnoria.shuidianke.dataprocess.UserDP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The app's start: Login first, then the three tabs filled from the server. */
public class StartTest extends WithServer {

	@Test
	public void startLogsInThenShowsTheTabs() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// In a fresh app with no stored user, MainActivity's first start asks Login for a result.
		Intent loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Login.class.getName(), loginIntent.getComponent().getClassName());

		Login login = Robolectric.buildActivity(Login.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.edit_username)).setText("zhangsan");
		((EditText) login.findViewById(R.id.edit_password)).setText("wrong");
		click(login.findViewById(R.id.button1));
		assertEquals("您输入的密码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		((EditText) login.findViewById(R.id.edit_password)).setText("123456");
		click(login.findViewById(R.id.button1));
		assertTrue(login.isFinishing());
		assertEquals(MainActivity.LOGIN_OK, shadowOf(login).getResultCode());

		// The result is handed back by hand, since Robolectric does not deliver it; idle then runs
		// the loading it triggers.
		shadowOf(main).receiveResult(loginIntent, MainActivity.LOGIN_OK, shadowOf(login).getResultIntent());
		idle();
		assertEquals("张三", ((TextView) main.findViewById(R.id.text_user_name)).getText().toString());
		ListView works = (ListView) main.findViewById(R.id.pullListView);
		// The works list has a header view, so the count comes from the wrapped adapter: 10 works,
		// not counting the header.
		assertEquals(10, ((HeaderViewListAdapter) works.getAdapter()).getWrappedAdapter().getCount());
		// zhangsan has two chats in the seed.
		assertEquals(2, ((ListView) main.findViewById(R.id.lv_chatlist)).getAdapter().getCount());
	}

	@Test
	public void reLoginRefreshesThePasswordUsersToken() {
		String token = login("lisi", "123456", 0).getToken();
		// ReLogin logs in again for the stored user. The new token must differ, and the buyer info
		// must still load for lisi.
		UserDP.ReLogin(context);
		UserBean user = UserDP.getUserInfo(context);
		assertNotEquals(token, user.getToken());
		assertEquals("李四", UserDP.getBuyerInfo(context).get("nickname"));
	}
}
