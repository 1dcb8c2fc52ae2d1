/*
 * Stand-in for the iFlytek MSC speech SDK (voice dictation; not served by any registry). With no
 * recogniser here, the user types what was said and it comes back in the SDK's dictation result form.
 */
package com.iflytek.cloud;

import android.content.Context;

import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

/** Dictation without the SDK's dialog: the same typed input, reported through a RecognizerListener. */
public class SpeechRecognizer {
	private final Context context;

	private SpeechRecognizer(Context context) {
		this.context = context;
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		if (listener != null) {
			listener.onInit(0);
		}
		return new SpeechRecognizer(context);
	}

	/** Language, end-point and audio settings: typed input has nothing to tune, so all are accepted. */
	public boolean setParameter(String key, String value) {
		return true;
	}

	/** Opens the input; 0 means listening started. */
	public int startListening(final RecognizerListener listener) {
		RecognizerDialog input = new RecognizerDialog(context, null);
		input.setListener(new RecognizerDialogListener() {
			@Override
			public void onResult(RecognizerResult results, boolean isLast) {
				listener.onEndOfSpeech();
				listener.onResult(results, isLast);
			}

			@Override
			public void onError(SpeechError error) {
				listener.onError(error);
			}
		});
		listener.onBeginOfSpeech();
		input.show();
		return 0;
	}
}
