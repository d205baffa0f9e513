/*
 * Sends the typed amount, with the extra id, to BankDP.verifyBankAuthCash. It shares the auth_cash
 * layout and its single edit_cash field with AlipayCash.
 */
package com.welnoria.shuidianke.activity;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.BankDP;

/**
 * 类描述：银行卡认证：确认打款金额 (extra id: the authentication).
 */
public class BankApply extends FormActivity {
	public BankApply() {
		super(R.layout.auth_cash, "银行卡认证", R.id.edit_cash);
	}

	@Override
	protected void submit(String... v) {
		BankDP.verifyBankAuthCash(v[0], getIntent().getStringExtra("id"), this);
	}
}
