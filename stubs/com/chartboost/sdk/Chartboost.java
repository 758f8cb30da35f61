/*
 * Stand-in for the Chartboost ad network: it logs each call and never has an ad,
 * so d() (an ad on screen) is always false.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
	private static final String TAG = "Chartboost";

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Log.i(TAG, "startWithAppId " + appId);
	}

	// onCreate
	public static void a(Activity activity) {
		Log.i(TAG, "onCreate");
	}

	// cacheInterstitial
	public static void a(String location) {
		Log.i(TAG, "cacheInterstitial " + location + ": no ad");
	}

	// onStart
	public static void b(Activity activity) {
		Log.i(TAG, "onStart");
	}

	// showInterstitial
	public static void b(String location) {
		Log.i(TAG, "showInterstitial " + location + ": no ad");
	}

	// onResume
	public static void d(Activity activity) {
		Log.i(TAG, "onResume");
	}

	// an ad on screen
	public static boolean d() {
		return false;
	}

	// onPause
	public static void e(Activity activity) {
		Log.i(TAG, "onPause");
	}

	// onStop
	public static void f(Activity activity) {
		Log.i(TAG, "onStop");
	}

	// onDestroy
	public static void g(Activity activity) {
		Log.i(TAG, "onDestroy");
	}
}
