/*
 * Base for fragments: onAttach keeps the host activity, onCreateView inflates the subclass layout,
 * and onViewCreated runs initView then initData. It also reads the device phone book in pages of
 * count rows, turning each row into a ContactBean with an index letter, pinyin initials and full
 * pinyin, marked not added. Toast, network check, dialog and analytics helpers work as in the
 * activity base.
 */
package com.synozo.salewinner.ui.base;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synozo.salewinner.SWApplication;
import com.synozo.salewinner.bean.ContactBean;
import com.synozo.salewinner.ui.contact.PinYinUtil;
import com.synozo.salewinner.umeng.analytics.FDMAnalyticsUtils;
import com.synozo.salewinner.utils.AndroidUtils;
import com.synozo.salewinner.utils.MyLog;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment {

	public boolean isDestroyed = false;
	protected FragmentActivity mContext;
	protected FDMAnalyticsUtils fddAnalytics;
	protected abstract int getLayout();

	protected abstract void initView(View view);

	protected abstract void initData();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a FragmentActivity; the helpers below read mContext.
		mContext = (FragmentActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Analytics are created here, after onAttach has set mContext.
		setHasOptionsMenu(true);
		if(fddAnalytics==null)
			fddAnalytics = new FDMAnalyticsUtils(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayout(), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initView gets the inflated view before initData runs.
		initView(view);
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
	}

	public void toShowToast(String msg) {
		AndroidUtils.showToastMsg(mContext, msg);
	}

	public boolean toCheckNetWorkValid() {
		boolean netWorkValid = true;
		if (!AndroidUtils.isNetworkValid(mContext)) {
			// 没联网
			toShowToast("网络不给力");
			netWorkValid = false;
		}
		return netWorkValid;
	}
	public SWApplication getSWApp() {
		return (SWApplication) mContext.getApplication();
	}

	
	/**
	 * Each call reads the next page from findAllPhoneContacts, so repeated calls walk the phone
	 * book 500 rows at a time; an empty list means an empty page or no cursor.
	 */
	public List<ContactBean> getSystemContacts() {
		long startTime = System.currentTimeMillis();
		MyLog.i("===getSystemContacts===="+"start=="+startTime);
		List<ContactBean> contacts = new ArrayList<ContactBean>();
		Cursor c = findAllPhoneContacts();
		if (c == null) {
			return contacts;
		}
		while (c.moveToNext()) {
			ContactBean contactBean = new ContactBean();

			// 得到联系人电话
			String phone = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
			// 得到联系人名称
			String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			// A number without a name is listed under the number, as the phone book shows it.
			if (name == null)
				name = phone;
			
			// Only the first character of SORT_KEY_PRIMARY, upper-cased, becomes the index letter;
			// a null or empty key files the contact under "#".
			String alph = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY));
			contactBean.setLetter(getIndexKey(TextUtils.isEmpty(alph) ? "#" : alph.substring(0, 1).toUpperCase()));

			// Full-width and ordinary whitespace are stripped before pinyin conversion, e.g. "Li
			// Ming" becomes "LiMing".
			String spellName = name.replaceAll("　", "").replaceAll("\\s*", "");

			String aleph = PinYinUtil.getFirstSpell(spellName);
			String pinyin = PinYinUtil.getFullSpell(spellName);
			
			contactBean.setAleph(aleph);
			contactBean.setPinyin(pinyin);
			
			contactBean.setName(name);
			contactBean.setPhone(phone);
			contactBean.setAdd(false);

			contacts.add(contactBean);
		}
		c.close();
		MyLog.i("===getSystemContacts===="+"end=="+(System.currentTimeMillis() - startTime));

		return contacts;
	}

	private String getIndexKey(String sortKey) {
		String regex = "[a-zA-Z]";
		boolean isLetter = sortKey.matches(regex);
		if (!isLetter) {
			sortKey = "#";
		}
		return sortKey;
	}
	/**
	 * 返回联系人电话的游标，每次从 position 起取 count 条
	 */
	int count = 500;
	/**
	 * Offset of the next page; advanced by count after each query and not reset here.
	 */
	int position = 0;
	int location = 0;
	int lastCount = 0;
	private Cursor findAllPhoneContacts() {

		ContentResolver resolver = mContext.getContentResolver();

		Cursor contactsCursor ;
		String [] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY};

		try{
			// The sort string carries a SQLite "limit position,count" clause, so the second call
			// asks for rows 500 to 999.
			contactsCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,projection, null, null, " sort_key COLLATE LOCALIZED ASC  limit " + position + ","+ count );
		}catch(Exception e){
			contactsCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,projection, null, null, "sort_key COLLATE LOCALIZED ASC limit " + position + ","+ count);
			MyLog.i("=====contactsCursor======"+contactsCursor.getCount());
		}


		// Advances by count however many rows came back.
		position = position +count;

		return contactsCursor;
	}

	/**
	 * Subclasses can pass any contact list and DAO; each item gets isAdd and is persisted with
	 * update.
	 */
	protected void updatesContact(List<ContactBean> lists,RuntimeExceptionDao<ContactBean, Integer> contactDao,boolean isAdd){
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
	 * Uses the host's fragment manager, with the dialog class name as tag and any previous
	 * instance removed in the showing transaction.
	 */
	public void showDialog(Bundle arguments, DialogFragment dialogFragment) {
        String tag = dialogFragment.getClass().getName();
        Fragment preFragment = mContext.getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
        if (preFragment != null) {
            ft.remove(preFragment);
        }
        dialogFragment.setArguments(arguments);
        dialogFragment.show(ft, tag);
    }

	/**
	 * fddAnalytics exists only after onCreate, so events must be sent after that point.
	 */
	protected void uMengOnEvent(String eventId) {
		fddAnalytics.onEvent(eventId);
	}
}
