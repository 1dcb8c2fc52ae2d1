/*
 * Sends signed POST requests to the configured server through one shared async client and passes
 * each reply through ResponseJson to a RequestListener. Every exec call appends the query string
 * from getHttpPerParas, which signs the current time with the app key and token and adds the
 * stored session when there is one. The stored coordinates go into the form body. Session and
 * coordinates are static and shared by all callers, and ResponseJson empties the session after a
 * 401 reply. Cookie store, user agent and headers set here apply to every later request.
 */
package com.synozo.salewinner.http;

import android.content.Context;
import android.text.TextUtils;

import com.synozo.salewinner.config.HttpConfig;
import com.synozo.salewinner.utils.LogUtil;
import com.synozo.salewinner.utils.ObjectUtil;
import com.synozo.salewinner.utils.Sha1Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpUtil {
	private static final AsyncHttpClient client = new AsyncHttpClient() {
		// Requests run on several threads at once, and the request director keeps its connection in
		// the context: each request gets a child of the shared one, which still supplies the cookie store.
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};
	/**
	 * Session token added to every request URL while non-empty; when it is empty, no session
	 * parameter is sent.
	 */
	private static String autoSession = "";
	/**
	 * Coordinates sent as the latitude and lontitude form fields on every exec call; they stay
	 * empty strings until a setter is called.
	 */
	private static String latitude = "";
	private static String lontitude = "";

	static {
		HttpClientConfig.initConfig(client);
	}

	public static class HttpClientConfig {

		/**
		 * 10 * 1000 = 10000 ms, passed to the client's setTimeout.
		 */
		private static final int DEFAULT_SOCKET_TIMEOUT = 10 * 1000;

		private static final int DEFAULT_MAX_RETRIES = 5;

		private static final int DEFAULT_RETRY_SLEEP_TIME_MILLIS = 1500;

		private static final int DEFAULT_MAX_CONNECTIONS = 5;

		public static void initConfig(AsyncHttpClient client) {
			client.setMaxConnections(DEFAULT_MAX_CONNECTIONS);
			client.setTimeout(DEFAULT_SOCKET_TIMEOUT);
			// A failed request is retried up to 5 times, with a 1500 ms sleep between tries.
			client.setMaxRetriesAndTimeout(DEFAULT_MAX_RETRIES, DEFAULT_RETRY_SLEEP_TIME_MILLIS);
		}
	}

	public static String getAutoSession() {
		return autoSession;
	}

	public static void setAutoSession(String autoSession) {
		HttpUtil.autoSession = autoSession;
	}

	public static String getLatitude() {
		return latitude;
	}

	public static void setLatitude(String latitude) {
		HttpUtil.latitude = latitude;
	}

	public static String getLontitude() {
		return lontitude;
	}

	public static void setLontitude(String lontitude) {
		HttpUtil.lontitude = lontitude;
	}

	private HttpUtil() {
	};

	public static void cancel(Context context) {
		// Cancels the requests registered under this context; true interrupts ones that are
		// already running.
		client.cancelRequests(context, true);
	}

	public static String getHttpPerParas() {
		long timestamp = System.currentTimeMillis();
		List<String> list = new ArrayList<String>();
		list.add(String.valueOf(timestamp));
		list.add(HttpConfig.APPKey);
		list.add(HttpConfig.APPTOKEN);
		// Sorting in natural String order makes the signed text independent of insertion order.
		// The same timestamp goes into both the signature and the URL, so the two match.
		Collections.sort(list);
		StringBuilder builder = new StringBuilder();
		for (String str : list) {
			builder.append(str);
		}
		String signature = Sha1Util.SHA1(builder.toString());
		String argument = "?appkey=" + HttpConfig.APPKey + "&timestamp=" + timestamp + "&signature=" + signature;
		// The session is appended only when it is non-empty, giving for example
		// ?appkey=K&timestamp=T&signature=S&session=X.
		if (!TextUtils.isEmpty(getAutoSession())) {
			argument = argument + "&session=" + getAutoSession();
		}
		return argument;
	}

	public static void exec(String url, RequestListener requestListener) {
		exec(url, null, requestListener);
	}

	public static void exec(String url, Map<String, String> params, RequestListener requestListener) {
		// A null map is replaced so the coordinates can still be added; a map from the caller is
		// changed in place and keeps the two new entries.
		if(params == null){
			params = ObjectUtil.newHashMap();
		}
		params.put("lontitude", lontitude);
		params.put("latitude", latitude);
		try {
			System.out.println("url:"+HttpConfig.SERVERURL +url);
			if (params == null || params.isEmpty()) {
				client.post(HttpConfig.SERVERURL + url + getHttpPerParas(), new ResponseJson(requestListener));
			} else {
				RequestParams p = new RequestParams(params);
				LogUtil.i("params:" + params.toString());
				// ResponseJson parses the reply and calls the listener; an exception while
				// building the request is only printed, and the listener then gets no call.
				client.post(HttpConfig.SERVERURL + url + getHttpPerParas(), p, new ResponseJson(requestListener));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setCookieStore(Context context) {
		// PersistentCookieStore keeps cookies in the app's shared preferences, so they survive app
		// restarts.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		setCookieStore(myCookieStore);
	}

	public static void setCookieStore(CookieStore cookieStore) {
		client.setCookieStore(cookieStore);
	}

	public static void setUserAgent(String userAgent) {
		client.setUserAgent(userAgent);
	}

	public static void addHeader(String header, String value) {
		client.addHeader(header, value);
	}
}
