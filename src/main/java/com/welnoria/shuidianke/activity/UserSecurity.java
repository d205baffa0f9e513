/*
 * Sends the old password and the new one twice to RegisterDP.userChangePwd.
 */
package com.welnoria.shuidianke.activity;

import android.widget.EditText;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.RegisterDP;
import com.welnoria.shuidianke.dataprocess.UserDP;

/** 类描述：账户安全: changes the login password. */
public class UserSecurity extends HeaderScreen {
	EditText editOld, editNew, editRepeat;

	public UserSecurity() {
		super(R.layout.user_security, "账户安全");
	}

	@Override
	protected void ViewInit() {
		editOld = (EditText) findViewById(R.id.edit_old_pwd);
		editNew = (EditText) findViewById(R.id.edit_new_pwd);
		editRepeat = (EditText) findViewById(R.id.edit_re_pwd);
		findViewById(R.id.button1).setOnClickListener(listener);
	}

	@Override
	protected void submit() {
		RegisterDP.userChangePwd(editOld.getText().toString(), editNew.getText().toString(),
				editRepeat.getText().toString(), this);
		// A changed password removes the stored user; MainActivity then shows Login.
		if (UserDP.getUserInfo(this) == null) {
			finish();
		}
	}
}
