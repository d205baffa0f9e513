/*
 * Sends five text fields and the tag of the checked radio_type button to AuthDP.realNameAuth in
 * the constructor's order. The type arrives as the empty string when nothing is checked.
 */
package com.welnoria.shuidianke.activity;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.AuthDP;

/**
 * 类描述：实名认证: name, ID number, the card pictures' file paths and the type.
 */
public class IdentityAuto extends FormActivity {
	public IdentityAuto() {
		super(R.layout.identity_auto, "实名认证", R.id.edit_realname, R.id.edit_card_number, R.id.edit_front_side,
				R.id.edit_back_side, R.id.edit_validation, R.id.radio_type);
	}

	@Override
	protected void submit(String... v) {
		AuthDP.realNameAuth(v[0], v[1], v[2], v[3], v[4], v[5], this);
	}
}
