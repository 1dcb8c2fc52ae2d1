package com.synozo.salewinner.ui.message;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MenuItem;

import com.synozo.salewinner.R;
import com.synozo.salewinner.guide.MessageGuide;
import com.synozo.salewinner.ui.base.BaseActivity;
import com.synozo.salewinner.ui.base.BaseListFragment;
import com.synozo.salewinner.widget.astuetz.PagerSlidingTabStrip;

public class MessageManagerActivity extends BaseActivity {

	private DisplayMetrics dm;
	private PagerSlidingTabStrip tabs;
	private MessagePagerAdapter pagerAdapter;
	int[] msgCounts = new int[2];
	int remindNotReadCount;
	int sysNotReadCount;

	@Override
	public int getLayout() {
		return R.layout.message_manager_layout;
	}

	@Override
	public void initView() {
		setActionBarTitle();
		dm = getResources().getDisplayMetrics();
		ViewPager pager = (ViewPager) findViewById(R.id.pager_c);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_c);
		pagerAdapter = new MessagePagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		tabs.setViewPager(pager);
		setTabsValue();
		
		MessageGuide mGuide = new MessageGuide();
		mGuide.show(getSupportFragmentManager(), "message");
	}

	private void setActionBarTitle() {
		getSupportActionBar().setTitle("消息");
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

	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setWithIcon(true);
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) getResources().getDimension(
				R.dimen.font_size_large_2));

		// 设置Tab底部线的颜色和高度
		tabs.setUnderlineColorResource(R.color.line_color);
		tabs.setUnderlineHeight((int) getResources().getDimension(
				R.dimen.tab_underline_height));

		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) getResources().getDimension(
				R.dimen.tab_line_height));

		// 设置Tab Indicator的颜色
		tabs.setIndicatorColorResource(R.color.tab_underline_color);
		tabs.setIndicatorPadding(R.dimen.tab_height);

		// 设置Tab标题文字的颜色
		tabs.setSelectedTextColorResource(R.color.white);
		tabs.setTextColorResource(R.color.tab_text_color);
		tabs.setTabBackground(0);
	}

	class MessagePagerAdapter extends FragmentPagerAdapter {

		private final String[] titles = { "系统消息", "提醒消息" };
		private SystemMsgFragment systemFrag;
		private RemindMsgFragment remindFrag;

		public MessagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			BaseListFragment fragment = null;
			switch (position) {
			case 0:
				if (systemFrag == null) {
					systemFrag = new SystemMsgFragment();
					systemFrag.setHandler(handler);
				}
				fragment = systemFrag;
				break;
			case 1:
				if (remindFrag == null) {
					remindFrag = new RemindMsgFragment();
					remindFrag.setHandler(handler);
				}
				fragment = remindFrag;
				break;
			default:
				break;
			}
			return fragment;
		}

	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 2 :
					remindNotReadCount = ((RemindMsgFragment) pagerAdapter.getItem(1)).getRemindNotReadCount();
					sysNotReadCount = ((SystemMsgFragment) pagerAdapter.getItem(0)).getSysNotReadCount();
					msgCounts[0] = sysNotReadCount;
					msgCounts[1] = remindNotReadCount;
					tabs.setMsgCount(msgCounts);
					break;
				default :
					break;
			}
		}
	};
	

	@Override
	public void initData() {}

	@Override
	protected void onStart() {
		super.onStart();
		handler.sendEmptyMessage(2);
	}
	
}
