/*
 * Stand-in for the JPush client SDK's alias callback (the SDK is not served by any registry).
 * Only what the app calls.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
