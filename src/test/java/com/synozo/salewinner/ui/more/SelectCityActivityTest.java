/*
 * Tests the city picker with the CityGeocoder shadow. openWithFixIn logs in, fixes a position that
 * the geocoder reports as the given city, and opens the picker with the unBack extra set. The
 * tests wait for the city list to load, then check that the located city and a tapped city are
 * stored in preferences, and that section headers stay hidden on the hot rows after scrolling.
 * They also check that a header is kept for a letter shared with the last hot city, and that
 * touching the side bar scrolls to a letter's group.
 */
package com.synozo.salewinner.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.R;
import com.synozo.salewinner.http.bean.CityBean;
import com.synozo.salewinner.widget.MySideBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@Config(shadows = AppTestBase.CityGeocoder.class)
public class SelectCityActivityTest extends AppTestBase {

	private SelectCityActivity openWithFixIn(String city) throws Exception {
		logIn("13600000001", "pass123");
		setLocation(31.23, 121.47, city);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCityActivity.class).putExtra("unBack", true);
		return Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
	}

	@Test
	public void theLocatedCityOrAListedOneIsStored() throws Exception {
		final SelectCityActivity activity = openWithFixIn("上海市");
		final ListView list = (ListView) activity.findViewById(R.id.mainlist);
		final Button located = (Button) activity.findViewById(R.id.location_button);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both the list data and the visible location button are required, so the lookup
				// has finished before its text and the stored latitude are read.
				return list.getAdapter() != null && list.getAdapter().getCount() > 0 && located.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("上海", located.getText().toString());
		assertEquals("31.23", prefs().getString("latitude", ""));

		// The row is found by name rather than position, so the test does not depend on where the
		// city sits in the list.
		int beijing = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("北京".equals(((CityBean) list.getAdapter().getItem(i)).getName())) {
				beijing = i;
				break;
			}
		}
		list.performItemClick(list, beijing, beijing);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The choice is stored and the activity finishes asynchronously, so preferences
				// are read only once it is finishing.
				return activity.isFinishing();
			}
		});
		assertEquals("北京", prefs().getString("city", ""));
		assertEquals(3, prefs().getInt("user_city", 0));
		assertEquals(1, shadowOf(activity).getResultCode());
	}

	@Test
	public void hotRowsBelowTheFirstShowNoHeaderAfterScrolling() throws Exception {
		SelectCityActivity activity = openWithFixIn("上海市");
		final ListView list = (ListView) activity.findViewById(R.id.mainlist);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Down among the lettered rows and back, so the hot rows reuse rows that showed a letter.
		for (int row : new int[] { 8, 20, 0 }) {
			list.setSelection(row);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		for (int row = 1; row < 6; row++) {
			assertEquals(View.GONE, list.getChildAt(row).findViewById(R.id.select_city_mark_layout).getVisibility());
		}
	}

	@Test
	public void aLetterSharedWithTheLastHotCityKeepsItsHeader() throws Exception {
		// A three-city list is written to a temp file: two cities under A, the second of them hot,
		// and one under B.
		File cities = File.createTempFile("cities", ".json");
		cities.deleteOnExit();
		Files.write(cities.toPath(), ("[{\"id\": 1, \"name\": \"鞍山\", \"letter\": \"A\"}, {\"id\": 2, \"name\": \"安庆\", \"letter\": \"A\", \"hot\": true},"
				+ " {\"id\": 3, \"name\": \"北京\", \"letter\": \"B\"}]").getBytes("UTF-8"));
		// The server is restarted while the system property points at the file, and the property
		// is cleared straight after so later servers start without it.
		server.stop();
		System.setProperty("standin.cities", cities.getPath());
		startServer();
		System.clearProperty("standin.cities");
		SelectCityActivity activity = openWithFixIn("上海市");
		final ListView list = (ListView) activity.findViewById(R.id.mainlist);
		// Four laid-out children show that the small list is on screen; child 1 must then show the
		// A header even though the hot city above it also has the letter A.
		waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 4);
		View header = list.getChildAt(1).findViewById(R.id.select_city_mark_layout);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("A", ((TextView) header.findViewById(R.id.select_city_mark_item_name)).getText().toString());
	}

	@Test
	public void theSideBarJumpsToALettersGroup() throws Exception {
		SelectCityActivity activity = openWithFixIn("上海市");
		final ListView list = (ListView) activity.findViewById(R.id.mainlist);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		MySideBar bar = (MySideBar) activity.findViewById(R.id.myview);
		// The touch point lies at 19.5/27 of the bar's height, for example y = 390 for a 540-pixel
		// bar, and the assertions expect it to land on the S group.
		float y = bar.getHeight() * 19.5f / 27;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		CityBean first = (CityBean) list.getAdapter().getItem(list.getFirstVisiblePosition());
		assertEquals("S", first.getLetter());
		// The group must start below the top of the list, which shows that the list actually
		// scrolled.
		assertTrue(list.getFirstVisiblePosition() > 0);
	}
}
