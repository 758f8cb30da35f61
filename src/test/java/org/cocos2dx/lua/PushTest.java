/*
 * Robolectric tests of the push services. They cover the local service posting notifications from
 * notify.txt, the online service fetching a signed list from a local HTTPS PushServer, the rules
 * that turn list entries into next times, and the signature helper. Each test sets the clock to
 * the real time, because the expected times come from Calendar, and builds a fresh activity.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.SystemClock;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Two entries: a type 1 entry with a six-digit time of day and a type 2 entry with a
	 * fourteen-digit date and time.
	 */
	static final String LIST = "[{\"id\":1,\"type\":1,\"time\":\"000000\",\"title\":\"Daily\",\"text\":\"gift\"},"
			+ "{\"id\":2,\"type\":2,\"time\":\"20990101120000\",\"title\":\"Event\",\"text\":\"new year\"}]";
	/**
	 * The directory TorlenorPushService reads notify.txt from for this package; start creates it
	 * so the file can be written.
	 */
	static final File DATA = new File("/data/data/org.cocos2dx.lua");
	AppActivity activity;
	Application app = RuntimeEnvironment.getApplication();

	// the push server's key, trusted by the service's HTTPS client
	@BeforeClass
	public static void keyStore() throws Exception {
		File store = File.createTempFile("push", ".p12");
		// createTempFile only reserves a unique name; the empty file is removed so keytool creates
		// a new keystore there.
		store.delete();
		store.deleteOnExit();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
				"-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-keystore", store.getPath(), "-storepass", "password").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		// The same file serves as key store and trust store, so the client accepts the server's
		// self-signed certificate.
		for (String kind : new String[] { "keyStore", "trustStore" }) {
			System.setProperty("javax.net.ssl." + kind, store.getPath());
			System.setProperty("javax.net.ssl." + kind + "Password", "password");
		}
	}

	@Before
	public void start() {
		DATA.mkdirs();
		// Sets the emulated clock to the real time, so the services' notion of now matches the
		// Calendar times computed here.
		SystemClock.setCurrentTimeMillis(Calendar.getInstance().getTimeInMillis());
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	static long today(int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		return calendar.getTimeInMillis();
	}

	static TorlenorPushServiceOnline.PushItem item(TorlenorPushServiceOnline service, int index) {
		return service.pushItems.get(index);
	}

	@Test
	public void localPushPostsEachItemWhenDue() throws Exception {
		activity.pushTorlenorMsg("[]");
		assertEquals(TorlenorPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		TorlenorPushService service = Robolectric.buildService(TorlenorPushService.class).create().get();
		// Waits up to about five seconds for creation to load the items; a non-null list marks the
		// first load as done.
		for (int i = 0; i < 100 && service.pushItems == null; i++) {
			Thread.sleep(50);
		}
		activity.pushTorlenorMsg(LIST);
		assertEquals(LIST, Files.readAllLines(new File(DATA, "notify.txt").toPath()).get(0));
		service.onStartCommand(null, 0, 2);
		assertEquals(2, service.pushItems.size());
		long daily = item(service, 0).nextTime;
		// Moving the daily item back one day and setting the dated one to 0 makes both due now.
		item(service, 0).nextTime -= service.day_delta;
		item(service, 1).nextTime = 0;
		service.runTask();
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(2, posted.size());
		assertEquals("Daily", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals(R.drawable.ic_launcher_s, posted.get(0).getSmallIcon().getResId());
		assertEquals(1, service.pushItems.size());
		// The dated item fires once and is dropped; the daily one moves a day ahead, back to its
		// original next time.
		assertEquals(daily, item(service, 0).nextTime);
	}

	@Test
	public void onlinePushAsksTheSignedQueryAndBuildsItsItems() throws Exception {
		// Port 0 picks a free port; the server is given the sign key and the list it returns.
		PushServer server = new PushServer(0, "signKey", LIST);
		try {
			activity.sdkLoginData("{\"serverIP\":\"" + server.address() + "\",\"sessionKey\":\"s1\",\"signKey\":\"signKey\",\"serverName\":\"S1\"}");
			// The login data is stored in Message.txt with the channel added.
			JSONObject message = new JSONObject(Files.readAllLines(new File(DATA, "Message.txt").toPath()).get(0));
			assertEquals(server.address(), message.getString("serverIP"));
			assertEquals("10000040_TAI", message.getString("torlenorChannel"));
			assertEquals(TorlenorPushServiceOnline.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
			TorlenorPushServiceOnline service = Robolectric.buildService(TorlenorPushServiceOnline.class).create().get();
			for (int i = 0; i < 100 && service.pushItems == null; i++) {
				Thread.sleep(50);
			}
			assertEquals(2, service.pushItems.size());
			assertEquals("new year", item(service, 1).text);

			// A different signKey gives a signature the server refuses; the service logs
			// errorCode:1 and builds no items.
			activity.sdkLoginData("{\"serverIP\":\"" + server.address() + "\",\"sessionKey\":\"s1\",\"signKey\":\"other\",\"serverName\":\"S1\"}");
			service = Robolectric.buildService(TorlenorPushServiceOnline.class).create().get();
			for (int i = 0; i < 100 && ShadowLog.getLogsForTag("TorlenorPushServiceOnline").isEmpty(); i++) {
				Thread.sleep(50);
			}
			assertEquals("errorCode:1", ShadowLog.getLogsForTag("TorlenorPushServiceOnline").get(0).msg);
			assertNull(service.pushItems);
		} finally {
			server.stop();
		}
	}

	@Test
	public void itemRules() throws Exception {
		TorlenorPushServiceOnline service = new TorlenorPushServiceOnline();
		// The entries cover a past and a future time today, a weekday list, and a past and a
		// future date.
		service.pushListJson = "[{\"id\":1,\"type\":1,\"time\":\"000000\",\"title\":\"t\",\"text\":\"past\"},"
				+ "{\"id\":2,\"type\":1,\"time\":\"235959\",\"title\":\"t\",\"text\":\"future\"},"
				+ "{\"id\":3,\"type\":1,\"days\":[1,7,9],\"time\":\"120000\",\"title\":\"t\",\"text\":\"weekdays\"},"
				+ "{\"id\":4,\"type\":2,\"time\":\"20200101000000\",\"title\":\"t\",\"text\":\"past date\"},"
				+ "{\"id\":5,\"type\":2,\"time\":\"20990101120000\",\"title\":\"t\",\"text\":\"future date\"}]";
		service.buildPushItems();
		long now = System.currentTimeMillis();
		assertEquals(5, service.pushItems.size());
		// 00:00:00 has already passed, so the daily item moves to tomorrow; the one-second
		// tolerance absorbs the time spent building.
		assertEquals(today(0, 0, 0) + service.day_delta, item(service, 0).nextTime, 1000);
		assertEquals(today(23, 59, 59), item(service, 1).nextTime, 1000);
		// The weekday entry is expected at indexes 2 and 3: Monday for day 1 and Sunday for day 7,
		// each at 12:00 and within the next week.
		int[] weekdays = { Calendar.MONDAY, Calendar.SUNDAY };
		for (int i = 0; i < 2; i++) {
			Calendar next = Calendar.getInstance();
			next.setTimeInMillis(item(service, 2 + i).nextTime);
			assertEquals(weekdays[i], next.get(Calendar.DAY_OF_WEEK));
			assertEquals(12, next.get(Calendar.HOUR_OF_DAY));
			assertTrue(item(service, 2 + i).nextTime > now && item(service, 2 + i).nextTime <= now + service.week_delta);
		}
		// Index 4 holding the future date means the past date added no item.
		assertEquals("future date", item(service, 4).text);
	}

	@Test
	public void sigSignsSortedNamesWithoutSig() throws Exception {
		// HashMap keeps no order, so getSig must sort the names itself.
		Map<String, String> params = new HashMap<String, String>();
		params.put("time", "2");
		params.put("channel", "1_TAI");
		params.put("sig", "old");
		// Expected input: names sorted, sig left out, each name=value joined with no separators,
		// then the key appended; the MD5 is printed as 32 lowercase hex digits, leading zeros
		// kept.
		byte[] md5 = MessageDigest.getInstance("MD5").digest("channel=1_TAItime=2key".getBytes("UTF-8"));
		assertEquals(String.format("%032x", new BigInteger(1, md5)), TorlenorUtils.getSig(params, "key"));
	}
}
