/*
 * Stand-in for the Baidu location SDK's client (a device service; the SDK is not served by any registry).
 * It reports the platform's last known location, with the city and address the platform's Geocoder
 * gives for it, to the registered listeners on the main thread. With a scan span it looks again every
 * span until stopped; without a fix it reports nothing.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			final Location fix = lastKnownLocation();
			if (fix != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						report(fix);
					}
				}).start();
			}
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	public boolean isStarted() {
		return started;
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getAllProviders()) {
			Location l = manager.getLastKnownLocation(provider);
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		return best;
	}

	/** Runs off the main thread: the Geocoder may block. */
	private void report(Location fix) {
		String city = null;
		String addrStr = null;
		try {
			List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				city = address.getLocality();
				addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : city;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		final BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), city, addrStr);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
