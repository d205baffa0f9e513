/*
 * Follows a work through its life in the app. ManuscriptAdd takes a camera photo, passes it
 * through ImageClip and uploads it with the submission. ManuscriptDetails lets only the task owner
 * pick the winner, and ManuscriptDelivery drives payment, evaluation by both sides, showing those
 * evaluations and the appeal. Screens are reached as a user would reach them, by clicking and then
 * building the activity from the intent the opener started, so started fails on a wrong target.
 * Server state is checked through ManuscriptDP and the server's store.
 */
package com.welnoria.shuidianke.activity;

import static com.welnoria.shuidianke.activity.WorksMallTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.WithServer;
import com.welnoria.shuidianke.dataprocess.ManuscriptDP;
import com.welnoria.shuidianke.uploadimage.ImageClip;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * ManuscriptAdd with ImageClip, ManuscriptDetails, and ManuscriptDelivery with the screens it opens in
 * both user types.
 */
public class ManuscriptTest extends WithServer {

	@Test
	public void photoIsCroppedUploadedAndTheWorkSubmitted() throws Exception {
		login("zhangsan", "123456", 1);
		// Keeping the controller lets the test recreate the same screen, as the system does while
		// another app is in front.
		ActivityController<ManuscriptAdd> screen = Robolectric.buildActivity(ManuscriptAdd.class,
				new Intent().putExtra("task_id", "5")).setup();
		ManuscriptAdd add = screen.get();
		click(add.findViewById(R.id.img_manuAdd_1));
		// The click opens a popup whose photograph item starts the camera for a result.
		click(shadowOf(add.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photograph));
		IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
		// The camera would write to this file; the test writes the picture there itself.
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The system recreates the screen while the camera is in front, and again later.
		add = screen.recreate().get();
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			// A 40 by 20 picture; the crop is asserted below to be 20 by 20, so it can be told
			// apart from the photo.
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The camera result carries no data, so the screen must read the photo from the saved
		// path.
		shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);

		IntentForResult clipIntent = shadowOf(add).getNextStartedActivityForResult();
		// ImageClip is built from the intent ManuscriptAdd started, and its button1 confirms the
		// crop.
		ImageClip clip = Robolectric.buildActivity(ImageClip.class, clipIntent.intent).setup().get();
		click(clip.findViewById(R.id.button1));
		assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
		// Hands ImageClip's result intent back to ManuscriptAdd, as the system would.
		shadowOf(add).receiveResult(clipIntent.intent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
		// A second recreation after the crop; the slot must still show the cropped bitmap, 20
		// wide.
		add = screen.recreate().get();
		ImageView slot = (ImageView) add.findViewById(R.id.img_manuAdd_1);
		assertEquals(20, ((BitmapDrawable) slot.getDrawable()).getBitmap().getWidth());

		// The count of works before submitting; the new work is then read at that index.
		int works = server.store().rows("work").size();
		click(add.findViewById(R.id.btn_manu_submit));
		// Submitting without a description is refused, and the screen stays open.
		assertEquals("请输入稿件详情", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		((EditText) add.findViewById(R.id.edit_manu_desc)).setText("三套方案，详见附图");
		click(add.findViewById(R.id.btn_manu_submit));
		assertEquals("交稿成功，等待雇主选标", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());

		// The new work, shown by ManuscriptDetails, holds the uploaded crop as its one picture.
		String workId = server.store().rows("work").get(works).id();
		assertEquals("三套方案，详见附图", text(details(workId), R.id.text_desc));
		JSONArray pictures = new JSONArray(ManuscriptDP.getWorkDetails(workId, context).get("attachment"));
		assertEquals(1, pictures.length());
		// Fetches the file at the url the server gives, which shows that the 20 by 20 crop was
		// uploaded.
		try (InputStream in = new URL(pictures.getJSONObject(0).getString("url")).openStream()) {
			Bitmap served = BitmapFactory.decodeStream(in);
			assertEquals(20, served.getWidth());
			assertEquals(20, served.getHeight());
		}
	}

	@Test
	public void onlyTheTaskOwnerPicksTheWinner() {
		login("lisi", "123456", 0);
		// lisi does not own the task of work 2, so the pick is refused and the screen stays open.
		ManuscriptDetails other = details("2");
		click(other.findViewById(R.id.button1));
		assertEquals("请求异常", ShadowToast.getTextOfLatestToast());
		assertFalse(other.isFinishing());

		switchUser("zhangsan", 0);
		ManuscriptDetails details = details("1");
		// For the task owner, button1 is shown and offers the pick.
		assertTrue(details.findViewById(R.id.button1).isShown());
		assertEquals("选为中标", text(details, R.id.button1));
		click(details.findViewById(R.id.button1));
		assertEquals("等待交付", ShadowToast.getTextOfLatestToast());
		assertTrue(details.isFinishing());
		// ManuscriptDP reads status 1 for the picked work.
		assertEquals("1", ManuscriptDP.getWorkDetails("1", context).get("status"));
	}

	@Test
	public void employerAgreesThenBothSidesEvaluateAndReadTheirEvaluation() {
		login("zhangsan", "123456", 0);
		// For the employer, work 3's delivery offers payment on button2 and a rights claim on
		// button1; there is no evaluation button until payment is agreed.
		ManuscriptDelivery delivery = employerDelivery("3");
		assertEquals("李四", text(delivery, R.id.text_witkeyname));
		assertEquals("同意付款", text(delivery, R.id.button2));
		assertTrue(delivery.findViewById(R.id.button2).isShown());
		assertEquals("交付维权", text(delivery, R.id.button1));
		assertTrue(delivery.findViewById(R.id.button1).isShown());
		assertFalse(delivery.findViewById(R.id.button3).isShown());
		// Agreeing to pay finishes the screen; once reopened, button3 offers the evaluation.
		click(delivery.findViewById(R.id.button2));
		assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
		assertTrue(delivery.isFinishing());

		delivery = employerDelivery("3");
		assertEquals("给予评价", text(delivery, R.id.button3));
		// The employer's evaluation screen shows the quality row (VISIBLE); the witkey's screen,
		// reached after switching users, hides it (GONE).
		evaluate(delivery, EvaluationWitkey.class, "李四", View.VISIBLE, "按时交付，质量不错");

		// lisi logs in as user type 1 to act as the witkey.
		switchUser("lisi", 1);
		delivery = witkeyDelivery("3");
		// Both names are read in one assert: the employer's, then the witkey's.
		assertEquals("张三 李四", text(delivery, R.id.text_username) + " " + text(delivery, R.id.text_witkeyname));
		assertEquals("给予评价", text(delivery, R.id.button3));
		assertTrue(delivery.findViewById(R.id.button3).isShown());
		assertFalse(delivery.findViewById(R.id.button2).isShown());
		evaluate(delivery, EvaluationEmployer.class, "张三", View.GONE, "验收及时");

		// The witkey sees the employer's comment with all three scores.
		EvaluateShow show = evaluateShow(witkeyDelivery("3"));
		assertEquals("来自雇主的评价", text(show, R.id.text_comment_by));
		assertEquals("中评  速度 5  质量 4  态度 3", text(show, R.id.text_scores));
		assertEquals("按时交付，质量不错", text(show, R.id.text_comment));

		switchUser("zhangsan", 0);
		show = evaluateShow(employerDelivery("3"));
		assertEquals("来自威客的评论", text(show, R.id.text_comment_by));
		// The employer's view of the witkey's evaluation lists no quality score, matching the
		// quality row that was hidden when it was given.
		assertEquals("中评  速度 5  态度 3", text(show, R.id.text_scores));
	}

	@Test
	public void witkeyAppeals() {
		login("zhangsan", "123456", 1);
		ManuscriptDelivery delivery = witkeyDelivery("4");
		// As witkey, button1 of work 4's delivery opens AppealRights.
		click(delivery.findViewById(R.id.button1));
		Intent intent = shadowOf(delivery).getNextStartedActivity();
		AppealRights appeal = Robolectric.buildActivity(AppealRights.class, intent).setup().get();
		// Child 2 of rg_type chooses the appeal type.
		click(((RadioGroup) appeal.findViewById(R.id.rg_type)).getChildAt(2));
		((EditText) appeal.findViewById(R.id.edit_reason)).setText("验收后雇主拒绝付尾款");
		click(appeal.findViewById(R.id.button1));
		assertTrue(appeal.isFinishing());
		Map<String, String> work = ManuscriptDP.getWorkDetails("4", context);
		assertEquals("3", work.get("agreeStatus"));
		assertEquals("11", work.get("taskStatus"));
	}

	/** ManuscriptDetails as opened with a work id. */
	private ManuscriptDetails details(String workId) {
		return Robolectric.buildActivity(ManuscriptDetails.class, new Intent().putExtra("work_id", workId)).setup().get();
	}

	/** The employer reaches the delivery through the work's details. */
	private ManuscriptDelivery employerDelivery(String workId) {
		// button1 of the details screen opens the delivery for the employer; started checks the
		// target class.
		ManuscriptDetails details = details(workId);
		click(details.findViewById(R.id.button1));
		return started(details, ManuscriptDelivery.class);
	}

	/** The witkey's delivery, opened with the extras that ManuscriptDetails gives. */
	private ManuscriptDelivery witkeyDelivery(String workId) {
		// Copies the work's fields into the extras under the names ManuscriptDelivery reads, for
		// example agreeStatus as work_Status and taskName as task_title.
		Map<String, String> work = ManuscriptDP.getWorkDetails(workId, context);
		return Robolectric.buildActivity(ManuscriptDelivery.class, new Intent().putExtra("task_id", work.get("task_id"))
				.putExtra("uid", work.get("uid")).putExtra("work_id", workId).putExtra("work_Status", work.get("agreeStatus"))
				.putExtra("task_Status", work.get("taskStatus")).putExtra("task_title", work.get("taskName"))
				.putExtra("pic", work.get("avatar"))).setup().get();
	}

	/** Rates speed 5, quality 4 (where asked) and attitude 3 as 中评 with the comment. */
	private <T extends EvaluationEmployer> void evaluate(ManuscriptDelivery delivery, Class<T> screen, String name,
			int quality, String comment) {
		click(delivery.findViewById(R.id.button3));
		T evaluation = started(delivery, screen);
		assertEquals(name, text(evaluation, R.id.text_name));
		// quality is the expected visibility of the quality row. The ratings below are set even
		// when that row is GONE.
		assertEquals(quality, evaluation.findViewById(R.id.layout_quality).getVisibility());
		// Child 1 of rg_type is the rating that evaluateShow later shows as 中评.
		click(((RadioGroup) evaluation.findViewById(R.id.rg_type)).getChildAt(1));
		((RatingBar) evaluation.findViewById(R.id.rating_speed)).setRating(5);
		((RatingBar) evaluation.findViewById(R.id.rating_quality)).setRating(4);
		((RatingBar) evaluation.findViewById(R.id.rating_attitude)).setRating(3);
		((EditText) evaluation.findViewById(R.id.edit_comment)).setText(comment);
		click(evaluation.findViewById(R.id.button1));
		assertTrue(evaluation.isFinishing());
	}

	private EvaluateShow evaluateShow(ManuscriptDelivery delivery) {
		// button3 reads 查看评价 only once this side's evaluation exists, so callers must evaluate
		// first.
		assertEquals("查看评价", text(delivery, R.id.button3));
		click(delivery.findViewById(R.id.button3));
		return started(delivery, EvaluateShow.class);
	}

	private static <T extends Activity> T started(Activity opener, Class<T> screen) {
		// Takes the next intent the opener started and fails unless it targets the expected class,
		// so a wrong navigation is caught before anything is built.
		Intent intent = shadowOf(opener).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
