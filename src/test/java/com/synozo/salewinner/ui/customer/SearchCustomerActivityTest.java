/*
 * Tests the customer search screen, which swaps fragments in frame_content: suggestions while text
 * is typed, results after a pick or Enter, and the search history when the box is empty. The
 * helpers find the shown fragment's list and unwrap its adapter past the list header. They also
 * wait on the main looper until the expected fragment class is shown with at least one row. One
 * test walks through suggestions, project search, results, the detail and the history. The other
 * checks that the history lists the most recently updated entry first and that opening an entry
 * moves it to the top.
 */
package com.synozo.salewinner.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.R;
import com.synozo.salewinner.adapter.FddBaseAdapter;
import com.synozo.salewinner.bean.CustomerBean;
import com.synozo.salewinner.ormlite.DAOHelper;
import com.synozo.salewinner.sql.table.Customer;
import com.synozo.salewinner.sql.table.SearchCustomerHistory;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SearchCustomerActivityTest extends AppTestBase {

	/** The list of the fragment the search screen shows now. */
	static ListView list(SearchCustomerActivity activity, final Class<? extends Fragment> shown) throws Exception {
		// Asserts the fragment class, so a call while another fragment is shown fails the test at
		// once instead of returning the wrong list.
		Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
		assertEquals(shown, f.getClass());
		return ((PullToRefreshListView) f.getView().findViewById(R.id.list)).getRefreshableView();
	}

	static FddBaseAdapter<?> rows(ListView list) {
		// The pull-to-refresh list wraps the row adapter in a HeaderViewListAdapter; unwrapping
		// gives counts and items without the header.
		return (FddBaseAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The search screen once the fragment's list has rows. */
	ListView waitForRows(final SearchCustomerActivity activity, final Class<? extends Fragment> shown) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
				// The null, class and view checks come first because list() fails the test on a
				// class mismatch and getView() is null until the view exists. Requiring at least
				// one row keeps an empty, still-loading list from passing.
				return f != null && f.getClass() == shown && f.getView() != null && rows(list(activity, shown)).getCount() > 0;
			}
		});
		return list(activity, shown);
	}

	/** Types the text and presses Enter, as a user searches. */
	static void search(SearchCustomerActivity activity, String text) {
		EditText edit = (EditText) activity.findViewById(R.id.edt_search);
		edit.setText(text);
		// Only the key-down event of Enter is sent, and that alone starts the search.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void searchByProjectAndByNameAndSeeTheHistory() throws Exception {
		logIn("13700000001", "pass123");
		String mulan = addCustomer("花木兰", "13911110001");
		addCustomer("李四", "13911110002");
		// Links 花木兰 to a project whose name also contains 花, so both the name and the project
		// suggestion modes find something.
		call("customer/addCustomerProject", "customerId", mulan, "projectName", "阳光花园", "status", "1");
		SearchCustomerActivity activity = Robolectric.buildActivity(SearchCustomerActivity.class).setup().get();
		EditText edit = (EditText) activity.findViewById(R.id.edt_search);

		// Setting text without pressing Enter shows name suggestions.
		edit.setText("花");
		ListView suggestions = waitForRows(activity, SearchThinkFragment.class);
		assertEquals("花木兰", ((CustomerBean) rows(suggestions).getItem(0)).name);
		// v_buildings switches the suggestions to project names, so the first item is now the
		// project.
		activity.findViewById(R.id.v_buildings).performClick();
		assertEquals("阳光花园", ((CustomerBean) rows(suggestions).getItem(0)).name);
		// Picking the project shows the customers linked to it, here only 花木兰.
		suggestions.performItemClick(null, 1, 0);
		ListView results = waitForRows(activity, SearchResultFragment.class);
		assertEquals(1, rows(results).getCount());
		assertEquals("花木兰", ((Customer) rows(results).getItem(0)).name);

		// Opening the detail from a result also records a history entry, which the emptied search
		// box then lists.
		results.performItemClick(null, 1, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(mulan, detail.getStringExtra("customerId"));

		edit.setText("");
		ListView history = waitForRows(activity, SearchHistoryFragment.class);
		assertEquals("花木兰", ((SearchCustomerHistory) rows(history).getItem(0)).name);

		// Enter searches by name and shows results without the suggestion step.
		search(activity, "李");
		results = waitForRows(activity, SearchResultFragment.class);
		List<String> names = new ArrayList<String>();
		for (Object c : rows(results).getItems()) {
			names.add(((Customer) c).name);
		}
		assertEquals("[李四]", names.toString());
	}

	@Test
	public void theHistoryEntryOpenedLastComesFirst() throws Exception {
		logIn("13700000002", "pass123");
		// History rows are written straight into the local database, bypassing the UI.
		RuntimeExceptionDao<SearchCustomerHistory, Integer> dao = DAOHelper.getSearchCustomerHistoryDao(RuntimeEnvironment.getApplication());
		for (String name : new String[] {"花木兰", "李四"}) {
			SearchCustomerHistory seen = new SearchCustomerHistory();
			seen.cid = name;
			seen.name = name;
			// countOf grows by one after each create, so the second row's updatetime is one day
			// after the first, which makes 李四 the newest entry.
			seen.updatetime = "2024-01-0" + (dao.countOf() + 1) + " 09:00:00";
			dao.create(seen);
		}
		ListView history = waitForRows(Robolectric.buildActivity(SearchCustomerActivity.class).setup().get(), SearchHistoryFragment.class);
		assertEquals("李四", ((SearchCustomerHistory) rows(history).getItem(0)).name);
		// Position 2 is the second row, 花木兰, after the header. Opening it updates its entry, so a
		// freshly built search screen lists it first.
		history.performItemClick(null, 2, 0);
		history = waitForRows(Robolectric.buildActivity(SearchCustomerActivity.class).setup().get(), SearchHistoryFragment.class);
		assertEquals("花木兰", ((SearchCustomerHistory) rows(history).getItem(0)).name);
	}
}
