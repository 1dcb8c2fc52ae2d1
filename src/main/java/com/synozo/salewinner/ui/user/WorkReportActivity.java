/*
 * Hosts the work-report screen as three swipeable pages: daily reports, weekly reports and
 * settings. A PagerSlidingTabStrip is bound to the ViewPager and styled in setTabsValue. The page
 * shown first comes from the launching intent's "curItem" extra and defaults to 0. The pages'
 * fragments are built once in the ReportPageAdapter constructor and returned by index.
 */
package com.synozo.salewinner.ui.user;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MenuItem;

import com.synozo.salewinner.R;
import com.synozo.salewinner.ui.base.BaseActivity;
import com.synozo.salewinner.widget.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

public class WorkReportActivity extends BaseActivity{
    private DisplayMetrics dm;
    private PagerSlidingTabStrip tabs;
    private ReportPageAdapter pagerAdapter;

    /**
     * Index of the page selected on start, taken from the intent in initView.
     */
    private int currentItem = 0;

    @Override
    public int getLayout() {
        return R.layout.work_report_layout;
    }

    @Override
    public void initView() {
        setActionBarTitle();
        dm = getResources().getDisplayMetrics();
        // The ViewPager is a local variable; after setup it is reached only through the tab strip
        // and the adapter.
        ViewPager pager = (ViewPager) findViewById(R.id.pager_c);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_c);
        pagerAdapter = new ReportPageAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // With three pages, an off-screen limit of 2 keeps every page within reach of any selected
        // page, so switching tabs does not tear fragments down.
        pager.setOffscreenPageLimit(2);
        // Bound after the adapter is set, because the strip builds its tabs from the pager's
        // adapter and page titles.
        tabs.setViewPager(pager);
        setTabsValue();

        // ViewPager clamps the index to the page range, so a "curItem" outside 0 to 2 selects the
        // first or last page.
        currentItem = getIntent().getIntExtra("curItem", 0);
        pager.setCurrentItem(currentItem);
    }

    private void setActionBarTitle() {
        getSupportActionBar().setTitle("工作报告");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, and the superclass result is still returned for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each dimension resource is converted to pixels by getDimension and truncated to int before
     * being passed to the strip.
     */
    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        tabs.setDividerColor(Color.TRANSPARENT);
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) getResources().getDimension(R.dimen.font_size_large_2));
        // 设置Tab底部线的颜色
        tabs.setUnderlineColorResource(R.color.line_color);
        // 设置Tab底部线的高度
        tabs.setUnderlineHeight((int) getResources().getDimension(R.dimen.tab_underline_height));
        // 设置Tab Indicator的高度
        tabs.setIndicatorHeight((int) getResources().getDimension(R.dimen.tab_line_height));
        // 设置Tab Indicator的颜色
        tabs.setIndicatorColorResource(R.color.tab_underline_color);
        // 设置Tab Indicator的Padding
        tabs.setIndicatorPadding(R.dimen.tab_height);
        // 设置选中Tab文字的颜色
        tabs.setSelectedTextColorResource(R.color.white);
        // 设置Tab文字的颜色
        tabs.setTextColorResource(R.color.tab_text_color);
        // 设置Tab的背景颜色
        tabs.setTabBackground(Color.TRANSPARENT);
    }

    /**
     * The titles and fragments are matched by index, so PAGE_TITLE must keep the same order as
     * mFragments: day, week, settings.
     */
    class ReportPageAdapter extends FragmentPagerAdapter {
        private final String[] PAGE_TITLE = { "日报", "周报", "设置" };
        private ArrayList<Fragment> mFragments = new ArrayList<>();

        /**
         * All three fragments are created eagerly here and the same instances are returned by
         * getItem.
         */
        public ReportPageAdapter(FragmentManager fm) {
            super(fm);
            mFragments.add(new DayReportFragment());
            mFragments.add(new WeekReportFragment());
            mFragments.add(new ReportSettingFragment());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return PAGE_TITLE[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    @Override
    public void initData() {
    }

}
