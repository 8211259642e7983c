/*
 * Shows the image whose Uri arrives in the "selectedImagePath" extra in a pinch-zoomable
 * ImageView, and returns the path of a saved copy to the caller. onCreate sets the layout and then
 * calls setupViews, which reads the EXIF rotation, decodes the Uri and rotates the bitmap when the
 * angle is positive; a failed decode shows a toast and finishes at once. Send writes the displayed
 * bitmap to path and returns that path as "imagePath". Cancel and back return an empty
 * "imagePath", and onDestroy recycles the bitmap.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.basic.file.BitmapUtils;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.FilePaths;
import com.lorrera.recruit.utils.ToastUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class UploadPhotoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv;
	/**图片旋转角度*/
	private int rotation = -1;
	private Bitmap bitmap;
	private Uri imageUri;
	private Button cancel, upload;
	/**
	 * Set once when the instance is constructed; send writes the bitmap to this path and returns
	 * this same string.
	 */
	private String path = FilePaths.newImagePath();
	private RelativeLayout top;

	/**
	 * The result code is RESULT_OK here just as it is on send, so callers can tell a cancel apart
	 * only by the empty "imagePath".
	 */
	public void cancelAndFinish() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("imagePath", "");
		UploadPhotoActivity.this.setResult(RESULT_OK, returnIntent);
		finish();
	}

	public void setupViews() {
		imageUri= getIntent().getParcelableExtra("selectedImagePath");
		RelativeLayout bottom = (RelativeLayout) findViewById(R.id.bottomarea);
		top=(RelativeLayout) findViewById(R.id.toparea);
		RelativeLayout center=(RelativeLayout) findViewById(R.id.photoarea);
		top.getBackground().setAlpha(110);
		cancel=(Button) findViewById(R.id.cancel);
		upload=(Button) findViewById(R.id.send);
		cancel.setOnClickListener(this);
		upload.setOnClickListener(this);
		iv = (ImageView) findViewById(R.id.iv_image);

		// 先从uri中取相片文件的旋转角度

		new PhotoViewAttacher(iv);

		System.currentTimeMillis();

		// If reading the rotation throws, rotation keeps its initial -1, and since only a positive
		// angle is applied below, the image is then shown unrotated.
		try {
			rotation = BitmapUtils.readExifRotation(UploadPhotoActivity.this, imageUri);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			bitmap = BitmapUtils.decodeUri(UploadPhotoActivity.this, imageUri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			ToastUtils.showToast( "图片获取失败,请检查相关权限是否开启!");
			cancelAndFinish();
			return;
		}
		if (rotation > 0) {
			bitmap = com.lorrera.recruit.utils.BitmapUtils.rotateBitmap(bitmap, rotation);
		}
		iv.setImageBitmap(bitmap);

	}

	@Override
	public void onBackPressed() {
	 
		cancelAndFinish();
		super.onBackPressed();
		
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.send) {
			// Saves the bitmap as it is displayed, after any EXIF rotation, rather than the source
			// file's bytes.
			com.lorrera.recruit.utils.BitmapUtils.saveBitmapToFile(bitmap, path);
			Intent returnIntent = new Intent();
			returnIntent.putExtra("imagePath", path);
			UploadPhotoActivity.this.setResult(RESULT_OK, returnIntent);
			finish();
		}
		if (id == R.id.cancel) {
			cancelAndFinish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enp_activity_upload_photo);
		setupViews();
	}

	@Override
	protected void onDestroy() {
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}
		super.onDestroy();
	}

}
