/*
 * Files a complaint against a delivered work. The tag of the checked rg_type button is parsed as
 * the kind and sent with the typed reason. The work and task ids come from the extras.
 */
package com.welnoria.shuidianke.activity;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.ManuscriptDP;

/**
 * 类描述：交付维权; ManuscriptDelivery opens it with task_id and work_id. The kind of complaint
 * (1 违规信息, 2 虚假交换, 3 涉嫌抄袭, 4 其他) and the reason go to ManuscriptDP.deliveryRight.
 */
public class AppealRights extends FormActivity {
	public AppealRights() {
		super(R.layout.appeal_rights, "交付维权", R.id.rg_type, R.id.edit_reason);
	}

	@Override
	protected void submit(String... v) {
		// deliveryRight toasts only its failures; the screen closes either way.
		ManuscriptDP.deliveryRight(getIntent().getStringExtra("work_id"), Integer.parseInt(v[0]), v[1],
				getIntent().getStringExtra("task_id"), this);
		finish();
	}
}
