/*
 * Shows a paged list of works that the user can sort with four tabs and filter by a category and a
 * search key that arrive as EventBus events. All loading goes through MallDP.getMallWork with the
 * same filter fields. LazyLoad builds the one list object, the adapter and the list's listeners,
 * so it must run before the tabs, pull-to-refresh or the footer touch workList. Tab clicks and
 * events reload synchronously. Refresh and load-more fetch on a worker thread after a 2 s pause,
 * then hand the list change back through myHandler, whose messages tell the adapter and list view
 * to update.
 */
package com.welnoria.shuidianke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.adapter.WorkItemAdapter;
import com.welnoria.shuidianke.control.LazyFragment;
import com.welnoria.shuidianke.control.RTPullListView;
import com.welnoria.shuidianke.dataprocess.MallDP;
import com.welnoria.shuidianke.eventbean.TestEvent;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 类描述： 第一级作品列表
 */
public class MallWorks extends LazyFragment {
	/**
	 * Root of the inflated layout; every view lookup, including those in setMallShop, goes through
	 * it.
	 */
	View view;
	/**
	 * True from view creation until the first LazyLoad that runs fully, so data is loaded at most
	 * once per created view.
	 */
	private boolean isInit = false;
	RTPullListView pullListView;
	WorkItemAdapter itemAdapter;
	/**
	 * Built once in LazyLoad and handed to the adapter; every later reload empties and refills
	 * this same instance so the adapter keeps seeing it.
	 */
	ArrayList<HashMap<String, Object>> workList;
	/**
	 * Last page loaded. Tabs, events and refresh reset it to 1; each successful load-more raises
	 * it by one.
	 */
	int page = 1;
	/**
	 * Sort flags passed to getMallWork; after any tab click at most one of intNew, intSales and
	 * intCash is nonzero.
	 */
	int intNew = 0;
	int intOrder = 0;
	int intSales = 0;
	int intCash = 0;
	String strCateId;
	String strKey;
	TextView txAll, txNew, txSales, txCash;
	private static final int LOAD_MORE_SUCCESS = 3;
	private static final int LOAD_NEW_INFO = 5;
	ProgressBar moreProgressBar;
	View Lastview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mall_works, container, false);
		isInit = true;
		// isInit was just set, so this loads only if the fragment is already visible; otherwise a
		// later visibility change must call LazyLoad.
		LazyLoad();
		initView();
		// The fragment unregisters only in onDestroy, so a recreated view may find it still
		// registered; EventBus throws on a second registration.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		return view;
	}

	private void initView() {
		txAll = (TextView) view.findViewById(R.id.tx_all);
		txNew = (TextView) view.findViewById(R.id.tx_new);
		txSales = (TextView) view.findViewById(R.id.tx_sales);
		txCash = (TextView) view.findViewById(R.id.tx_cash);
		txAll.setOnClickListener(listener);
		txNew.setOnClickListener(listener);
		txSales.setOnClickListener(listener);
		txCash.setOnClickListener(listener);

	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tx_all:
				txAll.setTextColor(getResources().getColor(R.color.header_bg));
				txNew.setTextColor(getResources()
						.getColor(R.color.light_gray3));
				txSales.setTextColor(getResources().getColor(
						R.color.light_gray3));
				txCash.setTextColor(getResources()
						.getColor(R.color.light_gray3));
				// Unlike the other tabs, "all" also clears the category and search key, so it
				// shows the unfiltered list.
				page = 1;
				intNew = 0;
				intSales = 0;
				intCash = 0;
				strCateId = "";
				strKey = "";
				// Empties the list in place rather than replacing it, keeping the object the
				// adapter was built with.
				workList.removeAll(workList);
				workList.addAll(MallDP.getMallWork(1, strKey, strCateId,
						intNew, intSales, intCash, page, getActivity()));
				// Goes through the handler so the adapter is notified and any pull-refresh state
				// is ended.
				myHandler.sendEmptyMessage(LOAD_NEW_INFO);
				break;
			case R.id.tx_new:
				txAll.setTextColor(getResources()
						.getColor(R.color.light_gray3));
				txNew.setTextColor(getResources().getColor(R.color.header_bg));
				txSales.setTextColor(getResources().getColor(
						R.color.light_gray3));
				txCash.setTextColor(getResources()
						.getColor(R.color.light_gray3));
				page = 1;
				intNew = 1;
				intSales = 0;
				intCash = 0;
				workList.removeAll(workList);
				workList.addAll(MallDP.getMallWork(1, strKey, strCateId,
						intNew, intSales, intCash, page, getActivity()));
				myHandler.sendEmptyMessage(LOAD_NEW_INFO);
				break;
			case R.id.tx_sales:
				txAll.setTextColor(getResources()
						.getColor(R.color.light_gray3));
				txNew.setTextColor(getResources().getColor(
						R.color.light_gray3));
				txSales.setTextColor(getResources().getColor(R.color.header_bg));
				txCash.setTextColor(getResources()
						.getColor(R.color.light_gray3));
				page = 1;
				intNew = 0;
				intCash = 0;
				// Repeated taps alternate the value sent: 0 becomes 1, then 2, then back to 1, so
				// the list flips between two sales orders.
				intSales++;
				if (intSales > 2) {
					intSales = 1;
				}
				workList.removeAll(workList);
				workList.addAll(MallDP.getMallWork(1, strKey, strCateId,
						intNew, intSales, intCash, page, getActivity()));
				myHandler.sendEmptyMessage(LOAD_NEW_INFO);
				break;
			case R.id.tx_cash:
				txAll.setTextColor(getResources()
						.getColor(R.color.light_gray3));
				txNew.setTextColor(getResources().getColor(
						R.color.light_gray3));
				txSales.setTextColor(getResources().getColor(
						R.color.light_gray3));
				txCash.setTextColor(getResources().getColor(R.color.header_bg));
				page = 1;
				intNew = 0;
				intSales = 0;
				// Same cycle as sales: first tap sends 1, next 2, then 1 again.
				intCash++;
				if (intCash > 2) {
					intCash = 1;
				}
				workList.removeAll(workList);
				workList.addAll(MallDP.getMallWork(1, strKey, strCateId,
						intNew, intSales, intCash, page, getActivity()));
				myHandler.sendEmptyMessage(LOAD_NEW_INFO);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Wires the list: adapter over workList, a footer row that loads the next page, item taps that
	 * open details, and pull-to-refresh.
	 */
	public void setMallShop() {
		pullListView = (RTPullListView) view.findViewById(R.id.pullListView);
		itemAdapter = new WorkItemAdapter(getActivity(), workList);
		pullListView.setAdapter(itemAdapter);
		LayoutInflater inflater1 = LayoutInflater.from(getActivity());
		Lastview = inflater1.inflate(R.layout.list_footview, null);
		RelativeLayout footerView = (RelativeLayout) Lastview
				.findViewById(R.id.list_footview);
		moreProgressBar = (ProgressBar) Lastview
				.findViewById(R.id.footer_progress);
		pullListView.addFooterView(footerView);
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), WorkDetail.class);
				// Each row map must carry an "id" entry; its string form and type "1" are what
				// WorkDetail receives.
				intent.putExtra("id", item.get("id").toString());
				intent.putExtra("type", "1");
				startActivity(intent);
			}
		});
		pullListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// After the 2 s delay page 1 is fetched here. If the thread is
							// interrupted, nothing is reloaded and no message is sent.
							Thread.sleep(2000);
							final ArrayList<HashMap<String, Object>> first = MallDP.getMallWork(1, strKey,
									strCateId, intNew, intSales, intCash, 1,
									getActivity());
							// The list and page change on the thread that built the fragment,
							// where myHandler runs and the adapter reads them.
							myHandler.post(new Runnable() {
								@Override
								public void run() {
									workList.removeAll(workList);
									page = 1;
									workList.addAll(first);
									myHandler.sendEmptyMessage(LOAD_NEW_INFO);
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moreProgressBar.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
							// The next page is fetched here; the page number is raised and the
							// results are appended after the rows already shown on the thread
							// that built the fragment, where the adapter reads them.
							final ArrayList<HashMap<String, Object>> next = MallDP.getMallWork(1, strKey,
									strCateId, intNew, intSales, intCash, page + 1,
									getActivity());
							myHandler.post(new Runnable() {
								@Override
								public void run() {
									page++;
									workList.addAll(next);
									// Hides the footer spinner and scrolls to the footer after the
									// new rows are shown.
									myHandler.sendEmptyMessage(LOAD_MORE_SUCCESS);
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
	}

	@Subscribe
	public void onEvent(TestEvent event) {
		// Only events flagged as a work refresh change the filter; other TestEvents are ignored.
		if (event.isWorkRefesh()) {
			strCateId = event.getCateId();
			strKey = event.getSearchKey();
			// Before the first LazyLoad there is no list yet; that load uses the new filter.
			if (workList == null) {
				return;
			}
			// Same in-place reload as the tabs, restarting at page 1 with the new category and
			// key.
			workList.removeAll(workList);
			page = 1;
			workList.addAll(MallDP.getMallWork(1, strKey, strCateId, intNew,
					intSales, intCash, page, getActivity()));
			myHandler.sendEmptyMessage(LOAD_NEW_INFO);
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreateView so the bus holds no reference to a destroyed
		// fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void LazyLoad() {
		// Skips until a view exists and the fragment is visible.
		if (!isInit || !isVisible) {
			return;
		}
		
		workList = MallDP.getMallWork(1, strKey, strCateId, intNew, intSales,
				intCash, page, getActivity());
		setMallShop();
		// Cleared after a full load so later visibility changes do not reload and rebuild the
		// list.
		isInit = false;
		Log.i("haha", "load data");
	}

	/**
	 * Created without an explicit Looper, so it runs on the thread that constructs the fragment;
	 * posted list changes and notifications run there too.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_MORE_SUCCESS:
				moreProgressBar.setVisibility(View.GONE);
				itemAdapter.notifyDataSetChanged();
				pullListView.setSelectionfoot();
				break;
			case LOAD_NEW_INFO:
				itemAdapter.notifyDataSetChanged();
				// Also sent after tab clicks and events, where ending the refresh state is
				// harmless.
				pullListView.onRefreshComplete();
				break;
			}
		}
	};

}
