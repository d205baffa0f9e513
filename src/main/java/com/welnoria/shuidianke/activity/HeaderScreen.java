/*
 * Base for screens with the shared header. onCreate sets the layout, shows the title and wires
 * img_back, then calls the subclass's ViewInit. One listener routes img_back to finish and button1
 * to submit. onResume and onPause report the title as the page to MobclickAgent.
 */
package com.welnoria.shuidianke.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnoria.shuidianke.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 类描述：带标题栏的页面: a layout with the shared header (its title, img_back closing the screen);
 * button1, where the screen has one and sets the listener on it, runs submit().
 */
public abstract class HeaderScreen extends Activity {
	ImageView imgBack;
	TextView textTitle;
	private final int layout;
	private final String title;

	protected HeaderScreen(int layout, String title) {
		this.layout = layout;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		imgBack = (ImageView) findViewById(R.id.img_back);
		textTitle = (TextView) findViewById(R.id.header_title);
		textTitle.setText(title);
		imgBack.setOnClickListener(listener);
		// ViewInit runs last, after setContentView and the header setup, so subclasses can find
		// their views and overwrite textTitle.
		ViewInit();
	}

	/** Finds the screen's own views and fills them. */
	protected abstract void ViewInit();

	/**
	 * Does nothing by default; screens that wire button1 override it.
	 */
	protected void submit() {
	}

	protected View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any other view given this listener is ignored.
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.button1:
				submit();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
	}
}
