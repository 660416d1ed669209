/*
 * Sets process-wide targeting first, then builds the ad router, so those values are already in
 * place when the router's layout starts. The router is the only child of a RelativeLayout that
 * becomes the content view, and the listener just prints each callback. onResume and onPause
 * bracket each visit with tracking calls.
 */
package com.eldato.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.eldato.android.EldatoRouter;
import com.eldato.android.EldatoTargeting;
import com.eldato.android.EldatoTracking;
import com.mj.MjInterface;

import java.util.GregorianCalendar;

/**
 * An app's activity: it puts the ad view on screen, sets targeting and a listener, and tracks
 * its use.
 */
public class ExampleActivity extends Activity {

    EldatoRouter router;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EldatoTargeting.setGender(EldatoTargeting.Gender.FEMALE);
        // Calendar months count from 0, so month 4 is May.
        EldatoTargeting.setBirthDate(new GregorianCalendar(1990, 4, 1));
        EldatoTargeting.setPostalCode("10115");
        EldatoTargeting.setKeywords("games");
        RelativeLayout screen = new RelativeLayout(this);
        // Kept in a field so ExampleRun can count the router's children and send it touches.
        router = new EldatoRouter(this, "demo-key");
        screen.addView(router);
        setContentView(screen);
        router.setAdListener(new MjInterface() {
            public void onRequestAd() {
                System.out.println("listener heard: onRequestAd");
            }

            public void onImpressionAd() {
                System.out.println("listener heard: onImpressionAd");
            }

            public void onimpressioinFailed() {
                System.out.println("listener heard: onimpressioinFailed");
            }

            public void onClickAd() {
                System.out.println("listener heard: onClickAd");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        EldatoTracking.onResume(this);
        EldatoTracking.onEvent(this, "level_start", 1);
        EldatoTracking.onEventBegin(this, "play");
    }

    @Override
    protected void onPause() {
        // The "play" event ends before EldatoTracking.onPause, which is the reverse of the order
        // onResume began it in.
        EldatoTracking.onEventEnd(this, "play");
        EldatoTracking.onError(this, "example error");
        EldatoTracking.onPause(this);
        super.onPause();
    }
}
