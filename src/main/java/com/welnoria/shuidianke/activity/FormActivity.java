package com.welnoria.shuidianke.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welnoria.shuidianke.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 类描述：表单页的共同部分: the header, the fields and one btn_submit button that hands the fields'
 * values to submit, where the screen makes its dataprocess call with itself as the context (the
 * call finishes the screen on success).
 */
public abstract class FormActivity extends Activity {
	ImageView imgBack;
	TextView textTitle;
	Button btnSubmit;
	View[] fields;
	private final int layout;
	private final String title;
	private final int[] fieldIds;

	/** fieldIds: the fields (EditTexts, or RadioGroups whose buttons carry their value as tag), in submit's order. */
	protected FormActivity(int layout, String title, int... fieldIds) {
		this.layout = layout;
		this.title = title;
		this.fieldIds = fieldIds;
	}

	/** Makes the screen's call with the fields' values, in the order of the constructor's ids. */
	protected abstract void submit(String... values);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		ViewInit();
	}

	private void ViewInit() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		textTitle = (TextView) findViewById(R.id.header_title);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		fields = new View[fieldIds.length];
		for (int i = 0; i < fieldIds.length; i++) {
			fields[i] = findViewById(fieldIds[i]);
		}
		textTitle.setText(title);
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
				String[] values = new String[fields.length];
				for (int i = 0; i < fields.length; i++) {
					values[i] = value(fields[i]);
				}
				submit(values);
				break;
			default:
				break;
			}
		}
	};

	private static String value(View field) {
		if (field instanceof RadioGroup) {
			View checked = field.findViewById(((RadioGroup) field).getCheckedRadioButtonId());
			return checked == null ? "" : (String) checked.getTag();
		}
		return ((TextView) field).getText().toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
	}
}
