package com.talrezo.mobile.eldato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.CollectorStub;

@RunWith(RobolectricTestRunner.class)
public class StatsSmokeTest {
	@Test
	public void smoke() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		CollectorStub collector = CollectorStub.start();
		System.setProperty("eldato.collector.url", collector.url());
		Activity activity = Robolectric.setupActivity(Activity.class);
		MobileProbe.setAppKey("eldato.a_demo");
		MobileProbe.setChannelID("test");
		MobileProbe.onCreate(activity);
		MobileProbe.onResume(activity);
		MobileProbe.onEvent(activity, "buy", 3);
		MobileProbe.onEventBegin(activity, "level");
		MobileProbe.onEventEnd(activity, "level");
		MobileProbe.onError(activity, "boom");
		MobileProbe.onError(activity, "");
		MobileProbe.onPause(activity);
		MobileProbe.onExit(activity);
		long end = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("collector " + collector.received());
		System.out.println("uid " + activity.getSharedPreferences("CNZZConf", 0).getAll());
	}
}
