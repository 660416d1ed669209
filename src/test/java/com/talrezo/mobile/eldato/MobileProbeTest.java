package com.talrezo.mobile.eldato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CollectorStub;
import stubs.TestHost;

@RunWith(RobolectricTestRunner.class)
public class MobileProbeTest {
	private CollectorStub collector;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// TestHost starts the collector only on the first call and points the eldato.collector.url
		// system property at it each time.
		collector = TestHost.collector();
		// errorOneKeepsBatchOtherErrorsClearIt sets 1 and 7 here, so clear any code a failed
		// earlier test left behind.
		collector.error = 0;
		app = RuntimeEnvironment.getApplication();
		// These fields are static and outlive a test, so each goes back to its idle value.
		synchronized (SessionState.class) {
			SessionState.appContext = app;
			SessionState.sessionActive = false;
			SessionState.sessionStartTime = 0;
			SessionState.pauseTime = 0;
			SessionState.sendingInProgress = false;
			SessionState.sessionEndPending = false;
		}
		for (File f : app.getFilesDir().listFiles()) {
			if (f.getName().startsWith("CNZZ")) {
				f.delete();
			}
		}
	}

	/**
	 * Payloads for one key, in the collector's received() order; an empty list when none arrived.
	 */
	private List<JSONObject> sent(String key) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : collector.received()) {
			if (key.equals(p.optString("APPKEY"))) {
				out.add(p);
			}
		}
		return out;
	}

	/**
	 * The code is element 0 of each event array; non-array entries and code 5 are dropped, so
	 * Events [[0],[5],[101,...]] gives [0, 101], and a payload without Events gives [].
	 */
	private static List<Integer> codes(JSONObject p) {
		List<Integer> out = new ArrayList<>();
		JSONArray events = p.optJSONArray("Events");
		for (int i = 0; events != null && i < events.length(); i++) {
			JSONArray e = events.optJSONArray(i);
			if (e != null && e.optInt(0) != 5) {
				out.add(e.optInt(0));
			}
		}
		return out;
	}

	private void write(String name, String text) throws Exception {
		// Mode 0 is MODE_PRIVATE, which replaces any existing file of that name.
		try (FileOutputStream out = app.openFileOutput(name, 0)) {
			out.write(text.getBytes());
		}
	}

	@Test
	public void activityCallsReachCollectorAndStoreUid() throws Exception {
		String key = "job" + System.nanoTime();
		Activity activity = Robolectric.setupActivity(Activity.class);
		MobileProbe.setAppKey(key);
		MobileProbe.setChannelID("test");
		MobileProbe.onCreate(activity);
		MobileProbe.onResume(activity);
		MobileProbe.onEvent(activity, "buy", 7);
		MobileProbe.onEventBegin(activity, "level");
		MobileProbe.onEventEnd(activity, "level");
		MobileProbe.onError(activity, "boom");
		MobileProbe.onError(activity, "");
		MobileProbe.onPause(activity);
		MobileProbe.onExit(activity);
		// Up to 10 s for a payload with code 3 for this key and a positive UID in CNZZConf.
		assertTrue(TestHost.waitFor(() -> sent(key).stream().anyMatch(p -> codes(p).contains(3))
				&& app.getSharedPreferences("CNZZConf", 0).getInt("UID", 0) > 0, 10000));
		List<JSONObject> all = sent(key);
		JSONObject p = all.stream().filter(x -> codes(x).contains(3)).findFirst().get();
		// Order matters: an added, missing or moved code fails here, except code 5, which codes()
		// removed.
		assertEquals(Arrays.asList(0, 4, 1, 101, 111, 121, 10000, 2, 3), codes(p));
		JSONArray events = p.getJSONArray("Events");
		for (int i = 0; i < events.length(); i++) {
			// The code-101 entry must carry the 7 passed to onEvent as lVal in its element at
			// index 3.
			if (events.getJSONArray(i).getInt(0) == 101) {
				assertEquals(7, events.getJSONArray(i).getJSONObject(3).getLong("lVal"));
			}
		}
		assertTrue(all.stream().anyMatch(x -> x.has("Profile")));
		int uid = app.getSharedPreferences("CNZZConf", 0).getInt("UID", 0);
		// The sampled payload may predate the stored UID, so 0 is also accepted.
		assertTrue(p.getInt("UID") == 0 || p.getInt("UID") == uid);
	}

	@Test
	public void noProfileWithoutPhoneStatePermission() throws Exception {
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		String[] perms = info.requestedPermissions;
		// Overwrites the requested READ_PHONE_STATE entry so the app no longer declares it; if the
		// test manifest lacks it, indexOf gives -1 and this line throws.
		perms[Arrays.asList(perms).indexOf("android.permission.READ_PHONE_STATE")] = "none";
		String key = "noprofile" + System.nanoTime();
		MobileProbe.setAppKey(key);
		SessionState.sessionActive = true;
		assertTrue(DataSender.send(true));
		assertFalse(sent(key).isEmpty());
		assertTrue(sent(key).stream().noneMatch(p -> p.has("Profile")));
	}

	@Test
	public void pausedSessionEndsAfterTwoMinutes() {
		EventDispatcher dispatcher = EventDispatcher.getInstance();
		SessionState.sessionActive = true;
		// 100 s must keep the session and 121 s must end it, so the timeout lies between 100000
		// and 121000 ms.
		SessionState.pauseTime = System.currentTimeMillis() - 100000;
		dispatcher.checkSessionTimeout();
		assertTrue(SessionState.sessionActive);
		SessionState.pauseTime = System.currentTimeMillis() - 121000;
		dispatcher.checkSessionTimeout();
		assertFalse(SessionState.sessionActive);
	}

	@Test
	public void errorOneKeepsBatchOtherErrorsClearIt() throws Exception {
		String key = "err" + System.nanoTime();
		MobileProbe.setAppKey(key);
		// Suffix 1000 lies far below the start time set next, so this file is not the current
		// session's.
		write("CNZZEvents_1000", "[101,\"kept\",1000,{}]\n");
		SessionState.sessionStartTime = System.currentTimeMillis();
		File batch = app.getFileStreamPath("CNZZSendEvents");
		try {
			collector.error = 1;
			assertTrue(DataSender.send(true));
			// After error 1 the CNZZSendEvents batch must remain; after error 7 it must be gone,
			// and "kept" must be in at least two payloads.
			assertTrue(batch.exists());
			collector.error = 7;
			assertTrue(DataSender.send(true));
			assertFalse(batch.exists());
		} finally {
			collector.error = 0;
		}
		assertTrue(sent(key).stream().filter(p -> p.toString().contains("\"kept\"")).count() >= 2);
	}

	@Test
	public void sendFileSkipsOversizeStopsAtLimitAndKeepsCurrentSession() throws Exception {
		// 300000 spaces: file 1000 holds 600006 chars, 1001 and 1002 hold 300006 each, 1003 holds
		// 6.
		String pad = new String(new char[300000]).replace('\0', ' ');
		write("CNZZEvents_1000", "[1000]" + pad + pad);
		write("CNZZEvents_1001", "[1001]" + pad);
		write("CNZZEvents_1002", "[1002]" + pad);
		write("CNZZEvents_1003", "[1003]");
		// Equal to file 1003's suffix, which marks it as the live session's file that must stay.
		SessionState.sessionStartTime = 1003;
		// 1000 alone (600006) is too big and is deleted unsent, 1001 (300006) fits, and 1001 plus
		// 1002 (600012) would not, so the limit is at least 300006 and below 600006.
		assertEquals("[[1001]]", EventCache.loadSendFile().toString());
		assertFalse(app.getFileStreamPath("CNZZEvents_1000").exists());
		assertFalse(app.getFileStreamPath("CNZZEvents_1001").exists());
		assertTrue(app.getFileStreamPath("CNZZEvents_1002").exists());
		// The next load then picks up 1002, while 1003 stays as the current session's file.
		EventCache.clearSendFile();
		assertEquals("[[1002]]", EventCache.loadSendFile().toString());
		assertTrue(app.getFileStreamPath("CNZZEvents_1003").exists());
	}
}
