package com.synozo.salewinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.synozo.salewinner.config.HttpConfig;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ormlite.OrmLiteHelper;
import com.synozo.salewinner.ui.ActivityManager;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.utils.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import server.StandInServer;

/**
 * Runs the app under Robolectric against the server stand-in, started for each test on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(0);
		HttpConfig.HTTPIP = "http://127.0.0.1:" + server.getPort() + "/";
		HttpConfig.SERVERURL = HttpConfig.HTTPIP;
		// Process-wide state of the app outlives one test's application: start each test fresh.
		HttpUtil.setAutoSession("");
		SWApplication.globalContext = null;
		Field dbHelper = OrmLiteHelper.class.getDeclaredField("dbHelper");
		dbHelper.setAccessible(true);
		dbHelper.set(null, null);
	}

	@After
	public void stopServer() {
		ActivityManager.getInstance().finishAllActivity();
		server.stop();
	}

	/** The platform's geocoder, answering every fix with one city; a test that locates names it in its shadows. */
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

	/** The device's last fix, in the given city. */
	protected void setLocation(double latitude, double longitude, String city) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		CityGeocoder.city = city;
	}

	/** Runs the main looper until the condition holds; loopj answers from its own threads. */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting");
	}

	protected SharePreferenceUtil prefs() {
		return SharePreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Starts the activity the given one asked for last, as the system would. */
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from, next);
		if (!expected.getName().equals(next.getComponent().getClassName())) {
			fail("expected " + expected.getName() + " but " + next.getComponent().getClassName() + " was started");
		}
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** The whole 200 reply to path with the given keys and values, sent through HttpUtil as the app sends it. */
	protected JSONObject call(String path, String... keysAndValues) throws Exception {
		Map<String, String> params = ObjectUtil.newHashMap();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		final RequestResultBean[] reply = new RequestResultBean[1];
		HttpUtil.exec(path, params, new RequestListener() {
			@Override
			public void requestCallback(RequestResultBean resultInfo) {
				reply[0] = resultInfo;
			}
		});
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reply[0] != null;
			}
		});
		assertEquals(reply[0].getMsg(), 200, reply[0].getStatus());
		return reply[0].getJsonObj();
	}

	/** A registered user logged in through user/login, with the session and a city stored as the app stores them. */
	protected void logIn(String phone, String password) throws Exception {
		server.addUser(phone, password);
		String session = call("user/login", "phone", phone, "password", password).getString("session");
		HttpUtil.setAutoSession(session);
		prefs().setString("session", session);
		prefs().setInt("user_city", 1);
	}

	/** Adds a customer of the logged-in user and answers its id. */
	protected String addCustomer(String name, String phone) throws Exception {
		return call("customer/add", "name", name, "phone", phone).getJSONObject("data").getString("id");
	}

	protected JSONObject customer(String id) throws Exception {
		return call("customer/info", "id", id).getJSONObject("data");
	}
}
