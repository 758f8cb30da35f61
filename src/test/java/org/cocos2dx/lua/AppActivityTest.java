/*
 * Robolectric tests of AppActivity's native-facing helpers: device and package data,
 * channel-specific flags, the in-game input box, web views, URL and APK handling, clipboard,
 * channel events and the back-key exit flow. ShadowAppActivity records what the activity reports
 * back, in imeInput and fastLogin. Work the activity posts to the main looper is seen only after
 * idle. The APK download runs on its own thread and is awaited by polling.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppActivity.class)
public class AppActivityTest {
	AppActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 100 times at 50 ms, about five seconds in all, idling each round so posted work
	 * runs; returns null if nothing was started by then.
	 */
	static Intent waitForStartedActivity() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void deviceAndPackageDataForLua() throws Exception {
		assertTrue(new JSONObject(AppActivity.getDeviceData()).has("deviceID"));
		assertTrue(new JSONObject(AppActivity.getMemoryData()).getLong("totalMemory") > 0);
		JSONObject packageData = new JSONObject(AppActivity.getPackageData());
		assertEquals("org.cocos2dx.lua", packageData.getString("packageName"));
		// With the default channel, package data asks for login through the user center, and the
		// center stays hidden.
		assertEquals(1, packageData.getInt("loginByUserCenter"));
		assertEquals(0, new JSONObject(AppActivity.getCenterState()).getInt("show"));
		assertSame(activity, AppActivity.GetInstance());
		assertEquals(activity.getHostIpAddress(), AppActivity.getLocalIpAddress());
		// The data path begins with the SD card path and ends in the package name.
		assertTrue(AppActivity.getDataPath().endsWith("/org.cocos2dx.lua"));
		assertTrue(AppActivity.getDataPath().startsWith(AppActivity.getSDCardPath()));
		assertTrue(activity.getLocalMacAddress().length() > 0);
	}

	@Test
	public void channelRules() throws Exception {
		// torlenorChannel is a static field, so each assignment changes what every later call in
		// this test reads.
		AppActivity.torlenorChannel = "10000005_EFUN";
		JSONObject packageData = new JSONObject(AppActivity.getPackageData());
		assertEquals(0, packageData.getInt("loginByUserCenter"));
		assertEquals(1, packageData.getInt("isobb"));
		assertEquals(1, new JSONObject(AppActivity.getCenterState()).getInt("shareBtnShow"));
		AppActivity.torlenorChannel = "10000006_ADIPAY";
		assertEquals(1, new JSONObject(AppActivity.getPackageData()).getInt("loginByUserCenter"));
		// Each row holds a channel, the expected user-center button type, and the name of the
		// string resource its label must match.
		String[][] buttons = { { "10000030_ADOUWAN", "1", "torlenor_market_exit" }, { "10000018_ADCOOLPAD", "2", "torlenor_market_amend" },
				{ "10000021_ADWANPU", "3", "torlenor_market_member" }, { "10000017_ADJIFENG", "4", "torlenor_market_account" } };
		for (String[] button : buttons) {
			AppActivity.torlenorChannel = button[0];
			JSONObject center = new JSONObject(AppActivity.getCenterState());
			assertEquals(Integer.parseInt(button[1]), center.getInt("type"));
			// Looks the string up by resource name, because the table holds names rather than IDs.
			int name = activity.getResources().getIdentifier(button[2], "string", activity.getPackageName());
			assertEquals(activity.getString(name), center.getString("name"));
		}
	}

	@Test
	public void inputBoxKeepsMaxLenAndHidesOnTouchOutsideEnterOrBack() {
		// With a limit of 5, the initial text "hello world" is cut to "hello".
		activity.openTorlenorIME("hello world", 5, true);
		idle();
		assertEquals(View.VISIBLE, activity.editText.getVisibility());
		assertEquals("hello", activity.editText.getText().toString());
		// After the text is replaced with "ab", only 3 of the 5 appended characters fit: keep = 5
		// - 2 = 3, giving "abcde".
		activity.editText.getText().replace(0, 5, "ab");
		activity.editText.append("cdefg");
		assertEquals("abcde", activity.editText.getText().toString());

		View decor = activity.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		// A touch near the bottom-left corner of the window, outside the input box, closes the box
		// and reports its text through imeInput.
		decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, decor.getHeight() - 5, 0));
		assertEquals(View.GONE, activity.editText.getVisibility());
		assertEquals("abcde", ShadowAppActivity.imeInput);

		activity.openTorlenorIME("typed", 5, true);
		idle();
		// Enter on key-up also closes the box and reports its text.
		activity.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(View.GONE, activity.editText.getVisibility());
		assertEquals("typed", ShadowAppActivity.imeInput);

		activity.openTorlenorIME("", 5, true);
		idle();
		// Back also closes the box.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(View.GONE, activity.editText.getVisibility());
		// Passing false as the last argument leaves the box hidden.
		activity.openTorlenorIME("", 5, false);
		idle();
		assertEquals(View.GONE, activity.editText.getVisibility());
	}

	@Test
	public void webPageOpensFullSizeAndCloses() {
		activity.openTorlenorWeb("http://127.0.0.1/page", "a=1");
		// A second call with null URL and data must not undo the full-width layout of the page
		// already opened.
		activity.openTorlenorWeb(null, null);
		idle();
		assertEquals(AppActivity.displayMetrics.widthPixels, activity.torlenorWebView.getLayoutParams().width);
		activity.closeTorlenorWeb();
		idle();
		// Closing collapses the view to zero width and blanks the page, as TorlenorWebView.close
		// does.
		assertEquals(0, activity.torlenorWebView.getLayoutParams().width);
		assertEquals("about:blank", shadowOf(activity.torlenorWebView).getLastLoadedUrl());
	}

	@Test
	public void webLoginPageSignsInFastAndHandsTheResultBack() throws Exception {
		TorlenorWebLogin page = activity.torlenorWebLogin;
		page.open("http://127.0.0.1/login", 7);
		// The login URL gets deviceid and a random query parameter, and the page fills the screen
		// height.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1/login?deviceid=7&random="));
		assertEquals(AppActivity.displayMetrics.heightPixels, page.getLayoutParams().height);

		// Simulates the page navigating to a result URL; ret=1 must close the page without a fast
		// login.
		shadowOf(page).getWebViewClient().onPageStarted(page, "gundam:uid=u1&token=t1&ret=1", null);
		idle();
		assertEquals(0, page.getLayoutParams().height);
		assertEquals("", activity.fastLoginCallbackData);
		assertNull(ShadowAppActivity.fastLogin);

		// With an ANDROID_ID set and ret=0, fast login succeeds with that ID as uid, and the same
		// answer reaches ShadowAppActivity.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		page.open("http://127.0.0.1/login", 7);
		shadowOf(page).getWebViewClient().onPageStarted(page, "gundam:uid=u1&token=t1&ret=0", null);
		idle();
		assertTrue(activity.fastLoginCallbackData.contains("\"state\":\"success\""));
		assertEquals(activity.fastLoginCallbackData, ShadowAppActivity.fastLogin);
		assertEquals("a1b2c3", new JSONObject(ShadowAppActivity.fastLogin).getString("uid"));
	}

	@Test
	public void openUrlAndInstallApk() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		activity.openTorlenorUrl("http://127.0.0.1/news");
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/news", view.getDataString());

		// A path with no file behind it starts nothing; a real temporary file starts an install
		// with the APK MIME type.
		activity.installTorlenorApk("/no/such/game.apk");
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		File apk = File.createTempFile("game", ".apk");
		activity.installTorlenorApk(apk.getPath());
		idle();
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
	}

	@Test
	public void downloadApkThenInstall() throws Exception {
		// Serves a three-byte file at /game.apk from a loopback HTTP server on a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/game.apk", exchange -> {
			exchange.sendResponseHeaders(200, 3);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[] { 1, 2, 3 });
			out.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			activity.downloadTorlenorApk(base + "/game.apk");
			Intent install = waitForStartedActivity();
			// TorlenorUpdateManager names the file after the last URL segment, so it lands as
			// game.apk under Download on the SD card path.
			File apk = new File(AppActivity.getSDCardPath() + "/Download/game.apk");
			assertEquals(apk.getPath(), install.getData().getPath());
			assertEquals(3, Files.readAllBytes(apk.toPath()).length);

			// No handler matches /missing.apk, so the server answers 404 and the download fails
			// with an IOException. Nothing is installed and the URL is logged.
			activity.downloadTorlenorApk(base + "/missing.apk");
			assertNull(waitForStartedActivity());
			assertTrue(ShadowLog.getLogsForTag("TorlenorUpdateManager").get(0).msg.contains("missing.apk"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void copyCacheToClipboard() {
		activity.copyCache("GIFT-2024");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(AppActivity.CLIPBOARD_SERVICE);
		assertEquals("GIFT-2024", clipboard.getText().toString());
		assertEquals(activity.getString(R.string.torlenor_copy), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eventsOfTheWoStoreChannel() {
		// With this channel, level-up, register and login data go to the WoStoreComment log tag,
		// and no fb_mobile events are logged.
		AppActivity.torlenorChannel = "10000021_ADWANPU";
		activity.sdkLevelupData("{\"serverName\":\"S1\",\"levelNum\":\"12\"}");
		activity.sdkRegisterData("{\"userName\":\"lin\"}");
		activity.sdkLoginData("{\"serverName\":\"S1\",\"serverIP\":\"127.0.0.1:1\",\"sessionKey\":\"k\",\"signKey\":\"s\"}");
		idle();
		assertEquals("levelUp S1 12", ShadowLog.getLogsForTag("WoStoreComment").get(0).msg);
		assertEquals("register lin", ShadowLog.getLogsForTag("WoStoreComment").get(1).msg);
		assertEquals("login S1", ShadowLog.getLogsForTag("WoStoreComment").get(2).msg);
		assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().noneMatch(log -> log.msg.startsWith("fb_mobile")));
	}

	@Test
	public void backClosesWebLoginThenExitsOnASecondPressWithinTwoSeconds() throws Exception {
		activity.torlenorWebLogin.open("http://127.0.0.1/login", 1);
		// The first back closes the web login to zero width and shows the press-again toast.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		idle();
		assertEquals(0, activity.torlenorWebLogin.getLayoutParams().width);
		assertEquals(activity.getString(R.string.torlenor_press_exit_again), ShadowToast.getTextOfLatestToast());
		// Waiting 2.2 s lets the two-second window lapse, so the next back only shows a second
		// toast; the press after it falls inside the new window and finishes.
		Thread.sleep(2200);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		idle();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitDialogFinishesOnSure() {
		activity.exitShow();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.torlenor_is_exit_game), shadowOf(dialog).getTitle());
		// Negative must leave the activity running; only positive finishes it.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}
}
