/*
 * Stand-in for the ad SDK, which is not rebuilt here: it loads and shows no ad, so the screens
 * that initialise it run unchanged.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

	public static void init(Context context, String developerId, String appId, boolean returnAds) {
	}
}
