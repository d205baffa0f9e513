/*
 * Sends the amount, the tag of the checked radio_type button, the account and the pay password to
 * UserDP.postCashOut.
 */
package com.welnoria.shuidianke.activity;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.UserDP;

/**
 * 类描述：提现
 */
public class UserCashOut extends FormActivity {
	public UserCashOut() {
		super(R.layout.user_cash_out, "提现", R.id.edit_cash, R.id.radio_type, R.id.edit_account, R.id.edit_pay_password);
	}

	@Override
	protected void submit(String... v) {
		UserDP.postCashOut(v[0], v[1], v[2], v[3], this);
	}
}
