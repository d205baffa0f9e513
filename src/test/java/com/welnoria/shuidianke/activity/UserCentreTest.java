/*
 * Drives the user centre in MainActivity under Robolectric, against the server that WithServer
 * provides, for both user types. mainAs logs in and builds MainActivity. entry clicks an entry and
 * takes the intent the shadow recorded for it. open builds the screen that intent names, with the
 * same intent, so the screen gets the extras the entry set. assertTargets pairs each ENTRIES id
 * with a target class by index. The later tests follow profile, password, feedback and logout
 * changes through the stored user info and then through a fresh login.
 */
package com.welnoria.shuidianke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.WithServer;
import com.welnoria.shuidianke.dataprocess.TestData;
import com.welnoria.shuidianke.dataprocess.UserDP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The user centre: FragmentUser's entries in both user types and the screens they open. */
public class UserCentreTest extends WithServer {
	/**
	 * The order here must match the targets array in assertTargets index by index; a new id needs
	 * its target class at the same position there.
	 */
	private static final int[] ENTRIES = { R.id.layout_user_mall, R.id.layout_user_my_wallet,
			R.id.layout_user_information, R.id.layout_user_security, R.id.layout_user_taskcoll,
			R.id.layout_user_opinion, R.id.layout_user_help, R.id.layout_user_task, R.id.layout_user_set };
	/**
	 * Kept so a test can pause and resume this same MainActivity, which after a logout makes it
	 * finish.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	/**
	 * login runs before setup, so MainActivity is created with the user and type already stored.
	 * Every user here shares the password "123456".
	 */
	private void mainAs(String name, int userType) {
		login(name, "123456", userType);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	/** Clicks a FragmentUser entry and returns the intent it started. */
	private Intent entry(int id) {
		click(main.findViewById(id));
		// getNextStartedActivity removes the intent it returns, so each call sees only the intent
		// its own click started. If the click started nothing it returns null, and the callers
		// then throw.
		return shadowOf(main).getNextStartedActivity();
	}

	/** Clicks the entry and starts the screen as its intent names it. */
	private Activity open(int id) throws Exception {
		Intent intent = entry(id);
		// asSubclass throws ClassCastException when the named class is not an Activity, so a wrong
		// target fails here and not later.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Builds row 0 through the adapter with no recycled view, so it needs a non-empty list under
	 * R.id.list. The result has the form "title / detail".
	 */
	private static String firstRow(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		return text(row.findViewById(R.id.text_title)) + " / " + text(row.findViewById(R.id.text_detail));
	}

	private String labels() {
		// Joins the switch label and the second entry's label with a space, as in "切换威客 我的订单" for
		// type 0.
		return text(main.findViewById(R.id.text_user_switch)) + " " + text(main.findViewById(R.id.textView51));
	}

	/** The targets of all entries; mall, taskcoll and task depend on the user type. */
	private void assertTargets(Class<?> mall, Class<?> coll, Class<?> task) {
		Class<?>[] targets = { mall, UserWallet.class, UserInfo.class, UserSecurity.class, coll, UserOpinion.class,
				UserHelp.class, task, UserSet.class };
		for (int i = 0; i < ENTRIES.length; i++) {
			// Each entry call clicks and consumes one intent, so the nine clicks are checked one
			// at a time against their expected class names.
			assertEquals(targets[i].getName(), entry(ENTRIES[i]).getComponent().getClassName());
		}
	}

	@Test
	public void employerEntriesShowTheUsersData() throws Exception {
		mainAs("zhangsan", 0);
		assertEquals("切换威客 我的订单", labels());
		assertTargets(MyOrderBuy.class, ShopCollection.class, UserTask.class);
		Activity wallet = open(R.id.layout_user_my_wallet);
		assertEquals("余额：￥500.00", text(wallet.findViewById(R.id.text_balance)));
		assertEquals("提现 / 650.00  2024-03-18 14:00:00", firstRow(wallet));
		assertEquals("企业官网建设 / 3500.00/个  交易完成  2024-04-02", firstRow(open(R.id.layout_user_mall)));
		assertEquals("李四开发工坊 / 开发  杭州市", firstRow(open(R.id.layout_user_taskcoll)));
		assertEquals("企业Logo设计 / 500.00  2024-06-20", firstRow(open(R.id.layout_user_task)));
		assertEquals("如何发布任务？ / 在首页点击发布任务，填写需求与赏金后提交。", firstRow(open(R.id.layout_user_help)));
	}

	@Test
	public void theSwitchGivesTheWitkeyEntries() throws Exception {
		mainAs("zhangsan", 0);
		// The switch rewrites the stored type from 0 to 1 and relabels the same MainActivity. The
		// three type-dependent entries then lead to MyShop, UserTaskCollection and WitkeyTask.
		click(main.findViewById(R.id.text_user_switch));
		assertEquals(1, TestData.getuserType(context));
		assertEquals("切换雇主 我的店铺", labels());
		assertTargets(MyShop.class, UserTaskCollection.class, WitkeyTask.class);
		Activity shop = open(R.id.layout_user_mall);
		assertEquals("张三设计工作室", text(shop.findViewById(R.id.text_name)));
		assertEquals("设计  深圳市", text(shop.findViewById(R.id.text_detail)));
		assertEquals("微信小程序开发 / 5000.00  2024-06-18", firstRow(open(R.id.layout_user_taskcoll)));
		assertEquals("App图标设计 / 300.00  2024-06-05", firstRow(open(R.id.layout_user_task)));
		// MyOrderSale is built directly, since no entry in ENTRIES leads to it.
		assertEquals("品牌宣传文案 / 200.00/篇  已付款  2024-06-10",
				firstRow(Robolectric.buildActivity(MyOrderSale.class).setup().get()));
	}

	@Test
	public void theUserCentreTakesANewView() {
		login("zhangsan", "123456", 0);
		// Detaching and then attaching the fragment destroys its view and creates a new one. The
		// check on getView after the attach shows that the new view is filled with the user's name
		// again. executePendingTransactions runs each commit before the next one starts.
		FragmentManager fragments = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
		FragmentUser user = new FragmentUser();
		fragments.beginTransaction().add(android.R.id.content, user).commit();
		fragments.executePendingTransactions();
		fragments.beginTransaction().detach(user).commit();
		fragments.executePendingTransactions();
		fragments.beginTransaction().attach(user).commit();
		fragments.executePendingTransactions();
		assertEquals("张三", text(user.getView().findViewById(R.id.text_user_name)));
	}

	@Test
	public void aUserWithoutShopOpensOneInShopSet() throws Exception {
		// wangwu has no shop yet, so the mall entry opens the shop settings with "type" set to
		// "1". After a save, the same entry shows the saved shop.
		mainAs("wangwu", 1);
		Activity set = open(R.id.layout_user_mall);
		assertEquals("1", set.getIntent().getStringExtra("type"));
		((EditText) set.findViewById(R.id.edit_shop_name)).setText("王五文案社");
		((EditText) set.findViewById(R.id.edit_shop_desc)).setText("品牌文案与推文");
		click(set.findViewById(R.id.button1));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("王五文案社", text(open(R.id.layout_user_mall).findViewById(R.id.text_name)));
	}

	@Test
	public void profileAndPasswordChanges() throws Exception {
		mainAs("lisi", 0);
		Activity info = open(R.id.layout_user_information);
		assertEquals("lisi", text(info.findViewById(R.id.text_name)));
		((EditText) info.findViewById(R.id.edit_qq)).setText("10001");
		((EditText) info.findViewById(R.id.edit_wechat)).setText("lisi_wx");
		click(info.findViewById(R.id.button1));
		// Reopening the screen reads the values again, which shows that the QQ and WeChat fields
		// were saved and not just left in the old views.
		info = open(R.id.layout_user_information);
		assertEquals("10001 lisi_wx", text(info.findViewById(R.id.edit_qq)) + " " + text(info.findViewById(R.id.edit_wechat)));

		Activity security = open(R.id.layout_user_security);
		((EditText) security.findViewById(R.id.edit_old_pwd)).setText("000000");
		((EditText) security.findViewById(R.id.edit_new_pwd)).setText("654321");
		((EditText) security.findViewById(R.id.edit_re_pwd)).setText("654321");
		// A wrong old password shows a toast and keeps the screen open. The right one finishes the
		// screen and clears the stored user, and the new password then works for login.
		click(security.findViewById(R.id.button1));
		assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(security.isFinishing());
		((EditText) security.findViewById(R.id.edit_old_pwd)).setText("123456");
		click(security.findViewById(R.id.button1));
		assertTrue(security.isFinishing());
		assertNull(UserDP.getUserInfo(context));
		assertEquals("lisi", login("lisi", "654321", 0).getUserName());
	}

	@Test
	public void opinionAndLogoutCloseTheirScreensThenLoginShows() throws Exception {
		mainAs("zhangsan", 0);
		Activity opinion = open(R.id.layout_user_opinion);
		((EditText) opinion.findViewById(R.id.edit_opinion)).setText("希望增加夜间模式");
		click(opinion.findViewById(R.id.button1));
		assertTrue(opinion.isFinishing());
		// Reads the first feedback row in the server store whose uid is "1".
		assertEquals("希望增加夜间模式", server.store().first("feedback", "uid", "1").str("desc"));

		Activity set = open(R.id.layout_user_set);
		click(set.findViewById(R.id.button1));
		assertTrue(set.isFinishing());
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertNull(UserDP.getUserInfo(context));

		// After the logout, the pause and resume make main finish and start a new MainActivity.
		// That activity starts Login for a result. The test feeds the Login result back with
		// LOGIN_OK, and idle runs the posted work before the name and balance of the new user are
		// read.
		controller.pause().resume();
		assertTrue(main.isFinishing());
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Intent loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		Login login = Robolectric.buildActivity(Login.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.edit_username)).setText("lisi");
		((EditText) login.findViewById(R.id.edit_password)).setText("123456");
		click(login.findViewById(R.id.button1));
		shadowOf(main).receiveResult(loginIntent, MainActivity.LOGIN_OK, shadowOf(login).getResultIntent());
		idle();
		assertEquals("李四", text(main.findViewById(R.id.text_user_name)));
		assertEquals("余额：￥1200.50", text(open(R.id.layout_user_my_wallet).findViewById(R.id.text_balance)));
	}
}
