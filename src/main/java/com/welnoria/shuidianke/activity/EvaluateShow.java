/*
 * Shows the evaluation of one delivered work. The shared head comes from the extras; the kind, the
 * scores and the comment come from ManuscriptDP.getEvaluate.
 */
package com.welnoria.shuidianke.activity;

import android.widget.TextView;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.ManuscriptDP;

import java.util.Map;

/**
 * 类描述：查看评价; ManuscriptDelivery opens it with work_id, task_title, name and pic and it shows
 * ManuscriptDP.getEvaluate (quality only where that call gives it, to the witkey).
 */
public class EvaluateShow extends HeaderScreen {
	/** Labels of the evaluation kinds 1, 2 and 3. */
	private static final String[] TYPES = { "", "好评", "中评", "差评" };

	public EvaluateShow() {
		super(R.layout.evaluate_show, "查看评价");
	}

	@Override
	protected void ViewInit() {
		EvaluationEmployer.showHead(this);
		Map<String, String> evaluateMap = ManuscriptDP.getEvaluate(getIntent().getStringExtra("work_id"), this);
		// A map without a comment key counts as no evaluation, and the score and comment views
		// keep their layout text.
		if (evaluateMap.containsKey("comment")) {
			// type indexes TYPES directly, so "1" gives 好评. E.g. type 2, speed 4 and attitude 5
			// with no quality_score display as "中评  速度 4  态度 5".
			String scores = TYPES[Integer.parseInt(evaluateMap.get("type"))] + "  速度 " + evaluateMap.get("speed_score");
			if (evaluateMap.containsKey("quality_score")) {
				scores += "  质量 " + evaluateMap.get("quality_score");
			}
			((TextView) findViewById(R.id.text_scores)).setText(scores + "  态度 " + evaluateMap.get("attitude_score"));
			((TextView) findViewById(R.id.text_comment_by)).setText(evaluateMap.get("comment_by"));
			((TextView) findViewById(R.id.text_comment)).setText(evaluateMap.get("comment"));
		}
	}
}
