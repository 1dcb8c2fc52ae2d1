/*
 * Stand-in for the iFlytek MSC speech SDK (voice dictation; not served by any registry). With no
 * recogniser here, the user types what was said and it comes back in the SDK's dictation result form.
 */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
