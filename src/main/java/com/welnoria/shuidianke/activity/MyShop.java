/*
 * Shows a shop from the JSON text in the shopinfo extra: name, category and city, description and
 * picture.
 */
package com.welnoria.shuidianke.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoria.shuidianke.R;

import org.json.JSONException;
import org.json.JSONObject;

/** 类描述：我的店铺, from the extra "shopinfo" (the data JSON text of user/myShop). */
public class MyShop extends HeaderScreen {
	ImageView imgShop;
	TextView textName, textDetail, textDesc;

	public MyShop() {
		super(R.layout.my_shop, "我的店铺");
	}

	@Override
	protected void ViewInit() {
		imgShop = (ImageView) findViewById(R.id.img_avatar);
		textName = (TextView) findViewById(R.id.text_name);
		textDetail = (TextView) findViewById(R.id.text_detail);
		textDesc = (TextView) findViewById(R.id.text_desc);
		try {
			// A missing key or unparsable text throws JSONException. Filling stops at that point
			// and only the stack trace is printed; views set before it keep their values.
			JSONObject shop = new JSONObject(getIntent().getStringExtra("shopinfo"));
			textName.setText(shop.getString("shop_name"));
			textDetail.setText(shop.getString("cate_name") + "  " + shop.getString("city_name"));
			textDesc.setText(shop.getString("shop_desc"));
			Glide.with(this).load(shop.getString("shop_pic")).placeholder(R.drawable.erha)
					.error(R.drawable.erha).into(imgShop);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
