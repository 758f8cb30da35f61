/*
 * Stand-in for the WoStore channel's statistics: each event is written to the log, nothing is sent.
 */
package com.torlenor.sdk;

import android.util.Log;

public class WoStoreComment {
	private static final String TAG = "WoStoreComment";

	public static void login(String serverName) {
		Log.i(TAG, "login " + serverName);
	}

	public static void register(String userName) {
		Log.i(TAG, "register " + userName);
	}

	public static void levelUp(String serverName, String level) {
		Log.i(TAG, "levelUp " + serverName + " " + level);
	}
}
