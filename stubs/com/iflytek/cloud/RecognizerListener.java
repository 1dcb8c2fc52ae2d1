/*
 * Stand-in for the iFlytek MSC speech SDK (voice dictation; not served by any registry). With no
 * recogniser here, the user types what was said and it comes back in the SDK's dictation result form.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
	void onBeginOfSpeech();

	void onError(SpeechError error);

	void onEndOfSpeech();

	void onResult(RecognizerResult results, boolean isLast);

	void onVolumeChanged(int volume);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
