/*
 * Loads the first page of bought goods orders from OrderDP.getGoodOrder for the shared order list.
 */
package com.welnoria.shuidianke.activity;

import com.welnoria.shuidianke.dataprocess.OrderDP;

import java.util.ArrayList;
import java.util.HashMap;

/** 类描述：我买的订单 */
public class OrderBuyManage extends OrderManage {
	public OrderBuyManage() {
		super("我买的订单");
	}

	@Override
	ArrayList<HashMap<String, Object>> load() {
		return OrderDP.getGoodOrder(1, 0, "", 1, getActivity());
	}
}
