package com.welnoria.shuidianke.uploadimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.utils.ConfigInc;
import com.umeng.analytics.MobclickAgent;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 类描述：图片裁剪; shows the picture at extra "path" and, on confirm, saves its centred square as
 * a PNG in the app's cache folder, answering RESULT_OK with the new file's "path".
 */
public class ImageClip extends Activity {
	ImageView imgBack, imgClip;
	TextView textTitle;
	Button btnConfirm;
	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_clip);
		bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		ViewInit();
	}

	private void ViewInit() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		textTitle = (TextView) findViewById(R.id.header_title);
		imgClip = (ImageView) findViewById(R.id.img_clip);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		textTitle.setText("裁剪图片");
		imgClip.setImageBitmap(bitmap);
		imgBack.setOnClickListener(listener);
		btnConfirm.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.btn_confirm:
				clip();
				break;
			default:
				break;
			}
		}
	};

	/** Crops the centred square, writes it beside the camera's photos and returns its path. */
	private void clip() {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		// ManuscriptAdd creates this folder before it opens the camera or the album.
		String path = Environment.getExternalStorageDirectory() + ConfigInc.getFilePath() + "cache/"
				+ System.currentTimeMillis() + ".png";
		try (FileOutputStream out = new FileOutputStream(path)) {
			square.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("path", path));
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("图片裁剪");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("图片裁剪");
		MobclickAgent.onPause(this);
	}
}
