/*
 * Sends the typed shop name and description to MyShopDP.postShopInfo when button1 is pressed.
 */
package com.welnoria.shuidianke.activity;

import android.widget.EditText;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.MyShopDP;

/**
 * 类描述：店铺设置. MyShopDP.getShopDetail opens it (extra type "1") for a user without a shop, so
 * the shop is saved without an id, as a new one.
 */
public class ShopSet extends HeaderScreen {
	EditText editName, editDesc;

	public ShopSet() {
		super(R.layout.shop_set, "店铺设置");
	}

	@Override
	protected void ViewInit() {
		editName = (EditText) findViewById(R.id.edit_shop_name);
		editDesc = (EditText) findViewById(R.id.edit_shop_desc);
		findViewById(R.id.button1).setOnClickListener(listener);
	}

	@Override
	protected void submit() {
		// The id and the four other values go as null; only name and description come from the
		// form.
		MyShopDP.postShopInfo(null, editName.getText().toString(), editDesc.getText().toString(), null, null,
				null, null, this);
	}
}
