/*
 * Base fragment for customer lists whose rows slide open to reveal action buttons. It keeps at
 * most one recorded open row and closes the others as a new row slides. Row clicks reach onClick
 * through view tags that carry either a phone number or an adapter position as text. From there
 * they open the call dialog, the customer detail screen, the reminder dialog or a status toggle.
 * Each server edit goes through HttpUtil; on status 200 it updates the adapter item, refreshes the
 * list and writes the local alarm through AlarmUtils, keyed by the customer id.
 */
package com.synozo.salewinner.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.synozo.salewinner.R;
import com.synozo.salewinner.alarm.AlarmUtils;
import com.synozo.salewinner.bean.AlarmBean;
import com.synozo.salewinner.fragment.dialog.HttpResultDialog;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.sql.table.Customer;
import com.synozo.salewinner.ui.customer.CustomerDetailActivity;
import com.synozo.salewinner.utils.AndroidUtils;
import com.synozo.salewinner.utils.LogUtil;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.widget.dialog.SetClockDialog;
import com.synozo.salewinner.widget.slidelist.CustomerSlideView;
import com.synozo.salewinner.widget.slidelist.SlideView;

import java.util.HashMap;

public abstract class BaseListCustomerSlideFragment extends BaseListFragment<Customer> implements
		View.OnClickListener, CustomerSlideView.OnSlideListener {


	/**
	 * Any other recorded row is shrunk. Status 2 makes the view the recorded row and returns true.
	 * Status 0 coming from a different row also records it, and returns true only when the old row
	 * reports isShrink after shrinking.
	 */
	public boolean onSlide(View view, int status) {
		boolean isDeal = false;
		
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}
		if(mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view){
			if(status == 0){
				if(mLastSlideViewWithStatusOn.isShrink()){
					mLastSlideViewWithStatusOn.shrink();
					isDeal = true;
					mLastSlideViewWithStatusOn = (SlideView) view;
				}else{
					mLastSlideViewWithStatusOn.shrink();
					mLastSlideViewWithStatusOn = (SlideView) view;
				}
				
			}
			
		}

		if (status == 2) {
			if(mLastSlideViewWithStatusOn != null 
					&& mLastSlideViewWithStatusOn != view){
				mLastSlideViewWithStatusOn.shrink();
			}
			mLastSlideViewWithStatusOn = (SlideView) view;
			isDeal = true;

		}
		return isDeal;
	}

	/**
	 * The row last recorded by onSlide; it is null until the first slide.
	 */
	private SlideView mLastSlideViewWithStatusOn;

	@Override
	public void onClick(View v) {
		int index;
		switch (v.getId()) {
		case R.id.img_operate:
			// Kept so that the dialog's http_result_cancel button can dial this number later.
			tempPhone = v.getTag().toString();
			showCallDialog(tempPhone);

			break;
		case R.id.v_alert_content:
			index = Integer.parseInt(v.getTag().toString());
			// alertType 2 always opens the reminder dialog, while v_2 passes 1, which cancels an
			// existing reminder instead.
			setClock(index, 2);
			break;

		case R.id.v_1:
			uMengOnEvent("click_follow");

			Intent intent = new Intent(mContext,
					CustomerDetailActivity.class);
			// The tag must hold a decimal adapter position, or parseInt throws
			// NumberFormatException.
			index = Integer.parseInt(v.getTag().toString());
			intent.putExtra("customerId", adapter.getItem(index).id);
			intent.putExtra("tabIndex", 2);
			startActivity(intent);
			break;

		case R.id.v_2:

			index = Integer.parseInt(v.getTag().toString());
			setClock(index, 1);
			break;
		case R.id.v_3:
			index = Integer.parseInt(v.getTag().toString());
			updateCustomerStatus(index);
			break;

		case R.id.http_result_ok:
			dialog.dismiss();
			break;

		// Dials the number stored by the last img_operate click.
		case R.id.http_result_cancel:
			dialog.dismiss();
			uMengOnEvent("click_call");
			AndroidUtils.call(mContext, tempPhone);
			break;
		default:
			break;
		}

	}

	private String tempPhone;

	/**
	 * Kept as a field so the click handler can dismiss the same dialog it showed.
	 */
	private HttpResultDialog dialog;

	private void showCallDialog(String msg) {
		dialog = new HttpResultDialog();
		dialog.setCancelable(true);
		dialog.setDevideVisible(true);
		dialog.setOnClickListener(this);
		Bundle bundle = new Bundle();
		bundle.putString("titleTag", "拨打电话");
		// The phone number is shown as the dialog message.
		bundle.putString("messageTag", msg);
		bundle.putString("okTag", "取消");
		bundle.putString("cancelTag", "呼叫");
		showDialog(bundle, dialog);
	}

	protected void setClock(final int position, final int alertType) {
		uMengOnEvent("click_remind_time");
		final Customer customer = adapter.getItem(position);

		// Example: alertType 1 with a remindTime set calls cancelAlert; with an empty remindTime,
		// the dialog opens prefilled with the current time, type and remark.
		if (alertType == 1 && !TextUtils.isEmpty(customer.remindTime)) {
			cancelAlert(position);
			uMengOnEvent("click_cancel_remind");

		} else {
			SetClockDialog dailog = SetClockDialog.newInstance(customer.remindTime, customer.remindType,customer.remindRemark);
			dailog.setOnSubmitClickListener(new SetClockDialog.OnSubmitClickListener() {
				@Override
				public void submitClickListener(String time,int type, int notice, int remark) {
					uMengOnEvent("click_remind");
					// unset values fall back to 2
					if (notice == 0) {
						notice = 2;
					}
					if (remark == 0) {
						remark = 2;
					}
					modifyCustomerAlert(position, time,type,notice,remark);
				}
			});
			dailog.show(mContext.getSupportFragmentManager(), "dailog_set_alert");

		}
	}


	/**
	 * type goes out as beforeRemindType and notice as remindType, and on success the item takes
	 * notice as its new remindType.
	 */
	private void modifyCustomerAlert(final int position, final String time, final int type, final int notice, final int remark) {

		final Customer customer = adapter.getItem(position);

		String cid = customer.id;
		HashMap<String, String> paramMap = ObjectUtil.newHashMap();
		paramMap.put("id", cid);
		paramMap.put("beforeRemindType", type+"");
		paramMap.put("remindType", notice+"");
		paramMap.put("remindTime", time);
		paramMap.put("remindRemark", remark+"");

		HttpUtil.exec("customer/editRemind", paramMap,	new RequestListener() {

					@Override
					public void requestCallback(RequestResultBean resultInfo) {
						if (resultInfo.getStatus() == 200) {
							LogUtil.i("result:" + resultInfo.getJsonObj().toString());
							Customer cb = adapter.getItem(position);
							cb.remindTime = time;
							cb.remindType = notice;
							cb.remindRemark = remark;
							adapter.notifyDataSetChanged();

							// Notice 2 schedules the local alarm at the new time, whatever the type.
							// Type 2 with notice 1 disables it.
							if (type == 0) {
								if (notice == 2) {

									setLocalAlert(customer, time,remark);
								}
							}else if (type == 1) {
								if (notice == 2) {
									
									setLocalAlert(customer, time,remark);
								}
							}else if (type == 2) {
								if (notice == 1) {
									AlarmBean alarm = new AlarmBean();
									// The alarm id is the customer id parsed as an int, so a
									// non-numeric id throws NumberFormatException.
									alarm.setId(Integer.parseInt(customer.id));
									alarm.setEnabled(false);
									AlarmUtils.saveOrUpdateAlarm(mContext, alarm);
									
								} else if (notice == 2) {
									setLocalAlert(customer, time, remark);
								}
							}

						}
					}
				});

	

	}

	private void setLocalAlert(Customer customer, String time, int remark) {

		AlarmBean alarm = new AlarmBean();
		alarm.setId(Integer.parseInt(customer.id));
		alarm.setName(customer.name);
		alarm.setPhone(customer.phone);
		alarm.setTime(time);
		// A remark of 1 picks the first label, and any other value picks the second.
		alarm.setRemark(remark==1?"打电话":"约见面");
		AlarmUtils.saveOrUpdateAlarm(mContext, alarm);
		
	}
	
	/**
	 * On success the item's remindType becomes 0 and its remindTime null. The local alarm is
	 * disabled only when available is not 2.
	 */
	protected void cancelAlert(final int position) {
		final Customer customer = adapter.getItem(position);
		String cid = customer.id;
		HashMap<String, String> paramMap = ObjectUtil.newHashMap();
		paramMap.put("id", cid);

		HttpUtil.exec("customer/cancleRemind", paramMap,
				new RequestListener() {
					@Override
					public void requestCallback(RequestResultBean resultInfo) {
						if (resultInfo.getStatus() == 200) {
							AndroidUtils.showToastMsg(mContext, "客户提醒取消成功");

							adapter.getItem(position).remindType = 0;
							adapter.getItem(position).remindTime = null;
							adapter.notifyDataSetChanged();
							
							if(customer.available != 2){
								AlarmBean alarm = new AlarmBean();
								alarm.setId(Integer.parseInt(customer.id));
								alarm.setEnabled(false);
								AlarmUtils.saveOrUpdateAlarm(mContext, alarm);
							}

						}
					}
				});

	}

	/**
	 * Toggles availability: available 2 sends "1", and any other value sends "2". Each branch logs
	 * its own analytics event first.
	 */
	protected void updateCustomerStatus(final int position) {
		final Customer customer = adapter.getItem(position);
		if(customer.available == 2) {
			uMengOnEvent("click_effective");
		}else{
			uMengOnEvent("click_invalid");
		}
		String cid = customer.id;

		HashMap<String, String> paramMap = ObjectUtil.newHashMap();
		paramMap.put("id", cid);
		paramMap.put("available",customer.available == 2?"1":"2");

		HttpUtil.exec("customer/edit", paramMap,
				new RequestListener() {
					@Override
					public void requestCallback(RequestResultBean resultInfo) {
						if (resultInfo.getStatus() == 200) {
							AndroidUtils.showToastMsg(mContext, "客户状态修改成功");

							adapter.getItem(position).available = customer.available == 2?1:2;
							adapter.notifyDataSetChanged();
							
							// Only customers with a reminder time touch the local alarm. Depending
							// on available, it is either disabled or rewritten with name, phone,
							// time and remark.
							if(!TextUtils.isEmpty(customer.remindTime)){
								
								AlarmBean alarm = new AlarmBean();
								alarm.setId(Integer.parseInt(customer.id));
								if(customer.available == 2){
									alarm.setEnabled(false);
								}else{
									alarm.setName(customer.name);
									alarm.setPhone(customer.phone);
									alarm.setTime(customer.remindTime);
									alarm.setRemark(customer.remindRemark==1?"打电话":"约见面");
								}
								AlarmUtils.saveOrUpdateAlarm(mContext, alarm);
							}
						}
					}
				});

	}



}
