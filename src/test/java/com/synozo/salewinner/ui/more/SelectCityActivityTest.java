package com.synozo.salewinner.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.R;
import com.synozo.salewinner.http.bean.CityBean;
import com.synozo.salewinner.widget.MySideBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

@Config(shadows = SelectCityActivityTest.CityGeocoder.class)
public class SelectCityActivityTest extends AppTestBase {

	/** The platform's geocoder, answering every fix with one city. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		static String city;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setLocality(city);
			return Collections.singletonList(address);
		}
	}

	private SelectCityActivity openWithFixIn(String city) throws Exception {
		logIn("13600000001", "pass123");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		CityGeocoder.city = city;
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
				return list.getAdapter() != null && list.getAdapter().getCount() > 0 && located.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("上海", located.getText().toString());
		assertEquals("31.23", prefs().getString("latitude", ""));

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
				return activity.isFinishing();
			}
		});
		assertEquals("北京", prefs().getString("city", ""));
		assertEquals(3, prefs().getInt("user_city", 0));
		assertEquals(1, shadowOf(activity).getResultCode());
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
		float y = bar.getHeight() * 19.5f / 27;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		CityBean first = (CityBean) list.getAdapter().getItem(list.getFirstVisiblePosition());
		assertEquals("S", first.getLetter());
		assertTrue(list.getFirstVisiblePosition() > 0);
	}
}
