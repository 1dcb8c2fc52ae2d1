/*
 * Provides a base screen with a four-tab bottom menu and a shared title bar with two right-hand
 * icons plus an unread-message marker. initView looks up the tab views, registers the activity as
 * their click listener and routes the two title icons to whatever TitleClickAction is registered.
 * OnMenuClick, showCustomers and showOutdateCustomer swap the fragment in frame_content and
 * reconfigure the title and icons for that tab. Each then calls setCurrentMenu, which remembers
 * the previous tab so changeMenuState can restyle it as normal before styling the new one as
 * focused. The back key exits the app only on a second press within 2 seconds.
 */
package com.synozo.salewinner.ui.base;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.CustomerFilterBean;
import com.synozo.salewinner.bean.CustomerOrderTypeBean;
import com.synozo.salewinner.guide.OutdataGuide;
import com.synozo.salewinner.ui.ActivityManager;
import com.synozo.salewinner.ui.customer.CustomersFragment;
import com.synozo.salewinner.ui.customer.OutdateCustomerFragment;
import com.synozo.salewinner.ui.more.MoreFragment;
import com.synozo.salewinner.ui.user.MyProfileFragment;

import java.util.List;

public abstract class BottomActivity extends BaseActivity implements
		View.OnClickListener {
	// 底部按钮
	private View  v_customer, v_outdate, v_self, v_more;
	private ImageView img_customer, img_outdate, img_self, img_more;
	private TextView txt_customer, txt_outdate, txt_self, txt_more;
	private View v_indicate_customer, v_indicate_outdate, v_indicate_self,
			v_indicate_more;
	protected TextView title;
	public ImageView rightBtn1, rightBtn2,msgImage;
    private View v_msgtip;
	// 记录当前选中的底部菜单索引
	private int curMenuIndex = 0, lastMenuIndex = 0;
	/**
	 * Time of the last back press that showed the exit tip. It starts at 0, so the first back
	 * press always shows the tip rather than exiting.
	 */
	private long mExitTime;
	/**
	 * Handed by reference to each new CustomersFragment in showCustomers, so set these before that
	 * call for them to take effect.
	 */
	public List<CustomerFilterBean> filters;
	public CustomerOrderTypeBean orderBean;
	/**
	 * Read only by refreshMsgTip; changing it alone does not update the markers.
	 */
	public boolean hasNoReadMsg = false;

	/**
	 * Callback given the tapped title icon view (rightBtn1 or rightBtn2) so the active screen can
	 * tell which was pressed.
	 */
	public interface TitleClickAction {
		void onClickAction(View v);
	}

	protected TitleClickAction actionListener;

	/**
	 * Holds a single listener; a new call replaces the previous one.
	 */
	public void setOnClickAction(TitleClickAction ac) {
		actionListener = ac;
	}

	@Override
	public void initView() {
		getSupportActionBar().hide();
		v_customer = findViewById(R.id.v_customer);
		v_outdate = findViewById(R.id.v_outdate);
		v_self = findViewById(R.id.v_self);
		v_more = findViewById(R.id.v_more);
		v_customer.setOnClickListener(this);
		v_outdate.setOnClickListener(this);
		v_self.setOnClickListener(this);
		v_more.setOnClickListener(this);

		v_indicate_customer = findViewById(R.id.v_indicate_customer);
		v_indicate_outdate = findViewById(R.id.v_indicate_outdate);
		v_indicate_self = findViewById(R.id.v_indicate_self);
		v_indicate_more = findViewById(R.id.v_indicate_more);
        v_msgtip = findViewById(R.id.v_msgtip);

		img_customer = (ImageView) findViewById(R.id.img_customer);
		img_outdate = (ImageView) findViewById(R.id.img_outdate);
		img_self = (ImageView) findViewById(R.id.img_self);
		img_more = (ImageView) findViewById(R.id.img_more);
		txt_customer = (TextView) findViewById(R.id.txt_customer);
		txt_outdate = (TextView) findViewById(R.id.txt_outdate);
		txt_self = (TextView) findViewById(R.id.txt_self);
		txt_more = (TextView) findViewById(R.id.txt_more);

		title = (TextView) findViewById(R.id.title);
		rightBtn1 = (ImageView) findViewById(R.id.icon_1);
		rightBtn2 = (ImageView) findViewById(R.id.icon_2);
		msgImage=(ImageView)findViewById(R.id.unread_message);
		// Only the two right icons forward to actionListener; msgImage gets no click listener
		// here.
		rightBtn1.setOnClickListener(titleBtnClickListener);
		rightBtn2.setOnClickListener(titleBtnClickListener);

	}

	/**
	 * 监听返回--是否退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: the first press at 5000 ms with mExitTime 0 gives a 5000 ms gap, so the tip
			// shows and mExitTime becomes 5000. A press at 6500 ms (gap 1500) exits, while one at
			// 7100 ms (gap 2100) shows the tip again.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(this,
						getResources().getString(R.string.app_exist_tip),
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				ActivityManager.getInstance().AppExit();
			}
			// The back key is consumed in both branches, so the default handling never finishes
			// the activity on its own.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/**
	 * Each branch does nothing when its tab is already current, so re-tapping a tab does not
	 * rebuild its fragment. Views with any other id are ignored.
	 */
	protected void OnMenuClick(View v) {
		switch (v.getId()) {
		case R.id.v_customer:
			if (curMenuIndex != 1) {
				showCustomers();
			}
			break;
		case R.id.v_outdate:
			if (curMenuIndex != 2) {
				showOutdateCustomer();
			}
			break;
		case R.id.v_self:
			if (curMenuIndex != 3) {
				title.setText("我的空间");
				rightBtn1.setVisibility(View.VISIBLE);
				rightBtn2.setVisibility(View.VISIBLE);
                refreshMsgTip();
				rightBtn1.setImageResource(R.drawable.img_menu_sms);
				rightBtn2.setImageResource(R.drawable.ic_userinfo_report);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.frame_content, new MyProfileFragment())
						.commit();
				setCurrentMenu(3);
			}
			break;
		case R.id.v_more:
			if (curMenuIndex != 4) {
				title.setText("更多");
				rightBtn1.setVisibility(View.GONE);
				rightBtn2.setVisibility(View.GONE);
                msgImage.setVisibility(View.GONE);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.frame_content, new MoreFragment())
						.commit();
				setCurrentMenu(4);
			}
			break;
		}

	}
	/**
	 * Shows both unread markers when hasNoReadMsg is true and hides both otherwise. Call it after
	 * changing the flag while the my-space tab is showing.
	 */
	public void refreshMsgTip(){
		if (hasNoReadMsg) {
			msgImage.setVisibility(View.VISIBLE);
            v_msgtip.setVisibility(View.VISIBLE);
		} else {
            msgImage.setVisibility(View.GONE);
            v_msgtip.setVisibility(View.GONE);
		}
	}

	/**
	 * Taps are dropped when no TitleClickAction has been registered.
	 */
	private View.OnClickListener titleBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (actionListener != null) {
				actionListener.onClickAction(v);
			}

		}
	};

	/**
	 * Builds a new fragment on every call, skipping the already-current check that OnMenuClick
	 * does. The tag "customers_fragment_tag" lets the fragment be looked up later through the
	 * fragment manager.
	 */
	protected void showCustomers() {
		title.setText("客户列表");
		rightBtn1.setVisibility(View.VISIBLE);
		rightBtn2.setVisibility(View.VISIBLE);
		msgImage.setVisibility(View.GONE);
		rightBtn1.setImageResource(R.drawable.img_menu_search);
		rightBtn2.setImageResource(R.drawable.img_title_send_msg);
		CustomersFragment f = new CustomersFragment();
		f.filters = filters;
		f.orderBean = orderBean;
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.frame_content, f, "customers_fragment_tag")
				.commit();
		setCurrentMenu(1);
	}

	/**
	 * Only rightBtn2 stays visible, as a settings icon. The OutdataGuide dialog is shown each time
	 * this tab is opened.
	 */
	protected void showOutdateCustomer() {
		title.setText("超期客户");
		rightBtn1.setVisibility(View.GONE);
		rightBtn2.setVisibility(View.VISIBLE);
        msgImage.setVisibility(View.GONE);
		rightBtn2.setImageResource(R.drawable.ic_title_setting);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.frame_content, new OutdateCustomerFragment())
				.commit();
		setCurrentMenu(2);
		new OutdataGuide().show(getSupportFragmentManager(), "out data");
	}

	/**
	 * Unhighlights the old tab before highlighting the new one, so reselecting the same index
	 * leaves it highlighted. Example: moving from 1 to 3 calls changeMenuState(0, 1), then
	 * changeMenuState(1, 3), and stores 3 as lastMenuIndex. On the first selection lastMenuIndex
	 * is 0, so the unhighlight step is skipped.
	 */
	protected void setCurrentMenu(int menuIndex) {
		// 试图变化 去焦点
		curMenuIndex = menuIndex;
		if (lastMenuIndex != 0) {
			changeMenuState(0, lastMenuIndex);
		}
		changeMenuState(1, curMenuIndex);
		lastMenuIndex = menuIndex;
	}

	/**
	 * type 0 gives the normal style (999 indicator, 666 text, normal icon). Any other type gives
	 * the focused style (e51 indicator and text, focus icon). A menuIndex outside 1 to 4 changes
	 * nothing.
	 */
	private void changeMenuState(int type, int menuIndex) {
		switch (menuIndex) {
		case 1:// 客户列表
			if (type == 0) {
				v_indicate_customer
						.setBackgroundColor(getResources().getColor(
								R.color.font_color_999));
				img_customer.setImageResource(R.drawable.img_menu_customer_normal);
				txt_customer.setTextColor(getResources().getColor(
						R.color.font_color_666));
			} else {
				v_indicate_customer
						.setBackgroundColor(getResources().getColor(
								R.color.font_color_e51));
				img_customer.setImageResource(R.drawable.img_menu_customer_focus);
				txt_customer.setTextColor(getResources().getColor(
						R.color.font_color_e51));
			}
			break;
		case 2:
			if (type == 0) {
				v_indicate_outdate.setBackgroundColor(getResources().getColor(
						R.color.font_color_999));
				img_outdate.setImageResource(R.drawable.img_menu_outdate_normal);
				txt_outdate.setTextColor(getResources().getColor(
						R.color.font_color_666));
			} else {
				v_indicate_outdate.setBackgroundColor(getResources().getColor(
						R.color.font_color_e51));
				img_outdate.setImageResource(R.drawable.img_menu_outdate_focus);
				txt_outdate.setTextColor(getResources().getColor(
						R.color.font_color_e51));
			}

			break;
		case 3:
			if (type == 0) {
				v_indicate_self.setBackgroundColor(getResources().getColor(
						R.color.font_color_999));
				img_self.setImageResource(R.drawable.img_menu_self_normal);
				txt_self.setTextColor(getResources().getColor(
						R.color.font_color_666));
			} else {
				v_indicate_self.setBackgroundColor(getResources().getColor(
						R.color.font_color_e51));
				img_self.setImageResource(R.drawable.img_menu_self_focus);
				txt_self.setTextColor(getResources().getColor(
						R.color.font_color_e51));
			}
			break;
		case 4:
			if (type == 0) {
				v_indicate_more.setBackgroundColor(getResources().getColor(
						R.color.font_color_999));
				img_more.setImageResource(R.drawable.img_menu_more_normal);
				txt_more.setTextColor(getResources().getColor(
						R.color.font_color_666));
			} else {
				v_indicate_more.setBackgroundColor(getResources().getColor(
						R.color.font_color_e51));
				img_more.setImageResource(R.drawable.img_menu_more_focus);
				txt_more.setTextColor(getResources().getColor(
						R.color.font_color_e51));
			}
			break;
		}
	}
}
