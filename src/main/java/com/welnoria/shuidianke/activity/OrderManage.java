/*
 * Fragment form of the list screen, for orders. onCreateView inflates list_page, fills the header
 * and sets a RowAdapter over the subclass's load. The back arrow closes the hosting activity, and
 * the title is reported as a page to MobclickAgent.
 */
package com.welnoria.shuidianke.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.adapter.RowAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类描述：订单列表 (frame1 of MyOrderBuy / MyOrderSale): the first page of goods orders with title,
 * cash, status and date.
 */
public abstract class OrderManage extends Fragment {
	View view;
	ImageView imgBack;
	TextView textTitle;
	ListView listView;
	private final String title;

	OrderManage(String title) {
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.list_page, container, false);
		// Runs before the view is returned, with view already assigned, so the lookups below find
		// the inflated children.
		ViewInit();
		return view;
	}

	private void ViewInit() {
		imgBack = (ImageView) view.findViewById(R.id.img_back);
		textTitle = (TextView) view.findViewById(R.id.header_title);
		listView = (ListView) view.findViewById(R.id.list);
		textTitle.setText(title);
		imgBack.setOnClickListener(listener);
		// load runs each time the view is created. The four keys fix what each row shows.
		listView.setAdapter(new RowAdapter(getActivity(), load(), "title", "cash", "status", "created_at"));
	}

	/** The first page of the orders (type 1: goods). */
	abstract ArrayList<HashMap<String, Object>> load();

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				// Finishes the host activity, not just this fragment.
				getActivity().finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Only page start and end are reported here, unlike HeaderScreen, which also calls
		// MobclickAgent.onResume and onPause.
		MobclickAgent.onPageStart(title);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(title);
	}
}
