/*
 * Shows the locally cached contact table as a letter-indexed list, with contacts not yet added
 * first and added ones after, plus a separate search list, and uploads the checked contacts as new
 * customers. On start a background thread compares a stored contact count with the table's row
 * count. It then either shows the cached rows (message 3) or runs a sync loop that upserts the
 * batches returned by getSystemContacts and re-marks contacts whose phone matches a stored
 * customer phone, after which it asks updateHandler to reveal (message 2) and reload (message 1).
 * Checkbox state lives in mapSelected, keyed by phone, and the upload list in selectedContacts;
 * every selection path updates both together. After a successful upload a worker marks the sent
 * contacts as added and stores the returned customer phones, and the activity finishes with result
 * 2.
 */
package com.synozo.salewinner.ui.contact;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.ContactBean;
import com.synozo.salewinner.bean.CustomerPhoneBean;
import com.synozo.salewinner.config.CommonConfig;
import com.synozo.salewinner.fragment.dialog.HttpResultDialog;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ormlite.DAOHelper;
import com.synozo.salewinner.ormlite.OrmLiteHelper;
import com.synozo.salewinner.ui.base.BaseFragment;
import com.synozo.salewinner.utils.MyLog;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.utils.SharePreferenceUtil;
import com.synozo.salewinner.utils.UIUtils;
import com.synozo.salewinner.widget.MySideBar;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LetterSortFragment extends BaseFragment implements View.OnClickListener {

	ImageView clearSearch;

	RelativeLayout contentLayout;
	LinearLayout loadingLayout;
	RelativeLayout listLayout1;
	private SQLiteDatabase database;

	View noData;
	RelativeLayout backLayout;
	HttpResultDialog dialog;

	TextView all;
	EditText search;

	ListView searchList;
	SearchAdapter searchAdapter;
	/**
	 * Phone to checked flag, read by both adapters' getView to restore checkboxes on recycled
	 * rows; unchecked phones stay in the map with false.
	 */
	private HashMap<String, Boolean> mapSelected = new HashMap<String, Boolean>();
	/**
	 * True means the next "all" press selects everything; false means it deselects.
	 */
	private boolean selectAllNext = true;
	LinearLayout addLayout;
	TextView addText;
	/**
	 * The last entry is the side-bar target for the added-contacts section; ListAdapter puts the
	 * same string into alphaIndexer at the first added row.
	 */
	public String[] sideBarLetters = { "#", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z", "加" };

	/**
	 * Contacts to upload, kept to at most one entry per phone by selectContact.
	 */
	List<ContactBean> selectedContacts = new ArrayList<ContactBean>();
	/**
	 * Current search results, replaced on every non-empty text change.
	 */
	List<ContactBean> searchs = new ArrayList<ContactBean>();
	/**
	 * The same list object is handed to ListAdapter, so the clear and addAll in updateHandler
	 * change the adapter's data directly; the order is unAddlists then addLists.
	 */
	private List<ContactBean> contactLists = new ArrayList<ContactBean>();
	private List<ContactBean> addLists = new ArrayList<ContactBean>();
	private List<ContactBean> unAddlists = new ArrayList<ContactBean>();

	@Override
	protected int getLayout() {
		return R.layout.letter_contact_layout;
	}

	@Override
	protected void initView(View view) {
		contentLayout = UIUtils.findView(view, R.id.content_layout);
		loadingLayout = UIUtils.findView(view, R.id.loading_layout);
		listLayout1 = UIUtils.findView(view, R.id.list_layout1);


		// The loading view stays up until updateHandler handles message 2 or 3.
		loadingLayout.setVisibility(View.VISIBLE);

		noData = UIUtils.findView(view, R.id.no_data);

		backLayout = UIUtils.findView(view, R.id.back_layout);
		backLayout.setOnClickListener(this);
		all = UIUtils.findView(view, R.id.all);
		all.setOnClickListener(this);
		clearSearch = UIUtils.findView(view, R.id.contact_search_close);
		clearSearch.setOnClickListener(this);
		searchList = UIUtils.findView(view, R.id.search_list);
		search = UIUtils.findView(view, R.id.contact_search);
		searchList.setVisibility(View.GONE);
		// Scrolling the search results drops focus from the search box and hides the keyboard, the
		// same as the main list's listener.
		searchList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				search.clearFocus();
				hideKeyboard();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}
		});
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text counts as empty. Every change queries the database on the
				// UI thread and builds a new adapter. selectAllNext is reset so the next "all" press
				// selects.
				if (!TextUtils.isEmpty(s.toString().trim())) {
					clearSearch.setVisibility(View.VISIBLE);
					selectAllNext = true;
					MyLog.i("查询联系人");
					listLayout1.setVisibility(View.GONE);
					searchList.setVisibility(View.VISIBLE);
					// getSearchList strips all whitespace from the text itself, so the raw text is
					// passed.
					searchs = getSearchList(s.toString());
					searchAdapter = new SearchAdapter(mContext, searchs);
					MyLog.i("=====searchList======" + searchList.isShown());
					searchList.setEmptyView(noData);
					searchList.setAdapter(searchAdapter);
				} else {
					MyLog.i("=======显示通讯录====");
					clearSearch.setVisibility(View.GONE);
					selectAllNext = true;
					// Selections may have changed while searching, so the main list is redrawn to
					// show their checkboxes before it is made visible again.
					adapter.notifyDataSetChanged();
					listLayout1.setVisibility(View.VISIBLE);
					searchList.setVisibility(View.GONE);
					setAddNumberText();
				}
			}
		});

		addLayout = UIUtils.findView(view, R.id.bottom_add);
		addLayout.setOnClickListener(this);
		ImageView imgIcon = UIUtils.findView(view, R.id.bottom_image);
		imgIcon.setVisibility(View.GONE);
		addText = UIUtils.findView(view, R.id.bottom_add_text);
		addText.setText("添加客户");
		addLayout.setBackgroundColor(getResources().getColor(
				R.color.bg_bottom_color_blue));

		viewOverlay = UIUtils.findView(view, R.id.viewOverlay);
		tvOverlay = UIUtils.findView(view, R.id.tvOverlay);
		contactListView = UIUtils.findView(view, R.id.city_list);
		contactListView.setEmptyView(noData);
		contactListView.setVisibility(View.VISIBLE);
		letterListView = UIUtils.findView(view, R.id.cityLetterListView);
		letterListView.setIndex(sideBarLetters);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// Empty until ListAdapter.initListAdatper replaces it with the letter-to-position map.
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();

		// The scan runs off the UI thread; the empty contactLists is attached first so the handler
		// messages it triggers always find an adapter.
		new Thread(new ScanContactChange()).start();
		setAdapter(contactLists);
		contactListView.setOnScrollListener(scrollListener);
	}

	@Override
	protected void initData() {

	}

	/**
	 * Each press clears every selection, then alternately selects or deselects all unadded
	 * contacts, or the unadded search results while text is present. Individual picks are
	 * discarded either way.
	 */
	public void setAllSelect() {

		selectedContacts.clear();
		mapSelected.clear();
		MyLog.i("=====searchList.isShown()=====" + searchList.isShown());
		if (TextUtils.isEmpty(UIUtils.getViewText(search))) {
			// With no unadded contacts, the press only clears both selections, and selectAllNext
			// keeps its value.
			if (!unAddlists.isEmpty()) {
				if (selectAllNext) {
					setSelectKey(true);
					selectAllNext = false;
				} else {
					selectAllNext = true;
					setSelectKey(false);
				}
				adapter.notifyDataSetChanged();
				setAddNumberText();
			}
		} else {
			if (!searchs.isEmpty()) {
				if (selectAllNext) {
					setSelectSearchKey(true);
					selectAllNext = false;
				} else {
					selectAllNext = true;
					setSelectSearchKey(false);
				}
				searchAdapter.notifyDataSetChanged();
				setAddNumberText();
			}
		}
	}

	/**
	 * mapSelected, keyed by phone, drives the checkboxes in both adapters. selectedContacts is what
	 * gets uploaded, so both must change together.
	 */
	private void setSelectSearchKey(boolean isChecked) {
		ContactBean bean;
		for (int i = 0; i < searchs.size(); i++) {
			bean = searchs.get(i);
			// Contacts already added have no checkbox and are not uploaded again.
			if (!bean.isAdd()) {
				mapSelected.put(bean.getPhone(), isChecked);
				selectContact(bean, isChecked);
			}
		}

	}

	/**
	 * Sets every unadded contact's checkbox flag, then adds or removes all of unAddlists in one
	 * step; setAllSelect has just cleared selectedContacts, so addAll cannot create duplicates.
	 */
	private void setSelectKey(boolean isChecked) {
		MyLog.i("=====isChecked========" + isChecked);
		ContactBean bean;
		for (int i = 0; i < unAddlists.size(); i++) {
			bean = unAddlists.get(i);
			mapSelected.put(bean.getPhone(), isChecked);
		}

		if (isChecked) {
			selectedContacts.addAll(unAddlists);
		} else {
			selectedContacts.removeAll(unAddlists);
		}

		MyLog.i("=============selectedContacts==="+selectedContacts.size());
	}

	/**
	 * Reloads addLists and unAddlists from the table, each ordered by c_letter ascending. If a
	 * query throws, that list keeps its previous contents.
	 */
	private void getContactList() {
		long start = System.currentTimeMillis();
		List<ContactBean> lists = new ArrayList<ContactBean>();
		RuntimeExceptionDao<ContactBean, Integer> dao = DAOHelper
				.getContactBeans(mContext);

		QueryBuilder<ContactBean, Integer> addbuilder = dao.queryBuilder();
		try {
			addbuilder.orderBy("c_letter", true).where().eq("c_add", true);
			addLists = addbuilder.query();
			// Resets the builder so the second query does not keep the first one's ordering and
			// c_add condition.
			addbuilder.clear();
			addbuilder.orderBy("c_letter", true).where().eq("c_add", false);
			unAddlists = addbuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	private class ScanContactChange implements Runnable {

		@Override
		public void run() {
			update();
		}
	}

	/**
	 * A null list leaves the current adapter in place; a new adapter rebuilds the section indexes
	 * through its constructor.
	 */
	private void setAdapter(List<ContactBean> list) {

		if (list != null) {
			adapter = new ListAdapter(mContext, list);
			contactListView.setAdapter(adapter);
		}

	}

	/**
	 * Message 1 reloads the table into the existing adapter, message 2 reveals the content and
	 * then queues 1, and message 3 is the first load, which builds a new adapter.
	 */
	Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// contactLists is the adapter's own list, so it is emptied before the two
					// reloaded groups are appended, and initListAdatper then rebuilds the section
					// indexes for the new rows.
					contactLists.clear();
					getContactList();
					contactLists.addAll(unAddlists);
					contactLists.addAll(addLists);
					adapter.initListAdatper(contactLists);
					// While a search is showing, the main list is not redrawn; clearing the search
					// text redraws it later.
					if (TextUtils.isEmpty(UIUtils.getViewText(search))) {

						adapter.notifyDataSetChanged();
					}

					break;
				case 2:
					contentLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					if (TextUtils.isEmpty(UIUtils.getViewText(search))) {
						listLayout1.setVisibility(View.VISIBLE);
					}
					this.sendEmptyMessage(1);
					break;
				case 3:
					// Unlike message 1, this appends without clearing, so it expects contactLists
					// to still be empty.
					getContactList();
					contactLists.addAll(unAddlists);
					contactLists.addAll(addLists);
					setAdapter(contactLists);
					listLayout1.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					// Allows the add button again.
					addLayout.setEnabled(true);
					break;
				default:
					break;
			}

		}

	};

	/**
	 * Syncs the contacts from getSystemContacts into table_contact and re-marks the ones that
	 * match stored customer phones as added.
	 */
	private class MyUpdateContacts implements Runnable {

		RuntimeExceptionDao<CustomerPhoneBean, Integer> phoneDao;
		RuntimeExceptionDao<ContactBean, Integer> contactDao;

		public MyUpdateContacts() {
			phoneDao = DAOHelper.getCustomerPhoneBeans(mContext);
			contactDao = DAOHelper.getContactBeans(mContext);
		}

		@Override
		public void run() {
			List<ContactBean> lists = new ArrayList<ContactBean>();
			// lists only records whether the table held rows before the sync. If the read fails,
			// the table is created and lists stays empty.
			try {
				lists = contactDao.queryForAll();
			} catch (Exception e) {
				ConnectionSource source = OrmLiteHelper.getInstance(mContext)
						.getConnectionSource();
				try {
					TableUtils.createTable(source, ContactBean.class);
				} catch (SQLException e1) {

				}
			}

			// When the table started empty, the first synced batch reveals the list once instead
			// of waiting for the whole loop.
			boolean revealPending = true;
			// The loop ends only when getSystemContacts returns an empty list; each round upserts
			// the batch it got.
			while (true) {
				List<ContactBean> contacts = getSystemContacts();
				if (contacts.size() > 0) {
					StringBuffer sql = new StringBuffer();
					// All rows go in one statement shaped INSERT OR REPLACE INTO ... SELECT ...
					// UNION ALL SELECT ...; two contacts give one SELECT per contact joined by a
					// single UNION ALL.
					sql.append("INSERT OR REPLACE INTO table_contact(c_phone,c_name,c_letter,c_aleph,c_pinyin,c_add) ");
					for (int i = 0; i < contacts.size(); i++) {
						ContactBean contact = contacts.get(i);
						// The phone is normalised before it is written, e.g. "12-34 56" loses the
						// space and then the hyphen to become "123456".
						String phone = contact.getPhone().trim();
						phone = phone.replaceAll(" ", "");
						phone = phone.replaceAll("-", "");
						contact.setPhone(phone);
						// c_add is written from the contact, so the customer-phone pass below must
						// run after the insert to restore the added flags.
						sql.append(getSingleSql(contact));
						if (i < contacts.size() - 1) {
							sql.append(" UNION ALL ");
						}
					}
					long start = System.currentTimeMillis();
					contactDao.executeRawNoArgs(sql.toString());

					// Every stored customer phone with text re-marks the contacts whose c_phone
					// equals it.
					List<CustomerPhoneBean> phoneLists = phoneDao.queryForAll();
					for (int i = 0; i < phoneLists.size(); i++) {
						CustomerPhoneBean bean = phoneLists.get(i);
						MyLog.i("=====bean.getPhone()======" + bean.getPhone());
						if (!TextUtils.isEmpty(bean.getPhone())) {
							List<ContactBean> matches = contactDao.queryForEq("c_phone", bean.getPhone());
							updatesContact(matches, contactDao, true);
						} else {
							continue;
						}
					}
					if (revealPending && lists.size() == 0) {
						revealPending = false;
						updateHandler.sendEmptyMessageDelayed(2, 50);
					}
				} else {
					break;
				}
			}

			// Final reveal; when an early reveal already happened, this second message 2 triggers
			// another reload through message 1.
			updateHandler.sendEmptyMessageDelayed(2, 50);
			return;

		}
	}

	/**
	 * Sets isAdd on each given contact and writes it back with the DAO's update; an empty list
	 * makes no writes.
	 */
	private void updatesContact(List<ContactBean> lists, RuntimeExceptionDao<ContactBean, Integer> contactDao) {
		MyLog.i("=====lists====" + lists.size());
		if (lists == null || lists.size() == 0) {
			return;
		}
		ContactBean item;
		for (int i = 0; i < lists.size(); i++) {
			item = lists.get(i);
			item.setAdd(true);
			MyLog.i("====item=====" + item);
			contactDao.update(item);
		}
	}

	/**
	 * Inserts customer phones into table_customerphone with multi-row INSERT ... SELECT ... UNION
	 * ALL statements, in batches once there are more than 300 rows.
	 */
	private void updatesCustomerPhone(List<CustomerPhoneBean> lists, RuntimeExceptionDao<CustomerPhoneBean, Integer> phoneDao) {
		if (lists == null || lists.size() == 0) {
			return;
		}
		MyLog.i("=====lists====" + lists.size());
		// A customer without a phone gives no row, so it is dropped before the rows are joined.
		for (int i = lists.size() - 1; i >= 0; i--) {
			if (TextUtils.isEmpty(getCustomerSingleSql(lists.get(i)))) {
				lists.remove(i);
			}
		}
		CustomerPhoneBean item;
		StringBuffer sql = new StringBuffer();
		int position = 0;
		// Batch size for lists longer than this.
		int count = 300;
		for (int i = 0; i < lists.size(); i++) {
			// A fresh or just-flushed buffer starts a new statement with the INSERT prefix.
			if (TextUtils.isEmpty(sql)) {
				sql.append("INSERT INTO table_customerphone(c_phone,c_name,c_id) ");
			}
			item = lists.get(i);
			sql.append(getCustomerSingleSql(item));
			// Up to 300 rows form one statement, run at the last row.
			if (lists.size() <= count) {
				if (i < lists.size() - 1) {
					sql.append(" UNION ALL ");
				} else {
					MyLog.i("=====sql.toString()====" + sql.toString());
					phoneDao.executeRawNoArgs(sql.toString());
				}
			} else {
				// a full batch or the last item flushes the pending insert
				if (i - position == count || i == lists.size() - 1) {
					MyLog.i("=====sql.toString()====" + sql.toString());
					phoneDao.executeRawNoArgs(sql.toString());
					sql = new StringBuffer();
					position = i;
				} else {
					sql.append(" UNION ALL ");
				}
			}

		}
	}

	/**
	 * The label shows the selection count, e.g. three picks give the count 3 in parentheses.
	 */
	private void setAddNumberText() {
		if (selectedContacts.isEmpty()) {
			addText.setText("添加客户");
		} else {
			addText.setText("添加客户(" + selectedContacts.size() + ")");
		}

	}

	/**
	 * Returns every table row, or an empty list when the read fails, in which case it tries to
	 * create the table.
	 */
	protected List<ContactBean> getContacts() {
		MyLog.i("====getContacts()====start==="
				+ System.currentTimeMillis());
		List<ContactBean> contacts = new ArrayList<ContactBean>();
		RuntimeExceptionDao<ContactBean, Integer> dao = DAOHelper
				.getContactBeans(mContext);
		try {
			contacts = dao.queryForAll();
		} catch (Exception e) {
			ConnectionSource source = OrmLiteHelper.getInstance(mContext)
					.getConnectionSource();
			try {
				TableUtils.createTable(source, ContactBean.class);
			} catch (SQLException e1) {

			}
		}
		MyLog.i("====getContacts()====end==="
				+ System.currentTimeMillis());
		return contacts;
	}

	/**
	 * The okTag carries the cancel text and cancelTag the confirm text, so in onClick the
	 * http_result_cancel button is the one that confirms and starts the upload.
	 */
	private void showConfirmDialog(String msg) {
		dialog = new HttpResultDialog();
		dialog.setCancelable(true);
		dialog.setDevideVisible(true);
		dialog.setOnClickListener(this);
		Bundle bundle = new Bundle();
		bundle.putString("titleTag", "添加客户");
		bundle.putString("messageTag", msg);
		bundle.putString("okTag", "取消");
		bundle.putString("cancelTag", "确认");
		showDialog(bundle, dialog);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bottom_add:
				MyLog.i("==点击==Bottom====");
				if (selectedContacts.size() == 0) {
					UIUtils.showToast(mContext, "你还没有选择你要添加的客户");
				} else {
					String message = String.format(getResources().getString(
							R.string.contact_upload_text), selectedContacts.size());
					showConfirmDialog(message);
				}
				break;
			case R.id.http_result_ok:
				dialog.dismiss();
				break;
			case R.id.http_result_cancel:
				dialog.dismiss();
				addContactsCustomer();
				break;
			case R.id.back_layout:
				// With unsaved picks the activity asks for confirmation; mContext must be a
				// ContactActivity here.
				if (getSelectedContacts().size() > 0) {
					((ContactActivity) mContext).showConfirmDialog();
				} else {
					getActivity().finish();
				}

				break;
			case R.id.all:
				setAllSelect();
				break;
			case R.id.contact_search_close:
				// Emptying the text runs afterTextChanged's empty branch, which shows the main
				// list again.
				search.setText("");
				break;
			default:
				break;
		}
	}

	/**
	 * Disables the add button so no second request goes out before the callback, then posts
	 * selectedContacts as JSON under customerJsonList to customer/batchAdd.
	 */
	protected void addContactsCustomer() {
		if (selectedContacts.size() == 0) {
			UIUtils.showToast(mContext, "你还没有选择你要添加的客户");
		} else {
			addLayout.setEnabled(false);
			String jsonC = JSON.toJSONString(selectedContacts, false);
			Map<String, String> paramMap = ObjectUtil.newHashMap();
			paramMap.put("customerJsonList", jsonC);
			HttpUtil.exec("customer/batchAdd", paramMap, addListener);
		}
	}

	/**
	 * On status 200, the "data" array is parsed into customer phones and handed with
	 * selectedContacts (the same list object) to a worker thread, and the activity finishes with
	 * result 2; any other status re-enables the add button.
	 */
	private RequestListener addListener = new RequestListener() {

		@Override
		public void requestCallback(RequestResultBean resultInfo) {

			MyLog.i("====resultInfo====="+resultInfo.toString());
			if (resultInfo.getStatus() == 200) {
				MyLog.i("========开始===");
				String data = resultInfo.getJsonObj().getString("data");
				List<CustomerPhoneBean> customers = JSON.parseArray(data,
						CustomerPhoneBean.class);
				new Thread(new UpdateContactTread(selectedContacts, customers))
						.start();
				mContext.setResult(2);
				getActivity().finish();
			} else {
				MyLog.i("===失败 =====");
				addLayout.setEnabled(true);
			}
		}
	};

	/**
	 * Marks the uploaded contacts as added, then stores the returned customer phones so later
	 * syncs in MyUpdateContacts can re-mark those contacts.
	 */
	protected class UpdateContactTread implements Runnable {

		List<ContactBean> contacts;
		List<CustomerPhoneBean> customers;

		RuntimeExceptionDao<ContactBean, Integer> contactDao;
		RuntimeExceptionDao<CustomerPhoneBean, Integer> phoneDao;

		public UpdateContactTread(List<ContactBean> lists,
								  List<CustomerPhoneBean> customers) {
			contacts = lists;
			this.customers = customers;
			contactDao = DAOHelper.getContactBeans(mContext);
			phoneDao = DAOHelper.getCustomerPhoneBeans(mContext);
		}

		@Override
		public void run() {

			updatesContact(contacts, contactDao);
			updatesCustomerPhone(customers, phoneDao);
			MyLog.i("========结束===");
		}
	}

	// doubles single quotes so a value can sit inside an SQL string literal
	private String escapeSql(String value) {
		// For example, it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Builds one SELECT row in the INSERT's column order: phone, name, letter, aleph and pinyin as
	 * quoted strings, then c_add as 1 or 0 unquoted. A null field is appended as the text null
	 * between the quotes.
	 */
	private String getSingleSql(ContactBean contact) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT '");
		sb.append(escapeSql(contact.getPhone())).append("','");
		sb.append(escapeSql(contact.getName())).append("','");

		sb.append(escapeSql(contact.getLetter())).append("','");
		sb.append(escapeSql(contact.getAleph())).append("','");
		sb.append(escapeSql(contact.getPinyin())).append("',");
		sb.append(contact.isAdd() ? 1 : 0);
		return sb.toString();
	}

	/**
	 * Returns an empty string for a null customer or an empty phone, which updatesCustomerPhone
	 * uses to drop that entry; the id is appended unquoted.
	 */
	private String getCustomerSingleSql(CustomerPhoneBean customer) {
		if (customer == null) {
			return "";
		}
		if (TextUtils.isEmpty(customer.getPhone())) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT '");
		sb.append(escapeSql(customer.getPhone())).append("','");
		sb.append(escapeSql(customer.getName())).append("',");
		sb.append(customer.getId());
		return sb.toString();

	}

	private List<ContactBean> getSearchList(String key) {
		List<ContactBean> names = new ArrayList<ContactBean>();
		RuntimeExceptionDao<ContactBean, Integer> dao = DAOHelper
				.getContactBeans(mContext);
		QueryBuilder<ContactBean, Integer> addbuilder = dao.queryBuilder();
		// Removes full-width spaces, and the next line removes all other whitespace, so text made
		// only of spaces returns an empty result.
		key = key.replaceAll("　", "");
		key = key.replaceAll("\\s*", "");
		if (TextUtils.isEmpty(key)) {
			return names;
		}
		try {
			// Matches the key as a substring of phone, aleph, pinyin or name, ordered by c_letter;
			// added and unadded contacts both appear.
			Where<ContactBean, Integer> where = addbuilder.orderBy("c_letter", true).where();
			where.like("c_phone", "%" + key + "%").or()
					.like("c_aleph", "%" + key + "%").or()
					.like("c_pinyin", "%" + key + "%").or()
					.like("c_name", "%" + key + "%");
			names = addbuilder.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return names;
	}

	public List<ContactBean> getSelectedContacts() {
		return selectedContacts;
	}

	/**
	 * Runs on the scan thread. If the stored count exceeds the table's row count, it syncs, and it
	 * shows the existing rows first only when there are some; otherwise it just shows the table.
	 * Stored 120 with 0 rows syncs only, 120 with 80 rows sends message 3 and syncs, and 80 with
	 * 80 rows sends message 3 alone.
	 */
	private void update() {

		int number = SharePreferenceUtil.getInstance(mContext).getInt(
				CommonConfig.CONTACT_NUMBER, 0);
		MyLog.i("====number=====" + number);
		int contactNumber = getContacts().size();
		if (number - contactNumber > 0) {
			if (contactNumber > 0) {
				updateHandler.sendEmptyMessage(3);
			}
			new Thread(new MyUpdateContacts()).start();
		} else {
			updateHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * Keeps at most one entry per phone. Checking replaces an entry with the same phone by bean,
	 * moving it to the end, and unchecking removes it. The loop returns right after changing the
	 * list, so it never iterates over a modified list. Without a phone match, equals-based remove
	 * and add are used instead.
	 */
	private void selectContact(ContactBean bean, boolean isChecked) {
		if (bean != null) {
			for (int i = 0; i < selectedContacts.size(); i++) {
				final ContactBean contact = selectedContacts.get(i);
				if (bean.getPhone().equals(contact.getPhone())) {
					if (isChecked) {
						selectedContacts.remove(contact);
						selectedContacts.add(bean);
					} else {
						selectedContacts.remove(contact);
					}
					return;
				}
			}
			if (isChecked) {
				selectedContacts.remove(bean);
				selectedContacts.add(bean);
			} else {
				selectedContacts.remove(bean);
			}
		}

	}

	@Override
	public void onDestroy() {
		// The overlay was added straight to the window manager, so it has to be removed here or it
		// would outlive the fragment.
		if (windowManager != null && overlay != null) {
			windowManager.removeView(overlay);
		}
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private void initOverlay() {
		MyLog.i("======initOverlay======");
		overlay = (TextView) LayoutInflater.from(mContext).inflate(
				R.layout.select_city_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * Maps a section letter, or the added-section key, to the list position where that section
	 * starts.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private String[] indexSections; // header text for every list position
	private String[] sections; // section name at the positions where a section starts
	private Handler handler;
	private OverlayThread overlayThread;
	private MySideBar letterListView;
	private TextView overlay;
	private ListView contactListView;
	private ListAdapter adapter;
	WindowManager windowManager;
	private View viewOverlay;
	private TextView tvOverlay;

	private void hideKeyboard() {

		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(search.getApplicationWindowToken(),
					InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}

	}

	/**
	 * Scrolling the main list hides the keyboard; onScroll keeps a pinned header showing the
	 * section of the first visible row.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			search.clearFocus();
			hideKeyboard();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			// Nothing to show before initListAdatper has run on a non-empty list.
			if (indexSections == null || indexSections.length == 0) {
				return;
			}
			int dex = -1;
			try {
				// A row that starts no section has a null entry here, and looking it up throws, as
				// does reading past the end; either way dex stays -1 and the header stays in
				// place.
				String alph = sections[firstVisibleItem + 1];
				dex = alphaIndexer.get(alph);
			} catch (Exception e) {
			}

			// Only when the row after the first visible one starts a section is the header pushed
			// up.
			if (dex > 0 && (dex == (firstVisibleItem + 1))) { // the next item starts a new section

			} else {
				viewOverlay.setPadding(0, 0, 0, 0);
				tvOverlay.setText("" + indexSections[firstVisibleItem]);
				return;
			}
			// push the header up as the first visible item scrolls away
			View v = view.getChildAt(0);
			// The overlap is the first row's bottom minus the header height, e.g. bottom 30 and
			// height 40 give padding -10, moving the header 10 px up; a positive value resets it.
			if (v != null) {
				dex = v.getBottom() - tvOverlay.getHeight();
				if (dex <= 0) {
					viewOverlay.setPadding(0, dex, 0, 0);
					tvOverlay.setText("" + indexSections[firstVisibleItem]);

				} else {
					viewOverlay.setPadding(0, 0, 0, 0);
					tvOverlay.setText("" + indexSections[firstVisibleItem]);
				}

			}
		}

	};

	/**
	 * Hides the letter bubble; it is posted 1500 ms after the latest side-bar touch.
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	private class LetterListViewListener implements
			MySideBar.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			MyLog.i("==s=====" + s);
			MyLog.i("=====alphaIndexer.get(s)===" + alphaIndexer.get(s));
			// Letters with no section in the current list are ignored. Removing the pending hide
			// before posting a new one keeps the bubble up while the finger moves.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				contactListView.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}

	/**
	 * 通讯录列表的adapter
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ContactBean> list;

		public ListAdapter(Context context, List<ContactBean> list) {
			this.inflater = LayoutInflater.from(context);
			initListAdatper(list);
		}

		/**
		 * Builds indexSections, sections and alphaIndexer for the list, which must hold all
		 * unadded rows before all added ones. For letters A, A, B (unadded) then A (added),
		 * sections start at 0 for A, 2 for B and 3 for the added section.
		 */
		public void initListAdatper(List<ContactBean> list) {
			this.list = list;
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];
			indexSections = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = list.get(i).getLetter();

				if (list.get(i).isAdd()) {
					indexSections[i] = "已添加客户";
				} else {
					indexSections[i] = currentStr;
				}
				// 上一个 汉语拼音首字母，如果不存在为“ ”
				String previewStr = (i - 1) >= 0 ? list.get(i - 1).getLetter() : " ";
				ContactBean bean = (i - 1) >= 0 ? list.get(i - 1) : null;
				// Among unadded rows, a change of letter from the previous row starts a section.
				if (!previewStr.equals(currentStr)) {
					if (!list.get(i).isAdd()) {
						String name = list.get(i).getLetter();
						alphaIndexer.put(name, i);
						sections[i] = name;
					}

				}
				// The first added row, at index 0 or right after an unadded row, starts the added
				// section.
				if (((bean != null && !bean.isAdd()) || i == 0) && list.get(i).isAdd()) {
					String name = "加";
					alphaIndexer.put(name, i);
					sections[i] = name;
				}

			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows reuse views, so every visibility, header and checkbox state is set on each bind
		 * rather than only at creation.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contact_list_item, null);
				holder = new ViewHolder();
				holder.alpha = convertView.findViewById(R.id.alpha);
				holder.name = convertView.findViewById(R.id.name);
				holder.alphaLayout = UIUtils.findView(
						convertView, R.id.alpha_layout);
				holder.nameLine = UIUtils.findView(convertView, R.id.name_line);
				holder.bottomLayout = UIUtils.findView(convertView, R.id.contact_item_bottom);
				holder.checkBox = UIUtils.findView(convertView, R.id.contact_check_status);
				holder.addText = UIUtils.findView(convertView, R.id.contact_text_add);
				holder.nameLayout = UIUtils.findView(convertView, R.id.contact_name_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ContactBean contact = list.get(position);
			holder.name.setText(list.get(position).getName() + "("
					+ list.get(position).getPhone() + ")");
			// 当前首字母
			String currentStr = list.get(position).getLetter();
			// 上一个首字母，如果不存在为“ ”
			String previewStr = (position - 1) >= 0 ? list.get(position - 1)
					.getLetter() : " ";
			// 下一个首字母
			String latterStr = (position + 1) <= getCount() - 1 ? list.get(
					position + 1).getLetter() : " ";

			if (!contact.isAdd()) {

				// The letter header appears only where the letter differs from the row above, and
				// the divider is hidden just before the letter changes.
				if (!previewStr.equals(currentStr)) {
					holder.alpha.setVisibility(View.VISIBLE);
					holder.alpha.setText(currentStr);
					// A recycled row may still have the added header's colour. The name keeps the
					// default one.
					holder.alpha.setTextColor(holder.name.getTextColors());
					holder.alphaLayout.setVisibility(View.VISIBLE);
				} else {
					holder.alpha.setVisibility(View.GONE);
					holder.alphaLayout.setVisibility(View.GONE);
				}

				if (!latterStr.equals(currentStr)) {
					holder.nameLine.setVisibility(View.GONE);
				} else {
					holder.nameLine.setVisibility(View.VISIBLE);
				}
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.addText.setVisibility(View.GONE);
			} else {
				final ContactBean bean = (position - 1) >= 0 ? list.get(position - 1) : null;
				// Only the first added row shows the added header, coloured with text_add_color;
				// added rows get no checkbox.
				if (((bean != null && !bean.isAdd()) || position == 0) && contact.isAdd()) {
					holder.alpha.setVisibility(View.VISIBLE);
					holder.alpha.setText("已添加客户");
					holder.alpha.setTextColor(getResources().getColor(R.color.text_add_color));
					holder.alphaLayout.setVisibility(View.VISIBLE);
				} else {
					holder.alpha.setVisibility(View.GONE);
					holder.alphaLayout.setVisibility(View.GONE);
				}
				holder.addText.setVisibility(View.VISIBLE);
				holder.nameLine.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.GONE);
			}
			// Only the last row shows the bottom spacer.
			if (position == getCount() - 1) {
				holder.bottomLayout.setVisibility(View.VISIBLE);
			} else {
				holder.bottomLayout.setVisibility(View.GONE);
			}

			if (mapSelected.containsKey(contact.getPhone())
					&& mapSelected.get(contact.getPhone())) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			final ViewHolder holder1 = holder;
			// The listeners are set again on every bind so they act on this row's contact, not the
			// one the view last showed.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (holder1.checkBox.isChecked()
							) {
						mapSelected.put(contact.getPhone(), true);
						selectContact(contact, true);
					} else {
						mapSelected.put(contact.getPhone(), false);
						selectContact(contact, false);

					}
					setAddNumberText();
				}
			});

			// Tapping the name toggles the checkbox for unadded contacts; it does nothing for
			// added ones.
			holder.nameLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!contact.isAdd()) {

						if (!holder1.checkBox.isChecked()
								) {
							holder1.checkBox.setChecked(true);
							mapSelected.put(contact.getPhone(), true);
							selectContact(contact, true);
						} else {
							holder1.checkBox.setChecked(false);
							mapSelected.put(contact.getPhone(), false);
							selectContact(contact, false);
						}
						setAddNumberText();
					}

				}
			});

			return convertView;
		}

		private class ViewHolder {
			TextView alpha;
			TextView name;
			RelativeLayout alphaLayout;
			View nameLine;
			CheckBox checkBox;
			TextView addText;
			RelativeLayout nameLayout;
			View bottomLayout;
		}
	}

	/**
	 * Shows a toast with the tapped contact's name.
	 */
	class CityListOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
								long id) {
			ContactBean contact = (ContactBean) contactListView.getAdapter().getItem(
					pos);
            UIUtils.showToast(mContext, contact.getName());
		}

	}

	/**
	 * Shows the search results without section headers; it hides the header once when each view is
	 * created.
	 */
	private class SearchAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ContactBean> list;

		public SearchAdapter(Context context, List<ContactBean> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.contact_list_item, null);
				holder = new ViewHolder();
				holder.alpha = convertView.findViewById(R.id.alpha);
				holder.name = convertView.findViewById(R.id.name);
				holder.alphaLayout = UIUtils.findView(
						convertView, R.id.alpha_layout);
				holder.nameLine = UIUtils.findView(convertView, R.id.name_line);
				holder.bottomLayout = UIUtils.findView(convertView, R.id.contact_item_bottom);
				holder.checkBox = UIUtils.findView(convertView, R.id.contact_check_status);
				holder.addText = UIUtils.findView(convertView, R.id.contact_text_add);
				holder.nameLayout = UIUtils.findView(convertView, R.id.contact_name_layout);
				holder.alphaLayout.setVisibility(View.GONE);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ContactBean contact = list.get(position);
			String names = contact.getName() + "(" + contact.getPhone() + ")";
			String keys = UIUtils.getViewText(search);

			// Compares the raw search text with "name(phone)" ignoring case; e.g. a name starting
			// "Li" and the key "li" give index 0, so characters 0–2 are drawn at 16sp, bold and in
			// the highlight colour, and the rest at 15sp. When there is no match, the plain text
			// is shown.
			int index = names.toUpperCase().indexOf(keys.toUpperCase());
			if (index > -1) {
				SpannableString msp = new SpannableString(names);
				msp.setSpan(new AbsoluteSizeSpan(15, true), 0, names.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.setSpan(
						new AbsoluteSizeSpan(16, true),
						index,
						keys.length() + index,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.setSpan(
						new StyleSpan(android.graphics.Typeface.BOLD),
						index,
						keys.length() + index,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.setSpan(
						new ForegroundColorSpan(Color.argb(0xff, 0xff, 0x9a,
								0x00)), index, keys.length() + index,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.name.setText(msp);
			} else {
				holder.name.setText(names);
			}
			if (!contact.isAdd()) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.addText.setVisibility(View.GONE);
			} else {
				holder.addText.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.GONE);
			}
			// The last result shows the bottom spacer in place of its divider.
			if (position == this.getCount() - 1) {
				holder.bottomLayout.setVisibility(View.VISIBLE);
				holder.nameLine.setVisibility(View.GONE);
			} else {
				holder.bottomLayout.setVisibility(View.GONE);
				holder.nameLine.setVisibility(View.VISIBLE);
			}
			if (mapSelected.containsKey(contact.getPhone())
					&& mapSelected.get(contact.getPhone())) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			final ViewHolder holder1 = holder;
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (holder1.checkBox.isChecked()) {
						mapSelected.put(contact.getPhone(), true);
						selectContact(contact, true);
					} else {
						mapSelected.put(contact.getPhone(), false);
						selectContact(contact, false);

					}
					setAddNumberText();
				}
			});
			holder.nameLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!contact.isAdd()) {

						if (!holder1.checkBox.isChecked()) {
							mapSelected.put(contact.getPhone(), true);
							selectContact(contact, true);
							holder1.checkBox.setChecked(true);
						} else {
							mapSelected.put(contact.getPhone(), false);
							selectContact(contact, false);
							holder1.checkBox.setChecked(false);
						}
						setAddNumberText();
					}

				}

			});
			return convertView;
		}

		private class ViewHolder {
			TextView alpha;
			TextView name;
			RelativeLayout alphaLayout;
			View nameLine;
			CheckBox checkBox;
			TextView addText;
			RelativeLayout nameLayout;
			View bottomLayout;
		}
	}

}
