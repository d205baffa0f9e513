/*
 * Loads the first page of sold orders from OrderDP.getSaleOrder, with the same arguments as the
 * bought list.
 */
package com.welnoria.shuidianke.activity;

import com.welnoria.shuidianke.dataprocess.OrderDP;

import java.util.ArrayList;
import java.util.HashMap;

/** 类描述：我卖的订单 */
public class OrderSaleManage extends OrderManage {
	public OrderSaleManage() {
		super("我卖的订单");
	}

	@Override
	ArrayList<HashMap<String, Object>> load() {
		return OrderDP.getSaleOrder(1, 0, "", 1, getActivity());
	}
}
