/*
 * Tests EldatoRouter under Robolectric against the stub ad server from TestHost. The tests check
 * that ad callbacks and a click reach the app's listener, and that a router inflated from XML
 * reads its app key from manifest metadata and posts it. They also check that each tracking call
 * lands in an event file, and they cover targeting's test mode and age.
 */
package com.eldato.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mj.MjInterface;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServerStub;
import stubs.TestHost;

@RunWith(RobolectricTestRunner.class)
public class EldatoRouterTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * Makes the router the only child of a RelativeLayout that is the activity's content, so it is
     * attached to a window as it would be in an app.
     */
    private EldatoRouter show(EldatoRouter router) {
        RelativeLayout parent = new RelativeLayout(activity);
        activity.setContentView(parent);
        parent.addView(router);
        return router;
    }

    /**
     * Targeting is static, so the run mode or birth date that one test sets would reach later
     * tests; this restores both.
     */
    @After
    public void resetTargeting() {
        EldatoTargeting.setRunMode(EldatoTargeting.RunMode.NORMAL);
        EldatoTargeting.setBirthDate(null);
    }

    @Test
    public void adCallbacksAndClickReachAppListener() throws Exception {
        TestHost.adServer();
        List<String> heard = new CopyOnWriteArrayList<>();
        EldatoRouter router = show(new EldatoRouter(activity, "demo-key"));
        // A dynamic proxy records the name of every MjInterface method called, so each callback is
        // heard without a hand-written listener.
        router.setAdListener((MjInterface) Proxy.newProxyInstance(MjInterface.class.getClassLoader(),
                new Class[] { MjInterface.class }, (p, m, a) -> {
                    heard.add(m.getName());
                    return null;
                }));
        // Waits up to 20 s for the request and impression callbacks and for an ad view inside the
        // router, and prints the heard list on failure.
        assertTrue(heard.toString(), TestHost.waitFor(() -> heard.contains("onRequestAd")
                && heard.contains("onImpressionAd") && router.getChildCount() > 0, 20000));
        // The click is checked right after the touch, with no wait, so onClickAd must be heard by
        // the time dispatchTouchEvent returns.
        router.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(heard.contains("onClickAd"));
    }

    @Test
    public void xmlRouterLoadsManifestKey() throws Exception {
        AdServerStub server = TestHost.adServer();
        // The stub server keeps posts from earlier tests, so only posts from this index on are
        // searched.
        int from = server.received().size();
        Bundle meta = new Bundle();
        meta.putString("ELDATO_APPKEY", "demo-key");
        // The key is set as ELDATO_APPKEY metadata on the shadowed package info before inflation,
        // which is where the router must read it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = meta;
        ViewGroup screen = (ViewGroup) LayoutInflater.from(activity).inflate(activity.getResources()
                .getIdentifier("router_screen", "layout", activity.getPackageName()), null);
        activity.setContentView(screen);
        // The test layout router_screen has the router as its first child.
        EldatoRouter router = (EldatoRouter) screen.getChildAt(0);
        // Passes once the router shows an ad and some post with status "1" carries demo-key in
        // web.k.
        assertTrue(TestHost.waitFor(() -> router.getChildCount() > 0 && server.received().subList(from,
                server.received().size()).stream().anyMatch(j -> "1".equals(j.optString("status"))
                && "demo-key".equals(j.optJSONObject("web").optString("k"))), 20000));
    }

    @Test
    public void trackingReachesProbe() throws Exception {
        TestHost.adServer();
        // A session begun by an earlier test would write into that test's files dir.
        Field active = Class.forName("com.talrezo.mobile.eldato.SessionState").getDeclaredField("sessionActive");
        active.setAccessible(true);
        active.set(null, false);
        new EldatoRouter(activity, "track-key");
        // One call of each tracking kind, each with its own label, so the check below can tell
        // which of them reached the files.
        EldatoTracking.onEvent(activity, "ev-x", 1);
        EldatoTracking.onEventBegin(activity, "ev-b");
        EldatoTracking.onEventEnd(activity, "ev-e");
        EldatoTracking.onError(activity, "ev-r");
        File dir = activity.getFilesDir();
        assertTrue(TestHost.waitFor(() -> {
            StringBuilder s = new StringBuilder();
            // Joins every file whose name starts with CNZZEvents_. A read error returns false, so
            // the wait tries again.
            for (File f : dir.listFiles((d, n) -> n.startsWith("CNZZEvents_"))) {
                try {
                    s.append(new String(Files.readAllBytes(f.toPath())));
                } catch (Exception e) {
                    return false;
                }
            }
            return s.indexOf("ev-x") >= 0 && s.indexOf("ev-b") >= 0 && s.indexOf("ev-e") >= 0
                    && s.indexOf("ev-r") >= 0;
        }, 5000));
    }

    @Test
    public void targetingTestModeAndAge() {
        // In normal run mode getTestMode follows its argument: 0 gives false and 1 gives true.
        assertFalse(EldatoTargeting.getTestMode(0));
        assertTrue(EldatoTargeting.getTestMode(1));
        EldatoTargeting.setRunMode(EldatoTargeting.RunMode.TEST);
        // Test run mode makes it true even for 0.
        assertTrue(EldatoTargeting.getTestMode(0));
        // With no birth date the age is -1.
        assertEquals(-1, EldatoTargeting.getAge());
        GregorianCalendar birth = new GregorianCalendar();
        birth.add(GregorianCalendar.YEAR, -30);
        EldatoTargeting.setBirthDate(birth);
        // A birth date exactly 30 years back gives 30, and moving it one day later, with the
        // birthday still ahead, gives 29.
        assertEquals(30, EldatoTargeting.getAge());
        birth.add(GregorianCalendar.DAY_OF_MONTH, 1);
        assertEquals(29, EldatoTargeting.getAge());
    }
}
