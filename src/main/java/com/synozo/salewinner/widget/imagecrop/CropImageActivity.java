/*
 * An activity that builds the cropped bitmap once, in initData, and keeps it in a field for the OK
 * button to save. If no bitmap can be decoded, it shows a toast and finishes. OK writes the bitmap
 * as a JPEG at quality 90 into the app's cache directory and returns that path. Cancel and the
 * action-bar home button finish without setting a result.
 */
package com.synozo.salewinner.widget.imagecrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.ui.base.BaseActivity;
import com.synozo.salewinner.utils.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the image file at extra "path" to its centred square (at most MAX_SIDE pixels a side) for an
 * avatar. "确定" saves it and answers RESULT_OK with "path" = the saved file.
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Bounds both the decode sample size and the final scale-down.
	 */
	private static final int MAX_SIDE = 640;
	private Bitmap cropped;

	@Override
	public int getLayout() {
		return R.layout.activity_crop_image;
	}

	@Override
	public void initView() {
		getSupportActionBar().setTitle("裁剪头像");
		findViewById(R.id.crop_ok).setOnClickListener(this);
		findViewById(R.id.crop_cancel).setOnClickListener(this);
	}

	@Override
	public void initData() {
		cropped = centreSquare(getIntent().getStringExtra("path"));
		if (cropped == null) {
			toShowToast("图片没找到");
			finish();
		} else {
			((ImageView) UIUtils.findView(this, R.id.crop_image)).setImageBitmap(cropped);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.crop_ok) {
			// The timestamp gives each save its own file name in the cache directory.
			File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				toShowToast("图片保存失败");
				return;
			}
			Intent data = new Intent();
			data.putExtra("path", file.getAbsolutePath());
			setResult(RESULT_OK, data);
		}
		// Cancel reaches here with no setResult, so the caller gets RESULT_CANCELED.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** The centred square of the image, scaled down to MAX_SIDE; null when the file is no image. */
	private static Bitmap centreSquare(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode reads the image size without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while the shorter side, divided by the doubled sample, is still at
		// least 640. For 3000x4000: 1500 gives 2, 750 gives 4, and 375 stops, so the decode is
		// about 750x1000. If the bounds decode fails, outWidth is -1 and the sample stays 1.
		while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap image = BitmapFactory.decodeFile(path, options);
		if (image == null) {
			return null;
		}
		int side = Math.min(image.getWidth(), image.getHeight());
		// The offsets centre the square; for 750x1000 the square is 750 wide and starts at (0,
		// 125).
		Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
		// Squares already 640 or smaller are kept at their own size.
		return side > MAX_SIDE ? Bitmap.createScaledBitmap(square, MAX_SIDE, MAX_SIDE, true) : square;
	}
}
