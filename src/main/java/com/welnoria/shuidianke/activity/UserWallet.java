/*
 * Shows the user's balance, read once from UserDP when the views are built, above a list of
 * finance records. load fetches the records and replaces each row's numeric action with its label
 * from ACTIONS before handing the rows back.
 */
package com.welnoria.shuidianke.activity;

import android.widget.TextView;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.UserDP;

import java.util.ArrayList;
import java.util.HashMap;

/** 类描述：我的钱包: the balance above the first page of the finance records. */
public class UserWallet extends ListScreen {
	/** The finance records' action numbers as the API gives them (1 to 6). */
	static final String[] ACTIONS = { "", "发布任务", "任务收入", "充值", "提现", "购买服务", "购买作品" };
	TextView textBalance;

	public UserWallet() {
		// The three keys name fields that each row returned by load carries.
		super(R.layout.user_wallet, "我的钱包", "action", "cash", "created_at");
	}

	@Override
	protected void ViewInit() {
		super.ViewInit();
		textBalance = (TextView) findViewById(R.id.text_balance);
		textBalance.setText("余额：￥" + UserDP.getBalance(this));
	}

	@Override
	ArrayList<HashMap<String, Object>> load() {
		ArrayList<HashMap<String, Object>> rows = UserDP.getFinanceList(1, 0, this);
		for (HashMap<String, Object> row : rows) {
			// Index 0 is blank, so "3" becomes "充值". A value that is not a number or lies outside
			// 0 to 6 throws. The rows are changed in place.
			row.put("action", ACTIONS[Integer.parseInt(row.get("action").toString())]);
		}
		return rows;
	}
}
