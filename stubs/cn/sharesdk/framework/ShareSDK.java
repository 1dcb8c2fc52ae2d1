/*
 * Stand-in for the ShareSDK framework (a sharing service; not served by any registry). Nothing needs
 * setting up for the platform's own share chooser, which OnekeyShare hands on to.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
