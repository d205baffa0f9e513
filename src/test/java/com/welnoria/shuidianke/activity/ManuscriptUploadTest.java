package com.welnoria.shuidianke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.WithServer;
import com.welnoria.shuidianke.uploadimage.ImageClip;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import apiserver.Row;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** ManuscriptAdd: a photo cropped by ImageClip into slot 1, then the manuscript submitted. */
public class ManuscriptUploadTest extends WithServer {

	@Test
	public void photoIsCroppedUploadedAndShownInTheNewWork() throws Exception {
		login("zhangsan", "123456", 1);
		ManuscriptAdd add = Robolectric.buildActivity(ManuscriptAdd.class,
				new Intent().putExtra("task_id", "5")).setup().get();
		click(add.findViewById(R.id.img_manuAdd_1));
		click(shadowOf(add.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photograph));
		IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);

		IntentForResult clipIntent = shadowOf(add).getNextStartedActivityForResult();
		ImageClip clip = Robolectric.buildActivity(ImageClip.class, clipIntent.intent).setup().get();
		click(clip.findViewById(R.id.btn_confirm));
		assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
		Intent clipped = shadowOf(clip).getResultIntent();
		assertEquals(20, BitmapFactory.decodeFile(clipped.getStringExtra("path")).getWidth());
		shadowOf(add).receiveResult(clipIntent.intent, Activity.RESULT_OK, clipped);

		int works = server.store().rows("work").size();
		click(add.findViewById(R.id.btn_manu_submit));
		assertEquals("请输入稿件详情", ShadowToast.getTextOfLatestToast());
		assertEquals(works, server.store().rows("work").size());
		assertFalse(add.isFinishing());

		((EditText) add.findViewById(R.id.edit_manu_desc)).setText("三套方案，详见附图");
		click(add.findViewById(R.id.btn_manu_submit));
		assertEquals("交稿成功，等待雇主选标", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());

		// The crop is on the server as the user's attachment, and the new work is there.
		Row upload = server.store().rows("attachment").get(server.store().rows("attachment").size() - 1);
		try (InputStream in = new URL(upload.str("url")).openStream()) {
			Bitmap served = BitmapFactory.decodeStream(in);
			assertEquals(20, served.getWidth());
			assertEquals(20, served.getHeight());
		}
		String workId = server.store().rows("work").get(works).id();
		ManuscriptDetails details = Robolectric.buildActivity(ManuscriptDetails.class,
				new Intent().putExtra("work_id", workId)).setup().get();
		assertEquals("三套方案，详见附图", WorksMallTest.text(details, R.id.text_desc));
	}
}
