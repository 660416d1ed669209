/*
 * Starts two local HTTP stubs and points the SDK's ad server URL and collector URL at them. It
 * grants network, phone-state and location permissions, then drives ExampleActivity through
 * create, pause and finish. It polls the main looper until an ad view appears and until the
 * collector has a session-end payload. Neither wait fails the test at its time limit, so the
 * printed lines are the only outcome.
 */
package com.eldato.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.mj.c.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stubs.AdServerStub;
import stubs.CollectorStub;

/**
 * Runs the example app under Robolectric as its host, against the stand-in ad server and stats
 * collector: mvn test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        AdServerStub adServer = AdServerStub.start();
        CollectorStub collector = CollectorStub.start();
        // PROXY_URL is a static field, set before the activity is built so the first requests
        // already go to the stub; MjExchangeWebview appends "exchange?..." to it.
        Constants.PROXY_URL = adServer.url();
        System.setProperty("eldato.collector.url", collector.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);

        // setup() takes the activity through onCreate, onStart and onResume in one call.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();
        // An ad counts as shown once the router has a child view, because the layout puts its ad
        // views into the router.
        await(() -> activity.router.getChildCount() > 0, 15000);
        System.out.println("ad shown: " + activity.router.getChildAt(0).getClass().getName());
        // obtain(downTime 0, eventTime 0, action 0 = ACTION_DOWN, x 1, y 1, metaState 0) is a
        // touch down at (1,1). ViewGroup dispatch calls onInterceptTouchEvent on a down, so
        // EldatoRouter hands it to the layout.
        activity.router.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 1, 1, 0));
        controller.pause();
        activity.finish();
        // Waits for the session end, which is sent only after the pause and the finish.
        await(() -> collector.received().toString().contains("SessionEndEvent"), 40000);
        System.out.println("ad server statuses: " + adServer.received().size() + ", collector payloads: "
                + collector.received().size());
        adServer.stop();
        collector.stop();
    }

    /**
     * Checks the condition, runs due main-looper tasks and sleeps 20 ms, until it holds or the
     * deadline passes. It returns either way, so 15000 ms allows roughly 750 rounds and then
     * returns silently.
     */
    private static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Under Robolectric the main looper runs queued tasks only when told to. This runs the
            // ones due now, such as those posted from background threads with runOnUiThread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
