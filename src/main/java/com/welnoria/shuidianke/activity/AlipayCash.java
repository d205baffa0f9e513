/*
 * Reads the single amount field and sends it, with the authentication id from the intent's extra
 * id, to AuthDP.verifyAlipayAuthCash when button1 is pressed.
 */
package com.welnoria.shuidianke.activity;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.AuthDP;

/**
 * 类描述：支付宝认证：确认打款金额 (extra id: the authentication).
 */
public class AlipayCash extends FormActivity {
	public AlipayCash() {
		super(R.layout.auth_cash, "支付宝认证", R.id.edit_cash);
	}

	@Override
	protected void submit(String... v) {
		AuthDP.verifyAlipayAuthCash(v[0], getIntent().getStringExtra("id"), this);
	}
}
