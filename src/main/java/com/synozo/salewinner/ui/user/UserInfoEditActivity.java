/*
 * Lets the user edit their name, company and store and saves them to the server. initView
 * pre-fills the three fields from the intent extras "name", "firmName" and "storeName". It also
 * requests company and store suggestion lists once, with an empty query, for the two autocomplete
 * fields. The submit button validates the input and posts it to user/editUser.
 */
package com.synozo.salewinner.ui.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.synozo.salewinner.R;
import com.synozo.salewinner.adapter.FirmStoreAdapter;
import com.synozo.salewinner.bean.FirmOrStoreBean;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ui.base.BaseActivity;
import com.synozo.salewinner.utils.ObjectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 个人中心 - 编辑个人资料信息
 */
public class UserInfoEditActivity extends BaseActivity {
	
	private EditText editName;		// 名字
	private AutoCompleteTextView editCompany;		// 公司名
	private AutoCompleteTextView editStore;		// 门店名
	private Button submit;		// 提交
	
	/**
	 * Each adapter is replaced by a new one whenever a non-empty suggestion list arrives for its
	 * field.
	 */
	private FirmStoreAdapter firmAdapter;		// 公司适配器
	private FirmStoreAdapter storeAdapter;		// 门店适配器

	@Override
	public int getLayout() {
		return R.layout.user_info_edit_layout;
	}

	@Override
	public void initView() {
		setActionBarTitle();
		
		editName = (EditText) findViewById(R.id.edit_name);
		editCompany = (AutoCompleteTextView) findViewById(R.id.edit_company);
		editStore = (AutoCompleteTextView) findViewById(R.id.edit_store);
		
		Intent intent = getIntent();
		editName.setText(intent.getStringExtra("name"));
		editCompany.setText(intent.getStringExtra("firmName"));
		editStore.setText(intent.getStringExtra("storeName"));
		// A threshold of 1 lets the suggestion dropdown open from the first typed character.
		editCompany.setThreshold(1);
		editStore.setThreshold(1);
		
		// Called once with an empty name, so the suggestion lists are fetched a single time and
		// not refreshed as the user types.
		getLenovoFirm("");
		getLenovoStore("");
		
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(submitClickListener);
	}

	private void setActionBarTitle() {
		getSupportActionBar().setTitle("编辑个人资料");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void initData() {}
	
	/**
	 * Built as a field initializer, so it already exists when initView attaches it to the button.
	 */
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			submit();
			
		}
	};

	protected void submit() {
		// Without a valid network nothing is validated or sent.
		if (toCheckNetWorkValid()) {
			String name = editName.getText().toString();
			if (TextUtils.isEmpty(name)) {
				toShowToast("名字不能为空");
				return;
			}
			
			String company = editCompany.getText().toString();
			String store = editStore.getText().toString();
			// Company and store must be both empty or both filled, since && binds tighter than ||
			// and makes this an exclusive-or. Company "A" with store "" is rejected, while both
			// empty passes and sends two empty strings.
			if (TextUtils.isEmpty(company) && !TextUtils.isEmpty(store) || !TextUtils.isEmpty(company) && TextUtils.isEmpty(store)) {
				toShowToast("公司或门店不能为空");
				return;
			}
			
			Map<String, String> paramMap = ObjectUtil.newHashMap();
			paramMap.put("name", name);
			paramMap.put("firmName", company);
			paramMap.put("storeName", store);
			
			HttpUtil.exec("user/editUser", paramMap, new RequestListener() {
				
				@Override
				public void requestCallback(RequestResultBean resultInfo) {
					if (resultInfo.getStatus() == 200) {
						toShowToast("提交成功");
					} else {
						toShowToast("提交失败");
						return;
					}
					// The screen closes with RESULT_OK only once the server has saved the edits; a
					// failed save keeps them on screen to try again.
					setResult(RESULT_OK);
					finish();
				}
			});
		}
	}
	
	private void getLenovoFirm(String name) {
		if (toCheckNetWorkValid()) {
			Map<String, String> paramMap = ObjectUtil.newHashMap();
			paramMap.put("name", name);
			HttpUtil.exec("firm/lenovoFirm", paramMap, new RequestListener() {
				
				@Override
				public void requestCallback(RequestResultBean resultInfo) {
					if (resultInfo.getStatus() == 200) {
						List<FirmOrStoreBean> firmList = JSON.parseArray(resultInfo.getJsonObj().getString("data"), FirmOrStoreBean.class);
						// A null or empty list keeps whatever adapter the field already had, so no
						// suggestions appear when the server returns none.
						if (firmList != null && firmList.size() != 0) {
							// Only the name of each entry is kept for the dropdown.
							List<String> firmNameList = new ArrayList<String>();
							for(int i = 0; i < firmList.size(); i++) {
								firmNameList.add(firmList.get(i).getName());
							}
							
							firmAdapter = new FirmStoreAdapter(mContext, -1, firmNameList);
							editCompany.setAdapter(firmAdapter);
						}
					} else {
						toShowToast(resultInfo.getMsg());
					}
				}
			});
		}
	}
	
	private void getLenovoStore(String name) {
		if (toCheckNetWorkValid()) {
			Map<String, String> paramMap = ObjectUtil.newHashMap();
			paramMap.put("name", name);
			HttpUtil.exec("store/lenovoStore", paramMap, new RequestListener() {
				
				@Override
				public void requestCallback(RequestResultBean resultInfo) {
					if (resultInfo.getStatus() == 200) {
						// Same flow as getLenovoFirm, but the store names go to editStore.
						List<FirmOrStoreBean> storeList = JSON.parseArray(resultInfo.getJsonObj().getString("data"), FirmOrStoreBean.class);
						if (storeList != null && storeList.size() != 0) {
							List<String> storeNameList = new ArrayList<String>();
							for(int i = 0; i < storeList.size(); i++) {
								storeNameList.add(storeList.get(i).getName());
							}
							
							storeAdapter = new FirmStoreAdapter(mContext, -1, storeNameList);
							editStore.setAdapter(storeAdapter);
						}
					} else {
						toShowToast(resultInfo.getMsg());
					}
				}
			});
		}
	}
	
}
