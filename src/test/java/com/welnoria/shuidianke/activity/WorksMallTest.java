/*
 * Checks the works mall list, once inside MainActivity and once as a bare MallWorks fragment. The
 * list adapter wraps the rows with a header and footer, so rows() unwraps the
 * HeaderViewListAdapter and title reads the "title" key from a row's map. The first test walks
 * through the order tabs, the footer's load-more, a filter TestEvent posted on the default
 * EventBus, and a click that opens WorkDetail. The second test posts the filter before the
 * fragment is visible and expects its first load to use it.
 */
package com.welnoria.shuidianke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.WithServer;
import com.welnoria.shuidianke.eventbean.TestEvent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The works mall tab in MainActivity: order tabs, load more, the filter event, a work's detail. */
public class WorksMallTest extends WithServer {
	/**
	 * Each test sets this field before calling rows() or title; both throw while it is null.
	 */
	private ListView list;

	@Test
	public void mallSortsPagesFiltersAndOpensAWork() throws Exception {
		login("zhangsan", "123456", 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = (ListView) main.findViewById(R.id.pullListView);
		assertEquals(10, rows().getCount());
		assertEquals("极简风格Logo设计", title(0));

		click(main.findViewById(R.id.tx_new));
		assertEquals("微信小程序开发", title(0));
		click(main.findViewById(R.id.tx_sales));
		assertEquals("产品详情页文案", title(0));
		click(main.findViewById(R.id.tx_cash));
		assertEquals("iOS App开发", title(0));
		// A second click on tx_cash reverses the cash order, so row 0 changes from "iOS App开发" to
		// "新媒体推文代写".
		click(main.findViewById(R.id.tx_cash));
		assertEquals("新媒体推文代写", title(0));
		click(main.findViewById(R.id.tx_all));
		assertEquals("极简风格Logo设计", title(0));

		// The footer is the list's last position; its load waits 2 s on a worker thread, and only
		// the main thread changes the rows.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// Polls up to 100 times 100 ms, about 10 s in all. Before each idle it checks that the
		// count is still 10, which shows the new page is added only when idle runs the main
		// thread's queue. The loop ends as soon as 20 rows are there.
		for (int i = 0; i < 100 && rows().getCount() < 20; i++) {
			Thread.sleep(100);
			assertEquals(10, rows().getCount());
			idle();
		}
		assertEquals(20, rows().getCount());
		// Row 14 comes from the second page that the footer loaded.
		assertEquals("电商网站搭建", title(14));

		TestEvent event = new TestEvent();
		event.setWorkRefesh(true);
		event.setCateId("1");
		event.setSearchKey("Logo");
		EventBus.getDefault().post(event);
		idle();
		// Category "1" together with the key "Logo" leaves five rows, and every title contains the
		// key.
		assertEquals(5, rows().getCount());
		for (int i = 0; i < 5; i++) {
			assertTrue(title(i).contains("Logo"));
		}

		// List position 2 is rows() index 1, because the header takes position 0; that is why the
		// detail is compared with title(1).
		list.performItemClick(null, 2, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		WorkDetail detail = Robolectric.buildActivity(WorkDetail.class, intent).setup().get();
		assertEquals(title(1), text(detail, R.id.text_title));
		assertEquals("￥ 450.00/个", text(detail, R.id.text_cash));
		assertEquals("卖家：张三", text(detail, R.id.text_name));
		assertEquals("原创卡通形象Logo，可延展为表情包。", text(detail, R.id.text_desc));
	}

	@Test
	public void filterEventBeforeTheMallWasShownAppliesToItsFirstLoad() {
		// Installs a default EventBus that rethrows subscriber exceptions, so a failure in the
		// fragment's handler fails the test.
		EventBus.builder().throwSubscriberException(true).installDefaultEventBus();
		login("zhangsan", "123456", 0);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MallWorks works = new MallWorks();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, works).commit();
		host.getSupportFragmentManager().executePendingTransactions();

		TestEvent event = new TestEvent();
		event.setWorkRefesh(true);
		event.setCateId("1");
		event.setSearchKey("Logo");
		EventBus.getDefault().post(event);
		// The event arrives before setUserVisibleHint(true). The first load after that must still
		// apply the filter, and it gives five rows without any idle.
		works.setUserVisibleHint(true);
		list = (ListView) works.getView().findViewById(R.id.pullListView);
		assertEquals(5, rows().getCount());
	}

	private ListAdapter rows() {
		// Throws ClassCastException if the list has no header or footer, since only then does
		// ListView wrap the adapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private String title(int row) {
		return ((Map<?, ?>) rows().getItem(row)).get("title").toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
