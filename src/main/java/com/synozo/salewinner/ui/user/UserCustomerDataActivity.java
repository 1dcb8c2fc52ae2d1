/*
 * Loads a salesperson's customer statistics from the server and shows them in three ways: as
 * totals, as today, week and month counts, and as a bar chart comparing the previous month with
 * the current one. It also lets the user share them. initData starts two independent asynchronous
 * requests: one stores a share link in shareUrl, the other fills the views through setDataToViews,
 * which then builds the chart data. Sharing starts from the menu. It composes text from a random
 * phrase and shareUrl, captures the current window as a PNG, and hands both to OnekeyShare.
 * shareUrl is the only state shared between the loading and sharing paths.
 */
package com.synozo.salewinner.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.Legend;
import com.synozo.salewinner.bean.ShareUrlBean;
import com.synozo.salewinner.bean.UserCustomerData;
import com.synozo.salewinner.bean.UserInfo;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ui.base.BaseActivity;
import com.synozo.salewinner.utils.LogUtil;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.widget.CustomerBarChart;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * 个人中心-客户数据
 */
public class UserCustomerDataActivity extends BaseActivity {

	private TextView totalCustomerView;		// 总客户
	private TextView totalQianyueView;		// 总签约
	
	private TextView tadayXinzengView;		// 今日新增
	private TextView todayDaikanView;		// 今日带看
	private TextView todayYuyueView;		// 今日预约
	private TextView todayQianyueView;		// 今日签约
	
	private TextView monthXinzengView;		// 本月新增
	private TextView monthDaikanView;		// 本月带看
	private TextView monthYuyueView;		// 本月预约
	private TextView monthQianyueView;		// 本月签约
	
	private TextView weekXinzengView;		// 本周新增
	private TextView weekDaikanView;		// 本周带看
	private TextView weekYuyueView;			// 本周预约
	private TextView weekQianyueView;		// 本周签约
	
	/**
	 * Date labels for the today, week and month sections, filled with strings from the server
	 * rather than counts.
	 */
	private TextView day;
	private TextView week;
	private TextView month;
	
	/**
	 * Receives the chart data built by getBarData and animates along the x axis each time data
	 * arrives.
	 */
	private CustomerBarChart barChart;
	
	/**
	 * Null until the share/generateStaticXcode request returns status 200; showShare reads
	 * whatever value is present when the user taps share.
	 */
	private String shareUrl;
	
	@Override
	public int getLayout() {
		return R.layout.user_customer_data_layout;
	}

	@Override
	public void initView() {
		
		setActionBarTitle();
		
		totalCustomerView = (TextView) findViewById(R.id.total_customer);
		totalQianyueView = (TextView) findViewById(R.id.total_qianyue);
		
		tadayXinzengView = (TextView) findViewById(R.id.today_xinzeng);
		todayDaikanView = (TextView) findViewById(R.id.today_daikan);
		todayYuyueView = (TextView) findViewById(R.id.today_yuyue);
		todayQianyueView = (TextView) findViewById(R.id.today_qianyue);
		
		monthXinzengView = (TextView) findViewById(R.id.month_xinzeng);
		monthDaikanView = (TextView) findViewById(R.id.month_daikan);
		monthYuyueView = (TextView) findViewById(R.id.month_yuyue);
		monthQianyueView = (TextView) findViewById(R.id.month_qianyue);
		
		weekXinzengView = (TextView) findViewById(R.id.week_xinzeng);
		weekDaikanView = (TextView) findViewById(R.id.week_daikan);
		weekYuyueView = (TextView) findViewById(R.id.week_yuyue);
		weekQianyueView = (TextView) findViewById(R.id.week_qianyue);
		
		day = (TextView) findViewById(R.id.today);
		week = (TextView) findViewById(R.id.week);
		month = (TextView) findViewById(R.id.month);
		
		barChart = (CustomerBarChart) findViewById(R.id.bar_chart);
	}

	private void setActionBarTitle() {
		getSupportActionBar().setTitle("客户数据");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.report_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both branches still fall through to super, so the return value comes from the base class
		// rather than being forced to true.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.action_share) {
			showShare();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@SuppressLint("SimpleDateFormat")
	private void showShare() {
		
		UserInfo userInfo = null;
		if (getSWApp() != null) {
			userInfo = getSWApp().getUserInfo();
		}
		
		StringBuilder contentBuilder = new StringBuilder();
    	// One phrase is chosen at random from this array per share, so repeated shares can differ;
    	// the array needs at least one entry because Random.nextInt(0) throws.
    	String[] shareTexts = mContext.getResources().getStringArray(R.array.share_txt);
		int len = shareTexts.length;
		Random random = new Random();
    	contentBuilder
    		.append("客户管理哪家强，快来看我客户量！")
    		.append(shareTexts[random.nextInt(len)])
    		.append("\n点击链接，来看看我的活跃度：\n")
    		.append(shareUrl)
    		.append("\n\n以上内容来自销售冠军，下载地址：\n")
    		.append("http://download.example/download/download.html");
		
		// The SDK is initialised on every share, before OnekeyShare is created and shown.
		ShareSDK.initSDK(mContext);
        // 关闭sso授权
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        // 分享时Notification的图标和文字
         oks.setNotification(R.drawable.icon_launcher, getString(R.string.app_name));
        // 标题的内容
        
        oks.setTitle("[销售冠军分享]" + userInfo.getName() + "的客户数据分享");
        // text是分享文本，所有平台都需要这个字段
        oks.setText(contentBuilder.toString());
        // 分享链接
        oks.setUrl(shareUrl);
        // 使用截图信息
        oks.setImagePath(takeScreenShot(UserCustomerDataActivity.this));
        // 启动分享GUI
        oks.show(mContext);
        
	}
	
	/**
     * * 截屏 *
     *
     */
    private String takeScreenShot(Activity activity) {
        // Returns the path of the written PNG, or an empty string if any step of saving throws.
        String path;
        // 获取屏幕
        View view = activity.getWindow().getDecorView();
        // The drawing cache must be enabled and built before getDrawingCache returns a bitmap of
        // the whole decor view.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        // 获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
        int statusBarHeight = frame.top; 
        
        // 获取屏幕长和高 
        int width = activity.getWindowManager().getDefaultDisplay().getWidth(); 
        int height = activity.getWindowManager().getDefaultDisplay().getHeight(); 
        // 去掉状态栏
        Bitmap screenshot = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width, height - statusBarHeight);
        // The crop is taken before the cache is destroyed because the cached bitmap is its source.
        view.destroyDrawingCache();

        // 保存文件 
        try { 
        	// One fixed file is used, so each share overwrites the previous screenshot;
        	// FileOutputStream truncates an existing file before writing.
        	String savePath = "mnt/sdcard/temp/ScreenImages";
        	File dir = new File(savePath);
            String filepath = savePath + "/temp.png"; 
            File file = new File(filepath);
            if (!dir.exists()) {
            	dir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile(); 
            } 
            FileOutputStream fos = null; 
            fos = new FileOutputStream(file); 
            if (null != fos) {
            	// PNG is lossless, so the quality value 90 has no effect on the output.
            	screenshot.compress(Bitmap.CompressFormat.PNG, 90, fos);
            	fos.flush();
            	fos.close(); 
            } 
            // 返回路径 
            path = file.getPath();
        } catch (Exception e) { 
            e.printStackTrace();
            // Callers get an empty string instead of an exception when the directory, file or
            // write fails.
            path = "";
        } 
        
        return path; 
    } 

	/** 获取分享链接并加载客户数据 */
	@Override
	public void initData() {
		
		// The share link request is sent first, but both requests are asynchronous, so their
		// callbacks can arrive in either order.
		getShareUrl();
		
		if (toCheckNetWorkValid()){
			Map<String, String> paramMap = ObjectUtil.newHashMap();
			HttpUtil.exec("user/myCustomerData", paramMap, new RequestListener() {
				
				@Override
				public void requestCallback(RequestResultBean resultInfo) {
					// On status 200 the "data" field is parsed into UserCustomerData; any other
					// status shows the server message as a toast and leaves the views unchanged.
					if (resultInfo.getStatus() == 200) {
						UserCustomerData data = JSON.parseObject(resultInfo.getJsonObj().getString("data"), UserCustomerData.class);
						setDataToViews(data);
					} else {
						toShowToast(resultInfo.getMsg());
					}
				}
			});
		}
		
	}

	/**
	 * 设置数据到view上面
	 */
	protected void setDataToViews(UserCustomerData data) {
		// A null parse result leaves every view and the chart untouched.
		if (data != null) {
			// Appending "" turns each value into a String, so setText shows it as text.
			totalCustomerView.setText(data.getTotalCustomer() + "");
			totalQianyueView.setText(data.getTotalQianyue() + "");
			
			tadayXinzengView.setText(data.getTodayCustomerNum() + "");
			todayDaikanView.setText(data.getTodayDaikanNum() + "");
			todayYuyueView.setText(data.getTodayYuyueNum() + "");
			todayQianyueView.setText(data.getTodayQianyueNum() + "");
			
			monthXinzengView.setText(data.getMonthCustomerNum() + "");
			monthDaikanView.setText(data.getMonthDaikanNum() + "");
			monthYuyueView.setText(data.getMonthYuyueNum() + "");
			monthQianyueView.setText(data.getMonthQianyueNum() + "");

			weekXinzengView.setText(data.getWeekCustomerNum() + "");
			weekDaikanView.setText(data.getWeekDaikanNum() + "");
			weekYuyueView.setText(data.getWeekYuyueNum() + "");
			weekQianyueView.setText(data.getWeekQianyueNum() + "");
			
			day.setText(data.getToday());
			week.setText(data.getCurrentWeekDate());
			month.setText(data.getCurrentMonthDate());
			
			setBarChartData(data);
		}
	}

	private void setBarChartData(UserCustomerData data) {
		// Setting data and then calling animateX redraws the chart each time fresh data is loaded.
		barChart.setData(getBarData(data));
		barChart.animateX();
	}

	private HashMap<String, List<Legend>> getBarData(UserCustomerData userData) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		// Calendar.MONTH is zero-based and the + 1 is added before the string join; in March MONTH
		// is 2, giving curMonth "3月" and prevMonth "2月"; in January prevMonth is "12月".
		String curMonth = calendar.get(Calendar.MONTH) + 1 + "月";
		String prevMonth = (calendar.get(Calendar.MONTH) + 11) % 12 + 1 + "月";
		
		// Maps each of the four category labels to a pair of Legends. The previous month comes
		// first in #abd639, then the current month in #72a4b8, each with its month label and
		// count.
		HashMap<String, List<Legend>> data = new HashMap<String, List<Legend>>();
		
		List<Legend> newCustomers = new ArrayList<Legend>();
		newCustomers.add(new Legend(CustomerBarChart.PREVIOUS_MONTH_TYPE, "#abd639", prevMonth, userData.getLastMonthCustomerNum()));
		newCustomers.add(new Legend(CustomerBarChart.CURRENT_MONTH_TYPE, "#72a4b8", curMonth, userData.getMonthCustomerNum()));
		data.put("新增", newCustomers);
		
		List<Legend> viewings = new ArrayList<Legend>();
		viewings.add(new Legend(CustomerBarChart.PREVIOUS_MONTH_TYPE, "#abd639", prevMonth, userData.getLastMonthDaikanNum()));
		viewings.add(new Legend(CustomerBarChart.CURRENT_MONTH_TYPE, "#72a4b8", curMonth, userData.getMonthDaikanNum()));
		data.put("带看", viewings);
		
		List<Legend> appointments = new ArrayList<Legend>();
		appointments.add(new Legend(CustomerBarChart.PREVIOUS_MONTH_TYPE, "#abd639", prevMonth, userData.getLastMonthYuyueNum()));
		appointments.add(new Legend(CustomerBarChart.CURRENT_MONTH_TYPE, "#72a4b8", curMonth, userData.getMonthYuyueNum()));
		data.put("预约", appointments);
		
		List<Legend> deals = new ArrayList<Legend>();
		deals.add(new Legend(CustomerBarChart.PREVIOUS_MONTH_TYPE, "#abd639", prevMonth, userData.getLastMonthQianyueNum()));
		deals.add(new Legend(CustomerBarChart.CURRENT_MONTH_TYPE, "#72a4b8", curMonth, userData.getMonthQianyueNum()));
		data.put("签约", deals);
		
		return data;
	}
	
	private void getShareUrl() {
		if (toCheckNetWorkValid()) {
			Map<String, String> paramMap = ObjectUtil.newHashMap();
			// The only parameter sent is flag "3".
			paramMap.put("flag", "3");
			
			HttpUtil.exec("share/generateStaticXcode", paramMap, new RequestListener() {
				
				@Override
				public void requestCallback(RequestResultBean resultInfo) {
					if (resultInfo.getStatus() == 200) {
						ShareUrlBean bean = JSON.parseObject(resultInfo.getJsonObj().getString("data"), ShareUrlBean.class);
						// Only a 200 response updates shareUrl; other statuses are ignored without
						// a message and keep the previous value.
						shareUrl = bean.getUrl();
						LogUtil.d("shareUrl : " + shareUrl);
					}
				}
			});
		}
	}

}
