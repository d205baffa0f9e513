/*
 * Shows one work, picked by the id and type extras. A first WorkDetailDP call fills title, price,
 * seller and cover, and a second call fetches the description, which is rendered as HTML.
 */
package com.welnoria.shuidianke.activity;

import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.WorkDetailDP;

import java.util.Map;

/**
 * 类描述：作品详情; MallWorks opens it with the work's id and type ("1" = work).
 */
public class WorkDetail extends HeaderScreen {
	public WorkDetail() {
		super(R.layout.work_detail, "作品详情");
	}

	@Override
	protected void ViewInit() {
		// Both extras go as they are to both WorkDetailDP calls; a missing extra arrives as null.
		String strId = getIntent().getStringExtra("id");
		String strType = getIntent().getStringExtra("type");
		Map<String, String> workMap = WorkDetailDP.getWorkDetails(strType, strId, this);
		((TextView) findViewById(R.id.text_title)).setText(workMap.get("title"));
		((TextView) findViewById(R.id.text_cash)).setText(workMap.get("cash"));
		((TextView) findViewById(R.id.text_name)).setText("卖家：" + workMap.get("username"));
		// One drawable serves both while the cover loads and when it fails, so a failed load looks
		// like one still in progress.
		Glide.with(this).load(workMap.get("cover")).placeholder(R.drawable.erha)
				.error(R.drawable.erha).into((ImageView) findViewById(R.id.img_cover));
		// A reply without desc gives null here, which is shown as empty text rather than passed to
		// Html.fromHtml.
		String strDesc = WorkDetailDP.getWorkContent(strType, strId, this).get("desc");
		// The content is the seller's rich text, so its tags are rendered.
		((TextView) findViewById(R.id.text_desc)).setText(strDesc == null ? "" : Html.fromHtml(strDesc));
	}
}
