/*
 * Sends the username and password fields to UserDP.userLogin, which answers MainActivity's login
 * request on success.
 */
package com.welnoria.shuidianke.activity;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.UserDP;

/**
 * 类描述：用户登录; UserDP.userLogin sets result MainActivity.LOGIN_OK and closes it on success.
 */
public class Login extends FormActivity {
	public Login() {
		super(R.layout.login, "登录", R.id.edit_username, R.id.edit_password);
	}

	@Override
	protected void submit(String... v) {
		UserDP.userLogin(v[0], v[1], this);
	}
}
