package com.welnoria.shuidianke.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.UserDP;
import com.umeng.analytics.MobclickAgent;

/**
 * 类描述：用户登录; UserDP.userLogin sets result 88 and closes it on success.
 */
public class Login extends Activity {
	ImageView imgBack;
	TextView textTitle;
	EditText editName, editPwd;
	Button btnLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ViewInit();
	}

	private void ViewInit() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		textTitle = (TextView) findViewById(R.id.header_title);
		editName = (EditText) findViewById(R.id.edit_username);
		editPwd = (EditText) findViewById(R.id.edit_password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		textTitle.setText("登录");
		imgBack.setOnClickListener(listener);
		btnLogin.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.btn_login:
				UserDP.userLogin(editName.getText().toString(), editPwd.getText().toString(), Login.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("登录");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("登录");
		MobclickAgent.onPause(this);
	}
}
