/*
 * Lists the first page of collected shops from MallDP.getShopColl; each row shows name, category
 * and city.
 */
package com.welnoria.shuidianke.activity;

import com.welnoria.shuidianke.dataprocess.MallDP;

import java.util.ArrayList;
import java.util.HashMap;

/** 类描述：收藏的店铺 */
public class ShopCollection extends ListScreen {
	public ShopCollection() {
		super("收藏的店铺", "shop_name", "cate_name", "city_name");
	}

	@Override
	ArrayList<HashMap<String, Object>> load() {
		return MallDP.getShopColl(1, this);
	}
}
