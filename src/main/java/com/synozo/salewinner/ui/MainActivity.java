package com.synozo.salewinner.ui;

import android.view.View;

import com.synozo.salewinner.R;
import com.synozo.salewinner.ui.base.BottomActivity;

/**
 * The main screen: the four tabs of BottomActivity. It opens on the customers tab, or on the tab of
 * extra "currentIndex" (1 customers, 2 overdue, 3 my space, 4 more).
 */
public class MainActivity extends BottomActivity {

	private static final int[] TABS = { R.id.v_customer, R.id.v_outdate, R.id.v_self, R.id.v_more };

	@Override
	public int getLayout() {
		return R.layout.main_layout;
	}

	@Override
	public void initData() {
		int index = getIntent().getIntExtra("currentIndex", 1);
		OnMenuClick(findViewById(TABS[index >= 1 && index <= TABS.length ? index - 1 : 0]));
	}

	@Override
	public void onClick(View v) {
		OnMenuClick(v);
	}
}
