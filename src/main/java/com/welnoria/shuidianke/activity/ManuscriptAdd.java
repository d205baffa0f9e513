/*
 * Lets the user write a description for the task given by the "task_id" extra, attach pictures in
 * up to three slots and submit them. Tapping a slot stores its number in check and opens a popup
 * offering camera, album or cancel. The camera saves to a timestamped file in the cache directory.
 * The album result is resolved to a file path. Either path goes to ImageClip, and the path it
 * returns under IMAGE_COMPLETE fills the slot named by check. On submit, each filled slot is
 * uploaded in slot order and the results go with the description to ManuscriptDP.createWinBid.
 * Slot paths, check and the camera file name survive recreation through the saved state.
 */
package com.welnoria.shuidianke.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.ManuscriptDP;
import com.welnoria.shuidianke.uploadimage.ImageClip;
import com.welnoria.shuidianke.utils.ConfigInc;
import com.welnoria.shuidianke.utils.StrFormat;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 类描述：投稿详情添加
 */ 
public class ManuscriptAdd extends Activity {
	ImageView imgBack, imgAdd1, imgAdd2, imgAdd3;
	TextView textTitle;
	/** 确认提交按钮：submit **/
	Button btnManuSubmit;
	EditText editManuDesc;
	/**
	 * Slot paths stay null until ImageClip returns one; strTaskId comes from the starting intent.
	 */
	String strPath1, strPath2, strPath3, strTaskId;
	/** 拍照 **/
	public static final int PHOTOTAKE = 1;
	/** 相册 **/
	public static final int PHOTOZOOM = 0;
	/** 裁切 **/
	public static final int CROPREQCODE = 3;
	/** 前往本Activity进行剪切图片 **/
	public static final int IMAGE_COMPLETE = 2;
	/** PopupWindow对象 **/
	private PopupWindow popWindow;
	/** PopupWindow对象的布局 **/
	private LayoutInflater layoutInflater;
	/** 拍照按钮对象 **/
	private TextView photograph;
	/** 相册按钮对象 **/
	private TextView albums;
	/** 撤消图片放大对象 **/
	private LinearLayout cancel;
	/** 图片保存名称 **/
	private String photoSaveName;
	/** 图片的路径 **/
	private String photoSavePath;
	/**
	 * Slot being filled: 0 until a slot is tapped, then 1 to 3; an IMAGE_COMPLETE result with any
	 * other value is dropped.
	 */
	private int check;
	/**
	 * Source image path most recently sent to ImageClip, from either the album or the camera.
	 */
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.manuscript_add);
		strTaskId = getIntent().getStringExtra("task_id");

		// Must run before restoring state: it sets a fresh photoSaveName that the saved one then
		// overwrites, and it finds the image views the restored pictures go into.
		ViewInit();
		// The system may recreate this screen while the camera is in front: the camera's result
		// needs the photo's name and the slot it fills, and the slots keep their pictures.
		if (savedInstanceState != null) {
			photoSaveName = savedInstanceState.getString("photoSaveName");
			check = savedInstanceState.getInt("check");
			strPath1 = savedInstanceState.getString("strPath1");
			strPath2 = savedInstanceState.getString("strPath2");
			strPath3 = savedInstanceState.getString("strPath3");
			// Slots never filled were saved as null and are left showing their default image.
			if (strPath1 != null) imgAdd1.setImageBitmap(getLoacalBitmap(strPath1));
			if (strPath2 != null) imgAdd2.setImageBitmap(getLoacalBitmap(strPath2));
			if (strPath3 != null) imgAdd3.setImageBitmap(getLoacalBitmap(strPath3));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// photoSaveName and check are needed to handle a camera or clip result that arrives after
		// recreation.
		outState.putString("photoSaveName", photoSaveName);
		outState.putInt("check", check);
		outState.putString("strPath1", strPath1);
		outState.putString("strPath2", strPath2);
		outState.putString("strPath3", strPath3);
	}

	private void ViewInit() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		textTitle = (TextView) findViewById(R.id.header_title);
		editManuDesc = (EditText) findViewById(R.id.edit_manu_desc);
		btnManuSubmit = (Button) findViewById(R.id.btn_manu_submit);
		imgAdd1 = (ImageView) findViewById(R.id.img_manuAdd_1);
		imgAdd2 = (ImageView) findViewById(R.id.img_manuAdd_2);
		imgAdd3 = (ImageView) findViewById(R.id.img_manuAdd_3);
		textTitle.setText("稿件上传");
		imgBack.setOnClickListener(listener);
		imgAdd1.setOnClickListener(listener);
		imgAdd2.setOnClickListener(listener);
		imgAdd3.setOnClickListener(listener);
		btnManuSubmit.setOnClickListener(listener);

		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		/** 获取SD卡根目录 **/
		File saveFile = new File(Environment.getExternalStorageDirectory(),
				ConfigInc.getFilePath() + "cache/");
		// Creates the cache directory if missing so the camera has somewhere to write its photo.
		if (!saveFile.exists()) {
			saveFile.mkdirs();
		}
		// Directory for camera output; the file handed to the camera and the path read back in
		// onActivityResult are both built from this plus photoSaveName.
		photoSavePath = Environment.getExternalStorageDirectory()
				+ ConfigInc.getFilePath() + "cache/";
		// Initial name only. Each camera tap generates a new one, which a recreated screen restores.
		photoSaveName = System.currentTimeMillis() + ".png";

	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.img_manuAdd_1:
				check = 1;
				showPopupWindow(imgAdd1);
				break;
			case R.id.img_manuAdd_2:
				check = 2;
				showPopupWindow(imgAdd2);
				break;
			case R.id.img_manuAdd_3:
				check = 3;
				showPopupWindow(imgAdd3);
				break;
			case R.id.btn_manu_submit:
				submitManuscript();
				break;

			default:
				break;
			}
		}
	};

	protected void submitManuscript() {
		String[] filePaths = null;
		// Nothing is uploaded unless StrFormat.formatStr accepts the description; otherwise a
		// toast asks for it.
		if (StrFormat.formatStr(editManuDesc.getText().toString())) {
			// The seven branches cover each combination of filled slots and pack the uploads into
			// an array in slot order, skipping empty slots; for example, slots 1 and 3 filled
			// gives a two-element array from strPath1 then strPath3.
			if (StrFormat.formatStr(strPath1) && StrFormat.formatStr(strPath2)
					&& StrFormat.formatStr(strPath3)) {
				filePaths = new String[3];
				filePaths[0] = ManuscriptDP.fileUpload(strPath1, this);
				filePaths[1] = ManuscriptDP.fileUpload(strPath2, this);
				filePaths[2] = ManuscriptDP.fileUpload(strPath3, this);
			}
			if (StrFormat.formatStr(strPath1) && StrFormat.formatStr(strPath2)
					&& !StrFormat.formatStr(strPath3)) {
				filePaths = new String[2];
				filePaths[0] = ManuscriptDP.fileUpload(strPath1, this);
				filePaths[1] = ManuscriptDP.fileUpload(strPath2, this);

			}
			if (StrFormat.formatStr(strPath1) && !StrFormat.formatStr(strPath2)
					&& StrFormat.formatStr(strPath3)) {
				filePaths = new String[2];
				filePaths[0] = ManuscriptDP.fileUpload(strPath1, this);
				filePaths[1] = ManuscriptDP.fileUpload(strPath3, this);

			}
			if (!StrFormat.formatStr(strPath1) && StrFormat.formatStr(strPath2)
					&& StrFormat.formatStr(strPath3)) {
				filePaths = new String[2];
				filePaths[0] = ManuscriptDP.fileUpload(strPath2, this);
				filePaths[1] = ManuscriptDP.fileUpload(strPath3, this);

			}
			if (StrFormat.formatStr(strPath1) && !StrFormat.formatStr(strPath2)
					&& !StrFormat.formatStr(strPath3)) {
				filePaths = new String[1];
				filePaths[0] = ManuscriptDP.fileUpload(strPath1, this);

			}
			if (!StrFormat.formatStr(strPath1) && StrFormat.formatStr(strPath2)
					&& !StrFormat.formatStr(strPath3)) {
				filePaths = new String[1];
				filePaths[0] = ManuscriptDP.fileUpload(strPath2, this);

			}
			if (!StrFormat.formatStr(strPath1) && !StrFormat.formatStr(strPath2)
					&& StrFormat.formatStr(strPath3)) {
				filePaths = new String[1];
				filePaths[0] = ManuscriptDP.fileUpload(strPath3, this);

			}

			// With no slot filled no branch matches, so filePaths is still null when passed here.
			ManuscriptDP.createWinBid(editManuDesc.getText().toString(),
					strTaskId, filePaths, ManuscriptAdd.this);

		} else {
			Toast.makeText(ManuscriptAdd.this, "请输入稿件详情", Toast.LENGTH_SHORT)
					.show();

		}
	}

	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	private void showPopupWindow(View parent) {
		/** 判断popWindow是否已经初始化 **/
		if (popWindow == null) {
			/**
			 * 获取popWindow布局文件对象，使用LayoutInflater的from方法
			 **/
			layoutInflater = LayoutInflater.from(this);
			/**
			 * 实例化一个popWindow布局文件对象
			 **/
			final View layout = layoutInflater.inflate(
					R.layout.pop_select_photo, null);
			/**
			 * 实例化一个popupWindow,并为宽度，高度赋值
			 **/
			popWindow = new PopupWindow(layout, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, true);
			/**
			 * 获取popWindow布局文件控件的id
			 **/
			initPop(layout);
		}
		/** 设置popWindow外部可点 **/
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		
		// With a background set, a touch outside the popup or the back key dismisses it.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

	}

	/**
	 * 初始化PopupWindow
	 * 
	 * @param view
	 */
	public void initPop(View view) {
		/** 获取布局女件对象，并设置监听器 **/
		photograph = (TextView) view.findViewById(R.id.photograph);
		albums = (TextView) view.findViewById(R.id.albums);
		cancel = (LinearLayout) view.findViewById(R.id.cancel);

		photograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				// A new timestamp name for each capture keeps photos from overwriting one another;
				// it is saved so the result can still find the file after recreation.
				photoSaveName = String.valueOf(System.currentTimeMillis())
						+ ".png";
				/** 通过意图开启拍照功能 **/
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				/** 设置图像保存到SD卡的路径 **/
				Uri imageUri = Uri.fromFile(new File(photoSavePath,
						photoSaveName));
				openCameraIntent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
				// The camera writes the full image to this file, so the PHOTOTAKE result reads the
				// file rather than the returned data.
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, PHOTOTAKE);
			}
		});

		albums.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				/** 通过意图开启相册功能 **/
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				// Asks for any image type; the returned content Uri is turned into a file path in
				// onActivityResult.
				openAlbumIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(openAlbumIntent, PHOTOZOOM);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
	}

	/**
	 * 相册完成触发回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {

			// Album or camera results go to ImageClip first; only the clipped image's path,
			// returned under IMAGE_COMPLETE, is stored and shown.
			switch (requestCode) {
			/** 相册 **/
			case PHOTOZOOM:
				Uri u = data.getData();
				// StrFormat.getRealFilePath turns the picked content Uri into a file path for
				// ImageClip.
				path = StrFormat.getRealFilePath(this, u);
				Intent intent = new Intent(ManuscriptAdd.this, ImageClip.class);
				intent.putExtra("path", path);
				startActivityForResult(intent, IMAGE_COMPLETE);
				break;
			// 照相
			case PHOTOTAKE:
				path = photoSavePath + photoSaveName;
				/** 开启剪切的意图 **/
				Intent intent1 = new Intent(ManuscriptAdd.this, ImageClip.class);
				intent1.putExtra("path", path);
				startActivityForResult(intent1, IMAGE_COMPLETE);
				break;
			// 回来相册裁剪
			case IMAGE_COMPLETE:
				// check picks the slot: tapping slot 2 sets check to 2, so the clipped path lands
				// in strPath2 and imgAdd2.
				if (check == 1) {
					strPath1 = data.getStringExtra("path");
					imgAdd1.setImageBitmap(getLoacalBitmap(strPath1));
				} else if (check == 2) {
					strPath2 = data.getStringExtra("path");
					imgAdd2.setImageBitmap(getLoacalBitmap(strPath2));
				} else if (check == 3) {
					strPath3 = data.getStringExtra("path");
					imgAdd3.setImageBitmap(getLoacalBitmap(strPath3));
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 加载本地图片
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try (FileInputStream fis = new FileInputStream(url)) {
			bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	public byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect on the bytes.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking: onPageStart here and onPageEnd in onPause must use the same page
		// name to pair up.
		MobclickAgent.onPageStart("投稿");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("投稿");
		MobclickAgent.onPause(this);
	}

}
