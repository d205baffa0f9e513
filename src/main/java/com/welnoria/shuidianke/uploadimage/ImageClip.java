/*
 * Decodes the file named by the path extra into one bitmap and shows it in full. submit crops the
 * centred square of that same bitmap, writes it as a PNG named by the current time, and returns
 * the new path to the caller as the activity result.
 */
package com.welnoria.shuidianke.uploadimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.activity.HeaderScreen;
import com.welnoria.shuidianke.utils.ConfigInc;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 类描述：图片裁剪; shows the picture at extra "path" and, on confirm (button1), saves its centred
 * square as a PNG in the app's cache folder, answering RESULT_OK with the new file's "path".
 */
public class ImageClip extends HeaderScreen {
	ImageView imgClip;
	Bitmap bitmap;

	public ImageClip() {
		super(R.layout.image_clip, "裁剪图片");
	}

	@Override
	protected void ViewInit() {
		// The whole file is decoded at full size; decodeFile returns null for a file it cannot
		// read.
		bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		imgClip = (ImageView) findViewById(R.id.img_clip);
		imgClip.setImageBitmap(bitmap);
		findViewById(R.id.button1).setOnClickListener(listener);
	}

	/** Crops the centred square, writes it beside the camera's photos and returns its path. */
	@Override
	protected void submit() {
		// 4000×3000 gives side 3000 with offsets 500 and 0.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		// ManuscriptAdd creates this folder before it opens the camera or the album.
		String path = Environment.getExternalStorageDirectory() + ConfigInc.getFilePath() + "cache/"
				+ System.currentTimeMillis() + ".png";
		// try-with-resources closes the stream on success and on failure. The quality of 100 has
		// no effect on lossless PNG.
		try (FileOutputStream out = new FileOutputStream(path)) {
			square.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			// On failure the screen stays open and no result is set.
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("path", path));
		finish();
	}
}
