package com.synozo.salewinner.ui.customer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.ui.base.BaseActivity;

/**
 * One customer (extra "customerId") in three tabs: 0 info, 1 focus buildings, 2 visit records; the
 * extra "tabIndex" picks the first one shown. Each tab is added the first time it is picked, with
 * the customer id set before its view is created; results of the screens the tabs start go back to
 * them through FragmentActivity.onActivityResult.
 */
public class CustomerDetailActivity extends BaseActivity implements View.OnClickListener {

	private static final String[] TAGS = { "detail_info", "detail_focus", "detail_visit" };
	private final int[] tabIds = { R.id.tab_info, R.id.tab_focus, R.id.tab_visit };
	private String customerId;

	@Override
	public int getLayout() {
		return R.layout.activity_customer_detail;
	}

	@Override
	public void initView() {
		getSupportActionBar().setTitle("客户详情");
		customerId = getIntent().getStringExtra("customerId");
		for (int id : tabIds) {
			findViewById(id).setOnClickListener(this);
		}
		selectTab(getIntent().getIntExtra("tabIndex", 0));
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabIds.length; i++) {
			if (v.getId() == tabIds[i]) {
				selectTab(i);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows tab index (0..2), adding its fragment the first time, and detaches the others; a tab
	 * attached again builds its view anew and so loads current data.
	 */
	private void selectTab(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			Fragment tab = fm.findFragmentByTag(TAGS[i]);
			TextView label = (TextView) findViewById(tabIds[i]);
			label.setSelected(i == index);
			if (i != index) {
				if (tab != null) {
					ft.detach(tab);
				}
			} else if (tab == null) {
				ft.add(R.id.detail_content, newTab(i), TAGS[i]);
			} else {
				ft.attach(tab);
			}
		}
		ft.commitAllowingStateLoss();
	}

	private Fragment newTab(int index) {
		if (index == 1) {
			FocusBuildingFragment focus = new FocusBuildingFragment();
			focus.customerId = customerId;
			return focus;
		} else if (index == 2) {
			CustomerVisitFragment visit = new CustomerVisitFragment();
			visit.customerId = customerId;
			return visit;
		}
		CustomerInfoFragment info = new CustomerInfoFragment();
		info.customerId = customerId;
		return info;
	}
}
