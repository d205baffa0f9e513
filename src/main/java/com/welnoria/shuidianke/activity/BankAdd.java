/*
 * Gathers six text fields in the constructor's id order and hands them unchanged to
 * BankDP.addBank. The city comes last, after the repeated account, so v[5] is the city.
 */
package com.welnoria.shuidianke.activity;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.BankDP;

/**
 * 类描述：添加银行卡认证
 */
public class BankAdd extends FormActivity {
	public BankAdd() {
		super(R.layout.bank_add, "银行卡认证", R.id.edit_deposit_name, R.id.edit_bank_name, R.id.edit_province,
				R.id.edit_account, R.id.edit_confirm_account, R.id.edit_city);
	}

	@Override
	protected void submit(String... v) {
		BankDP.addBank(v[0], v[1], v[2], v[3], v[4], v[5], this);
	}
}
