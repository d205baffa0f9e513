package com.welnoria.shuidianke.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.ManuscriptDP;
import com.umeng.analytics.MobclickAgent;

/**
 * 类描述：交付维权; ManuscriptDelivery opens it with task_id and work_id. The kind of complaint
 * (1 违规信息, 2 虚假交换, 3 涉嫌抄袭, 4 其他) and the reason go to ManuscriptDP.deliveryRight.
 */
public class AppealRights extends Activity {
	ImageView imgBack;
	TextView textTitle;
	RadioGroup rgType;
	EditText editReason;
	Button btnSubmit;
	String strTaskId, strWorkId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appeal_rights);
		strTaskId = getIntent().getStringExtra("task_id");
		strWorkId = getIntent().getStringExtra("work_id");
		ViewInit();
	}

	private void ViewInit() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		textTitle = (TextView) findViewById(R.id.header_title);
		rgType = (RadioGroup) findViewById(R.id.rg_type);
		editReason = (EditText) findViewById(R.id.edit_reason);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		textTitle.setText("交付维权");
		imgBack.setOnClickListener(listener);
		btnSubmit.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.btn_submit:
				// deliveryRight toasts only its failures; the screen closes either way.
				ManuscriptDP.deliveryRight(strWorkId, EvaluationEmployer.checkedType(rgType),
						editReason.getText().toString(), strTaskId, AppealRights.this);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("交付维权");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("交付维权");
		MobclickAgent.onPause(this);
	}
}
