package com.welnoria.shuidianke.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.ManuscriptDP;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 类描述：查看评价; ManuscriptDelivery opens it with work_id, task_title, name and pic and it shows
 * ManuscriptDP.getEvaluate (quality only where that call gives it, to the witkey).
 */
public class EvaluateShow extends Activity {
	/** Labels of the evaluation kinds 1, 2 and 3. */
	private static final String[] TYPES = { "", "好评", "中评", "差评" };
	ImageView imgBack;
	TextView textTitle, textCommentBy, textScores, textComment;
	Map<String, String> evaluateMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_show);
		evaluateMap = ManuscriptDP.getEvaluate(getIntent().getStringExtra("work_id"), this);
		ViewInit();
	}

	private void ViewInit() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		textTitle = (TextView) findViewById(R.id.header_title);
		textCommentBy = (TextView) findViewById(R.id.text_comment_by);
		textScores = (TextView) findViewById(R.id.text_scores);
		textComment = (TextView) findViewById(R.id.text_comment);
		textTitle.setText("查看评价");
		EvaluationEmployer.showHead(this);
		if (evaluateMap.containsKey("comment")) {
			String scores = TYPES[Integer.parseInt(evaluateMap.get("type"))] + "  速度 "
					+ evaluateMap.get("speed_score");
			if (evaluateMap.containsKey("quality_score")) {
				scores += "  质量 " + evaluateMap.get("quality_score");
			}
			textScores.setText(scores + "  态度 " + evaluateMap.get("attitude_score"));
			textCommentBy.setText(evaluateMap.get("comment_by"));
			textComment.setText(evaluateMap.get("comment"));
		}
		imgBack.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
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
		MobclickAgent.onPageStart("查看评价");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("查看评价");
		MobclickAgent.onPause(this);
	}
}
