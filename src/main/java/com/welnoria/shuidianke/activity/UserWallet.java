package com.welnoria.shuidianke.activity;

import android.widget.TextView;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.UserDP;

import java.util.ArrayList;
import java.util.HashMap;

/** 类描述：我的钱包: the balance above the first page of the finance records. */
public class UserWallet extends ListScreen {
	TextView textBalance;

	public UserWallet() {
		super(R.layout.user_wallet, "我的钱包", "action", "cash", "created_at");
	}

	@Override
	void ViewInit() {
		super.ViewInit();
		textBalance = (TextView) findViewById(R.id.text_balance);
		textBalance.setText("余额：￥" + UserDP.getBalance(this));
	}

	@Override
	ArrayList<HashMap<String, Object>> load() {
		return UserDP.getFinanceList(1, 0, this);
	}
}
