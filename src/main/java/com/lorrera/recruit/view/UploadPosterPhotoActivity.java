/*
 * Shows the image file named by the "choosephoto" extra in a pinch-zoomable view. When the title
 * bar's right button is tapped, it saves a horizontal band of the visible screen back over that
 * same file. Because the band is cut from a snapshot of the whole window, the saved picture is
 * whatever the user has zoomed and panned into that area. A failed decode shows a toast and
 * finishes, and back finishes, both without setting a result.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.BitmapUtils;
import com.lorrera.recruit.utils.ToastUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class UploadPosterPhotoActivity extends BaseActivity{


	private ImageView iv;
	/**图片旋转角度*/
	private int rotation = -1;
	private Bitmap bitmap;
	private LinearLayout bottom,top;
	private String photoPath;

	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}

	@Override
	public void onTitleRightClick() {
		super.onTitleRightClick();

		// The crop is written before the result is set, so the caller receives the path only after
		// the file has been overwritten.
		captureAndSaveCrop();

		Intent returnIntent = new Intent();
		returnIntent.putExtra("imagePath", photoPath);
		UploadPosterPhotoActivity.this.setResult(RESULT_OK, returnIntent);
		finish();

	}

	/**
	 * Worked example: a 1920-pixel-high window with a 72-pixel status bar and a topHeight of 144
	 * gives y = (1920 − 72 − 144) / 3.5 = 486. The band therefore starts at row 72 + 144 + 486 =
	 * 702, is 729 rows tall and ends at row 1431 of the snapshot.
	 */
	public void captureAndSaveCrop(){
		View view = getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap windowBitmap = view.getDrawingCache();

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		// Clamping to the snapshot size keeps the band computed below inside the snapshot, because
		// start plus height is statusBar + top + 2.5y, which stays below height.
		if(width > windowBitmap.getWidth()){
			width = windowBitmap.getWidth();
		}

		if(height > windowBitmap.getHeight()){
			height = windowBitmap.getHeight();
		}

		int topHeight = AppUtils.dip2px(48f);

		int y = (int) ((height - statusBarHeight - topHeight) / 3.5);

		Bitmap bandBitmap = Bitmap.createBitmap(windowBitmap, 0, statusBarHeight + topHeight + y, width, (int) (y * 1.5));

		view.destroyDrawingCache();


		com.lorrera.recruit.utils.BitmapUtils.saveBitmapToFile(bandBitmap,photoPath);
	}

	public void setupViews() {
		photoPath = getIntent().getStringExtra("choosephoto");
		bottom = (LinearLayout)findViewById(R.id.ll_bottom);
		top=(LinearLayout) findViewById(R.id.ll_top);
		LinearLayout center=(LinearLayout) findViewById(R.id.ll_middle);
		initTitleBar("上传海报", "保存",false,false,"#ffffff");

		top.getBackground().setAlpha(110);
		bottom.getBackground().setAlpha(110);

		iv = (ImageView) findViewById(R.id.iv_image);

		new PhotoViewAttacher(iv);

		rotation = BitmapUtils.readExifRotation(photoPath);
		bitmap = BitmapUtils.decodeSampledBitmap(this, photoPath,0,0,true);

		if (bitmap == null) {
			ToastUtils.showToast( "图片获取失败,请检查相关权限是否开启!");
			finish();
			return;
		}
		if (rotation > 0) {
			bitmap = BitmapUtils.rotateBitmap(bitmap, rotation);
		}
		iv.setImageBitmap(bitmap);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enp_activity_upload_poster);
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
