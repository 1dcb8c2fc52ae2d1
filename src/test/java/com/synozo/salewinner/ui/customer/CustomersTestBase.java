package com.synozo.salewinner.ui.customer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.R;
import com.synozo.salewinner.adapter.FddBaseAdapter;
import com.synozo.salewinner.sql.table.Customer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Tests of the screens that show a customer list in their frame_content (the tabs, the standalone list). */
public abstract class CustomersTestBase extends AppTestBase {

	protected static Fragment shown(FragmentActivity host) {
		return host.getSupportFragmentManager().findFragmentById(R.id.frame_content);
	}

	protected static ListView list(FragmentActivity host) {
		return ((PullToRefreshListView) shown(host).getView().findViewById(R.id.list)).getRefreshableView();
	}

	/** The names of the rows shown, as "[a, b]". */
	protected static String names(FragmentActivity host) {
		List<String> names = new ArrayList<String>();
		for (Object c : ((FddBaseAdapter<?>) ((HeaderViewListAdapter) list(host).getAdapter()).getWrappedAdapter()).getItems()) {
			names.add(((Customer) c).name);
		}
		return names.toString();
	}

	/** Runs the main looper until the shown list has loaded these names. */
	protected ListView waitForRows(final FragmentActivity host, final String expected) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View v = shown(host) == null ? null : shown(host).getView();
				return v != null && v.findViewById(R.id.content).getVisibility() == View.VISIBLE && names(host).equals(expected);
			}
		});
		return list(host);
	}

	/** Drags the shown list down from its top and lets go, as a user pulls to refresh. */
	protected static void pullDown(FragmentActivity host) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View ptr = shown(host).getView().findViewById(R.id.list);
		ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 0, 0));
		for (int y = 20; y <= 600; y += 20) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** Clicks the view showing this text under root. */
	private static void click(View root, String text) {
		View found = find(root, text);
		if (found == null) {
			fail("no " + text);
		}
		found.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Opens the list's filter with the given button once its groups are loaded, clicks these labels in it, and applies. */
	protected void filter(final FragmentActivity host, final int button, String... labels) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				shown(host).getView().findViewById(button).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return host.getSupportFragmentManager().findFragmentByTag("filter_tag") != null;
			}
		});
		View dialog = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("filter_tag")).getDialog()
				.getWindow().getDecorView();
		for (String label : labels) {
			click(dialog, label);
		}
		click(dialog, "确定");
	}
}
