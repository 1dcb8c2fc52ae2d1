/*
 * Tests paging of BaseListFragment's web list through the customer search. search opens the
 * results and stores their pull-to-refresh view in ptr. rows unwraps the app's adapter, and pull
 * calls the library's refresh callbacks directly. The tests check that pages of 20 are appended,
 * that the list switches to pull-from-start only after an empty page, and that a pull down starts
 * again. They also check the empty view and the failed-load view.
 */
package com.synozo.salewinner.ui.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.R;
import com.synozo.salewinner.adapter.FddBaseAdapter;
import com.synozo.salewinner.ui.customer.SearchCustomerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Paging of a web list (20 a page), on the search results. */
public class BaseListFragmentTest extends AppTestBase {

	/**
	 * Set by search and used by every other helper.
	 */
	private PullToRefreshListView ptr;

	private FddBaseAdapter<?> rows() {
		ListView list = ptr.getRefreshableView();
		return (FddBaseAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** What the list library does when a pull from the top (down) or the bottom (up) is let go. */
	@SuppressWarnings("unchecked")
	private void pull(boolean up) throws Exception {
		// The listener is private in the library, so reflection reads it, and its callbacks are
		// invoked as a released pull would invoke them.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr);
		if (up) {
			listener.onPullUpToRefresh(ptr);
		} else {
			listener.onPullDownToRefresh(ptr);
		}
	}

	private void waitForCount(final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows().getCount() == count;
			}
		});
	}

	/** The search results for the text, once their list is on screen. */
	private SearchCustomerActivity search(String text) throws Exception {
		final SearchCustomerActivity activity = Robolectric.buildActivity(SearchCustomerActivity.class).setup().get();
		EditText edit = (EditText) activity.findViewById(R.id.edt_search);
		edit.setText(text);
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View v = activity.getSupportFragmentManager().findFragmentById(R.id.frame_content).getView();
				// Until the fragment's view exists, ptr stays null and the wait goes on.
				ptr = v == null ? null : (PullToRefreshListView) v.findViewById(R.id.list);
				return ptr != null;
			}
		});
		return activity;
	}

	@Test
	public void pagesAreAppendedUntilAnEmptyPageAndAPullDownStartsAgain() throws Exception {
		logIn("13700000007", "pass123");
		for (int i = 1; i <= 21; i++) {
			// Single digits are padded, so i=5 gives a number ending in 05 and i=21 one ending in
			// 21: 21 distinct 11-digit phones.
			addCustomer("客户" + i, "139333300" + (i < 10 ? "0" : "") + i);
		}
		search("客户");
		// One page holds 20, so the 21st customer is not shown yet and both pull directions are
		// enabled.
		waitForCount(20);
		assertEquals(Mode.BOTH, ptr.getMode());

		pull(true);
		// A pull up loads page 2, appending the one remaining customer.
		waitForCount(21);
		pull(true);
		// Page 3 is empty, so pulling up is turned off and only pulling down stays.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ptr.getMode() == Mode.PULL_FROM_START;
			}
		});
		assertEquals("数据已全部加载", ShadowToast.getTextOfLatestToast());
		// The empty page adds nothing and keeps the rows already loaded.
		assertEquals(21, rows().getCount());

		pull(false);
		// A pull down reloads from page 1, replacing the 21 rows with the first 20 and enabling
		// both directions again.
		waitForCount(20);
		assertEquals(Mode.BOTH, ptr.getMode());
	}

	@Test
	public void anEmptyFirstPageShowsTheEmptyView() throws Exception {
		logIn("13700000008", "pass123");
		final SearchCustomerActivity activity = search("无此人");
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The content view becomes visible once the load is done, and only then is the
				// no-data view checked.
				return activity.findViewById(R.id.content).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.VISIBLE, activity.findViewById(R.id.v_nodata).getVisibility());
		assertEquals("暂无数据", ((TextView) activity.findViewById(R.id.txt_nodata)).getText().toString());
	}

	@Test
	public void withoutNetworkTheLoadFailsAndAReloadOnlineShowsTheList() throws Exception {
		logIn("13700000009", "pass123");
		addCustomer("客户1", "13933330101");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be put back after the offline check.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network means the app has no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		SearchCustomerActivity activity = search("客户");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.v_load_failed).getVisibility());
		shadowOf(cm).setActiveNetworkInfo(online);
		// Reloading after the network is back fetches the list and shows the one customer.
		activity.findViewById(R.id.btnReLoad).performClick();
		waitForCount(1);
	}
}
