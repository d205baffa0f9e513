/*
 * Sends the typed feedback text to OtherDP.getUserOpinion when button1 is pressed. The screen
 * stays open unless that call closes it.
 */
package com.welnoria.shuidianke.activity;

import android.widget.EditText;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.OtherDP;

/** 类描述：意见反馈; OtherDP.getUserOpinion closes it on success. */
public class UserOpinion extends HeaderScreen {
	EditText editOpinion;

	public UserOpinion() {
		super(R.layout.user_opinion, "意见反馈");
	}

	@Override
	protected void ViewInit() {
		editOpinion = (EditText) findViewById(R.id.edit_opinion);
		findViewById(R.id.button1).setOnClickListener(listener);
	}

	@Override
	protected void submit() {
		OtherDP.getUserOpinion(editOpinion.getText().toString(), this);
	}
}
