/*
 * Edits the basic record of one customer, passed in as the "customer" intent extra. That Customer
 * object is the shared state: every picker, dialog and map result writes into it. initView binds
 * the views and the sex radio group. initData fills them from the record and requests the option
 * groups through getCustomerItems, and the two option dialogs open only after that request has
 * filled areaItems1 and areaItems2. Text fields are copied back into the record only when the
 * submit menu item calls modifyCustomer, which validates them, posts the record to the server and
 * returns it to the caller with RESULT_CODE. The base class drives picking and uploading the
 * header image through the setHeaderImageBitmap and getUploadImgUrl callbacks.
 */
package com.synozo.salewinner.ui.customer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.CityAreaBean;
import com.synozo.salewinner.bean.CustomerAreaBean;
import com.synozo.salewinner.bean.CustomerBaseDataHelper;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.sql.table.Customer;
import com.synozo.salewinner.ui.base.BaseUploadImageActivity;
import com.synozo.salewinner.utils.AndroidUtils;
import com.synozo.salewinner.utils.ImageUtils;
import com.synozo.salewinner.utils.LogUtil;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.utils.UIUtils;
import com.synozo.salewinner.widget.dialog.ActionSheetDailog;
import com.synozo.salewinner.widget.dialog.DatePickerDailog;
import com.synozo.salewinner.widget.dialog.ShowEditCusomerArea1Dailog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomerEditActivity extends BaseUploadImageActivity implements View.OnClickListener {
	/**
	 * Result code set after a successful save, so the caller knows the edited record has come back
	 * in the "customer" extra.
	 */
	public static final int RESULT_CODE = 551;

	private ImageView img_customer_header;
	private EditText edt_name, edt_phone, edt_remark;
	private TextView txt_status, txt_home_address, txt_work_address, txt_birthday, txt_area1_condition1_value,
			txt_area1_condition2_value, txt_area1_condition3_value, txt_area1_condition4_value,
			txt_area1_condition5_value, txt_area2_condition1_value, txt_area2_condition2_value,
			txt_area2_condition3_value, txt_area2_condition4_value, txt_area2_condition5_value;
	/**
	 * status is a zero-based index into customer_status, so the record's status is this index plus
	 * one. gener is 1 for male and 0 for female, so the record's sex is gener plus one: male is 2
	 * and female is 1.
	 */
	private int status, gener;
	private Customer customer;
	private CustomerBaseDataHelper helper;
	/**
	 * Option groups from the base-data request: the first list holds seven groups and the second
	 * holds five. Both stay null until the request succeeds.
	 */
	private List<CustomerAreaBean> areaItems1, areaItems2;
	private RadioGroup radioGroup1;

	private String[] customer_status;
	ExpandableListView expandListview;
	int[] childHeight = new int[7];

	@Override
	public int getLayout() {
		return R.layout.activity_customer_edit;
	}

	@Override
	public void initView() {
		helper = new CustomerBaseDataHelper(mContext);
		customer_status = helper.status;
		// Precondition: the launching intent must carry a Customer under "customer", because its
		// id is read on the next line.
		customer = (Customer) getIntent().getSerializableExtra("customer");
		this.cid = customer.id;
		getSupportActionBar().setTitle("基本信息编辑");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		img_customer_header = UIUtils.findView(this, R.id.img_customer_header);
		img_customer_header.setOnClickListener(this);

		edt_name = (EditText) findViewById(R.id.edt_name);
		edt_phone = (EditText) findViewById(R.id.edt_phone);

		txt_status = (TextView) findViewById(R.id.txt_status);
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio_male) {
					gener = 1;
					// The default male or female drawable is shown only when there is no remote
					// head image and no bitmap picked on this screen, so changing sex never
					// replaces a real photo.
					if (TextUtils.isEmpty(customer.headImg) && circleBimap == null) {
						img_customer_header.setImageResource(R.drawable.img_header_male_big);
					}
				} else {
					gener = 0;
					if (TextUtils.isEmpty(customer.headImg) && circleBimap == null) {
						img_customer_header.setImageResource(R.drawable.img_header_female_big);
					}
				}
				// Writes sex straight into the record, because modifyCustomer sends customer.sex
				// and never reads the radio group itself.
				customer.sex = gener + 1;
			}
		});
		findViewById(R.id.v_content_1).setOnClickListener(this);
		findViewById(R.id.v_content_2).setOnClickListener(this);
		findViewById(R.id.v_customer_status).setOnClickListener(this);
		findViewById(R.id.v_birthday).setOnClickListener(this);
		findViewById(R.id.v_home_address).setOnClickListener(this);
		findViewById(R.id.v_work_address).setOnClickListener(this);

		txt_area1_condition1_value = (TextView) findViewById(R.id.txt_area1_condition1_value);
		txt_area1_condition2_value = (TextView) findViewById(R.id.txt_area1_condition2_value);
		txt_area1_condition3_value = (TextView) findViewById(R.id.txt_area1_condition3_value);
		txt_area1_condition4_value = (TextView) findViewById(R.id.txt_area1_condition4_value);
		txt_area1_condition5_value = (TextView) findViewById(R.id.txt_area1_condition5_value);
		txt_area2_condition1_value = (TextView) findViewById(R.id.txt_area2_condition1_value);
		txt_area2_condition2_value = (TextView) findViewById(R.id.txt_area2_condition2_value);
		txt_area2_condition3_value = (TextView) findViewById(R.id.txt_area2_condition3_value);
		txt_area2_condition4_value = (TextView) findViewById(R.id.txt_area2_condition4_value);
		txt_area2_condition5_value = (TextView) findViewById(R.id.txt_area2_condition5_value);
		txt_home_address = (TextView) findViewById(R.id.txt_home_address);
		txt_work_address = (TextView) findViewById(R.id.txt_work_address);
		txt_birthday = (TextView) findViewById(R.id.txt_birthday);
		edt_remark = (EditText) findViewById(R.id.edt_remark);
	}

	@Override
	public void initData() {
		edt_name.setText(customer.name);
		edt_phone.setText(customer.phone);
		// Record status 1 to 3 maps to index 0 to 2, so status 3 gives index 2. Any other value,
		// including 0, shows index 0 but leaves customer.status as it was.
		if (customer.status >= 1 && customer.status <= 3) {
			status = customer.status - 1;
		} else {
			status = 0;
		}
		txt_status.setText(customer_status[status]);
		// Sex 1 checks female, while 2 and any other value check male. Checking fires the listener
		// above, which rewrites customer.sex, so an unknown value such as 0 becomes 2 here.
		if (customer.sex == 1) {
			radioGroup1.check(R.id.radio_female);
		} else if (customer.sex == 2) {
			radioGroup1.check(R.id.radio_male);
		} else {
			radioGroup1.check(R.id.radio_male);
		}
		initArea1();
		initArea2();
		txt_home_address.setText(customer.liveAddress);
		txt_work_address.setText(customer.workAddress);
		txt_birthday.setText(customer.birthday);
		edt_remark.setText(customer.remark);
		if (!TextUtils.isEmpty(customer.headImg)) {
			// RGB_565 and in-sample scaling keep the decoded bitmap small. The rounded displayer
			// draws first, and the loading listener then replaces it with an oval crop of the
			// loaded image.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new RoundedBitmapDisplayer(5)).build();
			ImageLoader.getInstance().displayImage(customer.headImg, img_customer_header, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Bitmap circleBimap = ImageUtils.buildOvalBitmap(loadedImage);
					img_customer_header.setImageBitmap(circleBimap);
				}
			});
		} else {
			if (customer.sex == 1) {
				img_customer_header.setImageResource(R.drawable.img_header_female_big);
			} else {
				img_customer_header.setImageResource(R.drawable.img_header_male_big);
			}
		}
		// Runs the base-data request last; until it succeeds, tapping either option row does
		// nothing.
		getCustomerItems();
	}

	private void initArea1() {
		String cityName = "";
		// The city name is found by comparing ids as text. A buyCityId of 0 or a null city list
		// leaves the name empty.
		if (customer.buyCityId != 0 && customer.cityList != null) {
			for (CityAreaBean ca : customer.cityList) {
				if (ca.id.equals("" + customer.buyCityId)) {
					cityName = ca.name;
					break;
				}
			}
		}
		// Joins city, area and house type with two spaces and trims the result. When all three
		// parts are empty text, the result is empty and "不限" is shown; an empty city with area "A"
		// and type "B" gives "A  B".
		String temp = (cityName + "  " + helper.getBuyArea(customer.buyArea) + "  " + helper.getHourseType(customer.buyHouseType)).trim();
		txt_area1_condition1_value.setText(TextUtils.isEmpty(temp) ? "不限" : temp);
		txt_area1_condition2_value.setText(helper.getBudget(customer.buyBudget));
		txt_area1_condition3_value.setText(helper.getMotivation(customer.motivation));
		txt_area1_condition4_value.setText(helper.getUrgent(customer.urgent));
		txt_area1_condition5_value.setText(helper.getDecision(customer.decision));
	}

	private void initArea2() {
		// Same helper lookup as initArea1, applied to the record's five intention fields.
		txt_area2_condition1_value.setText(helper.getIntentionlevel(customer.intentionLevel));
		txt_area2_condition2_value.setText(helper.getIntentiontype(customer.intentionType));
		txt_area2_condition3_value.setText(helper.getPaytype(customer.payType));
		txt_area2_condition4_value.setText(helper.getLivepeople(customer.livePeople));
		txt_area2_condition5_value.setText(helper.getEmphasis(customer.emphasis));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_customer_header:
			showGetHeaderImage();
			break;
		case R.id.v_customer_status:
			// The sheet preselects the current index. Picking an item stores both the index and
			// the one-based record status, so item 0 saves status 1.
			ActionSheetDailog actionSheet = ActionSheetDailog.newInstance(customer_status);
			actionSheet.show(getSupportFragmentManager(), "dailog_customer_status");
			actionSheet.setSelectItem(status);
			actionSheet.setOnItemClickListener(new ActionSheetDailog.OnItemSelectListener() {
				@Override
				public void itemSelectListener(int position) {
					status = position;
					txt_status.setText(customer_status[position]);
					customer.status = status + 1;
				}
			});
			break;
		case R.id.v_content_1:
			// Guards against a tap before getCustomerItems has succeeded; with no groups, no
			// dialog opens.
			if (areaItems1 != null && areaItems1.size() > 0) {
				ShowEditCusomerArea1Dailog dailog = ShowEditCusomerArea1Dailog.newInstance(mContext, areaItems1);
				dailog.setOnButtonOkClickListener(new ShowEditCusomerArea1Dailog.OnButtonOkClickListener() {
					@Override
					public void buttonOkClickCallback(List<CustomerAreaBean> items) {
						areaItems1 = items;
						// Positions 0 to 6 must follow the server's order of the first seven
						// groups; a different order would write the selections into the wrong
						// fields.
						customer.buyCityId = areaItems1.get(0).selectedId;
						customer.buyArea = areaItems1.get(1).selectedId;
						customer.buyHouseType = areaItems1.get(2).selectedId;
						customer.buyBudget = areaItems1.get(3).selectedId;
						customer.motivation = areaItems1.get(4).selectedId;
						customer.urgent = areaItems1.get(5).selectedId;
						customer.decision = areaItems1.get(6).selectedId;
						initArea1();
					}
				});
				dailog.show(getSupportFragmentManager(), "dailog_customer_area1");
			}
			break;
		case R.id.v_content_2:
			if (areaItems2 != null && areaItems2.size() > 0) {
				ShowEditCusomerArea1Dailog dailog = ShowEditCusomerArea1Dailog.newInstance(mContext, areaItems2);
				dailog.setOnButtonOkClickListener(new ShowEditCusomerArea1Dailog.OnButtonOkClickListener() {
					@Override
					public void buttonOkClickCallback(List<CustomerAreaBean> items) {
						areaItems2 = items;
						// Positions 0 to 4 follow the server's order of groups 7 to 11.
						customer.intentionLevel = areaItems2.get(0).selectedId;
						customer.intentionType = areaItems2.get(1).selectedId;
						customer.payType = areaItems2.get(2).selectedId;
						customer.livePeople = areaItems2.get(3).selectedId;
						customer.emphasis = areaItems2.get(4).selectedId;
						initArea2();
					}
				});
				dailog.show(getSupportFragmentManager(), "dailog_customer_area1");
			}
			break;
		case R.id.v_work_address:
			// Code 1 opens the map for the work address and 2 for the home address.
			// onActivityResult uses the same two numbers.
			accessMap(1);
			break;
		case R.id.v_home_address:
			accessMap(2);
			break;
		case R.id.v_birthday:
			// The picker starts from the text shown in the label. The chosen date stays only in
			// the label until modifyCustomer copies it into customer.birthday.
			DatePickerDailog datepicker = DatePickerDailog.newInstance(UIUtils.getViewText(txt_birthday));
			datepicker.setOnSelectDateListener(new DatePickerDailog.OnSelectDateListener() {
				@Override
				public void OnSelectDateCallback(String date) {
					txt_birthday.setText(date);
				}
			});
			datepicker.show(getSupportFragmentManager(), "dailog_date_picker");
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_customer_edit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts from the superclass result, so items handled there still report as handled. Home
		// and submit force true.
		boolean flag = super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			uMengOnEvent("click_cancel_edit");
			onBackPressed();
			flag = true;
			break;
		case R.id.action_customer_edit_submit:
			modifyCustomer();
			flag = true;
			break;
		default:
			break;
		}
		return flag;
	}

	@Override
	protected void setHeaderImageBitmap() {
		img_customer_header.setImageBitmap(circleBimap);
	}

	@Override
	protected void getUploadImgUrl(String url) {
		customer.headImg = url;
	}

	/**
	 * 客户相关基本字段配置
	 */
	private void getCustomerItems() {
		HashMap<String, String> paramMap = ObjectUtil.newHashMap();
		paramMap.put("customerId", customer.id);
		HttpUtil.exec("customer/cunstomerBaseData", paramMap, new RequestListener() {
			@Override
			public void requestCallback(RequestResultBean resultInfo) {
				// A non-200 result leaves both lists null, so the option rows stay inert.
				if (resultInfo.getStatus() == 200) {
					LogUtil.i("result:" + resultInfo.getJsonObj().toString());
					// The data array is turned back into text, and doubled brackets are then
					// collapsed, so a single nested array such as [[x,y]] becomes [x,y] before
					// parsing.
					String areasJson = resultInfo.getJsonObj().getJSONArray("data").toString();
					/* 将嵌套数组展开为一层 */
					areasJson = areasJson.replace("[[", "[");
					areasJson = areasJson.replace("]]", "]");
					List<CustomerAreaBean> filters = JSONObject.parseArray(areasJson, CustomerAreaBean.class);
					areaItems1 = new ArrayList<CustomerAreaBean>();
					// Precondition: the parsed list needs at least 12 entries, otherwise get
					// throws IndexOutOfBoundsException inside this callback. Entries 0 to 6 go to
					// the first list and 7 to 11 to the second.
					for (int i = 0; i < 7; i++) {
						areaItems1.add(filters.get(i));
					}
					areaItems2 = new ArrayList<CustomerAreaBean>();
					for (int i = 7; i < 12; i++) {
						areaItems2.add(filters.get(i));
					}
				}
			}
		});
	}

	/**
	 * 修改客户
	 */
	private void modifyCustomer() {
		uMengOnEvent("click_save_edit");
		// The old phone is captured before the field is copied over it, so the success callback
		// can tell whether the number changed.
		final String oldPhone = customer.phone;
		customer.name = UIUtils.getViewText(edt_name);
		customer.phone = UIUtils.getViewText(edt_phone);
		customer.birthday = UIUtils.getViewText(txt_birthday);
		customer.remark = UIUtils.getViewText(edt_remark);
		// Checks run in order: name, then phone, then phone length. Only the first failure is
		// shown, and nothing is sent.
		if (TextUtils.isEmpty(customer.name)) {
			AndroidUtils.showToastMsg(mContext, "请输入用户名");
		} else if (TextUtils.isEmpty(customer.phone)) {
			AndroidUtils.showToastMsg(mContext, "请输入手机号码");
		} else if (customer.phone.length() > 20) {
			AndroidUtils.showToastMsg(mContext, "电话号码最长不超过20");
		} else {
			HashMap<String, String> paramMap = ObjectUtil.newHashMap();
			paramMap.put("id", customer.id);
			paramMap.put("name", customer.name);
			paramMap.put("phone", customer.phone);
			// Fields set by the pickers, dialogs and map results are sent from the record as they
			// stand. Numeric fields become text by appending "", so 3 becomes "3".
			paramMap.put("headImg", customer.headImg);
			paramMap.put("sex", customer.sex + "");
			paramMap.put("status", customer.status + "");
			paramMap.put("liveAddress", customer.liveAddress);
			paramMap.put("liveAdd_longitude", customer.liveAdd_longitude);
			paramMap.put("liveAdd_latitude", customer.liveAdd_latitude);
			paramMap.put("workAddress", customer.workAddress);
			paramMap.put("workAdd_longitude", customer.workAdd_longitude);
			paramMap.put("workAdd_latitude", customer.workAdd_latitude);
			paramMap.put("remark", customer.remark);
			paramMap.put("birthday", customer.birthday);
			paramMap.put("buyArea", customer.buyArea + "");
			paramMap.put("buyBudget", customer.buyBudget + "");
			paramMap.put("buyCityId", customer.buyCityId + "");
			paramMap.put("buyHouseType", customer.buyHouseType + "");
			paramMap.put("motivation", customer.motivation + "");
			paramMap.put("urgent", customer.urgent + "");
			paramMap.put("decision", customer.decision + "");
			paramMap.put("emphasis", customer.emphasis + "");
			paramMap.put("intentionLevel", customer.intentionLevel + "");
			paramMap.put("intentionType", customer.intentionType + "");
			paramMap.put("livePeople", customer.livePeople + "");
			paramMap.put("payType", customer.payType + "");
			HttpUtil.exec("customer/edit", paramMap, new RequestListener() {
				@Override
				public void requestCallback(RequestResultBean resultInfo) {
					if (resultInfo.getStatus() == 200) {
						LogUtil.i("result:" + resultInfo.getJsonObj().toString());
						// Compares the field's current text with the old number. Only when it
						// differs is a background thread started, given the new and the old
						// number.
						if (!UIUtils.getViewText(edt_phone).equals(oldPhone)) {
							new Thread(new MyAddOrUpdateCustomerThread(UIUtils.getViewText(edt_phone), oldPhone)).start();
						}
						AndroidUtils.showToastMsg(mContext, "客户修改成功");

						// The whole updated record goes back to the caller under RESULT_CODE
						// before the screen closes.
						Intent intent = new Intent();
						intent.putExtra("customer", customer);
						setResult(RESULT_CODE, intent);
						finish();
					} else {
						// On failure the screen stays open, and all edits remain in the record.
						toShowToast(resultInfo.getMsg());
					}
				}
			});
		}
	}

	/**
	 * 地图选点
	 *
	 * @param code 1 工作地址, 其他 居住地址
	 */
	private void accessMap(int code) {
		Intent intent = new Intent();
		intent.setClass(mContext, SiteMapActivity.class);
		intent.putExtra("request_code", code);
		// Saved coordinates go to the map so it can start there, and 0 is put when the latitude is
		// empty. When latitude is present, Double.parseDouble needs both strings to be numeric, or
		// it throws NumberFormatException.
		if (code == 1) {
			if (!TextUtils.isEmpty(customer.workAdd_latitude)) {
				intent.putExtra("latitude", Double.parseDouble(customer.workAdd_latitude));
				intent.putExtra("longitude", Double.parseDouble(customer.workAdd_longitude));
			} else {
				intent.putExtra("latitude", 0);
				intent.putExtra("longitude", 0);
			}
			startActivityForResult(intent, 1);
		} else {
			if (!TextUtils.isEmpty(customer.liveAdd_latitude)) {
				intent.putExtra("latitude", Double.parseDouble(customer.liveAdd_latitude));
				intent.putExtra("longitude", Double.parseDouble(customer.liveAdd_longitude));
			} else {
				intent.putExtra("latitude", 0);
				intent.putExtra("longitude", 0);
			}
			startActivityForResult(intent, 2);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode: 1 fills the work address and 2 the home address, in both the
		// label and the record. Coordinates are stored as text from the double, so 31.2 becomes
		// "31.2", and a missing extra gives "0.0". For these two codes, data must not be null.
		switch (resultCode) {
		case 1:
			String address = data.getStringExtra("address");
			txt_work_address.setText(address);
			customer.workAddress = address;
			double latitude = data.getDoubleExtra("latitude", 0D);
			customer.workAdd_latitude = latitude + "";
			double longitude = data.getDoubleExtra("longitude", 0D);
			customer.workAdd_longitude = longitude + "";
			break;
		case 2:
			String address2 = data.getStringExtra("address");
			txt_home_address.setText(address2);
			customer.liveAddress = address2;
			double latitude2 = data.getDoubleExtra("latitude", 0D);
			customer.liveAdd_latitude = latitude2 + "";
			double longitude2 = data.getDoubleExtra("longitude", 0D);
			customer.liveAdd_longitude = longitude2 + "";
			break;
		default:
			break;
		}
	}

}
