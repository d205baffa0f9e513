package com.welnoria.shuidianke.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.WorkDetailDP;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 类描述：作品详情; MallWorks opens it with the work's id and type ("1" = work).
 */
public class WorkDetail extends Activity {
	ImageView imgBack, imgCover;
	TextView textTitle, textWorkTitle, textCash, textName, textDesc;
	String strId, strType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_detail);
		strId = getIntent().getStringExtra("id");
		strType = getIntent().getStringExtra("type");
		ViewInit();
	}

	private void ViewInit() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		textTitle = (TextView) findViewById(R.id.header_title);
		imgCover = (ImageView) findViewById(R.id.img_cover);
		textWorkTitle = (TextView) findViewById(R.id.text_title);
		textCash = (TextView) findViewById(R.id.text_cash);
		textName = (TextView) findViewById(R.id.text_name);
		textDesc = (TextView) findViewById(R.id.text_desc);
		textTitle.setText("作品详情");
		imgBack.setOnClickListener(listener);

		Map<String, String> workMap = WorkDetailDP.getWorkDetails(strType, strId, this);
		textWorkTitle.setText(workMap.get("title"));
		textCash.setText(workMap.get("cash"));
		textName.setText("卖家：" + workMap.get("username"));
		Glide.with(this).load(workMap.get("cover")).placeholder(R.drawable.erha)
				.error(R.drawable.erha).into(imgCover);
		String strDesc = WorkDetailDP.getWorkContent(strType, strId, this).get("desc");
		// The content is the seller's rich text, so its tags are rendered.
		textDesc.setText(strDesc == null ? "" : Html.fromHtml(strDesc));
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("作品详情");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("作品详情");
		MobclickAgent.onPause(this);
	}
}
