/*
 * Under Robolectric, stands in for two static AppActivity methods, each keeping its latest
 * argument in a static field that tests read.
 */
package org.cocos2dx.lua;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;

// Records what AppActivity's natives hand to Lua.
@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {
	static String fastLogin = null;
	static String imeInput = null;

	@Implementation
	protected static void nativeFastLogin(String content) {
		fastLogin = content;
	}

	@Implementation
	protected static void nativeIMEInput(String imeText) {
		imeInput = imeText;
	}

	/**
	 * Robolectric runs this between tests, so one test's values do not carry into the next.
	 */
	@Resetter
	public static void reset() {
		fastLogin = null;
		imeInput = null;
	}
}
