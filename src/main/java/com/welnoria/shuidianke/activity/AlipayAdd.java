/*
 * Collects the account holder's name, the Alipay account and its repeat, and passes all three, in
 * that order, to AuthDP.addAlipay when button1 is pressed.
 */
package com.welnoria.shuidianke.activity;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.AuthDP;

/**
 * 类描述：添加支付宝认证
 */
public class AlipayAdd extends FormActivity {
	public AlipayAdd() {
		super(R.layout.alipay_add, "支付宝认证", R.id.edit_name, R.id.edit_account, R.id.edit_confirm_account);
	}

	@Override
	protected void submit(String... v) {
		AuthDP.addAlipay(v[0], v[1], v[2], this);
	}
}
