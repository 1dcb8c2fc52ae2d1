/*
 * Base for screens: onCreate registers the activity with ActivityManager, sets the subclass
 * layout, then either sends the user to login or builds the action bar and calls the subclass's
 * initView and initData in that order, possibly opening a city picker on top. The session check
 * also acts as startup work: when HttpUtil holds no session but preferences do, it restores that
 * session, requests the customer phone list and sets the push alias. The phone list reply is
 * reconciled on a background thread against the local contact table, which flags contacts whose
 * numbers belong to customers. User state is shared through SharePreferenceUtil keys such as
 * session, user_id and user_city; saveUserInfo writes them and readUserInfo reads them back.
 */
package com.synozo.salewinner.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.synozo.salewinner.SWApplication;
import com.synozo.salewinner.alarm.AlarmUtils;
import com.synozo.salewinner.bean.ContactBean;
import com.synozo.salewinner.bean.CustomerPhoneBean;
import com.synozo.salewinner.bean.DataBean;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.imagefetcher.ImageFetcher;
import com.synozo.salewinner.imagefetcher.ImageWorker;
import com.synozo.salewinner.ormlite.DAOHelper;
import com.synozo.salewinner.ormlite.OrmLiteHelper;
import com.synozo.salewinner.ui.ActivityManager;
import com.synozo.salewinner.ui.gesture.LockActivity;
import com.synozo.salewinner.ui.login.FindPasswordActivity;
import com.synozo.salewinner.ui.login.LoginActivity;
import com.synozo.salewinner.ui.login.RegisterActivity;
import com.synozo.salewinner.ui.login.ResetActivity;
import com.synozo.salewinner.ui.more.SelectCityActivity;
import com.synozo.salewinner.ui.splash.GuideActivity;
import com.synozo.salewinner.umeng.analytics.FDMAnalyticsUtils;
import com.synozo.salewinner.utils.AndroidUtils;
import com.synozo.salewinner.utils.MyLog;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.utils.SharePreferenceUtil;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseActivity extends ActionBarActivity {
	
	/**
	 * Set false in onCreate and true in onDestroy, so late callbacks can check it before touching
	 * views.
	 */
	public boolean isDestroyed = false;
	/**
	 * Assigned in onCreate before initActivity runs, so isAutoSession and the preference reads
	 * there already see it.
	 */
	protected Context mContext;
	/**
	 * Holds the latest progress dialog; dismisssProgressDialog dismisses and clears only the one
	 * referenced here.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Handles the customer/phoneList reply: on status 200 the "data" field is parsed as a
	 * CustomerPhoneBean array and passed with both DAOs to MySavePhone on a new thread, keeping
	 * database writes off the callback; any other status is only logged.
	 */
	private RequestListener phonelistListener = new RequestListener() {
		
		@Override
		public void requestCallback(RequestResultBean resultInfo) {
				
			if (resultInfo.getStatus() == 200) {
				String data = resultInfo.getJsonObj().getString("data");
				MyLog.i("===data===" + data);
				List<CustomerPhoneBean> customers = JSON.parseArray(data,CustomerPhoneBean.class);
				new Thread( new MySavePhone(customers,DAOHelper.getCustomerPhoneBeans(mContext),DAOHelper.getContactBeans(mContext))).start();
			} else {
				MyLog.i("===失败===");

			}

		}
	};
	/**
	 * Reports the push alias result only to the log: code 0 is success, 6002 a timeout, anything
	 * else a generic failure; nothing is retried here.
	 */
	private TagAliasCallback aliasCallBack = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:

				MyLog.i("Set tag and alias success");
				break;

			case 6002:

				MyLog.i("Failed to set alias and tags due to timeout. Try again after 60s.");
				break;

			default:

				MyLog.i("Failed with errorCode = " + code);
			}
		}

	};
	protected FDMAnalyticsUtils fddAnalytics;

	/**
	 * Layout resource handed to setContentView in onCreate before any initialization runs.
	 */
	public abstract int getLayout();

	/**
	 * Called from initActivityBar after the action bar is configured, and only on the path that
	 * does not redirect to login.
	 */
	public abstract void initView();

	/**
	 * Runs right after initView and is skipped with it when the activity finishes to go to login.
	 */
	public abstract void initData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before initActivity, so onDestroy's removeActivity has a matching entry even
		// when initActivity finishes the activity at once.
		ActivityManager.getInstance().addActivity(this);
		setContentView(getLayout());
		mContext = this;
		initActivity();
		isDestroyed = false;
		// Created after initActivity, so the field is still null while initView and initData run
		// unless a subclass sets it; onResume and onPause depend on it being set here.
		if (fddAnalytics == null)
			fddAnalytics = new FDMAnalyticsUtils(this);

		
	}
	private void initActivityBar(){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		// A transparent icon keeps the home slot and its up arrow while showing no logo image.
		getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		initView();
	}
	private void initActivity() {
		MyLog.i("====this=======" + this);
		boolean isSkip = false;
		// Login, registration, password recovery, reset and guide screens skip both the login
		// redirect and the city prompt.
		if (this instanceof LoginActivity || this instanceof RegisterActivity
				|| this instanceof FindPasswordActivity
				|| this instanceof ResetActivity || this instanceof GuideActivity) {
			isSkip = true;
		}
		// 0 means no city has been saved yet.
		int cityId = SharePreferenceUtil.getInstance(mContext).getInt("user_city",0);
			// isAutoSession is called here and again below; if this call restored a saved session
			// into HttpUtil, the second call sees it and returns false without repeating the
			// fetch.
			if (isAutoSession() && !isSkip) {
				MyLog.i("=====去登录====");
				accessLoginActivity();
				// Finishing after startActivity lets the login screen replace this one; initView
				// and initData are not called on this path.
				finish();
			}else{
				// A logged-in, non-skipped screen other than SelectCityActivity with user_city
				// still 0 opens SelectCityActivity with unBack=true and request code 2, while this
				// screen still builds its views underneath.
				if(!isAutoSession()&&!isSkip&&! (this instanceof SelectCityActivity)&&cityId==0){
					Intent intent = new Intent(mContext, SelectCityActivity.class);
					intent.putExtra("unBack", true);
					startActivityForResult(intent, 2);
				}
				MyLog.i("=======绘制页面===");
				initActivityBar();
				initData();
			}

		// The first BaseActivity to reach this point sets the application context as the global one.
		if (SWApplication.globalContext == null)
			SWApplication.globalContext = getApplicationContext();
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to any base screen shows LockActivity whenever the
		// app reports itself locked and a session is saved.
		checkLockResume();
		fddAnalytics.onPageStart(this);
		fddAnalytics.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		fddAnalytics.onPageEnd(this);
		fddAnalytics.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ActivityManager.getInstance().removeActivity(this);
		isDestroyed = true;
	}


	protected void checkLockResume() {
		String session = SharePreferenceUtil.getInstance(mContext)
				.getString("session", "");
		// With no saved session the lock state is ignored.
		if (!TextUtils.isEmpty(session)) {
			if (getSWApp().isLocked()) {
				Intent intent = new Intent(this, LockActivity.class);
				startActivity(intent);
			}
		}
	}


	public void toShowToast(String msg) {
		AndroidUtils.showToastMsg(this, msg);
	}

	/**
	 * Returns false and shows a toast when AndroidUtils reports no network, so callers can guard a
	 * request with it.
	 */
	public boolean toCheckNetWorkValid() {
		boolean netWorkValid = true;
		if (!AndroidUtils.isNetworkValid(this)) {
			// 没联网
			toShowToast("网络不给力");
			netWorkValid = false;
		}
		return netWorkValid;
	}

	/**
	 * A fresh dialog is created on each call, so isShowing is false and show runs every time.
	 */
	protected void showProgressDialog(String msg) {

		dialog = new ProgressDialog(this);
		dialog.setMessage(msg);
		if (!dialog.isShowing())
			dialog.show();
	}

	/**
	 * The reference is nulled after dismiss, so a second call does nothing.
	 */
	protected void dismisssProgressDialog() {
		if (dialog != null) {

			dialog.dismiss();
			dialog = null;
		}

	}
	/**
	 * The dialog class name is the fragment tag; an existing fragment with that tag is removed in
	 * the same transaction that shows the new one, so one dialog per class is on screen.
	 */
	public void showDialog(Bundle arguments, DialogFragment dialogFragment) {
        String tag = dialogFragment.getClass().getName();
        Fragment preFragment = getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (preFragment != null) {
            ft.remove(preFragment);
        }
        dialogFragment.setArguments(arguments);
        dialogFragment.show(ft, tag);
    }
	
	/**
	 * Three-step lookup: no head image on the user info gives defaultRes; a bitmap already cached
	 * on the user info is reused; otherwise ImageFetcher's getImageBitmap is tried, a hit is
	 * cached on the user info, and a miss falls back to a circular loadImage with defaultRes as
	 * placeholder.
	 */
	public void setImageHeader(String imageUrl, ImageView headImage,int defaultRes) {
		SWApplication app = (SWApplication) getApplication();
		if (TextUtils.isEmpty(app.getUserInfo().getHeadImg())) {
			headImage.setImageResource(defaultRes);
		} else {
			if (app.getUserInfo().getHeadBp() != null) {
				headImage.setImageBitmap(app.getUserInfo().getHeadBp());
			} else {
				ImageFetcher imgFetcher = new ImageFetcher(mContext, 100);
				Bitmap headBitmap = imgFetcher.getImageBitmap(imageUrl);
				if (headBitmap != null) {
					headImage.setImageBitmap(headBitmap);
					app.getUserInfo().setHeadBp(headBitmap);
				} else {
					imgFetcher.setImageShape(ImageWorker.ImageShape.Circle);
					imgFetcher.setLoadingImage(defaultRes);
					imgFetcher.loadImage(imageUrl, headImage);
				}
			}

		}
	}

	public SWApplication getSWApp() {
		return (SWApplication) getApplication();
	}
	
	/**
	 * Sends an empty parameter map; the reply goes to phonelistListener.
	 */
	public void getCustomerPhoneList() {
		Map<String, String> paramMap = ObjectUtil.newHashMap();
		HttpUtil.exec("customer/phoneList", paramMap, phonelistListener);
	}
	
	/**
	 * createOrUpdateTable runs first so queryForAll reads an existing contact table.
	 */
	protected List<ContactBean> getContacts() {
		RuntimeExceptionDao<ContactBean, Integer> contactDao = DAOHelper.getContactBeans(mContext);	
		createOrUpdateTable(ContactBean.class);
		return contactDao.queryForAll();

	}
	
	/**
	 * Counts phone rows from the contacts provider and closes the cursor; a null cursor counts as
	 * 0. Rows are numbers, so a contact with two numbers counts twice.
	 */
	public int getSystemContacts() {
		Cursor c = findAllPhoneContacts();
		if (c == null) {
			return 0;
		} else {
			MyLog.i("====c.getCount()======"+c.getCount());
			int count = c.getCount();
			c.close();
			return count;
		}
	}

	/**
	 * Keeps a single ASCII letter and maps everything else to "#": "K" stays "K", while "7" and
	 * "Ka" both become "#" because matches needs the whole string to fit.
	 */
	private String getIndexKey(String sortKey) {
		String regex = "[a-zA-Z]";
		boolean isLetter = sortKey.matches(regex);
		if (!isLetter) {
			sortKey = "#";
		}
		return sortKey;
	}
	/**
	 * 返回所有联系人电话的游标，按 sort_key 排序
	 */
	private Cursor findAllPhoneContacts() {
		// A null projection returns every column of the phone table.
		return getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					null, null, "sort_key COLLATE LOCALIZED ASC ");
	}
	
	/**
	 * Flags each given contact with isAdd and writes it back through update; null or empty lists
	 * do nothing.
	 */
	private void updatesContact(List<ContactBean> lists,RuntimeExceptionDao<ContactBean, Integer> contactDao,boolean isAdd){
		if(lists == null||lists.size()==0)
			return;
		else{
			for(int i = 0;i<lists.size();i++){
				ContactBean item = lists.get(i);
				item.setAdd(isAdd);
				contactDao.update(item);				
			}
		}
	}
	/**
	 * Compares today's yyyy-MM-dd string with first_time; the first call on a new day stores the
	 * date and raises is_first, later calls that day change nothing, and is_first is not cleared
	 * here.
	 */
	protected void setFirtTimeOfDay(){
		Date date=new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String time = sdf.format(date);
		String saveTime = SharePreferenceUtil.getInstance(mContext).getString("first_time", "");
		if(!time.equals(saveTime)){
			SharePreferenceUtil.getInstance(mContext).setString("first_time", time);
			SharePreferenceUtil.getInstance(mContext).setBoolean("is_first", true);
		}
	}
	protected void setJpushAlias(DataBean data){

		// Skips null data or an empty id; the outcome arrives in aliasCallBack.
		if(data !=null&&!TextUtils.isEmpty(data.getId()))
			JPushInterface.setAlias(this,data.getId(), aliasCallBack);
	}
	/**
	 * 若表查询失败则创建表
	 */
	protected void createOrUpdateTable(Class tableClass) {
		RuntimeExceptionDao<ContactBean, Integer> contactDao = DAOHelper.getContactBeans(mContext);
		try {
			// Probes the table with queryForAll; any exception is taken as a missing table and
			// answered with createTableIfNotExists, whose own failure is only printed.
			RuntimeExceptionDao dao = OrmLiteHelper.getInstance(mContext).getRuntimeExceptionDao(tableClass);
			List<ContactBean> list = dao.queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
			int code = 0;
			ConnectionSource cs = OrmLiteHelper.getInstance(mContext).getConnectionSource();
			try {
				code = TableUtils.createTableIfNotExists(cs, tableClass);
				MyLog.i("====code======"+code);
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only when HttpUtil has no session and none is saved, meaning login is needed.
	 * If HttpUtil is empty but a session is saved, it restores it, starts the phone list request
	 * and sets the push alias on a new thread, then returns false; if HttpUtil already has a
	 * session nothing else happens.
	 */
	private boolean isAutoSession() {
		boolean flag = false;
		String session = SharePreferenceUtil.getInstance(mContext)
				.getString("session", "");
		String currentSession = HttpUtil.getAutoSession();

		if (TextUtils.isEmpty(currentSession)) {
//			为空，用持久化session
			if (!TextUtils.isEmpty(session)) {
				HttpUtil.setAutoSession(session);
				getCustomerPhoneList();
				// Read on the calling thread, so the new thread only receives the finished bean.
				final DataBean bean = readUserInfo();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						setJpushAlias(bean);
					}
				}).start();
			} else {
//				登录
				flag = true;
			}
		}
		MyLog.i("====flag======="+flag);
		return flag;

	}
	private void accessLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
	}
	/**
	 * cleanUserInfo passes an empty DataBean through here to overwrite the stored fields.
	 */
	protected void saveUserInfo(DataBean bean) {
		SharePreferenceUtil.getInstance(mContext).setString("session",bean.getSession());
		SharePreferenceUtil.getInstance(mContext).setString("user_id",bean.getId());
		SharePreferenceUtil.getInstance(mContext).setString("user_phone",bean.getPhone());
		SharePreferenceUtil.getInstance(mContext).setInt("user_city",bean.getCityId());
		SharePreferenceUtil.getInstance(mContext).setString("city",bean.getCityName());		
	}

	/**
	 * Empty strings and city 0 are treated as unset and leave the new DataBean's own defaults.
	 */
	protected DataBean readUserInfo() {
		DataBean data = new DataBean();
		String session = SharePreferenceUtil.getInstance(mContext).getString("session", "");
		String id = SharePreferenceUtil.getInstance(mContext).getString("user_id", "");
		String phone = SharePreferenceUtil.getInstance(mContext).getString("user_phone", "");
		int cityId = SharePreferenceUtil.getInstance(mContext).getInt("user_city",0);
		if (!TextUtils.isEmpty(session)) {
			data.setSession(session);
		}
		if (!TextUtils.isEmpty(id)) {
			data.setId(id);
		}
		if (!TextUtils.isEmpty(phone)) {
			data.setPhone(phone);
		}
		if (cityId != 0) {
			data.setCityId(cityId);
		}
		return data;
	}

	/**
	 * Logout cleanup: overwrites stored user fields, deletes all alarms, resets is_sync_alerts and
	 * deletes every customer phone row.
	 */
	protected void cleanUserInfo() {
		saveUserInfo(new DataBean());
		AlarmUtils.deleteAllAlarm(this);
		SharePreferenceUtil.getInstance(mContext).setBoolean("is_sync_alerts",false);
		DAOHelper.getCustomerPhoneBeans(mContext).delete(DAOHelper.getCustomerPhoneBeans(mContext).queryForAll());
	}

	/**
	 * 执行添加或更新客户线程
	 *
	 */
	public class MyAddOrUpdateCustomerThread implements Runnable{
		RuntimeExceptionDao<ContactBean, Integer> contactDao;
		RuntimeExceptionDao<CustomerPhoneBean, Integer> phoneDao;
		String phone,old;
		/**
		 * Both DAOs are fetched on the constructing thread; run only uses them.
		 */
		public MyAddOrUpdateCustomerThread(String phone,String oldPhone) {
			this.phone=phone;
			this.old=oldPhone;
			MyLog.i("====phone====="+phone);
			contactDao = DAOHelper.getContactBeans(mContext);
			phoneDao = DAOHelper.getCustomerPhoneBeans(mContext);

		}
		@Override
		public void run() {
			// Spaces and hyphens are removed from both numbers, e.g. "555 01-23" becomes
			// "5550123", so they match the c_phone form MySavePhone stores; oldPhone must not be
			// null.
			phone = phone.replaceAll(" ", "");
			phone = phone.replaceAll("-", "");
			old = old.replaceAll(" ", "");
			old = old.replaceAll("-", "");
			//				更新添加用户

			List<ContactBean> beans = contactDao.queryForEq("c_phone",phone);
			MyLog.i("=====beans===="+beans.size());
			updatesContact(beans,contactDao,true);
			List<CustomerPhoneBean> phones = phoneDao.queryForEq("c_phone",phone);

			// A phone row is created only if none exists for the new number, avoiding duplicates
			// on repeated edits.
			if(phones.size()==0){
				CustomerPhoneBean phoneBean = new CustomerPhoneBean();
				phoneBean.setPhone(phone);
				phoneDao.create(phoneBean);
			}
			// A non-empty old number has its contacts unflagged and its phone rows deleted.
			if(!TextUtils.isEmpty(old)){
				//							删除旧用户
				List<ContactBean> olds = contactDao.queryForEq("c_phone",old);
				updatesContact(olds,contactDao,false);

				List<CustomerPhoneBean> oldPhones = phoneDao.queryForEq("c_phone",old);
				if(oldPhones.size()>0){
					phoneDao.delete(oldPhones);
				}
			}
		}
		
	}
	/**
	 * Full resync of the customer flag: every contact with c_add true is reset to false, then
	 * contacts matching each server number are set true and the number is stored if absent.
	 */
	private class MySavePhone implements Runnable{
		List<CustomerPhoneBean> array;
		
		RuntimeExceptionDao<CustomerPhoneBean, Integer> phoneDao;
		RuntimeExceptionDao<ContactBean, Integer> contactDao;
		
		public MySavePhone() {
		}
		public MySavePhone(List<CustomerPhoneBean> array,RuntimeExceptionDao<CustomerPhoneBean, Integer> phoneDao,RuntimeExceptionDao<ContactBean, Integer> contactDao) {
			this.array = array;
			this.phoneDao=phoneDao;
			this.contactDao=contactDao;
		}
		@Override
		public void run() {
			createOrUpdateTable(CustomerPhoneBean.class);
			
			try {
//				重置以前添加的phone，即c_add=true的记录
				QueryBuilder<ContactBean, Integer> query = contactDao.queryBuilder();
				// The c_letter ordering does not change the outcome, since every matched row is
				// reset.
				query.orderBy("c_letter", true).where().eq("c_add", true);
				List<ContactBean> addLists = query.query();
				MyLog.i(""+"====addLists======"+addLists.size());
				updatesContact(addLists, contactDao, false);

			} catch (SQLException e) {
				e.printStackTrace();
			}

			for(int i = 0;i<array.size();i++){
				CustomerPhoneBean bean = array.get(i);
				// Trimming before the empty check skips whitespace-only numbers; spaces and
				// hyphens are then removed as in MyAddOrUpdateCustomerThread.
				String phone = bean.getPhone().trim();
				if(TextUtils.isEmpty(phone))
					continue;
				phone = phone.replaceAll(" ", "");
				phone = phone.replaceAll("-", "");
//				根据phone查询，并设置c_add=true
				List<ContactBean> contacts = contactDao.queryForEq("c_phone", phone);
				
				updatesContact(contacts, contactDao, true);
				
				// The normalized number is written back so the stored phone row matches the
				// flagged contacts.
				bean.setPhone(phone);
				phoneDao.createIfNotExists(bean);
			}
		}
		
	}

	/**
	 * Forwards the id to the analytics helper created in onCreate.
	 */
	protected void uMengOnEvent(String eventId) {
		fddAnalytics.onEvent(eventId);
	}
}
