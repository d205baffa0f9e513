/*
 * Shows one list, returned by the subclass's load, in the ListView list. RowAdapter binds each row
 * from the keys in the order given to the constructor.
 */
package com.welnoria.shuidianke.activity;

import android.widget.ListView;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.adapter.RowAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类描述：用户中心的列表页: the first page of one dataprocess/ list in the ListView "list", its rows
 * bound by RowAdapter from the given keys (title first).
 */
public abstract class ListScreen extends HeaderScreen {
	ListView listView;
	private final String[] keys;

	ListScreen(String title, String... keys) {
		this(R.layout.list_page, title, keys);
	}

	ListScreen(int layout, String title, String... keys) {
		super(layout, title);
		this.keys = keys;
	}

	@Override
	protected void ViewInit() {
		listView = (ListView) findViewById(R.id.list);
		// load runs once, on the main thread during onCreate. The list is not reloaded afterwards.
		listView.setAdapter(new RowAdapter(this, load(), keys));
	}

	/** The first page of the list. */
	abstract ArrayList<HashMap<String, Object>> load();
}
