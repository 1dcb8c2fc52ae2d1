/*
 * Lets the user pick a city from a server list or from the device's located city, saves the choice
 * to the server and to preferences, then closes the screen. On start it shows a loading state,
 * starts the location client and requests the city list. The list response builds one list with
 * hot cities first, and the adapter fills the letter index that the side bar uses to jump through
 * the list. A floating overlay shows the touched section name for 900 ms. A row tap or the
 * location button ends in editCity, which finishes the screen with result 1 only when the server
 * accepts the change.
 */
package com.synozo.salewinner.ui.more;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.synozo.salewinner.R;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.CityBean;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.ui.base.BaseActivity;
import com.synozo.salewinner.utils.MapUtil;
import com.synozo.salewinner.utils.MapUtils;
import com.synozo.salewinner.utils.MyLog;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.utils.SharePreferenceUtil;
import com.synozo.salewinner.utils.UIUtils;
import com.synozo.salewinner.widget.MySideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择城市
 */
public class SelectCityActivity extends BaseActivity implements
		MySideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener,
		View.OnClickListener {
	public static final int RESULT_CITY_CODE = 550;
	private MySideBar sideBar;
	private TextView overlay;
	private Handler handler;
	private OverlayThread overlayThread;
	private String[] sections;
	private ListView mainList;
	private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	private List<CityBean> citys = new ArrayList<CityBean>();
	private List<CityBean> hotCitys = new ArrayList<CityBean>();
	WindowManager windowManager;
	/**
	 * Set from the "unBack" intent extra; when true the up arrow is not shown and the back key is
	 * ignored.
	 */
	private boolean backDisabled = false;
	private FrameLayout contentLayout;
	private LinearLayout loadingLayout;
	private LinearLayout failLayout;
	private Button retry;
	private TextView locationText;
	private Button locationButton;
	/**
	 * City id that the server returned for the located city name; the location button sends it
	 * with cityLocation.
	 */
	private int cityId;
	private MyLocationListenner locationListenner = new MyLocationListenner();
	public LocationClient locationClient;
	private LocationClientOption option;
	private String cityLocation = "";

	@Override
	public int getLayout() {
		return R.layout.city_layout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListenner);
			locationClient.stop();
			locationClient = null;
		}
		// The overlay was added straight to the window manager in initOverlay, so it has to be
		// removed here or it stays attached after the activity is gone.
		if (windowManager != null && overlay != null) {
			windowManager.removeView(overlay);
		}
	}

	@Override
	public void initView() {
		Intent intent = getIntent();
		if (intent != null) {
			backDisabled = intent.getBooleanExtra("unBack", false);
		}
		if (!backDisabled) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		getSupportActionBar().setTitle("设置城市");
		contentLayout = UIUtils.findView(this, R.id.content_layout);
		loadingLayout = UIUtils.findView(this, R.id.loading_layout);
		failLayout = UIUtils.findView(this, R.id.fail_layout);
		retry = UIUtils.findView(this, R.id.retry);
		retry.setOnClickListener(this);
		contentLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		failLayout.setVisibility(View.GONE);
		SharePreferenceUtil.getInstance(mContext).getString("city", "");
		locationText = UIUtils.findView(this, R.id.location_city_text);
		locationText.setText("正在定位城市");
		locationButton = UIUtils.findView(this, R.id.location_button);
		locationButton.setVisibility(View.GONE);
		locationButton.setOnClickListener(this);
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListenner);
		startLocation();

		mainList = UIUtils.findView(this, R.id.mainlist);
		sideBar = UIUtils.findView(this, R.id.myview);
		mainList.setOnItemClickListener(this);
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();
		sideBar.setOnTouchingLetterChangedListener(this);
		// The list request runs alongside location; each callback updates its own views, so either
		// may finish first.
		getCitys();
	}

	private RequestListener getCityListener = new RequestListener() {
		@Override
		public void requestCallback(RequestResultBean resultInfo) {
			MyLog.i("====resultInfo=====" + resultInfo.toString());
			// On success the hot cities go in first and the full list follows, so hot cities
			// appear twice; the adapter's index math relies on this order. If parsing throws, the
			// trace is printed and the loading view stays shown.
			if (resultInfo.getStatus() == 200) {
				try {
					String data = resultInfo.getJsonObj().getString("data");
					Map jsonMap = JSON.parseObject(data, Map.class);
					List<CityBean> cityList = JSON.parseArray(
							MapUtil.getString(jsonMap, "cityList"),
							CityBean.class);
					hotCitys = JSON.parseArray(MapUtil.getString(jsonMap,
							"hotCityList"), CityBean.class);
					citys.addAll(hotCitys);

					citys.addAll(cityList);

					CityAdapter adapter = new CityAdapter(mContext, citys);
					mainList.setAdapter(adapter);
					contentLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					failLayout.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// 数据加载失败
				contentLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				failLayout.setVisibility(View.VISIBLE);
				UIUtils.showToast(mContext, resultInfo.getMsg());
			}
		}
	};

	private void getCitys() {
		Map<String, String> paramMap = ObjectUtil.newHashMap();
		HttpUtil.exec("city/cityList", paramMap, getCityListener);
	}

	/**
	 * 监听侧边栏字母变化
	 */
	@Override
	public void onTouchingLetterChanged(String s) {
		// 该字母首次出现的位置
		if (alphaIndexer.get(s) != null) {
			// Reached only once an adapter exists; before that alphaIndexer is empty, so touches
			// are ignored while the list loads.
			int position = alphaIndexer.get(s);
			mainList.setSelection(position);
			overlay.setText(sections[position]);
			overlay.setVisibility(View.VISIBLE);
			// Removing the pending hide before posting a new one keeps the overlay up until 900 ms
			// after the last letter change.
			handler.removeCallbacks(overlayThread);
			handler.postDelayed(overlayThread, 900);
		}
	}

	public class CityAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<CityBean> list;

		public CityAdapter(Context context, List<CityBean> data) {
			this.inflater = LayoutInflater.from(context);
			this.list = data;
			// Replaces the activity's shared alphaIndexer and sections, which
			// onTouchingLetterChanged reads, so the index always matches the list given to this
			// adapter.
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				// 当前分类首字母
				String currentStr = list.get(i).getLetter();
				if (SelectCityActivity.this.hotCitys.size() > 0
						&& i < SelectCityActivity.this.hotCitys.size()) {
					alphaIndexer.put("#", i);
					sections[i] = "热门";
					// Jumps past the hot block: with the loop's i++ the next index is
					// hotCitys.size(), so "#" maps to row 0 and sections[0] is the hot label.
					// Example with 3 hot cities then letters A, A, B: "#"->0, A->3, B->5; sections
					// 1, 2 and 4 stay null.
					i = i + hotCitys.size() - 1;
				} else {
					// 上一个首字母（热门城市不算），如果不存在为" "
					String previousStr = (i - 1) >= hotCitys.size() ? list.get(i - 1)
							.getLetter() : " ";
					// A letter is indexed only at a row whose letter differs from the lettered row
					// above, so each letter maps to the first row of its run.
					if (!previousStr.equals(currentStr)) {
						String name = list.get(i).getLetter();
						alphaIndexer.put(name, i);
						sections[i] = name;
					}
				}
			}
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.select_city_item_layout,
						null, false);
				holder = new ViewHolder();
				holder.setViewId(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are recycled, so setHolderItem sets the visibility of every header and divider
			// each time instead of relying on the inflated defaults.
			setHolderItem(holder, list.get(position), position);
			return convertView;
		}

		private void setHolderItem(ViewHolder holder, CityBean city, int position) {
			// 当前拼音首字母
			String currentStr = city.getLetter();

			// 上一个拼音首字母（热门城市不算），如果不存在为" "
			String previousStr = (position - 1) >= hotCitys.size() ? list.get(position - 1)
					.getLetter() : " ";

			// 后一个拼音首字母
			String behindStr = (position + 1) <= getCount() - 1 ? list.get(
					position + 1).getLetter() : " ";
			// Hot rows share one "热门城市" header on row 0, and their divider is hidden on the last
			// hot row, where the first lettered header follows.
			if (position < hotCitys.size()) {
				if (position == 0) {
					holder.cityMarkLayout.setVisibility(View.VISIBLE);
					holder.cityMarkLayout.setEnabled(false);
					holder.cityMarkName.setText("热门城市");
				} else {
					holder.cityMarkLayout.setVisibility(View.GONE);
				}
				if (position == hotCitys.size() - 1) {
					holder.cityDevider.setVisibility(View.GONE);
				} else {
					holder.cityDevider.setVisibility(View.VISIBLE);
				}
			} else {
				// 当前拼音首字母如果和上一个拼音的首字母不同，就显示，否则隐藏
				if (!previousStr.equals(currentStr)) {
					holder.cityMarkLayout.setVisibility(View.VISIBLE);
					holder.cityMarkLayout.setEnabled(false);
					holder.cityMarkName.setText(currentStr);
				} else {
					holder.cityMarkLayout.setVisibility(View.GONE);
				}

				if (!behindStr.equals(currentStr)) {
					holder.cityDevider.setVisibility(View.GONE);
				} else {
					holder.cityDevider.setVisibility(View.VISIBLE);
				}
			}

			// The top row has no separator above its header; only the very last row shows the
			// closing divider.
			if (position == 0) {
				holder.cityMarkDevider.setVisibility(View.GONE);
			} else {
				holder.cityMarkDevider.setVisibility(View.VISIBLE);
			}
			if (position == getCount() - 1) {
				holder.cityDeviderLast.setVisibility(View.VISIBLE);
			} else {
				holder.cityDeviderLast.setVisibility(View.GONE);
			}

			holder.cityName.setText(city.getName());
		}

		/**
		 * Caches the row's child views so recycled rows skip the lookups.
		 */
		class ViewHolder {
			TextView cityName;
			View cityDevider;
			View cityMarkDevider;
			LinearLayout cityMarkLayout;
			TextView cityMarkName;
			View cityDeviderLast;

			public void setViewId(View convertView) {
				cityName = UIUtils.findView(convertView,
						R.id.select_city_item_name);
				cityDevider = UIUtils.findView(convertView,
						R.id.select_city_devide);
				cityMarkDevider = UIUtils.findView(convertView,
						R.id.select_city_mark_devide);
				cityMarkLayout = UIUtils.findView(convertView,
						R.id.select_city_mark_layout);
				cityMarkName = UIUtils.findView(convertView,
						R.id.select_city_mark_item_name);
				cityDeviderLast = UIUtils.findView(convertView,
						R.id.select_city_devide_last);
			}
		}

	}

	/**
	 * Runnable posted on handler to hide the overlay; it runs on the main thread, so touching the
	 * view is allowed.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.select_city_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// Not touchable and not focusable, so the overlay never takes touches or key focus from
		// the list beneath it; it starts invisible until a letter is touched.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// citys is the same list the adapter shows, so a position maps straight to its city,
		// including rows in the hot block.
		final CityBean city = citys.get(position);
		MyLog.i("点击城市" + city.getName());
		editCity(city);
	}

	/**
	 * Sends the city id to the server; preferences ("city" name, "user_city" id) are written and
	 * the screen is closed with result 1 only after a 200 status, otherwise a toast is shown and
	 * the screen stays open.
	 */
	private void editCity(final CityBean city) {
		uMengOnEvent("chose_city_shanghai");
		Map paramMap = ObjectUtil.newHashMap();
		paramMap.put("cityId", city.getId() + "");
		HttpUtil.exec("user/editUser", paramMap, new RequestListener() {
			@Override
			public void requestCallback(RequestResultBean resultInfo) {
				if (resultInfo.getStatus() == 200) {
					SharePreferenceUtil.getInstance(mContext).setString(
							"city", city.getName());
					SharePreferenceUtil.getInstance(mContext).setInt(
							"user_city", city.getId());
					setResult(1);
					finish();
				} else {
					UIUtils.showToast(mContext, "设置城市失败");
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// With back disabled the key press is swallowed, so the screen is left by picking a city.
		if (backDisabled) {
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// 当点击了homeactionbar区域时
		case android.R.id.home:
			// Leaves without calling setResult, so the caller gets no city result.
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retry:
			// Puts the screen back in the loading state before asking for the list again.
			contentLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			failLayout.setVisibility(View.GONE);
			getCitys();
			break;
		case R.id.location_button:
			// The button is shown only after getLocationCityInfo succeeds, so cityId and
			// cityLocation hold the looked-up city by the time it can be tapped.
			CityBean city = new CityBean();
			city.setId(cityId);
			city.setName(cityLocation);
			editCity(city);
			break;
		default:
			break;
		}
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and the client keeps requesting on its 2000 ms span; the first
			// non-null fix stores the coordinates as strings in preferences and HttpUtil, stops
			// the client, then looks up the city id.
			if (location != null) {
				cityLocation = MapUtils.formatCity(location.getCity());
				String latitude = location.getLatitude() + "";
				String lontitude = location.getLongitude() + "";
				SharePreferenceUtil.getInstance(mContext).setString(
						"latitude", latitude);
				SharePreferenceUtil.getInstance(mContext).setString(
						"longitude", lontitude);
				HttpUtil.setLatitude(latitude);
				HttpUtil.setLontitude(lontitude);
				stopLocation();
				getLocationCityInfo();
			}
		}

	}

	private void getLocationCityInfo() {
		Map<String, String> paramMap = ObjectUtil.newHashMap();
		// cityName is sent only when the located name is not empty; otherwise the request goes
		// without it.
		if (!TextUtils.isEmpty(cityLocation)) {
			paramMap.put("cityName", cityLocation);
		}

		HttpUtil.exec("city/getByName", paramMap, new RequestListener() {
			@Override
			public void requestCallback(RequestResultBean resultInfo) {
				MyLog.i("====resultInfo=====" + resultInfo.toString());
				if (resultInfo.getStatus() == 200) {
					// The "data" field holds the server's id for the named city, kept for the
					// location button.
					int data = resultInfo.getJsonObj().getIntValue("data");
					MyLog.i("====data==" + data);
					cityId = data;
					locationText.setText("当前定位城市");
					locationButton.setText("" + cityLocation);
					locationButton.setVisibility(View.VISIBLE);
				} else {
					locationText.setText("城市定位失败");
				}
			}
		});
	}

	public void startLocation() {
		// Options are set before start so the client uses them from its first request.
		if (option == null)
			setLocationOption();
		locationClient.start();
	}

	public void stopLocation() {
		locationClient.stop();
	}

	private void setLocationOption() {
		try {
			LocationClientOption option = new LocationClientOption();
			// Battery-saving mode with Baidu "bd09ll" coordinates; the 2000 ms span repeats
			// requests until stopLocation is called, and address info is requested so the fix
			// carries a city name. Errors are printed and the client then starts without these
			// options.
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
			option.setCoorType("bd09ll");
			option.setScanSpan(2000);
			option.setIsNeedAddress(true);
			locationClient.setLocOption(option);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
