/*
 * Loads the user's report-time settings from "userSetting/mySetting" into bean and shows the daily
 * time and the weekly day and time in two setting rows. Tapping a row opens a day or week picker
 * seeded from bean. A pick updates that row's text and posts the daily time, or the weekly day and
 * time, to "userSetting/editSetting". The weekly day travels as a number from 1 for Sunday to 7
 * for Saturday; it becomes a label on load and a number again on submit.
 */
package com.synozo.salewinner.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.UserSettingBean;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ui.base.BaseFragment;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.widget.SettingItemView;
import com.synozo.salewinner.widget.dialog.DayPickerDialog;
import com.synozo.salewinner.widget.dialog.WeekPickerDialog;

import java.util.Map;

public class ReportSettingFragment extends BaseFragment implements View.OnClickListener{
	
	private SettingItemView dayRule;
	private SettingItemView weekDateRule;
	private String dayTime;
	private String weekTime;
	private String weekDay;
	private TextView dayReportTime;
	private TextView weekReportTime;
	/**
	 * Stays null until the settings load succeeds. A pick does not update it, so a picker reopened
	 * later is seeded with the loaded values, not the last choice.
	 */
	private UserSettingBean bean;
	
	@Override
	public int getLayout() {
		return R.layout.report_setting_layout;
	}

	@Override
	protected void initView(View view) {
		dayRule = view.findViewById(R.id.report_day_rule);
		weekDateRule = view.findViewById(R.id.report_week_date_rule);
		
		// Both rows hold a child with id cItemPrompt, and searching within each row keeps the two
		// prompt views apart.
		dayReportTime = dayRule.findViewById(R.id.cItemPrompt);
		weekReportTime = weekDateRule.findViewById(R.id.cItemPrompt);
		dayRule.setOnClickListener(this);
		weekDateRule.setOnClickListener(this);
	}

	@Override
	public void initData() {
		readUserSettingData();
	}
	
	private void readUserSettingData() {
		if (toCheckNetWorkValid()) {
			Map<String, String> paramMap = ObjectUtil.newHashMap();

			HttpUtil.exec("userSetting/mySetting", paramMap, new RequestListener() {
				@Override
				public void requestCallback(RequestResultBean resultInfo) {

					if (resultInfo.getStatus() == 200) {
						// The settings sit as JSON text under "data" in the answer.
						bean = JSON.parseObject(resultInfo.getJsonObj().getString("data"), UserSettingBean.class);
						
						dayReportTime.setText(bean.getDayReportTime());
						String date;
						// A stored 3 shows as Tuesday (周二), and a value outside 1 to 7 shows as
						// Monday.
						switch(bean.getWeekReportDate()){
						case 1:date="周日";break;
						case 2:date="周一";break;
						case 3:date="周二";break;
						case 4:date="周三";break;
						case 5:date="周四";break;
						case 6:date="周五";break;
						case 7:date="周六";break;
						default:date="周一";
						}
						// A tab separates day and time here, while a pick writes two spaces.
						weekReportTime.setText(date+"\t"+bean.getWeekReportTime());
							
					} else {
						toShowToast(resultInfo.getMsg());
					}

				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		// Both pickers read bean, so a tap before the settings have loaded opens neither.
		if (bean == null) {
			return;
		}
		switch(v.getId()){
		case R.id.report_day_rule:
			showDayPickerDialog();
			break;
		case R.id.report_week_date_rule:
			showWeekPickerDialog();
			break;
		default:
			break;
		}

	}
	
	/**
	 * The dialog gets the current time under "time" and reports the choice through its callback.
	 */
	private void showDayPickerDialog() {
		DayPickerDialog dpd = new DayPickerDialog();
		Bundle args = new Bundle();
		args.putString("time", bean.getDayReportTime());
		dpd.setArguments(args);
		dpd.setOnSelectDateListener(new DayPickerDialog.OnSelectDateListener() {
			@Override
			public void OnSelectDateCallback(String time) {
				// The row shows the new time before the server answers and is not changed back if
				// the request fails; only success gives a toast.
				dayTime = time;
				dayReportTime.setText(time);
				doSubmitDayAction(time);
			}
		});
		dpd.show(getChildFragmentManager(), "dpd");
	}
	
	private void showWeekPickerDialog() {
		WeekPickerDialog wpd = new WeekPickerDialog();
		Bundle args = new Bundle();
		args.putString("time", bean.getWeekReportTime());
		args.putInt("date", bean.getWeekReportDate());
		wpd.setArguments(args);
		wpd.setOnSelectDateListener(new WeekPickerDialog.OnSelectDateListener() {
			@Override
			public void OnSelectDateCallback(String week,String time) {
				weekTime = time;
				weekDay=week;
				weekReportTime.setText(week+"  "+time);
				doSubmitWeekAction(week,time);
			}
		});
		wpd.show(getChildFragmentManager(), "wpd");
	}
	
	protected void doSubmitDayAction(String time) {
		if (toCheckNetWorkValid()) {
			Map<String,String> paramMap=ObjectUtil.newHashMap();
			paramMap.put("dayReportTime", time);
			HttpUtil.exec("userSetting/editSetting", paramMap, new RequestListener() {
				@Override
				public void requestCallback(RequestResultBean resultInfo) {
					if (resultInfo.getStatus() == 200) {
						toShowToast("修改日报生成时间生效");
					}
				}
			});

		}
	}
	
	protected void doSubmitWeekAction(String week,String time) {
		if (toCheckNetWorkValid()) {
			// Starts at 1, so a label matching none of the seven names is sent as Sunday; for
			// example "周五" maps to 6.
			int weekDay=1;
			if(week.equals("周日")){
				weekDay=1;
			}else if(week.equals("周一")){
				weekDay=2;
			}else if(week.equals("周二")){
				weekDay=3;
			}else if(week.equals("周三")){
				weekDay=4;
			}else if(week.equals("周四")){
				weekDay=5;
			}else if(week.equals("周五")){
				weekDay=6;
			}else if(week.equals("周六")){
				weekDay=7;
			}
			Map<String,String> paramMap=ObjectUtil.newHashMap();
			paramMap.put("weekReportDate", weekDay+"");
			paramMap.put("weekReportTime", time);
			HttpUtil.exec("userSetting/editSetting", paramMap, new RequestListener() {
				@Override
				public void requestCallback(RequestResultBean resultInfo) {
					if (resultInfo.getStatus() == 200) {
						toShowToast("修改周报生成时间生效");
					}
				}
			});

		}
	}
}
