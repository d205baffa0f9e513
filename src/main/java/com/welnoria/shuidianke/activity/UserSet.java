/*
 * Logs out through UserDP.userLoginOut and closes. MainActivity's onResume then finds no user and
 * restarts.
 */
package com.welnoria.shuidianke.activity;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.UserDP;

/** 类描述：设置: logs the user out and closes. */
public class UserSet extends HeaderScreen {
	public UserSet() {
		super(R.layout.user_set, "设置");
	}

	@Override
	protected void ViewInit() {
		findViewById(R.id.button1).setOnClickListener(listener);
	}

	@Override
	protected void submit() {
		UserDP.userLoginOut(this);
		finish();
	}
}
