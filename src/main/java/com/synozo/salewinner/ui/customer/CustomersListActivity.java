/*
 * Hosts a customer list screen. It sets the action bar title and up arrow, then places a new
 * CustomersFragment into frame_content and hands it the filters and ordering this activity holds.
 * The up arrow in the action bar acts as the back button.
 */
package com.synozo.salewinner.ui.customer;

import android.view.MenuItem;

import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.CustomerFilterBean;
import com.synozo.salewinner.bean.CustomerOrderTypeBean;
import com.synozo.salewinner.ui.base.BaseActivity;

import java.util.List;

public class CustomersListActivity extends BaseActivity {
	/**
	 * Assign these before initView runs, because initView copies the references into the fragment.
	 * Reassigning them later does not reach that fragment.
	 */
	public List<CustomerFilterBean> filters;
	public CustomerOrderTypeBean orderBean;

	@Override
	public int getLayout() {
		return R.layout.customers_list_layout;
	}

	@Override
	public void initView() {
		setActionBarTitle();
		CustomersFragment f = new CustomersFragment();
		f.filters = filters;
		f.orderBean = orderBean;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_content, f, "customers_fragment_tag")
				.commit();
	}

	@Override
	public void initData() {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			flag = true;
			break;
		default:
			break;
		}
		return flag;
	}

	private void setActionBarTitle() {
		getSupportActionBar().setTitle("客户列表");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
	}

}
