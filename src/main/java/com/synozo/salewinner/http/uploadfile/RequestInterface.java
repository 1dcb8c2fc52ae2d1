/*
 * Builds the multipart body by hand over HttpURLConnection. requestServer shows a progress dialog
 * and passes a Runnable to the inherited request. That Runnable runs upload and posts its result
 * to the main looper. There the dialog is dismissed, the error path runs if needed, and the
 * listener is called.
 */
package com.synozo.salewinner.http.uploadfile;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.synozo.salewinner.config.HttpConfig;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads one image with its text fields as multipart/form-data, signed like HttpUtil requests.
 */
public class RequestInterface extends BaseRequest {

	/**
	 * The parts are split by this fixed string, so it must not occur inside any field value or the
	 * image bytes.
	 */
	private static final String BOUNDARY = "----SaleWinnerUploadBoundary";
	private static final int TIMEOUT = 10 * 1000;

	public interface RequestResultListener {
		void requestCallback(RequestResultInfo result);
	}

	/**
	 * Posts params (may be null) and the bitmap, as a JPEG file part named fileField, to
	 * HttpConfig.SERVERURL + url. The listener runs on the UI thread; after a failed request or a
	 * reply that is not JSON it gets null, once the error dialog is shown.
	 */
	public void requestServer(Context ctx, final String url, final HashMap<String, String> params, final String fileField,
			final Bitmap bitmap, final RequestResultListener listener) {
		// The Handler is built on the main looper, so the posted Runnable lands on the UI thread
		// whatever thread runs the upload.
		final Handler handler = new Handler(Looper.getMainLooper());
		progressDialog = ProgressDialog.show(ctx, null, "正在上传...");
		request(ctx, new Runnable() {
			@Override
			public void run() {
				final RequestResultInfo result = upload(url, params, fileField, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (result == null) {
							// The listener is still called after the error handling, so it must
							// accept null.
							requestError();
						}
						listener.requestCallback(result);
					}
				});
			}
		});
	}

	private RequestResultInfo upload(String url, HashMap<String, String> params, String fileField, Bitmap bitmap) {
		HttpURLConnection conn = null;
		try {
			// The shared query parameters from HttpUtil are appended after the path.
			conn = (HttpURLConnection) new URL(HttpConfig.SERVERURL + url + HttpUtil.getHttpPerParas()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// A null value drops the whole part instead of sending an empty field.
					if (entry.getValue() != null) {
						// Each text part is "--boundary", CRLF, the header, a blank line, the
						// value, then CRLF. For example, key "a" with value "b" gives
						// "--…\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\nb\r\n".
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
								+ entry.getValue() + "\r\n").getBytes("UTF-8"));
					}
				}
			}
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileField
					+ ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			// The JPEG at quality 90 is written straight into the request stream, with no copy in
			// memory.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			// The trailing "--" after the boundary ends the multipart body.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			// Any code other than 200, 201 included, counts as a failure and yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.i("upload " + url + " failed: HTTP " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			String reply = body.toString("UTF-8");
			LogUtil.i("upload reply:" + reply);
			// A reply that is not a JSON object throws JSONException, which the catch turns into
			// null.
			return new RequestResultInfo(new JSONObject(reply));
		} catch (IOException | JSONException e) {
			LogUtil.i("upload " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, success included, and releases the connection.
				conn.disconnect();
			}
		}
	}
}
