package com.welnoria.shuidianke.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.ManuscriptDP;
import com.welnoria.shuidianke.uploadimage.CircleTransform;
import com.umeng.analytics.MobclickAgent;

/**
 * 类描述：评价雇主; ManuscriptDelivery opens it for the witkey with task_id, task_title, name,
 * work_id and pic. Speed, attitude, the kind (1 好评, 2 中评, 3 差评) and a comment go to
 * ManuscriptDP.putEvaluate; EvaluationWitkey also rates quality.
 */
public class EvaluationEmployer extends Activity {
	ImageView imgBack;
	TextView textTitle;
	RadioGroup rgType;
	RatingBar ratingSpeed, ratingQuality, ratingAttitude;
	EditText editComment;
	Button btnSubmit;
	String strTaskId, strWorkId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluation);
		strTaskId = getIntent().getStringExtra("task_id");
		strWorkId = getIntent().getStringExtra("work_id");
		ViewInit();
	}

	/** Whether the one evaluated is rated on quality: the witkey is, the employer is not. */
	protected boolean ratesQuality() {
		return false;
	}

	private void ViewInit() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		textTitle = (TextView) findViewById(R.id.header_title);
		rgType = (RadioGroup) findViewById(R.id.rg_type);
		ratingSpeed = (RatingBar) findViewById(R.id.rating_speed);
		ratingQuality = (RatingBar) findViewById(R.id.rating_quality);
		ratingAttitude = (RatingBar) findViewById(R.id.rating_attitude);
		editComment = (EditText) findViewById(R.id.edit_comment);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		textTitle.setText("给予评价");
		showHead(this);
		findViewById(R.id.layout_quality).setVisibility(ratesQuality() ? View.VISIBLE : View.GONE);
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
				// A quality of 0 is left out of the request; putEvaluate toasts only failures.
				ManuscriptDP.putEvaluate(strTaskId, editComment.getText().toString(),
						ratingSpeed.getRating(), ratesQuality() ? ratingQuality.getRating() : 0,
						ratingAttitude.getRating(), checkedType(rgType), strWorkId,
						EvaluationEmployer.this);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/** The evaluated user's name, the task title and picture from the extras (EvaluateShow too). */
	static void showHead(Activity activity) {
		((TextView) activity.findViewById(R.id.text_name)).setText(activity.getIntent().getStringExtra("name"));
		((TextView) activity.findViewById(R.id.text_title)).setText(activity.getIntent().getStringExtra("task_title"));
		Glide.with(activity).load(activity.getIntent().getStringExtra("pic")).placeholder(R.drawable.erha)
				.error(R.drawable.erha).transform(new CircleTransform(activity))
				.into((ImageView) activity.findViewById(R.id.img_avatar));
	}

	/** The checked button's place in the group, counted from 1 (AppealRights too). */
	static int checkedType(RadioGroup group) {
		return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId())) + 1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("给予评价");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("给予评价");
		MobclickAgent.onPause(this);
	}
}
