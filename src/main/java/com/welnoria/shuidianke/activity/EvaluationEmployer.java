/*
 * Rates the other side of a delivered work and posts the rating. ViewInit fills the shared head
 * and shows the quality bar only when ratesQuality is true. submit reads rg_type and the comment
 * through FormActivity, reads the three RatingBars directly, and sends them with the ids from the
 * extras. showHead is static so that EvaluateShow can fill the same views.
 */
package com.welnoria.shuidianke.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.ManuscriptDP;
import com.welnoria.shuidianke.uploadimage.CircleTransform;

/**
 * 类描述：评价雇主; ManuscriptDelivery opens it for the witkey with task_id, task_title, name,
 * work_id and pic. Speed, attitude, the kind (1 好评, 2 中评, 3 差评) and a comment go to
 * ManuscriptDP.putEvaluate; EvaluationWitkey also rates quality.
 */
public class EvaluationEmployer extends FormActivity {
	public EvaluationEmployer() {
		super(R.layout.evaluation, "给予评价", R.id.rg_type, R.id.edit_comment);
	}

	/** Whether the one evaluated is rated on quality: the witkey is, the employer is not. */
	protected boolean ratesQuality() {
		return false;
	}

	@Override
	protected void ViewInit() {
		// Runs first so the fields are found and button1 is wired before the head is filled.
		super.ViewInit();
		showHead(this);
		// GONE also removes the bar's space from the layout, not just its drawing.
		findViewById(R.id.layout_quality).setVisibility(ratesQuality() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void submit(String... v) {
		// A quality of 0 is left out of the request; putEvaluate toasts only failures.
		ManuscriptDP.putEvaluate(getIntent().getStringExtra("task_id"), v[1], rating(R.id.rating_speed),
				ratesQuality() ? rating(R.id.rating_quality) : 0, rating(R.id.rating_attitude),
				Integer.parseInt(v[0]), getIntent().getStringExtra("work_id"), this);
		// finish runs straight after the call, so the screen closes whether or not the evaluation
		// was accepted.
		finish();
	}

	/**
	 * Returns the bar's star value as a float, e.g. 3.5 for three and a half stars.
	 */
	private float rating(int id) {
		return ((RatingBar) findViewById(id)).getRating();
	}

	/** The evaluated user's name, the task title and picture from the extras (EvaluateShow too). */
	static void showHead(Activity activity) {
		((TextView) activity.findViewById(R.id.text_name)).setText(activity.getIntent().getStringExtra("name"));
		((TextView) activity.findViewById(R.id.text_title)).setText(activity.getIntent().getStringExtra("task_title"));
		// The avatar is drawn round by CircleTransform, with R.drawable.erha shown while loading
		// and on error.
		Glide.with(activity).load(activity.getIntent().getStringExtra("pic")).placeholder(R.drawable.erha)
				.error(R.drawable.erha).transform(new CircleTransform(activity))
				.into((ImageView) activity.findViewById(R.id.img_avatar));
	}
}
