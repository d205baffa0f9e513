/*
 * Loads the user's profile from UserDP.getInfo into the views and sends the edited qq and wechat
 * back through UserDP.updateUserInfo.
 */
package com.welnoria.shuidianke.activity;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.UserDP;
import com.welnoria.shuidianke.uploadimage.CircleTransform;

import java.util.Map;

/** 类描述：个人资料: avatar and name shown, qq and wechat edited. */
public class UserInfo extends HeaderScreen {
	ImageView imgAvatar;
	TextView textName;
	EditText editQQ, editWechat;
	Map<String, String> info;

	public UserInfo() {
		super(R.layout.user_info, "个人资料");
	}

	@Override
	protected void ViewInit() {
		imgAvatar = (ImageView) findViewById(R.id.img_avatar);
		textName = (TextView) findViewById(R.id.text_name);
		editQQ = (EditText) findViewById(R.id.edit_qq);
		editWechat = (EditText) findViewById(R.id.edit_wechat);
		findViewById(R.id.button1).setOnClickListener(listener);
		// info is read once, here. A missing key passes null to setText, which leaves that view
		// empty.
		info = UserDP.getInfo(this);
		textName.setText(info.get("name"));
		editQQ.setText(info.get("qq"));
		editWechat.setText(info.get("wechat"));
		Glide.with(this).load(info.get("avatar")).placeholder(R.drawable.erha).error(R.drawable.erha)
				.transform(new CircleTransform(this)).into(imgAvatar);
	}

	@Override
	protected void submit() {
		// The third argument goes as null. Name and avatar are only shown and are never sent from
		// this screen.
		UserDP.updateUserInfo(editQQ.getText().toString(), editWechat.getText().toString(), null, this);
	}
}
