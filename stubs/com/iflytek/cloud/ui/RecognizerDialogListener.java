/*
 * Stand-in for the iFlytek MSC speech SDK (voice dictation; not served by any registry). With no
 * recogniser here, the user types what was said and it comes back in the SDK's dictation result form.
 */
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {
	void onResult(RecognizerResult results, boolean isLast);

	void onError(SpeechError error);
}
