package com.eldato.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.mj.c.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void smoke() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		AdServerStub server = AdServerStub.start();
		Constants.PROXY_URL = server.url();
		Activity activity = Robolectric.setupActivity(Activity.class);
		RelativeLayout parent = new RelativeLayout(activity);
		activity.setContentView(parent);
		EldatoRouter router = new EldatoRouter(activity, "demo-key");
		parent.addView(router);
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("children " + router.getChildCount() + " received " + server.received());
	}
}
