/*
 * Bridges a game activity to Google Play billing, Chartboost, Facebook app events and a device-id
 * login. The constructor stores the context, activity and this instance in static fields, so
 * listeners and notifyPay always reach the latest instance. initSdk must run before startPay so
 * that the billing helper exists and, after its async setup, setupDone is true. startPay either
 * hands the order to an external wallet app, downloading its APK first if the app is missing, or
 * starts a Google Play purchase. The purchase result flows through PurchaseListener,
 * InventoryListener and ConsumeListener back to the game via notifyPay.
 */
package com.torlenor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.torlenor.google.util.IabHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySdk {
		
	/**
	 * Static, so each new PaySdk replaces the context and activity used by every listener and
	 * helper method.
	 */
	private static Context appContext = null;
	static Activity activity = null;
	static PaySdk instance = null;
	private activityCallback callback;
	/**
	 * Log tag shared with the listener classes.
	 */
	String tag = "GDZZTW";

	/**
	 * Set only by SetupListener once billing setup succeeds; startPay and PurchaseListener check
	 * it before they use billing.
	 */
	boolean setupDone = false;

	/**
	 * Created in initSdk and set to null in exitGame. onActivityResult uses it without a check, so
	 * it must only be called between those two.
	 */
	IabHelper helper = null;
	/**
	 * Each listener holds this instance; they are created once at construction and reused for
	 * every purchase.
	 */
	IabHelper.OnIabPurchaseFinishedListener purchaseListener = new PurchaseListener(this);
	IabHelper.OnConsumeFinishedListener consumeListener = new ConsumeListener(this);
	IabHelper.QueryInventoryFinishedListener inventoryListener = new InventoryListener(this);

	
	/**
	 * Order id of the purchase in progress. startPay takes it from the order JSON, and it is
	 * replaced by the payload returned with each purchase or consume.
	 */
	public String developerPayload = "";
	/**
	 * Product id of the last startPay; InventoryListener uses it to find a purchase to consume.
	 */
	String productId = "";

	/**
	 * Set by ensureWalletInstalled and read by ApkDownloadTask on its own thread.
	 */
	String apkUrl = null;
	/**
	 * The one float button kept by the SDK; null when none exists.
	 */
	private Button floatButton = null;

	/**
	 * Game-side callback. Besides its own methods it supplies PayCallback defaults: the init
	 * result is only logged, and payment results go to payCallback.
	 */
	public interface activityCallback extends PayCallback {
		void fastLoginCallback(String json);
		void loginCallback(String json);
		void logoutCallback(String json);
		void payCallback(String json);
		void bindAccountCallback(String json);
		void changeAccountCallback(String json);
		void reloginCallback(String json);
		void exitCallback();

		default void sdkInit(Boolean success) {
			Log.d("PaySdk", "sdkInit: " + success);
		}

		default void sdkPay(String orderJson) {
			payCallback(orderJson);
		}
	}

	public PaySdk(Context context, Activity act, activityCallback cb) {
		appContext = context;
		activity = act;
		instance = this;
		callback = cb;
	}
	
	/**
	 * Opens the system package installer on the file through a file URI, in a new task.
	 */
	void installApk(File filePath) {
		Log.e("OpenFile", filePath.getName());
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(filePath),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
	
	/**
	 * One-button dialog on the stored activity; the button only closes it.
	 */
	private void showAlert(String title, String message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
						.setPositiveButton(activity.getString(SdkStrings.torlenor_sdk_sure), null).show();
	}
	
	public void onAppStart() {
		Chartboost.b(activity);
	}
	
	public void onAppPause() {
		Chartboost.e(activity);
		// Logs 'app deactivate' App Event.
		AppEventsLogger.deactivateApp(activity);
	}
	
	public void onAppResume() {
		Chartboost.d(activity);
		Chartboost.b("Default");
		// Logs 'install' and 'app activate' App Events.
		AppEventsLogger.activateApp(activity);
	}
	
	public void onAppStop() {
		Chartboost.f(activity);
	}
	
	public void onAppNewIntent(Intent intent) {
	}
	
	public boolean isAdReady()
	{
		return Chartboost.d();
	}
	
	public void onDestroy() {
		
	}
	
	public void onBackPressed() {
	}

	// finish() does the exit on this channel
	public void onAppExit() {
	}
	
	public void onAppConfigChanged(Configuration newConfig)
	{
		
	}
	
	public void onAppRestart()
	{
		
	}
	
	public void onLowMemory()
	{
		
	}
	
	public void onPostResume()
	{
		
	}
	
	public void onTrimMemory()
	{
		
	}
	
	public void onUserLeaveHint()
	{
		
	}
	
	public void onAppCreate(Bundle savedInstanceState) {
		
	}
	
	/**
	 * Goes through the static instance, so the callback of the most recently constructed PaySdk is
	 * used.
	 */
	public void notifySdkInit(Boolean success)
	{
		PaySdk.instance.callback.sdkInit(success);
	}
	
	/**
	 * Listeners call this with the JSON result; with the default sdkPay it arrives at payCallback.
	 */
	public void notifyPay(String orderJson)
	{
		PaySdk.instance.callback.sdkPay(orderJson);
	}
	
	/**
	 * Call once, after the activity exists and before startPay.
	 */
	public void initSdk() {
		Chartboost.startWithAppId(activity,SdkConfig.chartboostAppId,SdkConfig.chartboostSignature);
        Chartboost.a( activity );
        Chartboost.a( "Default" );
        
		// Create the helper, passing it our context and the public key
		// to verify signatures with
		Log.d(tag, "Creating IAB helper.");
		helper = new IabHelper(activity, SdkConfig.rsaPublicKey);

		helper.enableDebugLogging(SdkConfig.debugLogging);

		// The listener is called once setup completes.
		Log.d(tag, "Starting setup.");
		// Setup completes asynchronously and setupDone is set later in SetupListener, so a
		// startPay right after initSdk still sees it false.
		helper.startSetup(new SetupListener(this));
		
		// Reports success at once, before billing setup has finished and whatever its outcome.
		notifySdkInit(true);
	}

	public void exitGame()
	{
		Chartboost.g(activity);
		if (helper != null) {
			// The billing helper is released before System.exit ends the whole process.
			helper.dispose();
		}
		helper = null;
		System.exit(0);
	}
	
	// Starts downloading the wallet APK when the wallet package is not installed.
	boolean ensureWalletInstalled(String packageName, String url) {
		// Stored before the checks so that the download task, which reads apkUrl, gets this URL.
		apkUrl = url;

		// A null or empty package name shows the pay-error toast and starts no download.
		if (packageName == null || "".equals(packageName)) {
			Toast.makeText(activity, activity.getString(SdkStrings.torlenor_pay_error),
					Toast.LENGTH_LONG).show();
			return false;
		}

		try {
			// Used only as an installed check: NameNotFoundException means the package is absent.
			appContext.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);
		} catch (PackageManager.NameNotFoundException e) {
			// The download and install run on a new thread while this returns false at once, so
			// startPay stops. The user has to start the payment again after installing.
			new Thread(new ApkDownloadTask(this)).start();
			Toast.makeText(activity, activity.getString(SdkStrings.torlenor_pay_install_wallet),
					Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	/**
	 * Parses the order but logs only the standard registration event, with no parameters.
	 */
	public void logRegistration(String order) {
		OrderInfo oInfo = new OrderInfo(order);
		
		AppEventsLogger logger = AppEventsLogger.newLogger(activity);
		logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
	}
	
	public void logViewContent(String order) {
		
	}
	
	public void logTutorialComplete(String order) {
		
	}
	
	public void logCreateRole(String order) {
		
	}
	
	public void logEnterGame(String order) {
		
	}
	
	public void logLogout(String order) {
		
	}
	
	/**
	 * Login and ExtraData both go through logRoleEvent with the event name as given.
	 */
	public void logLogin(String order) {
		logRoleEvent("Login", order);
	}

	public void sendExtraData(String order) {
		logRoleEvent("ExtraData", order);
	}

	/**
	 * Logs a custom event with the player id as content id and the player level. For example,
	 * {"playerID":"p1","playerLevel":7} gives content id p1 and level 7; missing keys give an
	 * empty string and 0.
	 */
	private void logRoleEvent(String eventName, String order) {
		OrderInfo oInfo = new OrderInfo(order);
		
		AppEventsLogger logger = AppEventsLogger.newLogger(activity);
		Bundle bundle = new Bundle();
		bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, oInfo.getPlayerId());
        bundle.putInt("fb_mobile_level_achieved", oInfo.getPlayerLevel());
        logger.logEvent(eventName, bundle);
	}
	
	/**
	 * Same parameters as logRoleEvent, but under the standard achieved-level event.
	 */
	public void logLevelUp(String order) {
		OrderInfo oInfo = new OrderInfo(order);
		
		AppEventsLogger logger = AppEventsLogger.newLogger(activity);
		Bundle bundle = new Bundle();
		bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, oInfo.getPlayerId());
        bundle.putInt("fb_mobile_level_achieved", oInfo.getPlayerLevel());
		logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, bundle);
	}
	
	/**
	 * Parses the order but logs nothing; logShare does the same.
	 */
	public void logRated(String order) {
		OrderInfo oInfo = new OrderInfo(order);
	}
	
	public void logShare(String order) {
		OrderInfo oInfo = new OrderInfo(order);
	}
	
	/**
	 * Expects order JSON with the keys order, productID, productPrice and extra. The nested JSON
	 * in extra chooses between the wallet app and Google Play.
	 */
	public void startPay(String order) {
		OrderInfo oInfo = new OrderInfo(order);

		// Order id and product id are kept in fields because the billing listeners read them after
		// this method returns.
		developerPayload = oInfo.getOrder();
		String walletName = null;
		String walletClass = null;
		String walletUrl = null;
		int walletCode = 0;
		int hasWallet = 0;
		productId = oInfo.getProductId();
		
		AppEventsLogger logger = AppEventsLogger.newLogger(activity);
		// The purchase event is logged in TWD before payment starts, on either path and whether or
		// not the payment completes.
		logger.logPurchase(BigDecimal.valueOf(oInfo.getProductPrice()), Currency.getInstance("TWD"));
		
		try {
			String extra = oInfo.getExtra();
			Log.e(tag, extra);
			// Backslashes are stripped first so that escaped nested JSON parses. For example, the
			// text {\"walletPayFlag\":1} becomes {"walletPayFlag":1}; any backslash inside a value
			// is removed too.
			JSONObject json = new JSONObject(extra.replaceAll("\\\\", ""));
			// Wallet fields are read only when walletPayFlag is 1; an empty extra or a flag other
			// than 1 leads to Google Play. If walletName is missing, hasWallet is already 1, so
			// the null name reaches ensureWalletInstalled, which shows the pay-error toast and
			// stops.
			if(json.length() > 0 && json.getInt("walletPayFlag") == 1) {
				hasWallet = json.getInt("walletPayFlag");
				walletName = json.getString("walletName");
				walletClass = json.getString("walletClass");
				walletCode = json.getInt("walletCode");
				walletUrl = json.getString("walletUrl");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Wallet path: starts the wallet's named activity with the order details as extras.
		// Nothing here waits for a result from it.
		if (hasWallet == 1) {
			if (!ensureWalletInstalled(walletName, walletUrl))
				return;

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ComponentName cn = new ComponentName(walletName, walletClass);
			intent.setComponent(cn);
			intent.putExtra("ip", oInfo.getServerIp());
			intent.putExtra("channel", oInfo.getChannel());
			intent.putExtra("serverId", oInfo.getServerId());
			intent.putExtra("playerId", oInfo.getPlayerId());
			intent.putExtra("productId", productId);
			intent.putExtra("order", developerPayload);
			intent.putExtra("walletCode", walletCode);
			intent.putExtra("walletUrl", walletUrl);
			activity.startActivity(intent);
		} else {
			if (setupDone) {
				// Request code 10001 comes back through onActivityResult, which the host activity
				// must forward for the purchase to finish.
				helper.launchPurchaseFlow(activity, productId, 10001,
						purchaseListener, developerPayload);
			} else {
				// Billing is not ready yet, so this only shows a notice.
				showAlert(activity.getString(SdkStrings.torlenor_sdk_notice),
						activity.getString(SdkStrings.torlenor_sdk_google_init));
			}
		}
	}

	/**
	 * Returns true when the billing helper handled the result, telling the host it can skip its
	 * own handling.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(tag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		if (helper.handleActivityResult(requestCode, resultCode, data)) {
			Log.d(tag, "onActivityResult handled by IABUtil.");
			return true;
		}

		return false;
	}

	// 本渠道没有账号服务, 以设备登录: uid 为设备的 ANDROID_ID
	private String deviceAccount(String type) {
		// Builds state, type, uid and token, with state success and an empty token. For example,
		// type login gives type "login" and the device's ANDROID_ID as uid.
		JSONObject json = new JSONObject();
		try {
			json.put(SdkConfig.stateKey, SdkConfig.successValue);
			json.put(SdkConfig.typeKey, type);
			json.put(SdkConfig.uidKey, Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
			json.put(SdkConfig.tokenKey, "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Login and the account methods below reply synchronously, inside the call, with the device
	 * account; their json arguments are never read.
	 */
	public void login() {
		callback.loginCallback(deviceAccount("login"));
	}

	public void fastLogin() {
		callback.fastLoginCallback(deviceAccount("fastLogin"));
	}

	public void changeAccount(String json) {
		callback.changeAccountCallback(deviceAccount("changeAccount"));
	}

	public void bindAccount(String json) {
		callback.bindAccountCallback(deviceAccount("bindAccount"));
	}

	public void callLogout(String json) {
		callback.logoutCallback(deviceAccount("logout"));
	}

	/**
	 * Opens no user center; it repeats login, so the game gets another loginCallback.
	 */
	public void userCenter(String json) {
		login();
	}

	public void share(String json) {
		// Shares the "text" value of the given JSON through the system chooser; if that key is
		// missing, the chooser still opens with no text.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		try {
			intent.putExtra(Intent.EXTRA_TEXT, new JSONObject(json).getString("text"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		activity.startActivity(Intent.createChooser(intent, null));
	}

	public void creatFloatButton(String json) {
		// Each call creates and adds a new button, and only the newest one is kept in floatButton.
		// Clicking it runs userCenter, which sends a fresh login callback.
		floatButton = new Button(activity);
		try {
			floatButton.setText(new JSONObject(json).getString("text"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		floatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userCenter("");
			}
		});
		// Added over the activity's content at the left edge, centred vertically.
		activity.addContentView(floatButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
	}

	public void showFloatButton() {
		if (floatButton != null) {
			floatButton.setVisibility(View.VISIBLE);
		}
	}

	public void hideFloatButton() {
		if (floatButton != null) {
			floatButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes the button from its parent and clears the field, so show and hide do nothing until a
	 * new button is created.
	 */
	public void destoryFloatButton() {
		if (floatButton != null) {
			((ViewGroup) floatButton.getParent()).removeView(floatButton);
			floatButton = null;
		}
	}

	/**
	 * Blocking HTTP download to pay.apk under the app's folder in external storage, or under its
	 * internal data folder when external storage is not mounted. It must run off the main thread,
	 * as ApkDownloadTask does. The file object is returned even when the download failed.
	 */
	@SuppressLint("SdCardPath")
	protected File downloadApk(String url) {
		String filePath = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			filePath = Environment.getExternalStorageDirectory().getPath()
					+ "/Android/data/" + activity.getPackageName();
		} else {
			filePath = "/data/data/" + activity.getPackageName();
		}

		File folder = new File(filePath);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// Fixed name, so each download overwrites the previous one.
		File apkFile = new File(filePath + "/pay.apk");

		URL realUrl;
		try {
			realUrl = new URL(url);
			try {
				HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[256];
				conn.connect();
				if (conn.getResponseCode() >= 400) {
					Toast.makeText(activity, "timeout", Toast.LENGTH_SHORT).show();
				} else {
					// Copies in 256-byte chunks until read returns 0 or -1.
					while (is != null) {
						int numread = is.read(buf);
						if (numread <= 0)
							break;
						fos.write(buf, 0, numread);
					}
				}
				conn.disconnect();
				fos.close();
				is.close();
			} catch (IOException e) {
				// On I/O errors the exception is only printed, and the caller still gets the file.
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return apkFile;
	}

}
