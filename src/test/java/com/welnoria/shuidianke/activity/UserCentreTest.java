package com.welnoria.shuidianke.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.WithServer;
import com.welnoria.shuidianke.dataprocess.TestData;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The user centre: FragmentUser's entries in both user types and the screens they open. */
public class UserCentreTest extends WithServer {
	private static final int[] ENTRIES = { R.id.layout_user_mall, R.id.layout_user_my_wallet,
			R.id.layout_user_information, R.id.layout_user_security, R.id.layout_user_taskcoll,
			R.id.layout_user_opinion, R.id.layout_user_help, R.id.layout_user_task, R.id.layout_user_set };
	private MainActivity main;

	private MainActivity mainAs(String name, int userType) {
		login(name, "123456", userType);
		return main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Clicks a FragmentUser entry and returns the intent it started. */
	private Intent entry(int id) {
		click(main.findViewById(id));
		return shadowOf(main).getNextStartedActivity();
	}

	/** Clicks the entry and starts the screen as its intent names it. */
	private Activity open(int id) throws Exception {
		Intent intent = entry(id);
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void entriesOpenTheirScreensAndTheSwitchChangesThem() throws Exception {
		mainAs("zhangsan", 0);
		assertEquals("切换威客 我的订单", text(main, R.id.text_user_switch) + " " + text(main, R.id.textView51));
		assertTargets(MyOrderBuy.class, ShopCollection.class, UserTask.class);
		click(main.findViewById(R.id.text_user_switch));
		assertEquals(1, TestData.getuserType(context));
		assertEquals("切换雇主 我的店铺", text(main, R.id.text_user_switch) + " " + text(main, R.id.textView51));
		assertTargets(MyShop.class, UserTaskCollection.class, WitkeyTask.class);
		Activity shop = open(R.id.layout_user_mall);
		assertEquals("张三设计工作室", text(shop, R.id.text_name));
		assertEquals("设计  深圳市", text(shop, R.id.text_detail));
	}

	/** The targets of all entries; mall, taskcoll and task depend on the user type. */
	private void assertTargets(Class<?> mall, Class<?> coll, Class<?> task) {
		Class<?>[] targets = { mall, UserWallet.class, UserInfo.class, UserSecurity.class, coll, UserOpinion.class,
				UserHelp.class, task, UserSet.class };
		for (int i = 0; i < ENTRIES.length; i++) {
			assertEquals(targets[i].getName(), entry(ENTRIES[i]).getComponent().getClassName());
		}
	}
}
