/*
 * Stand-in for the ad SDK's interstitial, which is not rebuilt here: it shows no ad and leaves
 * the calling screen's back, pause and resume handling to the screen itself.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public void onBackPressed() {
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
