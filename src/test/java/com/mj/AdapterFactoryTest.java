/*
 * Drives each ad network adapter directly through AdapterFactory rather than through the layout's
 * rotation. A ration of a given type, id and key becomes the layout's current one, the adapter
 * prepares and handles it, and the test checks which view lands in the router and which impression
 * records reach the stub server. It also checks that a late second result from the same load is
 * dropped, and that targeting values reach the Domob, InMobi and Millennial views.
 */
package com.mj;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import cn.casee.adsdk.CaseeAdView;
import cn.domob.android.ads.DomobAdView;
import cn.immob.sdk.ImmobView;

import com.eldato.android.EldatoRouter;
import com.eldato.android.EldatoTargeting;
import com.eldato.android.EldatoTargeting.Gender;
import com.fractalist.sdk.ad.view.FtadBannerView;
import com.greystripe.android.sdk.BannerView;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.mdotm.android.ads.MdotMView;
import com.millennialmedia.android.MMAdView;
import com.mj.ad.MjExchangeWebview;
import com.mj.adapters.CaseeAdapter;
import com.mj.adapters.DiandongAdapter;
import com.mj.adapters.DomobAdapter;
import com.mj.adapters.LmMobAdapter;
import com.mj.adapters.MjExchangeAdapter;
import com.mj.obj.AdConfig;
import com.mj.obj.Ration;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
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
public class AdapterFactoryTest {
	static final String KEY = "adapters-key"; // not served: the layout loads nothing by itself
	/**
	 * TYPES and VIEWS run in parallel: each ration type pairs with the view class its adapter
	 * should add, for example type 5 with CaseeAdView and type 7 with DomobAdView.
	 */
	static final int[] TYPES = { 1, 5, 7, 14, 15, 17, 21, 23, 26, 27, 28 };
	static final Class<?>[] VIEWS = { MjExchangeWebview.class, CaseeAdView.class, DomobAdView.class, BannerView.class,
			MMAdView.class, com.l.adlib_android.AdView.class, IMAdView.class, MdotMView.class,
			com.nd.diandong.AdView.class, FtadBannerView.class, ImmobView.class };
	AdServerStub server;
	EldatoRouter box;
	MjLayout layout;
	/**
	 * Counts the onimpressioinFailed calls of the listener set in setUp.
	 */
	int failed;

	@Before
	public void setUp() throws Exception {
		// Runs tearDown first so that tasks left by a layout from another test class cannot reach
		// this one.
		tearDown();
		server = TestHost.adServer();
		Activity a = Robolectric.setupActivity(Activity.class);
		RelativeLayout parent = new RelativeLayout(a);
		a.setContentView(parent);
		box = new EldatoRouter(a, KEY);
		parent.addView(box);
		// The router's layout is private, so it is read by reflection.
		Field f = EldatoRouter.class.getDeclaredField("adInstance");
		f.setAccessible(true);
		layout = (MjLayout) f.get(box);
		// An empty task on the shared executor waits for what the new layout queued before its
		// config is replaced.
		MjLayout.executor.submit(() -> {}).get();
		// A default AdConfig gives the adapters settings; KEY is not served, so nothing replaces
		// it.
		layout.config = new AdConfig();
		layout.setMjInterface(new MjInterface() {
			public void onRequestAd() {}
			public void onImpressionAd() {}
			public void onimpressioinFailed() { failed++; }
			public void onClickAd() {}
		});
	}

	@After
	public void tearDown() throws Exception {
		ScheduledThreadPoolExecutor old = (ScheduledThreadPoolExecutor) MjLayout.executor;
		// Delayed tasks of old layouts are dropped rather than run at shutdown, and a fresh
		// one-thread pool takes the executor's place.
		old.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		old.shutdown(); // no interrupt: a class load cut short stays broken in the sandbox
		old.awaitTermination(5, TimeUnit.SECONDS);
		MjLayout.executor = Executors.newScheduledThreadPool(1);
		// Targeting is static, so each test starts with all four values cleared.
		EldatoTargeting.setGender(Gender.UNKNOWN);
		EldatoTargeting.setPostalCode(null);
		EldatoTargeting.setBirthDate(null);
		EldatoTargeting.setKeywords(null);
	}

	AdapterBase load(int type, int id, String key) throws Exception {
		Ration r = new Ration();
		r.type = type;
		r.id = id;
		r.key = key;
		// Makes the ration the layout's current one, as the layout itself would, before the
		// adapter is created; handle(true) then starts the load.
		layout.currentRation = r;
		AdapterBase adapter = new AdapterFactory().createAdapter(layout, r);
		adapter.prepare();
		adapter.handle(true);
		return adapter;
	}

	/** The impression record of ration id with result at that the server got from post from on, or null. */
	JSONObject impression(int from, int id, String at) {
		List<JSONObject> posts = server.received();
		for (JSONObject p : posts.subList(from, posts.size())) {
			JSONArray sst = p.optJSONArray("sst");
			for (int j = 0; sst != null && j < sst.length(); j++) {
				JSONObject r = sst.optJSONObject(j);
				if (KEY.equals(r.optString("ak")) && r.optInt("ad") == id && "2".equals(r.optString("tp"))
						&& at.equals(r.optString("at"))) {
					return r;
				}
			}
		}
		return null;
	}

	@Test
	public void everyNetworkShowsItsAdOrReportsTheFailure() throws Exception {
		// Posts before this index belong to earlier tests and are skipped.
		int from = server.received().size();
		for (int i = 0; i < TYPES.length; i++) {
			int t = TYPES[i];
			Class<?> view = VIEWS[i];
			// Clearing the router first makes getChildAt(0) the view of this load.
			box.removeAllViews();
			load(t, t, t == 17 ? "17" : "pub-" + t); // Lsense takes a number
			// Each type must add its view and, except type 27, post a result-1 impression for
			// ration id t.
			assertTrue("type " + t, TestHost.waitFor(() -> view.isInstance(box.getChildAt(0))
					&& (t == 27 || impression(from, t, "1") != null), 5000));
			if (t == 27) { // Fractal reports nothing; a later load leaves the earlier banner as it was
				FtadBannerView first = (FtadBannerView) box.getChildAt(0);
				assertTrue(TestHost.waitFor(() -> first.filled, 5000));
				box.removeAllViews();
				load(t, 100 + t, "pub-27b");
				assertTrue(TestHost.waitFor(() -> box.getChildAt(0) instanceof FtadBannerView
						&& ((FtadBannerView) box.getChildAt(0)).filled, 5000));
				// The first banner keeps its own publisher id after the second load with pub-27b.
				assertEquals("pub-27", first.publisherId);
				continue;
			}
			int before = failed;
			// A second load with id 100+t and an empty key, or "0" for type 17, must fail: the
			// failure count rises and a result-0 impression for that id is posted.
			load(t, 100 + t, t == 17 ? "0" : "");
			assertTrue("type " + t, TestHost.waitFor(() -> failed > before && impression(from, 100 + t, "0") != null, 5000));
			if (t == 1) { // setParams: the exchange's ad type and string go out as p1/p2; its failure clears them
				JSONObject ad = impression(from, 1, "1");
				assertEquals("banner", ad.getString("p1"));
				assertTrue(ad.getString("p2").startsWith("pub-1-ad-"));
				assertEquals("", impression(from, 101, "0").getString("p1"));
			}
		}
	}

	@Test
	public void aSecondResultOfTheSameLoadIsIgnored() throws Exception {
		int from = server.received().size();
		// The types whose adapters expose a failure callback that the test can call after a
		// success.
		for (int t : new int[] { 1, 5, 7, 26, 28 }) {
			AdapterBase adapter = load(t, 200 + t, "pub-" + t);
			assertTrue("type " + t, TestHost.waitFor(() -> impression(from, 200 + t, "1") != null, 5000));
			switch (t) {
			case 1:
				((MjExchangeAdapter) adapter).reportFailure("", "");
				break;
			case 5:
				((CaseeAdapter) adapter).onFailedToReceiveAd(null);
				break;
			case 7:
				((DomobAdapter) adapter).onFailedToReceiveFreshAd(null);
				break;
			case 26:
				((DiandongAdapter) adapter).receiveFailed();
				break;
			default:
				((LmMobAdapter) adapter).onFailedToReceiveAd(null, 1);
			}
			// Lets the executor run whatever the late callback queued before checking that no
			// failure was counted or posted.
			MjLayout.executor.submit(() -> {}).get();
			assertEquals("type " + t, 0, failed);
			assertNull("type " + t, impression(from, 200 + t, "0"));
		}
	}

	View show(int type) throws Exception {
		box.removeAllViews();
		load(type, 300 + type, "pub-" + type);
		// Returns the view that the load put into the emptied router.
		assertTrue(TestHost.waitFor(() -> box.getChildCount() > 0, 5000));
		return box.getChildAt(0);
	}

	@Test
	public void targetingReachesDomobInMobiAndMillennial() throws Exception {
		GregorianCalendar born = new GregorianCalendar();
		born.add(Calendar.YEAR, -30);
		// Born 30 years and one day ago, so the age that reaches the networks is 30.
		born.add(Calendar.DATE, -1);
		EldatoTargeting.setGender(Gender.FEMALE);
		EldatoTargeting.setPostalCode("100080");
		EldatoTargeting.setBirthDate(born);
		EldatoTargeting.setKeywords("car,food");
		DomobAdView domob = (DomobAdView) show(7);
		// Domob gets the gender as a lower-case word, the birth date as yyyy-MM-dd, and the postal
		// code and keywords unchanged.
		assertEquals(Arrays.asList("female", "100080", new SimpleDateFormat("yyyy-MM-dd").format(born.getTime()), "car,food"),
				Arrays.asList(domob.userGender, domob.userPostcode, domob.userBirthdayStr, domob.keyword));
		assertEquals(IMAdRequest.GenderType.FEMALE, ((IMAdView) show(21)).request.gender);
		// Millennial's meta values also carry age 30 and the banner size, height 53 and width 320.
		assertEquals(Map.of("gender", "female", "age", "30", "zip", "100080", "keywords", "car,food", "height", "53",
				"width", "320"), ((MMAdView) show(15)).metaValues);
	}
}
