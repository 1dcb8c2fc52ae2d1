/*
 * Stand-in for the iFlytek MSC speech SDK (voice dictation; not served by any registry). With no
 * recogniser here, the user types what was said and it comes back in the SDK's dictation result form.
 */
package com.iflytek.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The dictation dialog: what the user enters is handed to the listener as one result. */
public class RecognizerDialog {
	private final Context context;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, InitListener initListener) {
		this.context = context;
		if (initListener != null) {
			initListener.onInit(0);
		}
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void show() {
		final EditText said = new EditText(context);
		said.setHint("请说话（在此输入所说的话）");
		new AlertDialog.Builder(context).setTitle("语音听写").setView(said)
				.setPositiveButton("说完了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deliver(said.getText().toString().trim());
					}
				}).setNegativeButton("取消", null).show();
	}

	private void deliver(String text) {
		if (listener == null) {
			return;
		}
		if (text.isEmpty()) {
			listener.onError(new SpeechError(SpeechError.NO_SPEECH));
			return;
		}
		try {
			JSONObject word = new JSONObject().put("w", text);
			JSONObject result = new JSONObject().put("ws", new JSONArray().put(new JSONObject().put("cw", new JSONArray().put(word))));
			listener.onResult(new RecognizerResult(result.toString()), true);
		} catch (JSONException e) {
			listener.onError(new SpeechError(0));
		}
	}
}
