/*
 * Tests MjLayout through a router on a real activity against the stub ad server. A served key
 * shows, reports and rotates its ads, while an unserved key shows nothing and requests no ad. The
 * tests also cover the measured size, a missed status kept and flushed later, rotation order by
 * selection mode, the minimum show interval, and storing a newer config version from a reply.
 * Several tests set the layout's fields directly to reach a single path without the server.
 */
package com.mj;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.RelativeLayout;

import cn.casee.adsdk.CaseeAdView;
import cn.domob.android.ads.DomobAdView;

import com.eldato.android.EldatoRouter;
import com.mj.b.AdState;
import com.mj.c.Constants;
import com.mj.e.LogStore;
import com.mj.obj.AdConfig;
import com.mj.obj.Ration;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServerStub;
import stubs.TestHost;

@RunWith(RobolectricTestRunner.class)
public class MjLayoutTest {
	/**
	 * DEMO is served with a config, while NONE gets none.
	 */
	static final String DEMO = "demo-key", NONE = "unserved-key";
	AdServerStub server;
	Activity a;
	EldatoRouter box;
	final StringBuilder calls = new StringBuilder();

	/** Older layouts' pending tasks and the config's switches must not reach into a test. */
	@Before
	@After
	public void reset() throws Exception {
		server = TestHost.adServer();
		ScheduledThreadPoolExecutor old = (ScheduledThreadPoolExecutor) MjLayout.executor;
		// Delayed tasks of earlier layouts are dropped, not run, and a fresh one-thread pool
		// replaces the executor.
		old.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		old.shutdown(); // no interrupt: a class load cut short stays broken in the sandbox
		old.awaitTermination(5, TimeUnit.SECONDS);
		MjLayout.executor = Executors.newScheduledThreadPool(1);
		// The interval limit lives in a singleton, so it is switched off around every test.
		AdState.getInstance().intervalLimitEnabled = false;
		AdState.getInstance().minShowInterval = 0;
	}

	/** The app's screen, the router alone in a RelativeLayout; returns the router's layout. */
	MjLayout screen(String key) throws Exception {
		a = Robolectric.setupActivity(Activity.class);
		RelativeLayout parent = new RelativeLayout(a);
		a.setContentView(parent);
		box = new EldatoRouter(a, key);
		parent.addView(box);
		box.setAdListener(new MjInterface() {
			public void onRequestAd() { calls.append('R'); }
			public void onImpressionAd() { calls.append('I'); }
			public void onimpressioinFailed() { calls.append('F'); }
			public void onClickAd() { calls.append('C'); }
		});
		Field f = EldatoRouter.class.getDeclaredField("adInstance");
		f.setAccessible(true);
		return (MjLayout) f.get(box);
	}

	/** A layout whose config request is done and got nothing: no rotation runs. */
	MjLayout quiet() throws Exception {
		MjLayout l = screen(NONE);
		// The executor has one thread, so this empty task ends only after the config request
		// before it.
		MjLayout.executor.submit(() -> {}).get();
		return l;
	}

	/** Index of the first post from index from on with a record of key, ration, type and result (null: any); -1 if none. */
	int find(int from, String key, int ad, String tp, String at) {
		List<JSONObject> posts = server.received();
		for (int i = from; i < posts.size(); i++) {
			JSONArray sst = posts.get(i).optJSONArray("sst");
			for (int j = 0; sst != null && j < sst.length(); j++) {
				JSONObject r = sst.optJSONObject(j);
				if (key.equals(r.optString("ak")) && r.optInt("ad") == ad && tp.equals(r.optString("tp"))
						&& (at == null || at.equals(r.optString("at")))) {
					return i;
				}
			}
		}
		return -1;
	}

	@Test
	public void showsReportsAndRotatesTheServedAds() throws Exception {
		int from = server.received().size();
		screen(DEMO);
		// The first ration served for DEMO, id 5, appears as a CaseeAdView and posts a result-1
		// impression.
		assertTrue(TestHost.waitFor(() -> box.getChildAt(0) instanceof CaseeAdView && find(from, DEMO, 5, "2", "1") >= 0, 8000));
		int request = find(from, DEMO, 5, "1", null);
		// The ad request record (tp 1) must reach the server in an earlier post than the
		// impression.
		assertTrue(request >= 0 && request < find(from, DEMO, 5, "2", "1"));
		assertEquals("RI", calls.toString());
		// A touch counts as a click: a tp 3 record and a C callback follow.
		box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(TestHost.waitFor(() -> find(from, DEMO, 5, "3", null) >= 0, 3000));
		assertEquals("RIC", calls.toString());
		RelativeLayout parent = (RelativeLayout) box.getParent();
		assertEquals(2, parent.getChildCount()); // the close button beside the ad
		// Clicking the close button removes the button and empties the router.
		parent.getChildAt(1).performClick();
		assertEquals(1, parent.getChildCount());
		assertEquals(0, box.getChildCount());
		// after the refresh interval (5 s) the next ration of the config
		assertTrue(TestHost.waitFor(() -> box.getChildAt(0) instanceof DomobAdView && find(from, DEMO, 7, "2", "1") >= 0, 12000));
		assertEquals("RICRI", calls.toString());
	}

	@Test
	public void unservedKeyShowsNothingAndRequestsNoAd() throws Exception {
		int from = server.received().size();
		MjLayout l = quiet();
		// Nothing appears within 300 ms.
		assertFalse(TestHost.waitFor(() -> box.getChildCount() > 0, 300));
		assertNull(l.config);
		// No task is left queued, since with no config no rotation is scheduled.
		assertTrue(((ScheduledThreadPoolExecutor) MjLayout.executor).getQueue().isEmpty());
		String statuses = "";
		List<JSONObject> posts = server.received();
		for (JSONObject p : posts.subList(from, posts.size())) {
			// Only this key's posts count, each adding its status.
			if (NONE.equals(p.getJSONObject("web").optString("k"))) {
				statuses += p.getString("status");
			}
		}
		assertEquals("1", statuses); // the config request only
	}

	@Test
	public void theLayoutTakesTheSizeItIsMeasuredTo() throws Exception {
		MjLayout l = quiet();
		// A width measured EXACTLY at 320 and a height AT_MOST 50 give 320 by 50.
		l.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(50, MeasureSpec.AT_MOST));
		assertEquals(320, l.getMeasuredWidth());
		assertEquals(50, l.getMeasuredHeight());
	}

	@Test
	public void aStatusTheServerMissedIsKeptForTheNextFlush() throws Exception {
		MjLayout l = quiet();
		// Sets the fields a served layout would have, so onAdResponse builds a record for ration
		// 4242 without a rotation.
		l.appKey = DEMO; // served, and already at its config version
		l.localVersion = 1;
		l.config = new AdConfig();
		l.currentRation = new Ration();
		l.currentRation.id = 4242;
		// The store is a file-backed singleton; clearing it leaves this test's record as the only
		// one counted.
		LogStore.getInstance().clear();
		int from = server.received().size();
		// Nothing listens on port 1, so the post fails and the record is kept.
		Constants.PROXY_URL = "http://127.0.0.1:1/";
		// A failure result, at "0", for the current ration.
		l.onAdResponse("0", "", 5);
		MjLayout.executor.submit(() -> {}).get();
		// Points posts back at the stub, which the flush below must reach.
		TestHost.adServer();
		assertEquals(1, LogStore.getInstance().count());
		// Flushes up to 10 stored records in a post with status 3, and the store is empty once the
		// post is sent.
		l.sendStoredLogsNow(a, 10, l);
		int flush = find(from, DEMO, 4242, "2", "0");
		assertTrue(flush >= 0);
		assertEquals("3", server.received().get(flush).getString("status"));
		assertEquals(0, LogStore.getInstance().count());
	}

	/**
	 * Builds a selector from inline config: three rations whose priorities 3, 1 and 2 do not
	 * follow their ids, under the given selection mode.
	 */
	void use(MjLayout l, int mode) throws Exception {
		l.selector = new RationSelector(new JSONObject("{extra:{selectionMode:" + mode
				+ "},rations:[{id:1,priority:3},{id:2,priority:1},{id:3,priority:2}]}"));
		l.config = l.selector.getConfig();
	}

	String picks(MjLayout l, int n) {
		String ids = "";
		for (int i = 0; i < n; i++) {
			// Each RetryTask run moves currentRation to the next pick, and the ids are joined into
			// a string.
			new RetryTask(l).run();
			ids += l.currentRation.id;
		}
		return ids;
	}

	@Test
	public void rotationTakesTurnsInMode0ElseTakesTheLowestPriority() throws Exception {
		MjLayout l = quiet();
		use(l, 0);
		// Mode 0 takes turns in list order and wraps: 1, 2, 3, 1.
		assertEquals("1231", picks(l, 4));
		use(l, 0);
		l.currentRation = l.selector.getRations().get(0);
		l.forceRefresh = true;
		assertEquals("213", picks(l, 3)); // never the current one; the skipped one keeps its turn
		use(l, 1);
		l.forceRefresh = false;
		// Mode 1 takes the lowest priority, ration 2 at priority 1, every time while forceRefresh
		// is off.
		assertEquals("22", picks(l, 2));
		l.forceRefresh = true;
		// With forceRefresh on, the current ration 2 is passed over for 3 at priority 2, and then
		// 2 comes back because 3 is now current.
		assertEquals("32", picks(l, 2));
	}

	@Test
	public void aRecentAdHoldsOffTheNextLoadForTheMinimumShowInterval() throws Exception {
		MjLayout l = quiet();
		l.config = new AdConfig();
		l.currentRation = new Ration();
		l.currentRation.type = 5;
		l.currentRation.key = "casee-pub";
		AdState s = AdState.getInstance();
		s.minShowInterval = 60000;
		s.intervalLimitEnabled = true;
		l.recentlyShown = true;
		l.lastShownTime = System.currentTimeMillis() - 1000;
		// Limit on, a 60 s minimum and an ad shown 1 s ago: handleRation requests nothing.
		l.handleRation();
		assertEquals("", calls.toString());
		s.intervalLimitEnabled = false;
		// With the limit off, the same state requests at once.
		l.handleRation();
		assertEquals("R", calls.toString());
		s.intervalLimitEnabled = true;
		// The last show is now 61 s back, past the minimum, so the request goes out.
		l.lastShownTime -= 60000;
		l.handleRation();
		assertEquals("RR", calls.toString());
	}

	@Test
	public void aNewerConfigVersionInAReplyIsStoredAndLoaded() throws Exception {
		MjLayout l = quiet();
		l.appKey = DEMO; // served at version 1
		SharedPreferences prefs = a.getSharedPreferences(DEMO, 0);
		l.localVersion = 1;
		// postSstLog returns true for each of the three posts that follow.
		assertTrue(l.postSstLog(l.buildStatusJson(Constants.TYPE_STATUS), a, 0));
		l.localVersion = 0;
		l.selector.cachedConfig = "{}";
		// Local version 0 but a cached config present: the prefs still hold no config.
		assertTrue(l.postSstLog(l.buildStatusJson(Constants.TYPE_STATUS), a, 0));
		assertEquals("", prefs.getString(DEMO + "config", ""));
		l.selector.cachedConfig = "";
		// With no cached config, the reply's config is written under the key plus "config" in the
		// preferences named by the key.
		assertTrue(l.postSstLog(l.buildStatusJson(Constants.TYPE_STATUS), a, 0));
		assertTrue(prefs.getString(DEMO + "config", "").contains("domob-pub-1"));
		// The stored config is then loaded: version 1 and a refresh interval of 5.
		assertTrue(TestHost.waitFor(() -> l.config != null && l.localVersion == 1 && l.config.refreshInterval == 5, 3000));
	}
}
