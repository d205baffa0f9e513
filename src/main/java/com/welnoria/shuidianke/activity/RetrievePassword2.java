/*
 * Sends the new password and its repeat, with the token from the extra, to
 * RegisterDP.userRetNewPwd. This screen does not compare the two itself.
 */
package com.welnoria.shuidianke.activity;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.RegisterDP;

/**
 * 类描述：找回密码第二步: the new password twice; RegisterDP.userRetPwd opens it with extra token.
 */
public class RetrievePassword2 extends FormActivity {
	public RetrievePassword2() {
		super(R.layout.retrieve_password2, "重置密码", R.id.edit_password, R.id.edit_repassword);
	}

	@Override
	protected void submit(String... v) {
		RegisterDP.userRetNewPwd(v[0], v[1], getIntent().getStringExtra("token"), this);
	}
}
