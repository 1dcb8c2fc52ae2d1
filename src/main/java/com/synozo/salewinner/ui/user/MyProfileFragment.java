/*
 * Shows the signed-in user's profile screen: photo, name, firm and store, today's counts and a pie
 * chart of activity scores, all filled from one "user/myData" request. initData starts that
 * request and a second one for the share URL. queryUserInfo's callback stores the parsed UserInfo
 * in userInfo, and later display, sharing, editing and the photo upload all read that field.
 * Changing the photo is a chain of request codes through onActivityResult: camera or gallery, then
 * CropImageActivity, then decode, make it oval, show it and upload it. Sharing builds a text plus
 * a screenshot of the window for OnekeyShare, and the title-bar icons and options menu open the
 * message and work report screens.
 */
package com.synozo.salewinner.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.synozo.salewinner.R;
import com.synozo.salewinner.SWApplication;
import com.synozo.salewinner.bean.ShareUrlBean;
import com.synozo.salewinner.bean.UserInfo;
import com.synozo.salewinner.dialog.GetImageTypeDialogFragment;
import com.synozo.salewinner.guide.UserInfoGuide;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.http.uploadfile.RequestInterface;
import com.synozo.salewinner.http.uploadfile.RequestResultInfo;
import com.synozo.salewinner.ui.MainActivity;
import com.synozo.salewinner.ui.base.BaseActivity;
import com.synozo.salewinner.ui.base.BaseFragment;
import com.synozo.salewinner.ui.base.BottomActivity;
import com.synozo.salewinner.ui.message.MessageManagerActivity;
import com.synozo.salewinner.utils.ImageUtils;
import com.synozo.salewinner.utils.MyLog;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.widget.CustomerPieChartEx;
import com.synozo.salewinner.widget.imagecrop.CropImageActivity;
import com.github.mikephil.charting.charts.CustomerPieChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Legend;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;

@SuppressWarnings("deprecation")
public class MyProfileFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * These codes, together with FLAG_CHOOSE_IMG, FLAG_CHOOSE_PHONE and FLAG_MODIFY_FINISH, tell
	 * onActivityResult which screen answered, so all five values (1, 2, 5, 6, 7) must stay
	 * distinct.
	 */
	private static final int REQUESTCODE_FOR_EDIT_USERINFO = 1;
	private static final int FLAG_MESSAGE_REQUEST_CODE = 2;

	private View userInfoLay, shareView;
	private ImageView userPhoto;
	private TextView userName, userStore, todayView, xinzengView, daikanView, yuyueView, qianyueView;

	private UserInfo userInfo = null;

	/**
	 * bitmap holds the decoded cropped photo that uploadUserHeader sends; circleBimap is its oval
	 * copy, shown in userPhoto and stored in userInfo after a successful upload.
	 */
	private Bitmap bitmap, circleBimap;
	private static final int FLAG_CHOOSE_IMG = 5;
	private static final int FLAG_CHOOSE_PHONE = 6;
	private static final int FLAG_MODIFY_FINISH = 7;
	/**
	 * Static, so it outlives a recreated fragment in the same process. doGoToPhone sets it before
	 * launching the camera, and the FLAG_CHOOSE_PHONE branch reads it; it stays empty until a
	 * capture starts.
	 */
	private static String localTempImageFileName = "";
	public static final String IMAGE_PATH = "SaleWinner";
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	/**
	 * Camera photos go to external storage, under SaleWinner/images/photo. These static finals are
	 * evaluated once, at class load, and doGoToPhone creates the directory when it is missing.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/photo");

	private CustomerPieChartEx chartView;
	/**
	 * There is one color per pie slice, in the order of getSliceLabels.
	 */
	private static final int[] LEGEND_COLOR = { Color.parseColor("#e5704f"), Color.parseColor("#f8db6e"),
			Color.parseColor("#46bacf"), Color.parseColor("#80c21b") };
	/**
	 * Null until getShareUrl's callback stores the server's URL; showShare uses whatever it holds
	 * at that moment, both in the text and as the shared link.
	 */
	private String shareUrl;

	@Override
	protected int getLayout() {
		return R.layout.fragment_myprofile;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a BottomActivity host routes its title-bar icon clicks here; with any other host
		// titleClickAction never fires.
		if (activity instanceof BottomActivity) {
			((BottomActivity) activity).setOnClickAction(titleClickAction);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The process may be killed while the camera app is in front; the photo's name then comes
		// back from the saved state.
		if (savedInstanceState != null) {
			localTempImageFileName = savedInstanceState.getString("localTempImageFileName", "");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("localTempImageFileName", localTempImageFileName);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void initView(View view) {

		userPhoto = view.findViewById(R.id.user_photo);
		userName = view.findViewById(R.id.user_name);
		userStore = view.findViewById(R.id.user_store);
		userInfoLay = view.findViewById(R.id.info_lay);

		todayView = view.findViewById(R.id.today);
		xinzengView = view.findViewById(R.id.xinzeng);
		daikanView = view.findViewById(R.id.daikan);
		yuyueView = view.findViewById(R.id.yuyue);
		qianyueView = view.findViewById(R.id.qianyue);
		view.findViewById(R.id.edit_user_lay).setOnClickListener(this);
		shareView = view.findViewById(R.id.share);

		chartView = view.findViewById(R.id.chart);

		userPhoto.setOnClickListener(this);
		userInfoLay.setOnClickListener(this);
		shareView.setOnClickListener(this);
		CustomerPieChart chart = chartView.getChartView();
		// The chart's clicks are found by hand: the ACTION_DOWN position is kept in x and y, and
		// an ACTION_UP less than 10 px away on both axes counts as a tap. For example, down at
		// (100,200) and up at (105,208) gives differences of 5 and 8, so the liveness page opens;
		// up at (100,215) gives 15 on y and does nothing.
		chart.setOnTouchListener(new View.OnTouchListener() {
			int x = 0;
			int y = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x = (int) event.getX();
					y = (int) event.getY();

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// 按下与抬起位置接近时视为点击
					boolean isTap = (Math.abs((int) event.getY() - y) < 10)
							&& Math.abs((int) event.getX() - x) < 10 ? true : false;
					if (isTap) {
						toUserLivenessPage();
					}
				}
				// Returning true claims the whole gesture, so ACTION_UP is delivered here, and the
				// chart's own onTouchEvent is not called.
				return true;
			}
		});
	}

	@Override
	protected void initData() {
		// The two requests run independently; their callbacks may arrive in either order, and
		// neither one reads what the other sets.
		queryUserInfo();
		getShareUrl();
	}

	private void queryUserInfo() {
		// Without a network connection userInfo and the views keep whatever they held before.
		if (!toCheckNetWorkValid()) {
			// 检测到没有网络
			return;
		}
		Map<String, String> paramMap = ObjectUtil.newHashMap();

		HttpUtil.exec("user/myData", paramMap, new RequestListener() {

			@Override
			public void requestCallback(RequestResultBean resultInfo) {

				// Only status 200 replaces userInfo, with fastjson parsing the "data" string into
				// UserInfo; any other status shows the server's message and leaves the previous
				// profile in place. The same path reloads the profile after the edit screen
				// returns OK.
				if (resultInfo.getStatus() == 200) {
					userInfo = JSON.parseObject(resultInfo.getJsonObj().getString("data"), UserInfo.class);
					updateUserInfo();
				} else {
					toShowToast(resultInfo.getMsg());
				}
			}
		});
	}

	protected void updateUserInfo() {
		// Nothing on screen changes until a profile has been parsed.
		if (userInfo == null) {
			return;
		}
		SWApplication app = getSWApp();
		if (app != null) {
			app.setUserInfo(userInfo);
		}

		updatePhoto(userInfo.getHeadImg());
		userName.setText(userInfo.getName());
		// Both names are joined with no separator, for example firm "A" and store "B" show "AB".
		// Otherwise whichever one is non-empty is shown, and a fixed placeholder text is shown
		// when both are empty.
		if (!TextUtils.isEmpty(userInfo.getFirmName()) && !TextUtils.isEmpty(userInfo.getStoreName())) {
			userStore.setText(userInfo.getFirmName() + userInfo.getStoreName());
		} else if (!TextUtils.isEmpty(userInfo.getFirmName())) {
			userStore.setText("" + userInfo.getFirmName());
		} else if (!TextUtils.isEmpty(userInfo.getStoreName())) {
			userStore.setText("" + userInfo.getStoreName());
		} else {
			userStore.setText("未绑定经纪公司门店");
		}

		todayView.setText(userInfo.getTodayDate());
		// Each count is concatenated with "" so setText receives a String; a bare int would be
		// read as a string resource id.
		xinzengView.setText(userInfo.getCustomerNum() + "");
		daikanView.setText(userInfo.getDaikanNum() + "");
		yuyueView.setText(userInfo.getYuyueNum() + "");
		qianyueView.setText(userInfo.getQianyueNum() + "");

		setChartData();
		// A new UserInfoGuide is built on every refresh, but it is shown only while isDestroyed is
		// false.
		UserInfoGuide uiGuide = new UserInfoGuide();
		if (!isDestroyed) {
			uiGuide.show(getChildFragmentManager(), "user info");
		}

	}

	private void setChartData() {
		// Relies on userInfo being non-null, which holds because its only caller returns early
		// otherwise. The centre text interleaves the liveness score and the defeat percentage with
		// fixed text pieces.
		chartView.setData((PieData) generateDataPie());
		chartView.setCenterText(userInfo.getLiveness(), "分\n击败", userInfo.getDefeat(), "%", "的\n经纪人");

		Legend l = chartView.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART); // 图表边右侧
		l.setForm(Legend.LegendForm.CIRCLE); // 样式
		l.setFormToTextSpace(6f); // 字符间距
		l.setTextSize(14f); // 字符大小
		l.setFormSize(14f); // 图标大小
		l.setYEntrySpace(mContext.getResources().getDimensionPixelSize(R.dimen.legend_y_entry_space)); // y轴间距
		l.setOffsetTop(mContext.getResources().getDimensionPixelSize(R.dimen.legend_offset_top));
		l.setTextColor("#666666");

		// X轴和Y轴动画
		chartView.animateXY(900, 900);
	}

	/**
	 * 得到饼图数据
	 */
	private ChartData generateDataPie() {

		ArrayList<Entry> entries = new ArrayList<Entry>();
		PieData cd;
		// A liveness of 0 leaves nothing to split, so a single grey slice of value 1 with one
		// label fills the whole circle in place of an empty chart.
		if (userInfo.getLiveness() == 0) {
			entries.add(new Entry(1, 0));
			PieDataSet d = new PieDataSet(entries, "");
			d.setSliceSpace(0);
			d.setColors(new int[] { Color.parseColor("#d9d9d9") });

			ArrayList<String> nodata = new ArrayList<String>();
			nodata.add("无数据");
			cd = new PieData(nodata, d);
		} else {
			// These four entries, the labels from getSliceLabels and LEGEND_COLOR are matched by
			// position. Reordering one of them mislabels or miscolors slices.
			entries.add(new Entry(userInfo.getCallPhoneLiveness(), 0));
			entries.add(new Entry(userInfo.getSendMessageLiveness(), 1));
			entries.add(new Entry(userInfo.getCustomerLiveness(), 2));
			entries.add(new Entry(userInfo.getQiandaoLiveness(), 3));

			PieDataSet d = new PieDataSet(entries, "");
			// space between slices
			d.setSliceSpace(0);
			d.setColors(LEGEND_COLOR);
			// The label list holds exactly four items, one for each of the four entries above.
			cd = new PieData(getSliceLabels(), d);
		}

		return cd;
	}

	private ArrayList<String> getSliceLabels() {
		// A new list is built on each call, so the PieData owns its own copy.
		ArrayList<String> q = new ArrayList<String>();
		q.add("打电话");
		q.add("发短信");
		q.add("新增客户");
		q.add("签到");
		return q;
	}

	private void updatePhoto(String headImg) {
		((BaseActivity) mContext).setImageHeader(headImg, userPhoto, R.drawable.img_header_male_big);
	}

	@Override
	public void onClick(View v) {
		// Handles the four views registered in initView; taps on the chart go through its touch
		// listener instead.
		switch (v.getId()) {
		case R.id.share:
			showShare();
			break;
		case R.id.user_photo:
			showGetHeaderImage();
			break;
		case R.id.edit_user_lay:
			toEditUserInfo();
			break;
		case R.id.info_lay:
			toCustomerDataPage();
			break;
		}
	}

	/**
	 * onekeyshare
	 */
	@SuppressLint("SimpleDateFormat")
	private void showShare() {
		uMengOnEvent("click_activity_share");
		StringBuilder contentBuilder = new StringBuilder();

		// One line of the share_txt array resource is picked at random for each share.
		// nextInt(len) gives 0 to len-1, so the array must not be empty, or nextInt throws
		// IllegalArgumentException.
		String[] shareT = mContext.getResources().getStringArray(R.array.share_txt);
		int len = shareT.length;
		Random random = new Random();
		contentBuilder.append("房产经纪哪家强，看我击败多少同行!");
		contentBuilder.append(shareT[random.nextInt(len)]);
		contentBuilder.append("\n").append("点击链接，来看看我的活跃度：");
		contentBuilder.append("\n").append(shareUrl);
		contentBuilder.append("\n\n").append("以上内容来自销售冠军，下载地址：");
		contentBuilder.append("\n").append("http://app.example/download/download.html");

		// ShareSDK is initialised on every share, before the OnekeyShare is built.
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon_launcher, getString(R.string.app_name));
		// title标题
		// Before the profile has loaded there is no name to put in the title.
		oks.setTitle("[销售冠军分享]" + (userInfo == null ? "" : userInfo.getName()) + "的活跃度分享");
		oks.setText(contentBuilder.toString());
		// takeScreenShot runs synchronously before show, so the image is the profile screen as it
		// looks now; it passes "" when writing the file failed.
		oks.setImagePath(takeScreenShot(mContext));
		oks.setUrl(shareUrl);
		oks.show(mContext);
	}

	// 截图分享
	private String takeScreenShot(Activity activity) {
		// View是你需要截图的View
		View view = activity.getWindow().getDecorView();
		// The decor view's drawing cache gives a bitmap of the whole window, status bar included.
		// The activity is passed as mContext, so mContext must be an Activity.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap cache = view.getDrawingCache();

		// 获取状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is the status bar height. On a 1080x1920 display
		// with a 72 px bar, the crop starts at y=72 and is 1080 wide and 1848 high.
		int statusBarHeight = frame.top;
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();

		// 去掉状态栏
		Bitmap screenshot = Bitmap.createBitmap(cache, 0, statusBarHeight, width,
				activity.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight);
		// cache is owned by the view, so the crop is made before the cache is released.
		view.destroyDrawingCache();
		// The file name is fixed, so each share overwrites the previous screenshot.
		String savePath = "mnt/sdcard/temp/ScreenImages";
		String path = "";
		FileOutputStream fos = null;
		try {
			File dir = new File(savePath);
			String filepath = savePath + "/temp.png";
			File file = new File(filepath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			if (null != fos) {
				// PNG is lossless, so Bitmap.compress ignores the quality value of 90.
				screenshot.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}

			// path is set only after the write completes; an exception on any earlier step leaves
			// it "".
			path = file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed here too, so a write that throws does not leave the file open.
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
		return path;
	}

	private void toMessagePage() {
		uMengOnEvent("click_message_list");
		Intent intent = new Intent(getActivity(), MessageManagerActivity.class);
		startActivityForResult(intent, FLAG_MESSAGE_REQUEST_CODE);
	}

	private void toCustomerDataPage() {
		uMengOnEvent("click_today_data");
		Intent intent = new Intent(getActivity(), UserCustomerDataActivity.class);
		startActivity(intent);
	}

	private void toUserLivenessPage() {
		uMengOnEvent("click_today_activity");
		Intent intent = new Intent(getActivity(), UserLivenessActivity.class);
		startActivity(intent);
	}

	private void toShowWorkReportPage() {
		uMengOnEvent("click_daily");
		Intent intent = new Intent(getActivity(), WorkReportActivity.class);
		startActivity(intent);
	}

	private void toEditUserInfo() {
		uMengOnEvent("click_personal_data");
		Intent intent = new Intent(getActivity(), UserInfoEditActivity.class);
		// The current values are sent so the edit screen starts pre-filled; before the profile has
		// loaded no extras are sent. A RESULT_OK answer triggers queryUserInfo to reload.
		if (userInfo != null) {
			intent.putExtra("name", userInfo.getName());
			intent.putExtra("firmName", userInfo.getFirmName());
			intent.putExtra("storeName", userInfo.getStoreName());
		}
		startActivityForResult(intent, REQUESTCODE_FOR_EDIT_USERINFO);
	}

	private void showGetHeaderImage() {
		FragmentManager fm = getChildFragmentManager();
		GetImageTypeDialogFragment dialog = GetImageTypeDialogFragment.newInstance();
		// Both buttons end in onActivityResult: the camera under FLAG_CHOOSE_PHONE and the gallery
		// under FLAG_CHOOSE_IMG.
		dialog.setOnItemClickListener(new GetImageTypeDialogFragment.OnActionSheetItemClickListener() {

			@Override
			public void OnActionSheetItemClick(View v) {

				switch (v.getId()) {
				case R.id.btnFromCamera:
					doGoToPhone();
					break;
				case R.id.btnFromAlbum:
					doGoToImg();
					break;
				}

			}
		});
		dialog.show(fm, "fragment_getimagetype");
	}

	public void doGoToImg() {
		Intent intent = new Intent();
		// ACTION_PICK with an image MIME type returns the chosen picture's Uri in the result's
		// data.
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, FLAG_CHOOSE_IMG);

	}

	public void doGoToPhone() {
		String status = Environment.getExternalStorageState();
		// The camera is launched only while external storage is mounted; otherwise the tap does
		// nothing.
		if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
			try {
				localTempImageFileName = "";
				// The name comes from the current time in milliseconds; a clock reading of 1234
				// gives "1234.png", so successive captures don't collide.
				localTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
				File filePath = FILE_PIC_SCREENSHOT;
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				File f = new File(filePath, localTempImageFileName);
				Uri u = Uri.fromFile(f);
				intent.putExtra("orientation", 0);
				// EXTRA_OUTPUT makes the camera app write the full-size photo to this file rather
				// than return a thumbnail in data.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, FLAG_CHOOSE_PHONE);
			} catch (ActivityNotFoundException e) {
				
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Cancelled results are ignored, and any exception in a step is printed and swallowed,
			// so a failing step ends the photo chain quietly.
			if (resultCode == BaseActivity.RESULT_OK) {

				switch (requestCode) {
				case REQUESTCODE_FOR_EDIT_USERINFO:
					queryUserInfo();
					break;
				case FLAG_CHOOSE_IMG:
					if (data != null) {
						Uri uri = data.getData();
						String path = null;
						if (!TextUtils.isEmpty(uri.getAuthority())) {
							Cursor cursor = getActivity().getContentResolver().query(uri,
									new String[] { MediaStore.Images.Media.DATA }, null, null, null);
							if (null == cursor) {
								toShowToast("图片没找到");
								return;
							}
							try {
								// Only the first row is read, since the query targets the single
								// picked item.
								cursor.moveToFirst();
								path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
							} finally {
								cursor.close();
							}
							Intent intent = new Intent(getActivity(), CropImageActivity.class);
							intent.putExtra("path", path);
							startActivityForResult(intent, FLAG_MODIFY_FINISH);
						} else {
							Intent intent = new Intent(getActivity(), CropImageActivity.class);
							intent.putExtra("path", uri.getPath());
							startActivityForResult(intent, FLAG_MODIFY_FINISH);
						}

					}
					break;
				case FLAG_CHOOSE_PHONE:
					// The camera wrote to the file chosen in doGoToPhone. Its name comes from the
					// static localTempImageFileName (restored in onCreate after the process was
					// killed) rather than from data, which may be null here.
					File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
					Intent intent = new Intent(getActivity(), CropImageActivity.class);
					intent.putExtra("path", f.getAbsolutePath());

					startActivityForResult(intent, FLAG_MODIFY_FINISH);

					break;
				// CropImageActivity answers with the cropped file's path under "path". The oval
				// photo is shown at once, before the upload finishes.
				case FLAG_MODIFY_FINISH:
					if (data != null) {
						String path = data.getStringExtra("path");
						bitmap = BitmapFactory.decodeFile(path);
						circleBimap = ImageUtils.buildOvalBitmap(bitmap);
						userPhoto.setImageBitmap(circleBimap);
						uploadUserHeader();
					}

					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 上传用户头像
	 */
	private void uploadUserHeader() {
		// decodeFile returns null for an unreadable file, and in that case nothing is uploaded.
		if (null == bitmap)
			return;
		RequestInterface ri = new RequestInterface();
		// The bitmap is posted under the form field "headImg". Success here is code 0, unlike the
		// status 200 checked on the HttpUtil responses.
		ri.requestServer(mContext, "user/head_image", null,
				"headImg", bitmap, new RequestInterface.RequestResultListener() {

					@Override
					public void requestCallback(RequestResultInfo result) {
						if (result != null) {
							if (result.getCode() == 0) {
								String url = "";
								try {
									// If data.imageUrl is missing, the JSONException is swallowed
									// and url stays "".
									url = result.getJsonObj().getJSONObject("data").getString("imageUrl");
								} catch (JSONException e) {
								}

								// userInfo is filled in by queryUserInfo's callback; before that
								// only the photo on screen changes. The local photo and new URL are
								// also pushed to the application so other screens see them.
								if (userInfo != null) {
									userInfo.setHeadBp(circleBimap);
									userInfo.setHeadImg(url);
									getSWApp().setUserInfo(userInfo);
								}

								toShowToast("头像添加成功");
							} else {
								toShowToast(result.getMessage());
							}

						}
					}
				});
	}

	/**
	 * Field initialisers run at construction, so this listener already exists when onAttach hands
	 * it to BottomActivity.
	 */
	private BottomActivity.TitleClickAction titleClickAction = new BottomActivity.TitleClickAction() {
		@Override
		public void onClickAction(View view) {
			switch (view.getId()) {
			case R.id.icon_1: // 消息管理
				toMessagePage();
				break;
			case R.id.icon_2: // 工作日报
				toShowWorkReportPage();
				break;

			}
		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first removes items that the host or earlier fragments added, so only this
		// fragment's menu shows.
		menu.clear();
		inflater.inflate(R.menu.menu_user_info, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The result of super is returned whether or not a case below handled the item.
		boolean flag = super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.action_user_message:
			toMessagePage();
			break;

		case R.id.action_user_report:
			toShowWorkReportPage();
			break;
		}
		return flag;
	}

	/**
	 * The count refresh is done by the host; mContext must be a MainActivity for this cast.
	 * onResume calls this, so returning from another screen refreshes the count.
	 */
	private void queryMessageCount() {
		if (!toCheckNetWorkValid()) {
			// 检测到没有网络
			return;
		}
		((MainActivity) mContext).queryMessageCount();
	}

	@Override
	public void onResume() {
		super.onResume();
		queryMessageCount();
	}

	private void getShareUrl() {
		if (!toCheckNetWorkValid()) {
			// 检测到没有网络
			return;
		}
		Map<String, String> paramMap = ObjectUtil.newHashMap();
		paramMap.put("flag", "2");
		HttpUtil.exec("share/generateStaticXcode", paramMap, new RequestListener() {

			@Override
			public void requestCallback(RequestResultBean resultInfo) {
				// A failed request leaves shareUrl as it was, which is null if no earlier request
				// succeeded.
				if (resultInfo.getStatus() == 200) {
					ShareUrlBean bean = JSON.parseObject(resultInfo.getJsonObj().getString("data"), ShareUrlBean.class);
					shareUrl = bean.getUrl();
				}
			}
		});
	}
}
