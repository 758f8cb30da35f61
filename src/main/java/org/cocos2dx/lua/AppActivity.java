/*
 * Hosts the game engine's Android activity and bridges its native side to the PaySdk login and
 * payment layer, to Android services and to a few native widgets. torlenorInit, run from onCreate,
 * fills the static state (mInstance, package info, channel, telephony) and creates the hidden web
 * views, the native input box and the single PaySdk instance, so every later static getter and
 * sdk* wrapper depends on it having run. Calls into the SDK store their JSON argument in a field
 * and post the work to the main looper. SDK callbacks store their result in a field and forward it
 * to the native side with runOnGLThread. Lifecycle events are forwarded to sdkCall.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.torlenor.sdk.PaySdk;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class AppActivity extends Cocos2dxActivity {
	/**
	 * Filled once in onCreate from getHostIpAddress and returned unchanged by getLocalIpAddress;
	 * until then it holds the all-zero placeholder.
	 */
	static String hostIpAddress = "0.0.0.0";
	/**
	 * Recomputed on every getDeviceData call. It stays 0 when neither a device id nor a MAC
	 * address is available.
	 */
	public static int deviceID = 0;
	/**
	 * Flag for the double-press exit. exitBy2Click sets it and a Timer clears it two seconds
	 * later.
	 */
	static Boolean isExit = false;
	static DisplayMetrics displayMetrics = null;
	private static TelephonyManager telephonyManager = null;
	private static PackageManager packageManager = null;
	private static PackageInfo packageInfo = null;
	private static ApplicationInfo appInfo = null;
	private static String torlenorPackageName = "";
	/**
	 * Read from the application meta-data in torlenorInit. The channel checks either split it on
	 * "_" and compare the second token, or compare the whole value ignoring case.
	 */
	static String torlenorChannel = "";// 渠道名称

	// SDK
	static PaySdk sdkCall = null;

	/**
	 * Set in torlenorInit. The static helpers below call through it, so none of them may run
	 * before onCreate has reached torlenorInit.
	 */
	public static AppActivity mInstance = null;
	public static Context mContext = null;
	String openWebUrl = "";
	String openWebData = "";
	/**
	 * The three openIME fields carry openTorlenorIME's arguments to its main-thread runnable. If
	 * the method is called twice before the runnable runs, the runnable uses the values from the
	 * later call.
	 */
	String openIMEText = "";
	int openIMEMaxlen = 10;
	boolean openIMEShow = false;
	String installApkPath = "";
	/**
	 * Shared max-length filter on editText. openTorlenorIME resets its limit on every call,
	 * starting from the default of 10.
	 */
	TorlenorInputFilter inputFilter = null;// 输入框
	TorlenorWebView torlenorWebView = null;
	TorlenorWebLogin torlenorWebLogin = null;
	EditText editText = null;

	// 登陆回调
	public String fastLoginCallbackData = "";
	/**
	 * Stored before being forwarded, so the web-login callback can pass the last login result to
	 * the native side again when a fast login does not succeed. It is empty until the first
	 * loginCallback.
	 */
	public String loginCallbackData = "";
	// 登出回调
	public String logoutCallbackData = "";
	// 支付回调
	public String payCallbackData = "";
	// 绑定回调
	public String bindAccountCallbackData = "";
	// 切换回调
	public String changeAccountCallbackData = "";
	// 重新登录
	public String reloginCallbackData = "";

	// 悬浮按钮
	String floatButtonData = "";

	int SDKInit = 0;
	String bindAccountData = "";
	String logoutData = "";
	String payData = "";
	String userCenterData = "";
	String changeAccountData = "";
	String registerData = "";
	String loginData = "";
	String levelupData = "";
	// 分享
	String shareData = "";

	/**
	 * Returns the activity registered in torlenorInit, or null before that, typed as Object.
	 */
	public static Object GetInstance() {
		return mInstance;
	}

	/************************************************************************
	 * getLocalIpAddress
	 ***********************************************************************/
	public static String getLocalIpAddress() {
		return hostIpAddress;
	}

	private static native boolean nativeIsLandScape();

	private static native boolean nativeIsDebug();

	public static native void nativeRelogin(String msg);

	private static final int SDK_INIT_ING = 0;
	private static final int SDK_INIT_SUCCESS = 1;
	private static final int SDK_INIT_FAILED = 2;

	/************************************************************************
	 * exitBy2Click
	 ***********************************************************************/
	final void exitBy2Click() {
		// The first press shows the toast and arms the flag. A second press within 2000 ms takes
		// the else branch, notifies the SDK and finishes the activity.
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, R.string.torlenor_press_exit_again, Toast.LENGTH_SHORT).show();
			// The TimerTask runs on the Timer's own thread, not the UI thread, and only clears the
			// flag.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			sdkCall.onAppExit();
			this.finish();
		}
	}

	/************************************************************************
	 * exitShow
	 ***********************************************************************/
	final void exitShow() {
		// Confirmation dialog sharing one listener for both buttons. Positive finishes the
		// activity; negative only cancels the dialog.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(mInstance.getString(R.string.torlenor_is_exit_game));
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				switch (which) {
					case DialogInterface.BUTTON_NEGATIVE: {
						dialog.cancel();
						return;
					}
					case DialogInterface.BUTTON_POSITIVE: {
						finish();
						return;
					}
					default:
						break;
				}
			}
		};
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, mInstance.getString(R.string.torlenor_sure), listener);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mInstance.getString(R.string.torlenor_cancel), listener);
		dialog.show();
	}

	// 根据渠道号给接口信息
	public static String getCenterState() {
		// Every key starts at 0 or "" so that channels with no match still return a complete
		// object. The first matching branch below overrides some of the keys.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("shareBtnShow", 0);
			jsonObject.put("shareBtnName", "");
			jsonObject.put("show", 0);
			jsonObject.put("type", 0);
			jsonObject.put("name", "");
			// Needs a channel that contains at least one "_", otherwise indexing [1] throws. For
			// example, "10000031_IOSMOMO" splits into ["10000031", "IOSMOMO"]; it fails the token
			// check and then matches the second branch, giving shareBtnShow 1, show 1 and type 1.
			if (torlenorChannel.split("_")[1].equals("EFUN")) {
				jsonObject.put("shareBtnShow", 1);
				jsonObject.put("shareBtnName", mInstance.getString(R.string.torlenor_market_share));
			} else if (torlenorChannel.equalsIgnoreCase("10000031_IOSMOMO")) {
				jsonObject.put("shareBtnShow", 1);
				jsonObject.put("shareBtnName", mInstance.getString(R.string.torlenor_market_share));
				jsonObject.put("show", 1);
				jsonObject.put("type", 1);
				jsonObject.put("name", mInstance.getString(R.string.torlenor_market_exit));
			} else if (torlenorChannel.equalsIgnoreCase("10000030_ADOUWAN")) {
				jsonObject.put("show", 1);
				jsonObject.put("type", 1);
				jsonObject.put("name", mInstance.getString(R.string.torlenor_market_exit));
			} else if (torlenorChannel.equalsIgnoreCase("10000016_ADVIVO") || torlenorChannel.equalsIgnoreCase("10000018_ADCOOLPAD") || torlenorChannel.equalsIgnoreCase("10000034_ADLESHIPHONE")) {
				jsonObject.put("show", 1);
				jsonObject.put("type", 2);
				jsonObject.put("name", mInstance.getString(R.string.torlenor_market_amend));
			} else if (torlenorChannel.equalsIgnoreCase("10000002_ADWDJ") || torlenorChannel.equalsIgnoreCase("10000021_ADWANPU")) {
				jsonObject.put("show", 1);
				jsonObject.put("type", 3);
				jsonObject.put("name", mInstance.getString(R.string.torlenor_market_member));
			} else if (torlenorChannel.equalsIgnoreCase("10000017_ADJIFENG")) {
				jsonObject.put("show", 1);
				jsonObject.put("type", 4);
				jsonObject.put("name", mInstance.getString(R.string.torlenor_market_account));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/************************************************************************
	 * getDataPath
	 ***********************************************************************/
	@SuppressLint("SdCardPath")
	public static String getDataPath() {
		// Uses <external storage>/Android/data/<package> when external storage is mounted,
		// otherwise the app's internal /data/data/<package> directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + mInstance.getPackageName();
		} else {
			return ("/data/data/" + mInstance.getPackageName());
		}
	}

	/************************************************************************
	 * getDeviceData
	 ***********************************************************************/
	public static String getDeviceData() {
		// Reset first so that a failed lookup reports 0 rather than the previous call's value.
		deviceID = 0;
		// Prefers the hash of the telephony device id and falls back to the hash of the Wi-Fi MAC
		// address. Both lookups are made twice, once to test and once to hash. Requires
		// torlenorInit to have set telephonyManager.
		if (telephonyManager.getDeviceId() != null) {
			deviceID = telephonyManager.getDeviceId().hashCode();
		} else if (mInstance.getLocalMacAddress() != null) {
			deviceID = mInstance.getLocalMacAddress().hashCode();
		}
		// A null model is reported as the literal "NULL" so that the JSON field is always present.
		String deviceDescribe = Build.MODEL;
		if (deviceDescribe == null) {
			deviceDescribe = "NULL";
		}
		int deviceVersionCode = Build.VERSION.SDK_INT;
		String deviceVersionName = Build.VERSION.RELEASE;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("deviceID", "" + deviceID);
			jsonObject.put("deviceDescribe", deviceDescribe);
			jsonObject.put("deviceVersionCode", deviceVersionCode);
			jsonObject.put("deviceVersionName", deviceVersionName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

        Log.e("getDeviceData", jsonObject.toString());
		return jsonObject.toString();
	}

	/************************************************************************
	 * getMemoryData
	 ***********************************************************************/
	public static String getMemoryData() {
		// Stays 0 if /proc/meminfo cannot be read. usedMemory then comes out as 0 minus
		// freeMemory.
		long totalMemory = 0;
		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			String line = br.readLine();
			String memInStr[] = line.split("\\s+");
			for (String num : memInStr) {
				Log.i(line, num + "/t");
			}
			// Only the first line of /proc/meminfo is read, split on whitespace, and its second
			// field is taken as a kB figure. Dividing by 1024 gives MB, for example 3984588 kB
			// becomes 3891 MB.
			totalMemory = Integer.parseInt(memInStr[1]) / 1024;
			br.close();

            Log.e("totalMemory:", "" + totalMemory);
		} catch (IOException e) {
		}
		ActivityManager activityManager = (ActivityManager) mInstance.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		// availMem is in bytes, so dividing by 1024*1024 puts it in the same MB unit as
		// totalMemory.
		long freeMemory = mi.availMem / (1024 * 1024);

        Log.e("freeMemory:", "" + freeMemory);

		// Derived as total minus available, both in MB, for example 3891 - 1200 = 2691.
		long usedMemory = totalMemory - freeMemory;

        Log.e("useMemory:", "" + usedMemory);

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("totalMemory", totalMemory);
			jsonObject.put("usedMemory", usedMemory);
			jsonObject.put("freeMemory", freeMemory);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/************************************************************************
	 * getPackageData
	 ***********************************************************************/
	public static String getPackageData() {
		int versionCode = AppActivity.packageInfo.versionCode;
		String versionName = AppActivity.packageInfo.versionName;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("channel", torlenorChannel);
			jsonObject.put("versionCode", versionCode);
			jsonObject.put("versionName", versionName);
			jsonObject.put("packageName", torlenorPackageName);

			// Sets loginByUserCenter to 1 only when the second "_" token of the channel is ADIPAY
			// or TAI. This check has the same underscore precondition as getCenterState.
			if (torlenorChannel.split("_")[1].equals("ADIPAY") || torlenorChannel.split("_")[1].equals("TAI")) {
				jsonObject.put("loginByUserCenter", 1);
			} else {
				jsonObject.put("loginByUserCenter", 0);
			}

			// Sets isobb to 1 for the channel tokens EFUN, IOSTAIWAN and BEIMEI, and to 0 for
			// every other channel.
			if (torlenorChannel.split("_")[1].equals("EFUN") || torlenorChannel.split("_")[1].equals("IOSTAIWAN") || torlenorChannel.split("_")[1].equals("BEIMEI")) {// 是否是OBB
				jsonObject.put("isobb", 1);
			} else {
				jsonObject.put("isobb", 0);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/************************************************************************
	 * getSDCardPath
	 ***********************************************************************/
	@SuppressLint("SdCardPath")
	public static String getSDCardPath() {
		// Same mounted test as getDataPath, but returns the storage root itself. The fallback is
		// the internal package directory. Neither branch returns null.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().getPath();
		} else {
			return ("/data/data/" + mInstance.getPackageName());
		}
	}

	// 打开原生输入框
	public void openTorlenorIME(String text, int maxLen, boolean isShow) {
		// The arguments are copied into fields because the posted runnable reads them later on the
		// main thread.
		openIMEText = text;
		openIMEMaxlen = maxLen;
		openIMEShow = isShow;
		// All view changes go through the main looper, because the widgets may only be touched on
		// the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				inputFilter.setMaxLen(openIMEMaxlen);
				editText.setText(openIMEText);

				if (openIMEShow) {
					editText.setVisibility(EditText.VISIBLE);

					// 点击输入框外部或按回车时提交输入
					editText.setFocusable(true);
					// Focus is requested before the soft keyboard is toggled, so that typed input
					// reaches this field.
					editText.requestFocus();

					View decorView = AppActivity.this.getWindow().getDecorView();
					// Replaces any earlier decor-view listener. A touch outside the field's
					// on-screen rectangle hides the field and sends its text to the native side.
					decorView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							float x = event.getX();
							float y = event.getY();

							Rect rect = new Rect();
							editText.getGlobalVisibleRect(rect);

							// Compares the touch position, in the decor view's own coordinates,
							// with the global visible rectangle. For a full-screen decor view the
							// two coordinate sets match.
							if (x < rect.left || x > rect.right || y < rect.top || y > rect.bottom) {
								editText.setVisibility(View.GONE);
								String inputUTF16 = editText.getText().toString();
								nativeIMEInput(inputUTF16);
							}

							// Returns true so every touch on the decor view is consumed, whether
							// or not it submits.
							return true;
						}
					});

					// Submits on the release of Enter, not on the press, so one keystroke sends
					// the text only once.
					editText.setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
								editText.setVisibility(View.GONE);
								String inputUTF16 = editText.getText().toString();
								nativeIMEInput(inputUTF16);
							}
							// Returns false so the EditText still handles the key itself.
							return false;
						}
					});

					InputMethodManager imm = (InputMethodManager) AppActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);

					// Forces the keyboard to show even though the field gained focus in code and
					// not from a user tap.
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				} else {
					editText.setVisibility(EditText.GONE);
				}
			}
		});
	}

	// 打开网页
	public void openTorlenorUrl(String url) {
		// Hands the URL to whatever app handles ACTION_VIEW. An unparseable or unhandled URL fails
		// inside startActivity.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		mInstance.startActivity(intent);
	}

	// 下载APK
	public void downloadTorlenorApk(String url) {
		String saveDir = "";

		// Files are saved under <storage root>/Download/. The browser fallback just above it is
		// only taken when getSDCardPath returns null.
		TorlenorUpdateManager uManager = new TorlenorUpdateManager(mInstance);

		if (getSDCardPath() == null) {
			mInstance.openTorlenorUrl(url);
			return;
		}

		saveDir = getSDCardPath() + "/Download/";
		uManager.UpdateAPP(url, saveDir);
	}

	// 输入法回调
	static native void nativeIMEInput(String imeText);

	public void closeTorlenorWeb() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Posted to the main looper because the web view is a view and must be changed on
				// the UI thread.
				torlenorWebView.close();
			}
		});
	}

	@SuppressLint("SdCardPath")
	public void pushTorlenorMsg(String jsonStr) {
		// 开启本地消息推送服务
		File notifyFile = new File("/data/data/" + mInstance.getPackageName() + "/notify.txt");

		try {
			// The file is created if needed and then overwritten, because FileWriter without the
			// append flag truncates it. It always holds only the latest JSON plus a newline.
			if (!notifyFile.exists()) {
				notifyFile.createNewFile();
			}
			BufferedWriter bw = new BufferedWriter(new FileWriter(notifyFile));
			bw.write(jsonStr);
			bw.newLine();
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Starts the push service even when writing the file failed, because the catch only logs.
		Intent intent = new Intent(AppActivity.mInstance, TorlenorPushService.class);
		mInstance.startService(intent);
	}

	public void copyCache(String str) {
		ClipboardManager clipboard = (ClipboardManager) mInstance.getSystemService(Context.CLIPBOARD_SERVICE);
		// Uses the older text-only android.text.ClipboardManager API, then confirms the copy with
		// a long toast.
		clipboard.setText(str);
		Toast.makeText(mContext, R.string.torlenor_copy, Toast.LENGTH_LONG).show();
	}

	// 本机ip地址
	public String getHostIpAddress() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int i = wifiInfo.getIpAddress();
		return ((i & 0xff) + "." + ((i >>= 8) & 0xff) + "." + ((i >>= 8) & 0xff) + "." + ((i >>= 8) & 0xff));
    }

	// 本机mac
	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Can return null, which is the case getDeviceData checks for.
		return info.getMacAddress();
	}

	// 杀死应用
	public void restartApp() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Ends the app's own process at once, on the main thread, without finishing the
				// activity first.
				Process.killProcess(Process.myPid());
			}
		});
	}

	public void installTorlenorApk(String path) {
		installApkPath = path;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent intent = null;
				File apkfile = new File(installApkPath);
				// Returns silently when the file does not exist, so a bad path has no visible
				// effect.
				if (!apkfile.exists()) {
					return;
				}

				intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
				AppActivity.mInstance.startActivity(intent);
			}
		});
	}

	// 初始化
	public void torlenorInit() {
		// 全局变量初始化
		mInstance = this;
		// Every static field below is filled here, and the getters above rely on it. This method
		// must run before any of them and before sdkInit.
		mContext = this.getContext();
		displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		packageManager = this.getPackageManager();
		torlenorPackageName = this.getPackageName();

		try {
			// If the lookup fails, packageInfo and appInfo stay null and the channel read below
			// throws.
			packageInfo = packageManager.getPackageInfo(torlenorPackageName, 0);
			appInfo = packageManager.getApplicationInfo(torlenorPackageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The application meta-data must contain the WUYOUCHANNEL key, or the channel becomes
		// null.
		torlenorChannel = appInfo.metaData.getString("WUYOUCHANNEL");

		// webview
		torlenorWebView = new TorlenorWebView(this);
		// The view is added with a 0x0 layout, then given the full screen pixel size through init,
		// and close() is called on it right away.
		this.getWindow().addContentView(torlenorWebView, new FrameLayout.LayoutParams(0, 0, Gravity.CENTER_HORIZONTAL));
		torlenorWebView.init(this, displayMetrics.widthPixels, displayMetrics.heightPixels);
		torlenorWebView.close();

		// webLogin
		torlenorWebLogin = new TorlenorWebLogin(this);
		this.getWindow().addContentView(torlenorWebLogin, new FrameLayout.LayoutParams(0, 0, Gravity.CENTER_HORIZONTAL));
		// The login view reports its result through LoginCallBack. The result is JSON whose
		// "state" field decides the next step.
		torlenorWebLogin.init(this, displayMetrics.widthPixels, displayMetrics.heightPixels,new TorlenorWebLogin.LoginCallBack() {
			@Override
			public void onLogin(String result) {
				boolean state = false;
				try {
					// optString returns "" when "state" is missing, and malformed JSON leaves
					// state false, so both cases take the else branch.
					state = "success".equals(new JSONObject(result).optString("state"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (state) {
					sdkFastLogin();
				} else {
					// 把已有的登录数据交给lua
					mInstance.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							// Sends the stored loginCallbackData, which is "" if no SDK login has
							// happened yet. It runs on the GL thread, where native calls are made.
							nativeLogin(loginCallbackData);
						}
					});
				}
			}
		});
		torlenorWebLogin.close();

		// 原生输入框
		editText = new EditText(mInstance);

		// The field spans the full width and is sized to its content. It stays GONE until
		// openTorlenorIME shows it.
		this.getWindow().addContentView(editText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		editText.setSingleLine(true);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.clearFocus();
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);

		// The default limit of 10 matches the initial value of openIMEMaxlen.
		inputFilter = new TorlenorInputFilter();
		inputFilter.setMaxLen(10);
		editText.setFilters(new InputFilter[] { inputFilter });

		editText.setVisibility(EditText.GONE);

		// The single SDK instance. Every callback saves its JSON to a field first, and the
		// GL-thread runnable reads that field later. If the same callback fires again before the
		// runnable runs, the newer value is sent.
		sdkCall = new PaySdk(mContext, mInstance, new PaySdk.activityCallback() {
			@Override
			public void fastLoginCallback(String json) {
				fastLoginCallbackData = json;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Reloads the login view on the main thread with the fast-login result.
						torlenorWebLogin.reloadFastGame(AppActivity.this.fastLoginCallbackData);
					}
				});
			}
			@Override
			public void loginCallback(String json) {
				// sdkLoginData runs before the native side is told. It writes Message.txt, starts
				// the online push service and reports the login.
				AppActivity.this.sdkLoginData(json);
				//先存放后给lua空间
				loginCallbackData = json;
				mInstance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						nativeLogin(loginCallbackData);
						// The login view is closed only after nativeLogin has returned on the GL
						// thread, hopping back to the main thread for the view change.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								torlenorWebLogin.close();
							}
						});
					}
				});
			}
			@Override
			public void logoutCallback(String json) {
				logoutCallbackData = json;
				mInstance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						nativeLogout(logoutCallbackData);
					}
				});
			}
			@Override
			public void payCallback(String json) {
				payCallbackData = json;
				mInstance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						nativePay(payCallbackData);
					}
				});
			}
			@Override
			public void bindAccountCallback(String json) {
				bindAccountCallbackData = json;
				mInstance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						nativeBindAccount(bindAccountCallbackData);
					}
				});
			}
			@Override
			public void changeAccountCallback(String json) {
				changeAccountCallbackData = json;

				// An account switch is treated as a new login for the file, the push service and
				// the login report, and then passed to the native side as a change.
				AppActivity.this.sdkLoginData(json);

				mInstance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						nativeChangeAccount(changeAccountCallbackData);
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								torlenorWebLogin.close();
							}
						});
					}
				});
			}
			@Override
			public void reloginCallback(String json) {
				reloginCallbackData = json;

				// Only the exact text "loginSuccess", in any letter case, counts as a successful
				// relogin. Any other value is sent to the native side as a logout.
				if (reloginCallbackData.equalsIgnoreCase("loginSuccess")) {
					mInstance.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							nativeRelogin(reloginCallbackData);
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									torlenorWebLogin.close();
								}
							});
						}
					});

				} else {
					mInstance.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							nativeLogout(BaseDefine.CallbackLogoutSuccessStr);
						}
					});
				}
			}
			@Override
			public void exitCallback() {
				// The SDK's exit request takes the same double-press path as the Back key.
				AppActivity.this.exitBy2Click();
			}
		});


	}

	//快速登陆
	public void sdkFastLogin() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// All sdkCall UI actions are posted to the main looper, so they run on the UI
				// thread whatever thread calls the wrapper.
				sdkCall.fastLogin();
			}
		});
	}

	//登陆
	public void sdkLogin() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sdkCall.login();
			}
		});
	}

	// 初始化
	public void sdkInit(Bundle bundle) {
		// Requires sdkCall, so it must follow torlenorInit. The onCreate bundle is passed straight
		// on to the SDK.
		sdkCall.initSdk();
		sdkCall.onAppCreate(bundle);
	}

	// 等级回调
	public void sdkLevelupData(String json) {

		levelupData = json;

		// One channel reports level-ups through WoStoreComment using the serverName and levelNum
		// fields. All other channels pass the raw JSON to the SDK. A missing field throws
		// JSONException, which is only logged.
		if (torlenorChannel.equalsIgnoreCase("10000021_ADWANPU")) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						com.torlenor.sdk.WoStoreComment.levelUp(new JSONObject(levelupData).getString("serverName"), new JSONObject(levelupData).getString("levelNum"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			sdkCall.logLevelUp(levelupData);
		}
	}

	// 注册回调报送
	public void sdkRegisterData(String json) {

		// 注册回调
		registerData = json;

		// Same channel split as sdkLevelupData. Here only the userName field is sent.
		if (torlenorChannel.equalsIgnoreCase("10000021_ADWANPU")) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						com.torlenor.sdk.WoStoreComment.register(new JSONObject(registerData).getString("userName"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			sdkCall.logRegistration(registerData);
		}
	}

	// 登陆数据json
	@SuppressLint("SdCardPath")
	public void sdkLoginData(String json) {

		// Kept in a field because the posted WoStoreComment runnable below reads it later.
		loginData = json;

		// 开启登陆本地消息推送服务
		File messageFile = new File("/data/data/" + mInstance.getPackageName() + "/Message.txt");
		try {
			if (!messageFile.exists()) {
				messageFile.createNewFile();
			}

			// Needs the keys serverIP, sessionKey and signKey. If any is missing, getString
			// throws, nothing is written and the file may remain empty. The service below is still
			// started.
			JSONObject jsonObj = new JSONObject(loginData);
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("versionCode", packageInfo.versionCode);
			jsonObject.put("versionName", packageInfo.versionName);
			jsonObject.put("serverIP", jsonObj.getString("serverIP"));
			jsonObject.put("sessionKey", jsonObj.getString("sessionKey"));
			jsonObject.put("signKey", jsonObj.getString("signKey"));
			jsonObject.put("torlenorChannel", torlenorChannel);

			// Overwrites Message.txt with the package version, session fields and channel on one
			// JSON line.
			BufferedWriter bw = new BufferedWriter(new FileWriter(messageFile));
			bw.write(jsonObject.toString());
			bw.newLine();
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(AppActivity.mInstance, TorlenorPushServiceOnline.class);
		mInstance.startService(intent);

		// 登陆报送
		if (torlenorChannel.equalsIgnoreCase("10000021_ADWANPU")) {
			// For the WoStoreComment channel only serverName is reported. Other channels hand the
			// whole login JSON to sdkCall.logLogin.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						com.torlenor.sdk.WoStoreComment.login(new JSONObject(loginData).getString("serverName"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			sdkCall.logLogin(loginData);
		}
	}

	// 登出
	public void sdkLogout(String json) {

		logoutData = json;

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sdkCall.callLogout(logoutData);
			}
		});
	}

	// 支付
	public void sdkPay(String json) {

		payData = json;

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sdkCall.startPay(payData);
			}
		});
	}

	// 个人中心
	public void sdkUserCenter(String json) {

		userCenterData = json;

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sdkCall.userCenter(userCenterData);
			}
		});
	}

	// 切换账号
	public void sdkChangeAccount(String json) {

		changeAccountData = json;

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sdkCall.changeAccount(changeAccountData);
			}
		});
	}

	// 绑定
	public void sdkBindAccount(String json) {

		bindAccountData = json;

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sdkCall.bindAccount(bindAccountData);
			}
		});
	}

	// 上传玩家额外角色数据
	public void sdkExtraData(String json) {
		// Unlike the other wrappers, this one calls the SDK directly on the caller's thread.
		sdkCall.sendExtraData(json);
	}

	// 分享
	public void sdkShareData(String json) {

		shareData = json;

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sdkCall.share(shareData);
			}
		});
	}

	// 创建悬浮按钮
	public void creatFloatButton(String json) {
		floatButtonData = json;

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sdkCall.creatFloatButton(floatButtonData);
			}
		});
	}

	// 显示悬浮按钮
	public void showFloatButton() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sdkCall.showFloatButton();
			}
		});
	}

	// 隐藏悬浮按钮
	public void hideFloatButton() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sdkCall.hideFloatButton();
			}
		});
	}

	// 释放按钮
	public void destoryFloatButton() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sdkCall.destoryFloatButton();
			}
		});
	}

	// 打开WebView
	public void openTorlenorWeb(String url, String data) {
		// Both values are stored before posting. The runnable turns nulls into "" so that openWeb
		// always receives strings.
		openWebUrl = url;
		openWebData = data;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {

				if (openWebUrl == null) {
					openWebUrl = "";
				}

				if (openWebData == null) {
					openWebData = "";
				}

				torlenorWebView.openWeb(openWebUrl, openWebData);
			}
		});
	}

	// native回调
	static native void nativeFastLogin(String content);
	static native void nativeLogin(String content);
	static native void nativePay(String content);
	static native void nativeLogout(String content);
	static native void nativeBindAccount(String content);
	static native void nativeChangeAccount(String content);
	static native void nativeOnResume();
	static native void nativeOnPause();

	/* -------------------------------------------------------------------- */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first, then the orientation and window setup, then torlenorInit,
		// and sdkInit last, because sdkInit uses the sdkCall that torlenorInit creates.
		super.onCreate(savedInstanceState);

		// The native side decides the orientation. The sensor variants allow both landscape or
		// both portrait rotations.
		if (nativeIsLandScape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		// keep screen on all the time
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// open for debug
		if (nativeIsDebug() && !isNetworkConnected()) {
			// Shown only in debug builds with no Wi-Fi or Ethernet link. The dialog cannot be
			// cancelled, and OK opens the Wi-Fi settings and ends the process.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Warning");
			builder.setMessage("Open Wifi for debuging...");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					finish();
					System.exit(0);
				}
			});
			builder.setCancelable(false);
			builder.show();
		}

		hostIpAddress = getHostIpAddress();

		torlenorInit();
		sdkInit(savedInstanceState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Every lifecycle override forwards the event to the SDK after calling super.
		sdkCall.onAppStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		sdkCall.onAppStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		sdkCall.onAppRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		sdkCall.onAppNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After the SDK is told, the orientation is requested again so that a configuration change
		// cannot leave the screen in the wrong one.
		sdkCall.onAppConfigChanged(newConfig);

		// 保持屏幕方向
		if (nativeIsLandScape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The SDK pause is posted to the main looper and the native pause goes to the GL thread,
		// so the two run at separate times and in no fixed order.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sdkCall.onAppPause();
			}
		});
		mInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnPause();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sdkCall.onAppResume();
			}
		});

		mInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnResume();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sdkCall.exitGame();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SDK sees the result first. super only receives it when the SDK reports that it did
		// not handle it.
		if (!sdkCall.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// If the input box is showing, Back only hides it, and its text is not sent to the
			// native side.
			if (editText != null && editText.getVisibility() == EditText.VISIBLE) {
				editText.setVisibility(EditText.GONE);
			} else {
				// Otherwise the web login view is closed. When an ad is ready the exit prompt is
				// skipped; otherwise the double-press exit starts.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						torlenorWebLogin.close();
						if (sdkCall.isAdReady()){
							return;
						}
						exitBy2Click();
					}
				});
			}
			// Back is always consumed, so the activity is never finished by the default handler.
			// Other keys return false without calling super.
			result = true;
		}
		return result;
	}

	/* -------------------------------------------------------------------- */

	private boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager != null) {
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			// Only Wi-Fi and, where the platform defines it, Ethernet count as connected. Mobile
			// data returns false.
			List<Integer> LOCAL_NET_TYPE_LIST = new ArrayList<Integer>();
			LOCAL_NET_TYPE_LIST.add(ConnectivityManager.TYPE_WIFI);
			try {
				// 通过反射机制获取TYPE_ETHERNET这个常量.
				Field field = ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET");
				// TYPE_ETHERNET is read by reflection. If the field does not exist the exception
				// is ignored and only Wi-Fi counts, while an access failure is rethrown as a
				// RuntimeException.
				LOCAL_NET_TYPE_LIST.add(field.getInt(null));
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			// A null active network, meaning there is no connection, also returns false.
			if (mNetworkInfo != null && LOCAL_NET_TYPE_LIST.contains(mNetworkInfo.getType())) {
				return true;
			}
		}
		return false;
	}
}
