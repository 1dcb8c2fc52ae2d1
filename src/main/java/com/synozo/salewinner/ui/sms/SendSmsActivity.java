/*
 * initView reads the recipients and any earlier text from the extras and wires the buttons and the
 * template list, and initData fills that list. The templates list and the adapter rows are kept in
 * the same order, so a row position indexes the template directly. Adding, editing, sticking or
 * deleting a template posts a request and, on 200, calls initData again to reload the whole list.
 * Sending opens the SMS app first and then logs the send. The activity closes with RESULT_OK only
 * when the log request answers 200.
 */
package com.synozo.salewinner.ui.sms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.SelectCustomerBean;
import com.synozo.salewinner.config.HttpConfig;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ui.base.BaseActivity;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes an SMS to one customer (extra "customer") or to the checked ones of a list (extra
 * "customers", with "content" kept from before), from the message templates, and hands it to the
 * phone's SMS app; the send is logged with user/addSendMessage. "选择客户" goes back to the list
 * with result 553 to pick the recipients there.
 */
public class SendSmsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Sent back by the pick button with the customers extra and the typed text under content, the
	 * same keys initView reads.
	 */
	public static final int RESULT_PICK_CUSTOMERS = 553;

	/** A message template of messageTemplate/list. */
	public static class Template {
		public String id;
		public String content;
	}

	/**
	 * Either of these may be null, depending on which extra the caller set; recipients() merges
	 * them.
	 */
	private SelectCustomerBean customer;
	private ArrayList<SelectCustomerBean> customers;
	private EditText contentEdit;
	/**
	 * Replaced whole by each successful load; its order matches the adapter rows.
	 */
	private List<Template> templates = new ArrayList<Template>();
	private ArrayAdapter<String> templateAdapter;

	@Override
	public int getLayout() {
		return R.layout.activity_send_sms;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initView() {
		getSupportActionBar().setTitle("发送短信");
		customer = (SelectCustomerBean) getIntent().getSerializableExtra("customer");
		customers = (ArrayList<SelectCustomerBean>) getIntent().getSerializableExtra("customers");
		contentEdit = UIUtils.findView(this, R.id.sms_content);
		// Restores the text carried through a round trip to the pick screen.
		if (getIntent().getStringExtra("content") != null) {
			contentEdit.setText(getIntent().getStringExtra("content"));
		}
		View pick = findViewById(R.id.sms_pick);
		// Picking only makes sense when a list was passed, so the button is hidden otherwise.
		pick.setVisibility(customers == null ? View.GONE : View.VISIBLE);
		pick.setOnClickListener(this);
		findViewById(R.id.sms_send).setOnClickListener(this);
		findViewById(R.id.sms_save_template).setOnClickListener(this);
		StringBuilder names = new StringBuilder();
		// Names are joined with "、", e.g. customers A and B show "A、B"; with no recipients the
		// prompt is shown instead.
		for (SelectCustomerBean c : recipients()) {
			names.append(names.length() == 0 ? "" : "、").append(c.name);
		}
		((TextView) findViewById(R.id.sms_receivers)).setText(names.length() == 0 ? "请选择客户" : names);

		ListView list = UIUtils.findView(this, R.id.sms_template_list);
		templateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(templateAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				contentEdit.setText(templates.get(position).content);
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showTemplateActions(templates.get(position));
				return true;
			}
		});
	}

	@Override
	public void initData() {
		// Only the first page of at most 100 templates is loaded, so templates past 100 never
		// appear.
		Map<String, String> paramMap = ObjectUtil.newHashMap();
		paramMap.put("pageIndex", "1");
		paramMap.put("pageSize", "100");
		HttpUtil.exec(HttpConfig.SMS_TEMPLATE_LIST, paramMap, new RequestListener() {
			@Override
			public void requestCallback(RequestResultBean resultInfo) {
				// On any other status the old list and rows stay as they were and nothing is shown
				// to the user.
				if (resultInfo.getStatus() == 200) {
					templates = JSON.parseArray(resultInfo.getJsonObj().getJSONObject("data").getString("list"), Template.class);
					// Clearing is needed because initData runs again after every template change;
					// without it the rows would be added twice.
					templateAdapter.clear();
					for (Template t : templates) {
						templateAdapter.add(t.content);
					}
				}
			}
		});
	}

	/** The one customer, or the checked ones of the list. */
	private List<SelectCustomerBean> recipients() {
		List<SelectCustomerBean> list = new ArrayList<SelectCustomerBean>();
		// The single customer counts only with a phone number, while list customers count by their
		// checked flag alone.
		if (customer != null && !TextUtils.isEmpty(customer.phone)) {
			list.add(customer);
		}
		if (customers != null) {
			for (SelectCustomerBean c : customers) {
				if (c.checked) {
					list.add(c);
				}
			}
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sms_pick:
			Intent data = new Intent();
			data.putExtra("customers", customers);
			data.putExtra("content", UIUtils.getViewText(contentEdit));
			setResult(RESULT_PICK_CUSTOMERS, data);
			finish();
			break;
		case R.id.sms_send:
			send();
			break;
		case R.id.sms_save_template:
			saveTemplate(HttpConfig.SMS_TEMPLATE_ADD, null, UIUtils.getViewText(contentEdit));
			break;
		default:
			break;
		}
	}

	private void send() {
		List<SelectCustomerBean> to = recipients();
		String content = UIUtils.getViewText(contentEdit);
		// Recipients are checked before the text, so with both missing only "请选择客户" is shown.
		if (to.isEmpty()) {
			toShowToast("请选择客户");
			return;
		}
		if (TextUtils.isEmpty(content)) {
			toShowToast("请输入短信内容");
			return;
		}
		StringBuilder phones = new StringBuilder();
		StringBuilder ids = new StringBuilder();
		for (SelectCustomerBean c : to) {
			// Phones are joined with ";" and ids with ",", e.g. phones 111 and 222 with ids 5 and
			// 7 give "smsto:111;222" and customerIds "5,7".
			phones.append(phones.length() == 0 ? "" : ";").append(c.phone);
			ids.append(ids.length() == 0 ? "" : ",").append(c.id);
		}
		Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phones));
		sms.putExtra("sms_body", content);
		// The log request is sent right after the SMS app opens, whether or not the user then
		// sends the message there.
		startActivity(sms);

		Map<String, String> paramMap = ObjectUtil.newHashMap();
		paramMap.put("customerIds", ids.toString());
		paramMap.put("content", content);
		HttpUtil.exec(HttpConfig.SEND_SMS_LOG, paramMap, new RequestListener() {
			@Override
			public void requestCallback(RequestResultBean resultInfo) {
				if (resultInfo.getStatus() == 200) {
					setResult(RESULT_OK);
					finish();
				} else {
					toShowToast(resultInfo.getMsg());
				}
			}
		});
	}

	/** Adds a template (id null) or changes one, then reloads the list. */
	private void saveTemplate(String path, String id, String content) {
		// Applies to both add and edit, so an emptied template is rejected before any request is
		// made.
		if (TextUtils.isEmpty(content)) {
			toShowToast("请输入模板内容");
			return;
		}
		Map<String, String> paramMap = ObjectUtil.newHashMap();
		paramMap.put("id", id);
		paramMap.put("content", content);
		templateAction(path, paramMap);
	}

	private void templateAction(String path, Map<String, String> paramMap) {
		HttpUtil.exec(path, paramMap, new RequestListener() {
			@Override
			public void requestCallback(RequestResultBean resultInfo) {
				if (resultInfo.getStatus() == 200) {
					// A full reload shows the server's new order after a stick and drops deleted
					// rows.
					initData();
				} else {
					toShowToast(resultInfo.getMsg());
				}
			}
		});
	}

	private void showTemplateActions(final Template t) {
		// The choice index picks the action: 0 edits, 1 sticks, 2 deletes.
		new AlertDialog.Builder(this).setItems(new String[] { "编辑", "置顶", "删除" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					final EditText edit = new EditText(SendSmsActivity.this);
					edit.setText(t.content);
					new AlertDialog.Builder(SendSmsActivity.this).setTitle("编辑模板").setView(edit)
							.setNegativeButton("取消", null)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The edited text goes through the same empty check as a new
									// template, with the template's id.
									saveTemplate(HttpConfig.SMS_TEMPLATE_EDIT, t.id, UIUtils.getViewText(edit));
								}
							}).show();
				} else {
					Map<String, String> paramMap = ObjectUtil.newHashMap();
					paramMap.put("id", t.id);
					// Any choice other than 0 lands here; 1 sticks the template, anything else
					// deletes it.
					templateAction(which == 1 ? HttpConfig.SMS_TEMPLATE_STICK : HttpConfig.SMS_TEMPLATE_DELETE, paramMap);
				}
			}
		}).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Closes without calling setResult, so the caller gets the platform default of
		// RESULT_CANCELED.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
