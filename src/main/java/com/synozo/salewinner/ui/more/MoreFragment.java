/*
 * Runs the "more" screen: location-based sign-in, emailing sign-in records, calculator and
 * settings shortcuts, city display, and three switches for after-call prompts and birthday
 * reminders. Sign-in goes from a confirm dialog to pointPosition, which starts the Baidu location
 * client. MyLocationListenner takes the first fix, saves the coordinates, stops the client and
 * then calls signIn to post the address. Birthday reminder state is read from the server in
 * initData, and each later toggle or day choice is posted back through doBirthdayRemindAction.
 * initView creates locationClient and historyShare, and the listeners depend on both.
 */
package com.synozo.salewinner.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.DialogBean;
import com.synozo.salewinner.bean.UserSettingBean;
import com.synozo.salewinner.dialog.CalenderDialog;
import com.synozo.salewinner.dialog.CommonDialog;
import com.synozo.salewinner.dialog.HistoryEmailDialog;
import com.synozo.salewinner.dialog.OnCustomerDialogListener;
import com.synozo.salewinner.dialog.RemindDaysDialog;
import com.synozo.salewinner.dialog.SendEmailDialog;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ui.base.BaseFragment;
import com.synozo.salewinner.ui.calculator.FloorCalculatorActivity;
import com.synozo.salewinner.ui.setting.SettingActivity;
import com.synozo.salewinner.ui.setting.SettingSwitchControl;
import com.synozo.salewinner.utils.AndroidUtils;
import com.synozo.salewinner.utils.MapUtils;
import com.synozo.salewinner.utils.MyLog;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.utils.RegexUtil;
import com.synozo.salewinner.utils.SharePreferenceUtil;
import com.synozo.salewinner.widget.SettingItemView;

import java.util.Map;

public class MoreFragment extends BaseFragment {

	private View signView, signRecordView, calculatorView, settingView;
	private SettingItemView brView, cityView;
	private ToggleButton customerRemindView, birthdayremindView;
	private ToggleButton followRecordView;
	private SettingSwitchControl historyShare = null;
	/**
	 * Comma-joined list of addresses the user has added, saved under "history_email"; an empty
	 * string means none yet.
	 */
	private String email = null;
	/**
	 * Days of advance notice for birthday reminders, taken from the server reply or the days
	 * dialog; it stays 0 until one of those sets it.
	 */
	private int remindDay;
	/**
	 * Label of the reminder row that addRemindViews built most recently; the days dialog callback
	 * rewrites its text.
	 */
	private TextView modify;

	/**
	 * Formatted address from the most recent location fix; signIn sends this value.
	 */
	private String address;
	private MyLocationListenner locationLister = new MyLocationListenner();
	private LocationClient locationClient;

	private View.OnClickListener mSignListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final CommonDialog cd = CommonDialog.getInstance(true, "提示",
					"系统将记录您当前签到时间和签到地点", false, "暂不签到", "立即签到");
			cd.setOnConfirmListener(new OnCustomerDialogListener() {
				@Override
				public void doAction(DialogBean dialogBean) {
					uMengOnEvent("click_registrate");
					// Sign-in is not posted here; it happens once the location listener receives a
					// fix.
					pointPosition();
					cd.dismissAllowingStateLoss();
				}
			});
			cd.show(getFragmentManager(), "signindialog");
		}
	};
	
	private void signIn() {
		if (toCheckNetWorkValid()) {
			Map<String, String> paramMap = ObjectUtil.newHashMap();
			paramMap.put("address", address);
			HttpUtil.exec("signIn/add",paramMap, new RequestListener() {

				@Override
				public void requestCallback(RequestResultBean resultInfo) {
					if (resultInfo.getStatus()==200) {
						toShowToast("签到成功");
					}else{
						toShowToast(resultInfo.getMsg());
					}
				}
			});
		}
	}
	
	/**
	 * Applies the options each call, but registers the listener and starts the client only when it
	 * is not already running, so a second tap while locating adds no second listener. The result
	 * is the address field as it stands at call time; the new fix arrives later through the
	 * listener, and the caller ignores the result.
	 */
	private String pointPosition() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置定位模式 低功耗
		option.setCoorType("bd09ll");//设置返回定位结果是百度经纬度
		// Requests repeat every 2000 ms until the listener stops the client after the first
		// non-null fix.
		option.setScanSpan(2000);//设置发起定位请求的间隔时间 ms
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		locationClient.setLocOption(option);
		if (!locationClient.isStarted()) {
			locationClient.registerLocationListener(locationLister); //注册监听函数
			locationClient.start();
		}
		return address;
	}

	private View.OnClickListener mSendSignListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no saved addresses the add dialog opens directly; otherwise the history dialog
			// opens first, and its confirm button leads to the same add dialog.
			if (TextUtils.isEmpty(email)) {
				showSendEmailDialog();
			} else {
				showHistoryEmailDialog();
			}
		}
	};

	private void showHistoryEmailDialog() {
		final HistoryEmailDialog he = HistoryEmailDialog.getInstance(true,
				"选择发送邮箱", email, true,
				"新增邮箱", "");
		he.setOnConfirmListener(new OnCustomerDialogListener() {
			@Override
			public void doAction(DialogBean dialogBean) {
				showSendEmailDialog();
				he.dismissAllowingStateLoss();
			}
		});
		he.show(getFragmentManager(), "history email");
	}
	
	private void showSendEmailDialog() {
		final SendEmailDialog sm = SendEmailDialog.getInstance(true,
				"新增发送邮箱", "", true,
				"确定", "");
		sm.setOnConfirmListener(new OnCustomerDialogListener() {
			@Override
			public void doAction(DialogBean dialogBean) {
				uMengOnEvent("click_send_registration");
				String newEmailAddr = dialogBean.getContent();
				// An invalid address keeps the dialog open so the user can correct it.
				if (!RegexUtil.isEmail(newEmailAddr)) {
					toShowToast("邮件格式不对");
				} else {
					email = email + "," + newEmailAddr;
					historyShare.setString("history_email",
							email);
					// Only the newly added address is passed to the calendar dialog.
					showCalenderDialog(newEmailAddr);
					sm.dismissAllowingStateLoss();
				}
			}
		});
		sm.show(getFragmentManager(), "send email");
	}
	protected void showCalenderDialog(String newEmailAddr) {
		CalenderDialog calendarDialog = new CalenderDialog();
		Bundle bundle = new Bundle();
		bundle.putString("emailAddr", newEmailAddr);
		calendarDialog.setArguments(bundle);
		calendarDialog.show(getChildFragmentManager(), "calendar");
	}

	private View.OnClickListener mCalculatorListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			uMengOnEvent("click_Mortgage Calculator");
			startActivity(new Intent(getActivity(), FloorCalculatorActivity.class));
		}
	};

	private View.OnClickListener mSettingListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			uMengOnEvent("click_set");
			startActivity(new Intent(getActivity(), SettingActivity.class));
		}
	};

	private CompoundButton.OnCheckedChangeListener customerRemindListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			uMengOnEvent("click_addcustomer_switch");
			historyShare.setBoolean("add_customer_after_call" ,isChecked);
		}
	};


	private CompoundButton.OnCheckedChangeListener followRecordViewListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			uMengOnEvent("click_addrecord_switch");
			historyShare.setBoolean("add_record_after_call",isChecked);
		}
	};

	private CompoundButton.OnCheckedChangeListener birthdayremindListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			uMengOnEvent("click_birthday_remind");
			// Checking adds a single "days ahead" row under the item and unchecking clears it;
			// either way the new state is posted with the current remindDay.
			if (isChecked) {
				addRemindViews(remindDay);
			} else {
				brView.getItemMoreLay().removeAllViews();
			}
			doBirthdayRemindAction(isChecked, remindDay);
		}

	};

	private View.OnClickListener cityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MyLog.i("========city========");
			startActivity(new Intent(getActivity(), SelectCityActivity.class));
		}
	};

	@Override
	protected int getLayout() {
		return R.layout.fragment_more;
	}

	protected void doBirthdayRemindAction(boolean switchChecked,
			int remindDay) {
		if(toCheckNetWorkValid()){
			Map paramMap = ObjectUtil.newHashMap();
			// The switch is sent as the same code the server returns for birthdayRemind, and the
			// day count is sent even when the switch is off.
			paramMap.put("birthdayRemind", switchChecked ? "2" : "1");
			paramMap.put("birthdayRemindDay", remindDay+"");
			HttpUtil.exec("userSetting/editSetting", paramMap, new RequestListener() {
				
				@Override
				public void requestCallback(RequestResultBean resultInfo) {
					// Success is silent; only a failure shows the server message.
					if (resultInfo.getStatus() != 200) {
						toShowToast(resultInfo.getMsg());
					}
				}
			});
		}
	}

	@Override
	protected void initView(View view) {
		// Created before any listener can use it; onDestroy stops it and sets it to null.
		locationClient = new LocationClient(mContext);
		signView = view.findViewById(R.id.more_signin);
		signView.setOnClickListener(mSignListener);
		signRecordView = view.findViewById(R.id.more_send_signin);
		signRecordView.setOnClickListener(mSendSignListener);
		calculatorView = view.findViewById(R.id.more_calculator);
		calculatorView.setOnClickListener(mCalculatorListener);
		SettingItemView crView = view.findViewById(R.id.more_customer);
		customerRemindView = crView.getItemBox();
		customerRemindView
				.setOnCheckedChangeListener(customerRemindListener);
		SettingItemView frView = view.findViewById(R.id.more_call);
		followRecordView = frView.getItemBox();
		followRecordView
				.setOnCheckedChangeListener(followRecordViewListener);
		brView = view.findViewById(R.id.more_birthday);
		birthdayremindView = brView.getItemBox();
		birthdayremindView
				.setOnCheckedChangeListener(birthdayremindListener);
		settingView = view.findViewById(R.id.more_setting);
		settingView.setOnClickListener(mSettingListener);
		cityView = view.findViewById(R.id.more_setting_city);
		cityView.setOnClickListener(cityListener);
		historyShare = SettingSwitchControl.getInstance(getActivity());
		// Defaults to an empty string, which sends the first tap straight to the add-email dialog.
		email = historyShare
				.getString("history_email", "");
		boolean isCustomerSwithOpen = historyShare.isSwitchAddCustomerRemindOpen();
		// setChecked calls the listener set just above when the state changes, so a saved "on" is
		// written back once and the tap event is logged.
		customerRemindView.setChecked(isCustomerSwithOpen);
		boolean isRecordSwithOpen = historyShare.isSwitchAddRecordRemindOpen();
		followRecordView.setChecked(isRecordSwithOpen);
	}

	private void addRemindViews(int remindDay) {

		LinearLayout view = brView.getItemMoreLay();
		// Clearing first keeps one row even when this runs twice, as it does when loading an
		// enabled reminder: the switch listener adds the row and readUserSettingData adds it
		// again.
		view.removeAllViews();

		View itemModify = LayoutInflater.from(mContext).inflate(
				R.layout.setting_item_more_view, null);

		modify = itemModify.findViewById(R.id.cItemMore);
		modify.setText("提前" + remindDay + "天通知");
		itemModify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showRemindDaysDialog();
			}
		});
		// The row is fixed at 50 dp, converted to pixels for the current screen density.
		itemModify.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtils.dip2px(mContext, 50.0F)));
		view.addView(itemModify);
	}
	
	protected void showRemindDaysDialog() {
		RemindDaysDialog remindDaysDialog = new RemindDaysDialog();
		Bundle bundle = new Bundle();
		// Passes the current value so the dialog can show it as the starting choice.
		bundle.putInt("remindDay", remindDay);
		remindDaysDialog.setArguments(bundle);
		remindDaysDialog.setOnItemClickListener(new RemindDaysDialog.OnItemClickListener() {

			@Override
			public void onItemClick(int sectionPos) {
				remindDay = sectionPos;
				modify.setText("提前" + sectionPos + "天通知");
				// Sent with the switch on, because this row exists only while the reminder is
				// enabled.
				doBirthdayRemindAction(true, remindDay);
			}
		});
		remindDaysDialog.show(getChildFragmentManager(), "time sec");
	}

	@Override
	protected void initData() {
		readUserSettingData();
	}
	
	private void readUserSettingData(){
		if (toCheckNetWorkValid()) {
			Map<String, String> paramMap = ObjectUtil.newHashMap();
			HttpUtil.exec("userSetting/mySetting", paramMap, new RequestListener() {
				
				@Override
				public void requestCallback(RequestResultBean resultInfo) {
					if (resultInfo.getStatus()==200) {
						// The "data" field of the reply holds the settings object as JSON.
						UserSettingBean bean = JSON.parseObject(resultInfo.getJsonObj().getString("data"),
								UserSettingBean.class);
						// birthdayRemind: 2 = on, 1 = off
						boolean isRemindOn = bean.getBirthdayRemind()==2;
						remindDay = bean.getBirthdayRemindDay();
						// When this changes the switch, its listener runs as well, adding the row
						// and posting the loaded values straight back to the server.
						birthdayremindView.setChecked(isRemindOn);
						if(isRemindOn)
							addRemindViews(remindDay);
						
					}else{
						toShowToast(resultInfo.getMsg());
					}
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		String city = SharePreferenceUtil.getInstance(mContext).getString(
				"city", "");
		// Reread on each start, so a city saved while another screen was open shows up on return.
		cityView.setItemPrompt(city);
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and the client keeps running, so the next periodic request can
			// deliver a usable one.
			if (location == null)
				return;
			address = MapUtils.formatCity(location.getAddrStr()); 
			String latitude = location.getLatitude() + "";
			String lontitude = location.getLongitude() + "";
			// Coordinates are stored as strings both in preferences and on HttpUtil.
			SharePreferenceUtil.getInstance(mContext).setString("latitude",
					latitude);
			SharePreferenceUtil.getInstance(mContext).setString("longitude",
					lontitude);
			HttpUtil.setLatitude(latitude);
			HttpUtil.setLontitude(lontitude);
			// Stopping after the first fix means one tap produces one sign-in request.
			if (locationClient != null) {
				locationClient.unRegisterLocationListener(locationLister); // 解除监听函数
				locationClient.stop();  //停止定位服务
			}
			signIn();
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onDestroy() {
		MyLog.i("====onDestroy=====");
		// The client may already be stopped by the listener; setting it to null also makes the
		// listener's own stop step skip.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationLister); // 解除监听函数
			locationClient.stop(); //停止定位服务
			locationClient = null;
		}
		super.onDestroy();
	}
}
