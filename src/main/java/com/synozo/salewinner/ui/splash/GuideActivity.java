/*
 * Shows the guide pages in a ViewPager and starts each page's animation when that page becomes
 * current. initView builds the page list and wires the adapter and the page listener. initData
 * relies on viewPager being set there, and animates the page shown first, which gets no selection
 * callback.
 */
package com.synozo.salewinner.ui.splash;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.synozo.salewinner.R;
import com.synozo.salewinner.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide shown on the first start of each version. Each page plays its animation when it comes
 * into view; a page's skip ends the guide on the login screen.
 */
public class GuideActivity extends BaseActivity {

	private ViewPager viewPager;
	/**
	 * Holds the page views themselves; the adapter hands out these same instances rather than
	 * building new ones.
	 */
	private final List<BaseGuideViewPager> pages = new ArrayList<BaseGuideViewPager>();

	@Override
	public int getLayout() {
		return R.layout.guide_layout;
	}

	@Override
	public void initView() {
		getSupportActionBar().hide();
		viewPager = (ViewPager) findViewById(R.id.guide_pager);
		pages.add(new GuideViewPagerTwo(this));
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view as its key, so identity is the match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pages.get(position).startAnim();
			}
		});
	}

	@Override
	public void initData() {
		// Posted so it runs after setup finishes, because ViewPager does not call onPageSelected
		// for the page it starts on.
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				pages.get(viewPager.getCurrentItem()).startAnim();
			}
		});
	}
}
