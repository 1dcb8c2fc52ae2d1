/*
 * Lets the user edit three outdated-customer rules, each made of an on/off switch and a day
 * threshold chosen on a seek bar. initView wires the views and sets defaults, then fetches the
 * stored settings from customer/getTimeoutSetting. A 200 answer copies them into the day fields
 * and switches and redraws the bars. Moving a bar rewrites its day field and tip text, and a
 * switch shows or hides its bar, tip, divider and label. The submit item posts all six values to
 * customer/timeoutSetting and closes the screen on a 200 reply; other statuses leave it open with
 * no message.
 */
package com.synozo.salewinner.ui.customer;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.CustomerTimeoutSettingBean;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ui.base.BaseActivity;
import com.synozo.salewinner.utils.LogUtil;
import com.synozo.salewinner.utils.ObjectUtil;

import java.util.HashMap;

public class OutdateSettingActivity extends BaseActivity {

	private ToggleButton switch1;
	private ToggleButton switch2;
	private ToggleButton switch3;
	private SeekBar seekbar1;
	private SeekBar seekbar2;
	private SeekBar seekbar3;
	private TextView txt_tip1;
	private TextView txt_tip2;
	private TextView txt_tip3;
	private View l_day_tip1;
	private View l_day_tip2;
	private View l_day_tip3;
	private View v_a_line;
	private View v_b_line;
	private View v_c_line;
	/**
	 * Thresholds in days. The seek bars store them minus 1, 3 and 5 respectively, which are also the
	 * values until the settings load.
	 */
	private int day1 = 1;
	private int day2 = 3;
	private int day3 = 5;
	/**
	 * Null until getSetting succeeds, and initSetting reads it, so initSetting must not run before
	 * then.
	 */
	private CustomerTimeoutSettingBean timeoutSetting;

	@Override
	public int getLayout() {
		return R.layout.activity_outdate_setting;
	}

	@Override
	public void initView() {
		getSupportActionBar().setTitle("超期客户设置");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		l_day_tip1 = findViewById(R.id.l_day_tip1);
		l_day_tip2 = findViewById(R.id.l_day_tip2);
		l_day_tip3 = findViewById(R.id.l_day_tip3);
		v_a_line = findViewById(R.id.v_a_line);
		v_b_line = findViewById(R.id.v_b_line);
		v_c_line = findViewById(R.id.v_c_line);
		txt_tip1 = (TextView) findViewById(R.id.txt_tip1);
		txt_tip2 = (TextView) findViewById(R.id.txt_tip2);
		txt_tip3 = (TextView) findViewById(R.id.txt_tip3);
		// Order matters. The tip views must be found before initSeekBar writes to them. Each
		// switch is also checked before its listener is attached, so no listener touches a seek
		// bar before initSeekBar assigns it.
		initSwitchButton();
		initSeekBar();
		// The answer arrives asynchronously. Until then all switches are on and the day fields are
		// the bars' minimums.
		getSetting();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_customer_outdate_setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.action_customer_timeout_setting_submit:
			setSetting();
			flag = true;
			break;
		case android.R.id.home:
			onBackPressed();
			flag = true;
			break;
		}
		return flag;
	}

	private void initSwitchButton() {
		switch1 = (ToggleButton) findViewById(R.id.switch1);
		switch1.setChecked(true);
		switch2 = (ToggleButton) findViewById(R.id.switch2);
		switch2.setChecked(true);
		switch3 = (ToggleButton) findViewById(R.id.switch3);
		switch3.setChecked(true);
		// Each listener toggles the four views of its own rule between VISIBLE and GONE; the three
		// differ only in which set they touch.
		switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					seekbar1.setVisibility(View.VISIBLE);
					l_day_tip1.setVisibility(View.VISIBLE);
					v_a_line.setVisibility(View.VISIBLE);
					txt_tip1.setVisibility(View.VISIBLE);
				} else {
					seekbar1.setVisibility(View.GONE);
					l_day_tip1.setVisibility(View.GONE);
					v_a_line.setVisibility(View.GONE);
					txt_tip1.setVisibility(View.GONE);
				}
			}
		});
		switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					seekbar2.setVisibility(View.VISIBLE);
					l_day_tip2.setVisibility(View.VISIBLE);
					v_b_line.setVisibility(View.VISIBLE);
					txt_tip2.setVisibility(View.VISIBLE);
				} else {
					seekbar2.setVisibility(View.GONE);
					l_day_tip2.setVisibility(View.GONE);
					v_b_line.setVisibility(View.GONE);
					txt_tip2.setVisibility(View.GONE);
				}
			}
		});
		switch3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					seekbar3.setVisibility(View.VISIBLE);
					l_day_tip3.setVisibility(View.VISIBLE);
					v_c_line.setVisibility(View.VISIBLE);
					txt_tip3.setVisibility(View.VISIBLE);
				} else {
					seekbar3.setVisibility(View.GONE);
					l_day_tip3.setVisibility(View.GONE);
					v_c_line.setVisibility(View.GONE);
					txt_tip3.setVisibility(View.GONE);
				}
			}
		});
	}

	private void initSeekBar() {
		seekbar1 = (SeekBar) findViewById(R.id.seekBar1);
		seekbar2 = (SeekBar) findViewById(R.id.seekBar2);
		seekbar3 = (SeekBar) findViewById(R.id.seekBar3);
		// Subtracting 1, 3 and 5 turns day values into bar positions, so a cday of 9 sets seekbar3
		// to 4. SeekBar clamps out-of-range values. When initSetting calls this again, the
		// listeners from the first call are still attached, so a changed position rewrites the day
		// field from the clamped value.
		seekbar1.setProgress(day1-1);
		seekbar2.setProgress(day2-3);
		seekbar3.setProgress(day3-5);
		// The tips are set directly because setProgress gives no callback on the first call,
		// before any listener exists, or when the position does not change.
		txt_tip1.setText(day1 + "天及以上未跟踪");
		txt_tip2.setText(day2 + "天及以上未跟踪");
		txt_tip3.setText(day3 + "天及以上未跟踪");
		seekbar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress plus the rule's offset: progress 2 on seekbar1 gives day1 = 3. fromUser
				// is ignored, so programmatic moves update day1 too.
				day1 = seekBar.getProgress()+1;
				txt_tip1.setText(day1 + "天及以上未跟踪");
			}
		});
		seekbar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Offset 3, so progress 0 means 3 days.
				day2 = seekBar.getProgress()+3;
				txt_tip2.setText(day2 + "天及以上未跟踪");
			}
		});
		seekbar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Offset 5, so progress 4 means 9 days.
				day3 = seekBar.getProgress()+5;
				txt_tip3.setText(day3 + "天及以上未跟踪");
			}
		});
	}

	@Override
	public void initData() {

	}

	/**
	 * Copies the loaded bean into the fields, then reruns initSeekBar to move the bars, rewrite
	 * the tips and replace the bar listeners. Only a switch value of 1 counts as on. Because every
	 * switch starts checked, setChecked fires a listener only for rules switched off, which hides
	 * their views.
	 */
	public void initSetting() {
		day1 = timeoutSetting.aday;
		day2 = timeoutSetting.bday;
		day3 = timeoutSetting.cday;
		switch1.setChecked(timeoutSetting.aswitch == 1);
		switch2.setChecked(timeoutSetting.bswitch == 1);
		switch3.setChecked(timeoutSetting.cswitch == 1);

		initSeekBar();
	}

	private void getSetting() {
		HashMap<String, String> paramMap = ObjectUtil
				.newHashMap();
		HttpUtil.exec("customer/getTimeoutSetting", paramMap,
				new RequestListener() {
					@Override
					public void requestCallback(RequestResultBean resultInfo) {
						// Non-200 answers are ignored, leaving the defaults on screen.
						if (resultInfo.getStatus() == 200) {
							LogUtil.i("result:" + resultInfo.getJsonObj().toString());
							timeoutSetting = JSON.parseObject(resultInfo
									.getJsonObj().getJSONObject("data").toString(),
									CustomerTimeoutSettingBean.class);
							initSetting();
						}
					}
				});
	}

	private void setSetting() {
		HashMap<String, String> paramMap = ObjectUtil
				.newHashMap();
		// Sends the day fields as last set by the bars, and each switch as "1" or "0" to match the
		// == 1 test in initSetting. A rule that is switched off still sends its day value.
		paramMap.put("aday", day1 + "");
		paramMap.put("bday", day2 + "");
		paramMap.put("cday", day3 + "");
		paramMap.put("aswitch", switch1.isChecked() ? "1" : "0");
		paramMap.put("bswitch", switch2.isChecked() ? "1" : "0");
		paramMap.put("cswitch", switch3.isChecked() ? "1" : "0");
		HttpUtil.exec("customer/timeoutSetting", paramMap,
				new RequestListener() {
					@Override
					public void requestCallback(RequestResultBean resultInfo) {
						if (resultInfo.getStatus() == 200) {
							LogUtil.i("result:" + resultInfo.getJsonObj().toString());
							// The screen closes only after the server confirms the save.
							onBackPressed();
						}
					}
				});
	}

}
