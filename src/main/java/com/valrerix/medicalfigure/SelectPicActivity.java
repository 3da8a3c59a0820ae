/*
 * Picker screen started for a result: the user takes a photo, chooses one from the gallery, or
 * taps the background to close. In both picture cases the image's Uri is resolved to a file path
 * through the media store. Path and Uri are then returned on the launching intent with RESULT_OK.
 * A cancelled camera or gallery closes this screen without setting a result.
 */
package com.valrerix.medicalfigure;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valrerix.medicalfigure.tool.CheckSdcardState;

/**
 * 选择图片：拍照或从相册选择
 */
public class SelectPicActivity extends Activity implements View.OnClickListener {

	private static final int SELECT_PIC_BY_TAKE_PHOTO = 1;
	private static final int SELECT_PIC_BY_PICK_PHOTO = 2;

	private LinearLayout dialogLayout;
	private Button takePhotoBtn, pickPhotoBtn;
	private Uri photoUri;
	/**
	 * The launching intent is reused as the result intent, so any extras the caller sent come back
	 * as well.
	 */
	private Intent lastIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_layout);
		initView();
	}

	private void initView() {
		lastIntent = getIntent();
		dialogLayout = (LinearLayout) findViewById(R.id.dialog_layout);
		takePhotoBtn = (Button) findViewById(R.id.btn_take_photo);
		pickPhotoBtn = (Button) findViewById(R.id.btn_pick_photo);
		dialogLayout.setOnClickListener(this);
		takePhotoBtn.setOnClickListener(this);
		pickPhotoBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_layout:
			finish();
			break;
		case R.id.btn_take_photo:
			takePhoto();
			break;
		case R.id.btn_pick_photo:
			pickPhoto();
			break;
		default:
			break;
		}
	}

	/**
	 * 拍照：先在媒体库中建一条记录，相机把照片写到它的Uri
	 */
	private void takePhoto() {
		if (CheckSdcardState.hasSdcard()) {
			// The empty media-store row supplies the Uri the camera writes into. It is kept in
			// photoUri because the camera's result intent is not read on this path.
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, SELECT_PIC_BY_TAKE_PHOTO);
		} else {
			Toast.makeText(this, "没有SD卡", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 从相册中取图片
	 */
	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			doPhoto(requestCode, data);
		} else {
			finish();
		}
	}

	/**
	 * 取得图片的文件路径，连同Uri返回给调用者
	 */
	private void doPhoto(int requestCode, Intent data) {
		if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
			// Only the gallery path takes the Uri from the result; the camera path uses the one
			// takePhoto stored.
			photoUri = data.getData();
		}
		String[] pojo = { MediaStore.MediaColumns.DATA };
		// Reads the DATA column, the image's file path, from the first row behind the Uri.
		Cursor cursor = getContentResolver().query(photoUri, pojo, null, null, null);
		cursor.moveToFirst();
		String picPath = cursor.getString(cursor.getColumnIndexOrThrow(pojo[0]));
		cursor.close();
		lastIntent.putExtra("photo_path", picPath);
		lastIntent.putExtra("photoUri", photoUri);
		setResult(RESULT_OK, lastIntent);
		finish();
	}
}
