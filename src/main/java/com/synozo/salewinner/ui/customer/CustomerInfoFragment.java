/*
 * Loads one customer by customerId from customer/info, parses the response's data object into a
 * Customer, and renders it in initData, which turns coded fields into text through
 * CustomerBaseDataHelper. The customer field is the shared state. It stays null until the fetch
 * succeeds, is replaced when the edit screen returns, and is updated in place after a reminder
 * change. The click and menu handlers read it, so most of them return early while it is null.
 * Reminder changes go to customer/editRemind and, on success, also schedule or disable a local
 * alarm through AlarmUtils.
 */
package com.synozo.salewinner.ui.customer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.synozo.salewinner.R;
import com.synozo.salewinner.alarm.AlarmUtils;
import com.synozo.salewinner.bean.AlarmBean;
import com.synozo.salewinner.bean.CityAreaBean;
import com.synozo.salewinner.bean.CustomerBaseDataHelper;
import com.synozo.salewinner.bean.SelectCustomerBean;
import com.synozo.salewinner.fragment.dialog.HttpResultDialog;
import com.synozo.salewinner.guide.CustomerDetailGuide;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.sql.table.Customer;
import com.synozo.salewinner.ui.base.BaseFragment;
import com.synozo.salewinner.ui.sms.SendSmsActivity;
import com.synozo.salewinner.utils.AndroidUtils;
import com.synozo.salewinner.utils.ImageUtils;
import com.synozo.salewinner.utils.LogUtil;
import com.synozo.salewinner.utils.MyLog;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.utils.UIUtils;
import com.synozo.salewinner.widget.dialog.SetClockDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Shows one customer's details loaded from "customer/info" and offers calling, SMS, reminder,
 * sharing, visit records and map views. Most handlers read fields of customer, so they do nothing
 * until the fetch has returned it.
 */
public class CustomerInfoFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Request code for the edit screen; this is the only code whose result is read back in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE = 101;
	/**
	 * Request code for the add-visit screen; its result arrives but is not used.
	 */
	private static final int REQUEST_CODE_ADD_RECORD = 102;

	private TextView txt_customer_name, txt_customer_phone, txt_customer_gender, // 客户姓名，电话，性别
			txt_custome_status;// 客户状态
	private TextView txt_area1_condition1_value, // 购房意向地区
			txt_area1_condition2_value, // 购房预算
			txt_area1_condition3_value, // 置业动机
			txt_area1_condition4_value, // 急迫程度
			txt_area1_condition5_value; // 能否决策
	private TextView txt_area2_condition1_value, // 意向等级
			txt_area2_condition2_value, // 购房意向类型
			txt_area2_condition3_value, // 支付方式
			txt_area2_condition4_value, // 居住情况
			txt_area2_condition5_value; // 决策重点
	private TextView txt_home_address, txt_work_address;
	private TextView txt_set_alert, txt_birthday, txt_remark;
	private ImageView img_customer_header;

	private LinearLayout workLayout, homeLayout;

	/**
	 * Maps the numeric codes in Customer to display text; created in initView, so initData must
	 * not run before initView.
	 */
	private CustomerBaseDataHelper helper;

	/**
	 * Null until customer/info answers with status 200; handlers that dereference it rely on the
	 * guards in onClick and onOptionsItemSelected.
	 */
	private Customer customer;
	public String customerId;
	/**
	 * Keeps the last call-confirmation dialog so that its buttons, routed to onClick, can dismiss
	 * it.
	 */
	private HttpResultDialog dialog;

	@Override
	protected int getLayout() {
		return R.layout.fragment_customer_info;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// customerId is not kept in the fragment arguments, so after recreation it is restored
		// from the cid entry written by onSaveInstanceState, unless something has already set it.
		if (savedInstanceState != null && TextUtils.isEmpty(customerId)) {
			customerId = savedInstanceState.getString("cid");
		}
		// The fetch starts only once the view exists, because its callback writes straight into
		// the views found in initView.
		getCustomerInfo();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("cid", customerId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void initView(View view) {
		// Without this, onCreateOptionsMenu is not called and the edit action never appears.
		setHasOptionsMenu(true);
		helper = new CustomerBaseDataHelper(mContext);

		view.findViewById(R.id.btn_add_visit).setOnClickListener(this);
		view.findViewById(R.id.v_set_alert).setOnClickListener(this);
		view.findViewById(R.id.v_share).setOnClickListener(this);
		view.findViewById(R.id.img_send_sms).setOnClickListener(this);
		view.findViewById(R.id.img_tel).setOnClickListener(this);
		img_customer_header = UIUtils.findView(view, R.id.img_customer_header);
		txt_customer_name = view.findViewById(R.id.txt_customer_name);
		txt_customer_phone = view.findViewById(R.id.txt_customer_phone);
		txt_customer_gender = view.findViewById(R.id.txt_customer_gender);
		txt_custome_status = view.findViewById(R.id.txt_custome_status);

		txt_set_alert = UIUtils.findView(view, R.id.txt_set_alert);

		// 第一分区
		txt_area1_condition1_value = view.findViewById(R.id.txt_area1_condition1_value);
		txt_area1_condition2_value = view.findViewById(R.id.txt_area1_condition2_value);
		txt_area1_condition3_value = view.findViewById(R.id.txt_area1_condition3_value);
		txt_area1_condition4_value = view.findViewById(R.id.txt_area1_condition4_value);
		txt_area1_condition5_value = view.findViewById(R.id.txt_area1_condition5_value);

		// 第二分区
		txt_area2_condition1_value = view.findViewById(R.id.txt_area2_condition1_value);
		txt_area2_condition2_value = view.findViewById(R.id.txt_area2_condition2_value);
		txt_area2_condition3_value = view.findViewById(R.id.txt_area2_condition3_value);
		txt_area2_condition4_value = view.findViewById(R.id.txt_area2_condition4_value);
		txt_area2_condition5_value = view.findViewById(R.id.txt_area2_condition5_value);

		// 第三分区
		txt_home_address = view.findViewById(R.id.txt_home_address);
		txt_work_address = view.findViewById(R.id.txt_work_address);

		// 第四分区
		txt_birthday = view.findViewById(R.id.txt_birthday);
		txt_remark = view.findViewById(R.id.txt_remark);

		workLayout = UIUtils.findView(view, R.id.v_work_address);
		homeLayout = UIUtils.findView(view, R.id.v_home_address);
		workLayout.setOnClickListener(this);
		homeLayout.setOnClickListener(this);

		// The guide is added as a child fragment every time the view is created.
		CustomerDetailGuide cdGuide = new CustomerDetailGuide();
		cdGuide.show(getChildFragmentManager(), "cd guide");
	}

	/**
	 * Renders customer into the views; runs after the fetch and after an edit result, and does
	 * nothing while customer is null.
	 */
	@Override
	protected void initData() {
		if (customer != null) {
			txt_customer_name.setText(customer.name);
			txt_customer_phone.setText(customer.phone);
			// Code 1 shows the female title; any other value, including 0, shows the male title.
			// The same test picks the default header image below.
			txt_customer_gender.setText(customer.sex == 1 ? "女士" : "先生");
			// Status codes start at 1 while the helper is indexed from 0, so status 1 reads entry
			// 0.
			txt_custome_status.setText( helper.getStatus(customer.status - 1));
			if (!TextUtils.isEmpty(customer.remindTime)) {
				// Drops the first five characters of remindTime, so a 16-character value shows
				// only its last 11; modifyCustomerAlert applies the same cut.
				txt_set_alert.setText(customer.remindTime.substring(5));
			}
			String cityName = "";
			// Zero means no city. Otherwise cityList is searched for an entry whose string id
			// equals the number as text, and the first match wins.
			if (customer.buyCityId != 0 && customer.cityList != null)
				for (CityAreaBean ca : customer.cityList) {
					if (ca.id.equals("" + customer.buyCityId)) {
						cityName = ca.name;
						break;
					}
				}
			// Joins city, area and house type with two spaces; trimming removes the padding around
			// empty parts, so when all three are empty the text is blank and 不限 is shown instead,
			// which shareUser later filters out.
			String temp = (cityName + "  " + helper.getBuyArea(customer.buyArea) + "  " + helper
					.getHourseType(customer.buyHouseType));
			txt_area1_condition1_value.setText(TextUtils.isEmpty(temp.trim()) ? "不限" : temp.trim());
			txt_area1_condition2_value.setText(helper.getBudget(customer.buyBudget));
			txt_area1_condition3_value.setText(helper.getMotivation(customer.motivation));
			txt_area1_condition4_value.setText(helper.getUrgent(customer.urgent));
			txt_area1_condition5_value.setText(helper.getDecision(customer.decision));

			txt_area2_condition1_value.setText(helper.getIntentionlevel(customer.intentionLevel));
			txt_area2_condition2_value.setText(helper.getIntentiontype(customer.intentionType));
			txt_area2_condition3_value.setText(helper.getPaytype(customer.payType));
			txt_area2_condition4_value.setText(helper.getLivepeople(customer.livePeople));
			txt_area2_condition5_value.setText(helper.getEmphasis(customer.emphasis));

			txt_home_address.setText(customer.liveAddress);
			txt_work_address.setText(customer.workAddress);

			txt_birthday.setText(customer.birthday);
			txt_remark.setText(customer.remark);

			// With a head image URL, the loader caches the image in memory and on disk, and the
			// listener swaps in an oval copy once it has loaded; without a URL, a default image
			// chosen by sex is used.
			if (!TextUtils.isEmpty(customer.headImg)) {
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
						.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.displayer(new RoundedBitmapDisplayer(5)).build();
				ImageLoader.getInstance().displayImage(customer.headImg, img_customer_header, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								Bitmap circleBimap = ImageUtils.buildOvalBitmap(loadedImage);
								img_customer_header.setImageBitmap(circleBimap);
							}
						});
			} else if (customer.sex == 1) {
				img_customer_header.setImageResource(R.drawable.img_header_female_big);
			} else {
				img_customer_header.setImageResource(R.drawable.img_header_male_big);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_customer_detail, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts from the superclass result so that items it handles still report true.
		boolean flag = super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case R.id.action_customer_edit: {
			// The editor needs the fetched customer.
			if (customer == null) {
				break;
			}
			uMengOnEvent("click_edit");
			Intent intent = new Intent(mContext, CustomerEditActivity.class);
			intent.putExtra("customer", customer);
			// The customer goes out as a serializable extra and comes back under the same key in
			// onActivityResult.
			startActivityForResult(intent, REQUEST_CODE);

			flag = true;
			break;
		}
		}

		return flag;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE:
			switch (resultCode) {
			case CustomerEditActivity.RESULT_CODE:
				// Replaces the whole customer with the edited copy and re-renders; any other
				// result code keeps the current data.
				customer = (Customer)data.getSerializableExtra("customer");
				initData();
				break;
			}
			break;
		// Results from the add-visit screen are not used.
		case REQUEST_CODE_ADD_RECORD:
			break;
		default :
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// Only SMS and the visit record work without the fetched customer.
		if (customer == null && view.getId() != R.id.img_send_sms && view.getId() != R.id.btn_add_visit) {
			return;
		}
		switch (view.getId()) {
			case R.id.img_tel :
				uMengOnEvent("click_call");
				showCallDialog(customer.phone);
				break;
			case R.id.img_send_sms :
				uMengOnEvent("click_massege");
				Intent intent = new Intent(mContext, SendSmsActivity.class);
				// When customer is still null, an empty SelectCustomerBean is sent.
				SelectCustomerBean c = new SelectCustomerBean();
				if (customer != null) {
					c.id = customer.id;
					c.name = customer.name;
					c.phone = customer.phone;
				}
				intent.putExtra("customer", c);
				startActivity(intent);
				break;
			case R.id.v_set_alert : {
				uMengOnEvent("click_set_remind");
				// Seeds the dialog with the current reminder time, type and remark.
				SetClockDialog dailog = SetClockDialog.newInstance(customer.remindTime, customer.remindType,
						customer.remindRemark);
				dailog.setOnSubmitClickListener(new SetClockDialog.OnSubmitClickListener() {
					@Override
					public void submitClickListener(String alertTime, int beforalerttype, int alertType, int remark) {
						// A zero type or remark from the dialog becomes 2, so an unset type counts
						// as a local reminder and an unset remark as a meeting; beforalerttype is
						// passed on unchanged.
						alertType = alertType == 0 ? 2 : alertType;
						remark = remark == 0 ? 2 : remark;
						modifyCustomerAlert(alertTime, beforalerttype, alertType, remark);
					}
				});
				dailog.show(mContext.getSupportFragmentManager(), "dailog_set_alert");
				break;
			}
			case R.id.v_share:
				shareUser();
				break;
			case R.id.btn_add_visit : {
				uMengOnEvent("click_follow_customer");
				Intent intent1 = new Intent(mContext, AddVisitRecordActivity.class);
				// Sends the raw customerId rather than customer.id, so this works before the
				// fetch; from 1 marks this screen as the caller, while the visit list sends 2.
				intent1.putExtra("customer_id", customerId);
				intent1.putExtra("from", 1);
				startActivityForResult(intent1, REQUEST_CODE_ADD_RECORD);
				break;
			}
			// These ids come from the call dialog, which registers this fragment as its click
			// listener in showCallDialog.
			case R.id.http_result_ok:
				dialog.dismiss();
				break;
			case R.id.http_result_cancel:
				dialog.dismiss();
				// Dismisses the dialog, then dials the customer's phone.
				AndroidUtils.call(mContext, customer.phone);
				break;
			case R.id.v_work_address:
				accessMap(customer.workAdd_latitude, customer.workAdd_longitude);
				break;
			case R.id.v_home_address:
				accessMap(customer.liveAdd_latitude, customer.liveAdd_longitude);
				break;
			default :
				break;
		}
	}

	/**
	 * The ok button is labelled 取消 (cancel) and the cancel button 呼叫 (call), so in onClick the ok
	 * id only dismisses and the cancel id dials.
	 */
	private void showCallDialog(String msg) {
		dialog = new HttpResultDialog();
		dialog.setCancelable(true);
		dialog.setDevideVisible(true);
		dialog.setOnClickListener(this);
		Bundle bundle = new Bundle();
		bundle.putString("titleTag", "拨打电话");
		bundle.putString("messageTag", msg);
		bundle.putString("okTag", "取消");
		bundle.putString("cancelTag", "呼叫");
		showDialog(bundle, dialog);
	}

	/**
	 * 分享客户
	 */
	private void shareUser() {
		uMengOnEvent("click_send_customer");

		// The share SDK is initialised on each share, before the one-key share panel is built.
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.icon_launcher, getString(R.string.app_name));
		oks.setTitle("销售冠军");// 标题

		// Builds the text from the values already shown in the first section rather than from
		// customer, so it matches initData's rendering; lines that show 不限 are left out.
		String shareContent = "姓名：" + customer.name + "\n手机：" + customer.phone + "\n";
		if (!UIUtils.getViewText(txt_area1_condition1_value).equals("不限")) {
			shareContent += "购房意向：" + UIUtils.getViewText(txt_area1_condition1_value) + "\n";
		}
		if (!UIUtils.getViewText(txt_area1_condition2_value).equals("不限")) {
			shareContent += "购房预算：" + UIUtils.getViewText(txt_area1_condition2_value) + "\n";
		}
		if (!UIUtils.getViewText(txt_area1_condition3_value).equals("不限")) {
			shareContent += "置业动机：" + UIUtils.getViewText(txt_area1_condition3_value) + "\n";
		}
		if (!UIUtils.getViewText(txt_area1_condition4_value).equals("不限")) {
			shareContent += "急迫程度：" + UIUtils.getViewText(txt_area1_condition4_value) + "\n";
		}
		if (!UIUtils.getViewText(txt_area1_condition5_value).equals("不限")) {
			shareContent += "能否决策：" + UIUtils.getViewText(txt_area1_condition5_value) + "\n";
		}
		shareContent += "来自“销售冠军”，下载地址：http://app.example/download/download.html";

		oks.setText(shareContent);
		oks.setUrl("http://app.example/download/download.html");

		oks.show(mContext);
	}

	/**
	 * Only latitude decides whether an address exists; when it is present, both strings go through
	 * Double.parseDouble and SiteMapActivity receives them as doubles.
	 */
	private void accessMap(String latitude, String longitude) {
		MyLog.i("=====latitude=======" + latitude);
		MyLog.i("==accessMap==" + TextUtils.isEmpty(latitude));
		if (TextUtils.isEmpty(latitude)) {
			UIUtils.showToast(mContext, "客户的地址还没有添加，请先编添加客户的地址");
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, SiteMapActivity.class);
			intent.putExtra("latitude", Double.parseDouble(latitude));
			intent.putExtra("longitude", Double.parseDouble(longitude));
			startActivity(intent);
		}
	}

	/**
	 * Runs once per view creation; the answer arrives in a callback that sets customer and calls
	 * initData.
	 */
	private void getCustomerInfo() {
		HashMap<String, String> paramMap = ObjectUtil.newHashMap();
		paramMap.put("id", "" + customerId);
		HttpUtil.exec("customer/info", paramMap, new RequestListener() {
			@Override
			public void requestCallback(RequestResultBean resultInfo) {
				// Any status other than 200 leaves customer null, so the views stay unfilled and
				// the guarded handlers keep returning early.
				if (resultInfo.getStatus() == 200) {
					LogUtil.i("result:" + resultInfo.getJsonObj().toString());
					// Only the data object is parsed, with fastjson mapping its keys onto Customer
					// fields.
					String result = resultInfo.getJsonObj().getJSONObject("data").toString();
					customer = JSON.parseObject(result, Customer.class);
					initData();
				}
			}
		});
	}

	/**
	 * 修改客户提醒
	 * @param alertTime 新的提醒时间
	 */
	private void modifyCustomerAlert(final String alertTime, final int beforalerttype, final int alertType, final int remark) {
		// The local copy and the label change only after the server answers 200, so the next
		// dialog opens with the saved values.
		HashMap<String, String> paramMap = ObjectUtil.newHashMap();
		paramMap.put("id", customer.id);
		paramMap.put("beforeRemindType", "" + beforalerttype);
		paramMap.put("remindType", "" + alertType);
		paramMap.put("remindTime", alertTime);
		paramMap.put("remindRemark", "" + remark);
		HttpUtil.exec("customer/editRemind", paramMap, new RequestListener() {
			@Override
			public void requestCallback(RequestResultBean json) {
				if (json.getStatus() == 200) {
					LogUtil.i("result:" + json.getJsonObj().toString());
					AndroidUtils.showToastMsg(mContext, "提醒修改成功");
					// Shows the time with the same five-character cut as initData.
					txt_set_alert.setText(alertTime.substring(5));
					customer.remindTime = alertTime;
					customer.remindType = alertType;
					customer.remindRemark = remark;
					
					// Per the comment below, alertType 2 is a local reminder. Moving to 2 from 0,
					// 1 or 2 schedules the local alarm at the new time, and moving from 2 to 1
					// disables it.
					if (beforalerttype == 0) {
						if (alertType == 2) {
							// 本地提醒
							setLocalAlert(customer, alertTime, remark);
						}
					} else if ((beforalerttype == 1 || beforalerttype == 2) && alertType == 2) {
						setLocalAlert(customer, alertTime, remark);
					} else if (beforalerttype == 2 && alertType == 1) { 
						AlarmBean alarm = new AlarmBean();
						// The alarm is keyed by the customer id parsed as an int, so the id must
						// be numeric; this entry carries only that id and a disabled flag.
						alarm.setId(Integer.parseInt(customer.id));
						alarm.setEnabled(false);
						AlarmUtils.saveOrUpdateAlarm(mContext, alarm);
					}
				}
			}
		});
	}
	
	/**
	 * 设置本地提醒
	 */
	private void setLocalAlert(Customer customer, String alertTime, int remark) {
		// Uses the same key as the disable branch in modifyCustomerAlert, so a later switch to
		// type 1 targets this alarm.
		AlarmBean alarm = new AlarmBean();
		alarm.setId(Integer.parseInt(customer.id));
		alarm.setName(customer.name);
		alarm.setPhone(customer.phone);
		alarm.setTime(alertTime);
		// Remark 1 means a call; any other value, including the 2 substituted for 0, means a
		// meeting.
		alarm.setRemark(remark == 1 ? "打电话" : "约见面");
		AlarmUtils.saveOrUpdateAlarm(mContext, alarm);
	}
}
