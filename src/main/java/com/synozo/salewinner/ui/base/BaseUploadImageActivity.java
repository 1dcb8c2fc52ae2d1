/*
 * Lets a screen take an image from the camera or the gallery, crops it in CropImageActivity,
 * decodes the cropped file into a bitmap plus an oval copy, and uploads it with cid to
 * "customer/head_image". Control runs from showGetHeaderImage to doGoToPhone or doGoToImg, then
 * through onActivityResult to the crop request, and then to setHeaderImageBitmap and
 * uploadUserHeader. Subclasses override setHeaderImageBitmap to show circleBimap and
 * getUploadImgUrl to receive the uploaded URL. The camera file name lives in
 * localTempImageFileName between the capture request and its result.
 */
package com.synozo.salewinner.ui.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.synozo.salewinner.R;
import com.synozo.salewinner.dialog.GetImageTypeDialogFragment;
import com.synozo.salewinner.dialog.GetImageTypeDialogFragment.OnActionSheetItemClickListener;
import com.synozo.salewinner.http.uploadfile.RequestInterface;
import com.synozo.salewinner.http.uploadfile.RequestInterface.RequestResultListener;
import com.synozo.salewinner.http.uploadfile.RequestResultInfo;
import com.synozo.salewinner.utils.ImageUtils;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.widget.imagecrop.CropImageActivity;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 上传图片基类
 *
 */
public abstract class BaseUploadImageActivity extends BaseActivity {

	/**
	 * Sent as the "id" parameter of the upload, so a subclass must set it before the crop
	 * finishes.
	 */
	protected String cid;

	/**
	 * Static so the name of the file handed to the camera is still known when the result comes
	 * back, even if this instance was recreated in the same process. It is also kept in the saved
	 * state, so a new process restores it in onCreate.
	 */
	private static String localTempImageFileName = "";

	public static final String IMAGE_PATH = "SaleWinner";// 图片本地SDCARD存储路径

	public static String USER_NAME;

	private final static int REQUESTCODE_FOR_EDIT_USERINFO = 1;

	private static final int FLAG_MESSAGE_REQUEST_CODE = 2;
	private static final int FLAG_CHOOSE_IMG = 5;
	private static final int FLAG_CHOOSE_PHONE = 6;
	private static final int FLAG_MODIFY_FINISH = 7;

	public final static File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public final static File FILE_LOCAL = new File(FILE_SDCARD,
			IMAGE_PATH);// 本地SaleWinner路径
	/**
	 * Camera photos are written under SaleWinner/images/photo on external storage.
	 */
	public final static File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/photo");// SaleWinner路径下的images/photo路径

	/**显示给用户的圆形头像位图*/
	public Bitmap circleBimap;
	/**剪切后的图片*/
	public Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera file name when the activity is rebuilt from saved state.
		if (savedInstanceState != null)
			localTempImageFileName = savedInstanceState.getString("localTempImageFileName", "");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("localTempImageFileName", localTempImageFileName);
	}

	/**
	 * 显示选择头像来源的对话框
	 */
	protected void showGetHeaderImage() {
		GetImageTypeDialogFragment dialog = GetImageTypeDialogFragment
				.newInstance();
		dialog.setOnItemClickListener(new OnActionSheetItemClickListener() {

			@Override
			public void OnActionSheetItemClick(View v) {

				switch (v.getId()) {
				// 拍照获取
				case R.id.btnFromCamera:
					doGoToPhone();
					break;

				// 本地图库获取
				case R.id.btnFromAlbum:
					doGoToImg();
					break;
				}

			}
		});
		dialog.show(getSupportFragmentManager(), "fragment_getimagetype");

	}

	public void doGoToImg() {
		Intent intent = new Intent();

		/* 开启Pictures画面Type设定为image */
		intent.setAction(Intent.ACTION_PICK);

		// Accepts any image type; the choice comes back under FLAG_CHOOSE_IMG.
		intent.setType("image/*");

		startActivityForResult(intent, FLAG_CHOOSE_IMG);

	}

	/**
	 * 拍照获取图片
	 */
	public void doGoToPhone() {

		// Without mounted external storage the camera is not started and nothing is shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {

				localTempImageFileName = "";

				// The name is the current time in milliseconds plus ".png", for example
				// 1500000000000.png.
				localTempImageFileName = String.valueOf((new Date()).getTime())
						+ ".png";
				File filePath = FILE_PIC_SCREENSHOT;
				if (!filePath.exists()) {
					// The folder is created first so the camera app can write into it.
					filePath.mkdirs();
				}

				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(filePath, localTempImageFileName);
				Uri u = Uri.fromFile(f);
				intent.putExtra("orientation", 0);
				// The camera writes the full image to this file, which the FLAG_CHOOSE_PHONE
				// branch later reads by name.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, FLAG_CHOOSE_PHONE);

			} catch (ActivityNotFoundException e) {
			}
		}

	}

	/**
	 * 显示加载头像
	 */
	protected void setHeaderImageBitmap() {

	}

	/**
	 * 获取上传后的在线URL
	 * 
	 * @param url
	 */
	protected void getUploadImgUrl(String url) {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so nothing is cropped or uploaded.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {

			/* 取得图片 */
			case FLAG_CHOOSE_IMG:
				try {
					/* 取出选中的图片的路径 */

					if (data != null) {
						/** 可以获得图片的URI */
						Uri uri = data.getData();

						/**
						 * 路径可能为 content://com.android.providers... ，
						 * 并非本地文件，需要对其做处理
						 */
						// 以"content:"开头的路径
						if (!TextUtils.isEmpty(uri.getAuthority())) {
							Cursor cursor = getContentResolver().query(uri,
									new String[] { MediaStore.Images.Media.DATA },
									null, null, null);
							// A missing or empty cursor shows a toast and stops before cropping.
							if (null == cursor || !cursor.moveToFirst()) {
								if (null != cursor)
									cursor.close();
								toShowToast("图片没找到");
								return;
							}
							String path = cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA));

							cursor.close();
							// 进行截图
							Intent in = new Intent(mContext,
									CropImageActivity.class);
							in.putExtra("path", path);
							startActivityForResult(in, FLAG_MODIFY_FINISH);
						}
						// 以文件路径开头
						else {
							Intent in = new Intent(mContext,
									CropImageActivity.class);
							in.putExtra("path", uri.getPath());
							startActivityForResult(in, FLAG_MODIFY_FINISH);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			/* 取得相片 */
			case FLAG_CHOOSE_PHONE:
				try {

					// The path is rebuilt from the saved name because the camera result intent is
					// not read.
					File f = new File(FILE_PIC_SCREENSHOT,
							localTempImageFileName);
					// 进行截图
					Intent in = new Intent(mContext, CropImageActivity.class);
					in.putExtra("path", f.getAbsolutePath());
					startActivityForResult(in, FLAG_MODIFY_FINISH);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case FLAG_MODIFY_FINISH: // 截图完成
				try {
					if (data != null) {
						// The crop screen returns the cropped file's path under the "path" extra.
						String path = data.getStringExtra("path");
						bitmap = BitmapFactory.decodeFile(path);
						// The oval copy is for display; the uncut decoded bitmap is what gets
						// uploaded.
						circleBimap = ImageUtils.buildOvalBitmap(bitmap);
						setHeaderImageBitmap();
						uploadUserHeader();// 上传头像
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
		}
	}

	/**
	 * 上传更新用户头像
	 */
	private void uploadUserHeader() {
		// If decoding failed, bitmap is null and no upload is sent.
		if (bitmap != null) {
			HashMap<String, String> paramMap = ObjectUtil.newHashMap();
			paramMap.put("id",cid);
			RequestInterface request = new RequestInterface();
			request.requestServer(mContext, "customer/head_image", paramMap, "headImg",bitmap, new RequestResultListener() {
				
				@Override
				public void requestCallback(RequestResultInfo result) {
					if (null != result) {
						// Code 0 counts as success; the URL comes from data.imageUrl, and an empty
						// string is passed on if that JSON is missing.
						if (result.getCode() == 0) {
							String url = "";
							try {
								url = result.getJsonObj().getJSONObject("data").getString("imageUrl");
							} catch (JSONException e) {
							}
							getUploadImgUrl(url);
						}else{
							// Any other code shows the server message; a null result is ignored.
							toShowToast(result.getMessage());
						}
					}
				}
			});
		}

	}
}
