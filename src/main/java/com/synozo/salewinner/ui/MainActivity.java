package com.synozo.salewinner.ui;

import com.synozo.salewinner.R;
import com.synozo.salewinner.ui.base.BaseActivity;

/**
 * The main screen.
 */
public class MainActivity extends BaseActivity {

	@Override
	public int getLayout() {
		return R.layout.main_layout;
	}

	@Override
	public void initView() {
	}

	@Override
	public void initData() {
	}
}
