/*
 * Lets the user pick a day on a calendar pager shown at the top of the screen, then emails that
 * day's sign-in records. Control runs from a cell click, which records the day, to the submit
 * button and on through getDaySignInList, parseSigninList, getShareUrl and sendEmail, each network
 * step continuing only from its callback. The chosen day, the fetched list, the mail body and the
 * share link are kept in fields between these steps. The mail address comes from the "emailAddr"
 * argument captured in onAttach.
 */
package com.synozo.salewinner.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.ShareUrlBean;
import com.synozo.salewinner.bean.SignInBean;
import com.synozo.salewinner.config.HttpConfig;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.utils.AndroidUtils;
import com.synozo.salewinner.utils.LogUtil;
import com.synozo.salewinner.utils.ObjectUtil;
import com.wt.calendarcard.CalendarCardPager;
import com.wt.calendarcard.CardGridItem;
import com.wt.calendarcard.OnCellItemClick;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalenderDialog extends DialogFragment {

	protected Bundle args;
	private CalendarCardPager calendarCard;
	//默认为-1无效的年月日，如果用户选择后，将day的值进行改变
	private int day = -1;
	/**
	 * Set together with day on each cell click; it stays null while day is -1, which is why
	 * getDaySignInList checks day before formatting it.
	 */
	private Calendar currentDate;
	private Button submit;
	private List<SignInBean> signinList;
	private String emailContent;

	private String shareUrl;
	private String emailAddr;
	/**
	 * Month and day of the chosen cell in M-D form, used in the mail subject.
	 */
	private String selectedDay = "";
	private String name = "";

	@Override
	public void onAttach(Activity activity) {
		args = getArguments();
		super.onAttach(activity);
	}
	
	/**
	 * Shows a toast and returns false when AndroidUtils reports no usable network; both requests
	 * pass this check first.
	 */
	public boolean toCheckNetWorkValid() {
		boolean isOK = true;
		if(!AndroidUtils.isNetworkValid(getActivity())) {
			this.toShowToast("网络不给力");
			isOK = false;
		}
		return isOK;
	}
	
	private void toShowToast(String msg) {
		AndroidUtils.showToastMsg(getActivity(), msg);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.BaseActionTop);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(getDailogLayout(), null, false);
		initDailogView(view);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Pins the dialog to the top edge, stretched to the display width and only as tall as its
		// content.
		lp.gravity = Gravity.TOP;
		lp.width = display.getWidth();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		return dialog;
	}
	
	private int getDailogLayout() {
		return R.layout.calender_dialog_layout;
	}

	private void initDailogView(View view) {
		calendarCard = view.findViewById(R.id.calendar);
		calendarCard.setOnCellItemClick(new OnCellItemClick(){
			@Override
			public void onCellClick(View v, CardGridItem item) {
				day = item.getDayOfMonth();
				currentDate = item.getDate();
				// MONTH is zero-based and the addition happens before the string join, so month
				// index 2 and day 5 give "3-5".
				selectedDay = currentDate.get(Calendar.MONTH)+1+"-"+currentDate.get(Calendar.DAY_OF_MONTH);
			}
		});

		calendarCard.setOffscreenPageLimit(calendarCard.getChildCount() - 1);
		calendarCard.setCurrentItem(2);

		submit = view.findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDaySignInList();
			}
		});
	}
	
	protected void getDaySignInList() {
		if(toCheckNetWorkValid()) {
			// -1 means no cell has been tapped yet, so there is no date to send.
			if(day == -1) {
				this.toShowToast("请选择要发送签到记录的日期^_^");
				return;
			}
			Map<String, String> paramMap = ObjectUtil.newHashMap();
			// The full date of the clicked cell, as the share-link request below sends it, so a day
			// of another month fetches that month's sign-ins.
			paramMap.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(currentDate.getTime()));
			HttpUtil.exec(HttpConfig.DAY_SIGN_IN_LIST, paramMap, new RequestListener() {

				@Override
				public void requestCallback(RequestResultBean resultInfo) {
					// Closed (touched outside) while the request was pending: no activity to answer to.
					if(!isAdded()) {
						return;
					}
					int status = resultInfo.getStatus();
					if(status == 200) {
						// The data field holds a JSON array, parsed into one SignInBean per
						// sign-in.
						signinList = JSON.parseArray(resultInfo.getJsonObj().getString(HttpConfig.DATA), SignInBean.class);
						parseSigninList();
					}else{
						toShowToast("获取签到记录失败");
					}
				}
			});
		}
	}
	
	protected void parseSigninList() {
		// With no sign-ins for the day the dialog closes without asking for a share link or
		// sending mail.
		if(this.signinList == null || this.signinList.size() == 0){
			this.toShowToast("亲，您这天还未签到哦");
			this.dismissAllowingStateLoss();
		}else{
			StringBuilder eBuilder = new StringBuilder();
			eBuilder.append("\n");
			// Each record adds one line, date and address separated by two tabs, after a leading
			// newline; the sender name comes from the first record only. Two records give a
			// newline followed by two date-tab-tab-address lines.
			for(int i = 0; i < signinList.size(); i++) {
				SignInBean bean = signinList.get(i);
				if(i == 0) {
					name = bean.getName();
				}
				eBuilder.append(bean.getDate()).append("\t\t").append(bean.getAddress()).append("\n");
			}
			emailContent = eBuilder.toString();
			getShareUrl();
		}
	}
	
	protected void sendEmail() {
		emailAddr = args.getString("emailAddr");
		Intent intent=new Intent();
	    intent.setAction(Intent.ACTION_SENDTO); 
	    // ACTION_SENDTO with a mailto: URI lets only mail apps answer, and the chooser lets the
	    // user pick one.
	    intent.setData(Uri.parse("mailto:"+emailAddr));
	    intent.putExtra(Intent.EXTRA_SUBJECT, "[销售冠军签到]"+name+" "+selectedDay+"的签到记录");
	    intent.putExtra(Intent.EXTRA_TEXT, "点击链接，来看我的签到记录:"+shareUrl+"\n\n以上内容来自“销售冠军”APP，下载地址：http://server.example/download/download.html");
	    getActivity().startActivity(Intent.createChooser(intent, "发送邮件"));
	    // This runs from a network callback, which can arrive after the activity has saved its
	    // state, so the state-loss variant of dismiss is used.
	    this.dismissAllowingStateLoss();
	}
	
	private void getShareUrl() {
		if(!toCheckNetWorkValid()) {
			// No network: toCheckNetWorkValid has already shown its toast, and the dialog closes,
			// dropping the built body.
			this.dismissAllowingStateLoss();
		}else{
			Map<String, String> paramMap = ObjectUtil.newHashMap();
			paramMap.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(currentDate.getTime()));
			paramMap.put("flag", "1");
			HttpUtil.exec(HttpConfig.GET_SHARE_URL, paramMap, new RequestListener() {
				
				@Override
				public void requestCallback(RequestResultBean resultInfo) {
					if(!isAdded()) {
						return;
					}
					int status = resultInfo.getStatus();
					if(status == 200) {
						LogUtil.d("CalenderDialog", "200");
						ShareUrlBean bean = JSON.parseObject(resultInfo.getJsonObj().getString(HttpConfig.DATA), ShareUrlBean.class);
						// Only a 200 reply leads to the mail; the link is stored first because
						// sendEmail reads it from the field.
						shareUrl = bean.getUrl();
						sendEmail();
					}else{
						toShowToast(resultInfo.getMsg());
						// Any other status shows the server's message and closes the dialog.
						CalenderDialog.this.dismissAllowingStateLoss();
					}
				}
			});
		}
	}
}
