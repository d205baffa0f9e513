/*
 * Completes registration. The phone comes from the extra, and the password v[1] is passed before
 * the username v[0] to RegisterDP.userReg.
 */
package com.welnoria.shuidianke.activity;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.RegisterDP;

/**
 * 类描述：注册第二步; RegisterDP.phoneCodeVertiy opens it with the verified phone (extra phone).
 */
public class Register2 extends FormActivity {
	public Register2() {
		super(R.layout.register2, "注册", R.id.edit_username, R.id.edit_password);
	}

	@Override
	protected void submit(String... v) {
		RegisterDP.userReg(getIntent().getStringExtra("phone"), v[1], v[0], this);
	}
}
