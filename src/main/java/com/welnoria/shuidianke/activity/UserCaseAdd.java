/*
 * Passes four text fields to CaseDP.addCase in this order: title, category id, description and
 * picture path.
 */
package com.welnoria.shuidianke.activity;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.CaseDP;

/**
 * 类描述：添加案例: title, category id, description and the picture's file path.
 */
public class UserCaseAdd extends FormActivity {
	public UserCaseAdd() {
		super(R.layout.user_case_add, "添加案例", R.id.edit_title, R.id.edit_cate_id, R.id.edit_desc, R.id.edit_pic);
	}

	@Override
	protected void submit(String... v) {
		CaseDP.addCase(v[0], v[1], v[2], v[3], this);
	}
}
