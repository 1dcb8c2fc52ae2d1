package com.synozo.salewinner.ui.customer;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.ui.base.BaseActivity;
import com.synozo.salewinner.utils.UIUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * A customer's address on the map, without a map: it shows the point it is given (extras
 * "latitude"/"longitude", double or int 0; 0/0 means none yet) and the address the platform's
 * Geocoder finds there. With an extra "request_code" the user enters or confirms the address, which
 * goes back with its point under that code as the result code ("address", "latitude", "longitude").
 */
public class SiteMapActivity extends BaseActivity implements View.OnClickListener {

	private int requestCode;
	private double latitude, longitude;
	private String foundAddress = "";
	private TextView pointText;
	private EditText addressEdit;

	@Override
	public int getLayout() {
		return R.layout.activity_site_map;
	}

	@Override
	public void initView() {
		requestCode = getIntent().getIntExtra("request_code", 0);
		latitude = coordinate("latitude");
		longitude = coordinate("longitude");
		getSupportActionBar().setTitle(requestCode == 1 ? "工作地址" : requestCode == 2 ? "居住地址" : "客户地址");
		pointText = UIUtils.findView(this, R.id.map_point);
		addressEdit = UIUtils.findView(this, R.id.map_address);
		View confirm = findViewById(R.id.map_confirm);
		confirm.setOnClickListener(this);
		if (requestCode == 0) {
			addressEdit.setEnabled(false);
			confirm.setVisibility(View.GONE);
		}
		showPoint();
	}

	@Override
	public void initData() {
		if (latitude != 0 || longitude != 0) {
			geocode(null);
		}
	}

	@Override
	public void onClick(View v) {
		String address = UIUtils.getViewText(addressEdit);
		if (TextUtils.isEmpty(address)) {
			toShowToast("请输入地址");
		} else if (address.equals(foundAddress)) {
			answer(address, null);
		} else {
			geocode(address);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** The extra as a number whether it was put as a double or as int 0. */
	private double coordinate(String key) {
		Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	private void showPoint() {
		if (latitude == 0 && longitude == 0) {
			pointText.setText("尚未选点");
		} else {
			pointText.setText(String.format(Locale.CHINA, "纬度 %.6f，经度 %.6f", latitude, longitude));
		}
	}

	/** Asks the platform's Geocoder for the address at the point (address null) or for the point of the address. */
	private void geocode(final String address) {
		final Geocoder geocoder = new Geocoder(this, Locale.CHINA);
		if (Build.VERSION.SDK_INT >= 33) {
			Geocoder.GeocodeListener listener = new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> found) {
					geocoded(address, found);
				}

				@Override
				public void onError(String message) {
					geocoded(address, null);
				}
			};
			if (address == null) {
				geocoder.getFromLocation(latitude, longitude, 1, listener);
			} else {
				geocoder.getFromLocationName(address, 1, listener);
			}
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Address> found = null;
				try {
					found = address == null ? geocoder.getFromLocation(latitude, longitude, 1) : geocoder.getFromLocationName(address, 1);
				} catch (IOException e) {
					// no Geocoder service: nothing found
				}
				geocoded(address, found);
			}
		}).start();
	}

	/** The address found at the point fills the empty box; an address searched for goes back with its point. */
	private void geocoded(final String address, List<Address> found) {
		final Address first = found == null || found.isEmpty() ? null : found.get(0);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (address != null) {
					answer(address, first);
				} else if (first != null && first.getAddressLine(0) != null) {
					foundAddress = first.getAddressLine(0);
					if (TextUtils.isEmpty(UIUtils.getViewText(addressEdit))) {
						addressEdit.setText(foundAddress);
					}
				}
			}
		});
	}

	/** Returns the address with its point: the one found, the given one for the address shown there, else none (0/0). */
	private void answer(String address, Address found) {
		if (found != null) {
			latitude = found.getLatitude();
			longitude = found.getLongitude();
		} else if (!address.equals(foundAddress)) {
			latitude = 0;
			longitude = 0;
		}
		Intent data = new Intent();
		data.putExtra("address", address);
		data.putExtra("latitude", latitude);
		data.putExtra("longitude", longitude);
		setResult(requestCode, data);
		finish();
	}
}
