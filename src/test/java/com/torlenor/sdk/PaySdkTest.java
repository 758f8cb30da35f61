/*
 * Robolectric tests that drive AppActivity's SDK entry points. They check what reaches Lua through
 * the callback-data fields, what the ad network and app-events logger tags record, and which
 * activities, toasts and dialogs appear. Each test builds a fresh activity. pay formats an order
 * and idles the main looper, because the SDK posts its work there.
 */
package com.torlenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torlenor.google.util.IabHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.R;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaySdkTest {
	/**
	 * Order JSON whose extra field is filled in by String.format; pay("{}") sends "extra":"{}", so
	 * extra always arrives as a JSON string, not an object.
	 */
	static final String ORDER = "{\"serverID\":3,\"playerID\":\"p1\",\"playerLevel\":12,\"productID\":\"gold\",\"productPrice\":30,"
			+ "\"order\":\"o-1\",\"serverIp\":\"127.0.0.1\",\"channel\":\"10000040_TAI\",\"extra\":\"%s\"}";
	/**
	 * Wallet settings with escaped quotes, so they stay valid inside ORDER's quoted extra string;
	 * %s sets walletName, the package the payment looks for.
	 */
	static final String WALLET = "{\\\"walletPayFlag\\\":1,\\\"walletName\\\":\\\"%s\\\",\\\"walletClass\\\":\\\"com.example.wallet.Pay\\\","
			+ "\\\"walletCode\\\":5,\\\"walletUrl\\\":\\\"http://127.0.0.1:1/wallet.apk\\\"}";
	ActivityController<AppActivity> controller;
	AppActivity activity;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Runs everything queued on the main looper; the results of posted SDK work are visible only
	 * after this.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Collects the messages logged under one tag, in logging order.
	 */
	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	void pay(String extra) {
		activity.sdkPay(String.format(ORDER, extra));
		idle();
	}

	@Test
	public void startReadsChannelAndSetsUpBilling() throws Exception {
		// The channel comes from the package data, and setup must already have finished billing
		// setup and started the ad network.
		assertEquals("10000040_TAI", new JSONObject(AppActivity.getPackageData()).getString("channel"));
		assertTrue(PaySdk.instance.setupDone);
		assertTrue(logs("Chartboost").get(0).startsWith("startWithAppId"));
	}

	@Test
	public void googlePayReachesLuaOnlyWhenPaid() throws Exception {
		pay("{}");
		ShadowActivity.IntentForResult purchase = shadowOf(activity).getNextStartedActivityForResult();
		// RESULT_OK with null data and nothing marked paid must leave payCallbackData empty, while
		// the inventory query still runs and logs.
		shadowOf(activity).callOnActivityResult(purchase.requestCode, Activity.RESULT_OK, null);
		assertEquals("", activity.payCallbackData);
		assertTrue(logs(PaySdk.instance.tag).contains("Query inventory finished."));

		// Once gold is marked paid in IabHelper, the same flow must report success with the store
		// order, the purchase token and the game order o-1.
		IabHelper.setPaid("gold");
		pay("{}");
		purchase = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).callOnActivityResult(purchase.requestCode, Activity.RESULT_OK, null);
		JSONObject paid = new JSONObject(activity.payCallbackData);
		assertEquals("success", paid.getString("state"));
		assertEquals("gold", paid.getString("productId"));
		assertEquals("o-1", paid.getString("order"));
		assertEquals("org.cocos2dx.lua", paid.getString("packageName"));
		assertTrue(paid.getString("platformOrder").length() > 0 && paid.getString("purchaseToken").length() > 0);
	}

	@Test
	public void googlePayBeforeSetupShowsAlert() {
		// Clearing setupDone makes pay start no purchase and show the billing-setup alert instead.
		PaySdk.instance.setupDone = false;
		pay("{}");
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(activity.getString(R.string.torlenor_sdk_google_init), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void walletPayLaunchesInstalledWalletElseDownloadsItOrFails() {
		PackageInfo wallet = new PackageInfo();
		wallet.packageName = "com.example.wallet";
		// With com.example.wallet installed, the first pay launches its walletClass with the order
		// and walletCode as extras.
		shadowOf(activity.getPackageManager()).installPackage(wallet);
		pay(String.format(WALLET, "com.example.wallet"));
		Intent launch = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.wallet", "com.example.wallet.Pay"), launch.getComponent());
		assertEquals("o-1", launch.getStringExtra("order"));
		assertEquals(5, launch.getIntExtra("walletCode", 0));

		// A wallet name that is not installed gives the install-wallet toast and keeps walletUrl
		// as apkUrl; an empty name gives the payment-error toast.
		pay(String.format(WALLET, "com.example.other"));
		assertEquals(activity.getString(R.string.torlenor_pay_install_wallet), ShadowToast.getTextOfLatestToast());
		assertEquals("http://127.0.0.1:1/wallet.apk", PaySdk.instance.apkUrl);

		pay(String.format(WALLET, ""));
		assertEquals(activity.getString(R.string.torlenor_pay_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void accountCallsSignInByDevice() throws Exception {
		// Every account call must sign in by device: uid is ANDROID_ID, token is empty and type
		// names the call.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		activity.sdkLogin();
		activity.sdkFastLogin();
		activity.sdkChangeAccount("{}");
		activity.sdkBindAccount("{}");
		activity.sdkLogout("{}");
		idle();
		String[] answers = { activity.loginCallbackData, activity.fastLoginCallbackData, activity.changeAccountCallbackData,
				activity.bindAccountCallbackData, activity.logoutCallbackData };
		String[] types = { "login", "fastLogin", "changeAccount", "bindAccount", "logout" };
		for (int i = 0; i < answers.length; i++) {
			JSONObject answer = new JSONObject(answers[i]);
			assertEquals("success", answer.getString("state"));
			assertEquals(types[i], answer.getString("type"));
			assertEquals("a1b2c3", answer.getString("uid"));
			assertEquals("", answer.getString("token"));
		}
		// Clearing loginCallbackData first shows that the user center writes the same login answer
		// again.
		activity.loginCallbackData = "";
		activity.sdkUserCenter("{}");
		idle();
		assertEquals(answers[0], activity.loginCallbackData);
	}

	@Test
	public void eventsReachAppEventsAndShareOpensTheShareSheet() {
		// ORDER with an empty extra still carries playerID p1 and playerLevel 12, which show up in
		// the logged event bundles.
		activity.sdkLevelupData(String.format(ORDER, ""));
		activity.sdkRegisterData(String.format(ORDER, ""));
		activity.sdkExtraData(String.format(ORDER, ""));
		activity.sdkLoginData(String.format(ORDER, ""));
		// The four events are counted from the end, so entries logged before these calls do not
		// matter.
		List<String> events = logs("AppEventsLogger");
		assertTrue(events.get(events.size() - 4).startsWith("fb_mobile_level_achieved Bundle[{"));
		assertTrue(events.get(events.size() - 4).contains("fb_content_id=p1"));
		assertEquals("fb_mobile_complete_registration", events.get(events.size() - 3));
		assertTrue(events.get(events.size() - 2).startsWith("ExtraData Bundle[{"));
		assertTrue(events.get(events.size() - 1).startsWith("Login Bundle[{"));
		assertTrue(events.get(events.size() - 1).contains("fb_mobile_level_achieved=12"));

		activity.sdkShareData("{\"text\":\"come play\"}");
		idle();
		// The share sheet is a chooser intent; the ACTION_SEND intent it wraps is read from
		// EXTRA_INTENT.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("come play", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void floatButtonShowsHidesOpensUserCenterAndGoes() {
		activity.creatFloatButton("{\"text\":\"會員\"}");
		idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The float button is expected to be the last child added to the content view.
		Button button = (Button) content.getChildAt(content.getChildCount() - 1);
		assertEquals("會員", button.getText().toString());
		activity.hideFloatButton();
		idle();
		assertEquals(View.GONE, button.getVisibility());
		activity.showFloatButton();
		idle();
		assertEquals(View.VISIBLE, button.getVisibility());
		// Clicking the button opens the user center, which answers with a login callback.
		button.performClick();
		assertTrue(activity.loginCallbackData.contains("\"type\":\"login\""));
		activity.destoryFloatButton();
		idle();
		// Destroying must take the button out of the view tree, not just hide it.
		assertNull(button.getParent());
	}

	@Test
	public void lifecycleReachesAdNetworkAndAppEvents() {
		// Drops the log entries from setup, so only the lifecycle calls below are counted.
		ShadowLog.reset();
		controller.pause().stop().restart().resume();
		idle();
		assertTrue(logs("Chartboost").containsAll(Arrays.asList("onPause", "onStop", "onStart", "onResume")));
		// Pause and resume must reach the app-events logger as deactivateApp then activateApp, and
		// nothing else in this sequence may log there.
		assertEquals("[deactivateApp, activateApp]", logs("AppEventsLogger").toString());
		controller.newIntent(new Intent());
		controller.configurationChange(new Configuration());
		// After a new intent and a configuration change, the activity must still request sensor
		// portrait orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
	}
}
