package com.eldato.android;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.mj.MjInterface;
import com.mj.MjLayout;

import java.lang.reflect.Proxy;

/**
 * The view an app puts on screen, alone inside a RelativeLayout of its own. It holds the ad
 * layout, which puts its ads into this view, and hands the layout's callbacks to the app's
 * listener.
 */
public class EldatoRouter extends RelativeLayout {

    /** Read by the layout when the activity finishes: true ends the process. */
    public boolean shutDown;

    MjLayout adInstance;

    MjInterface adListener;

    public EldatoRouter(Activity activity, String appKey) {
        super(activity);
        start(new MjLayout(activity, appKey, this));
    }

    /**
     * From layout XML: the app key comes from the manifest meta-data ELDATO_APPKEY. The layout reads
     * attrs and this view's RelativeLayout parent at once, and attrs can be read only until inflation
     * returns, before any parent: a parent of its own lends itself for that moment.
     */
    public EldatoRouter(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout parent = new RelativeLayout(context);
        parent.addView(this);
        start(new MjLayout(context, attrs, this));
        parent.removeView(this);
    }

    private void start(MjLayout layout) {
        adInstance = layout;
        EldatoTracking.setMjInstance(layout);
        layout.setMjInterface((MjInterface) Proxy.newProxyInstance(MjInterface.class.getClassLoader(),
                new Class[] { MjInterface.class }, new AdListenerProxy(this)));
    }

    public void setAdListener(MjInterface adListener) {
        this.adListener = adListener;
    }

    /** Touches go on to the layout, which counts a click. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (adInstance != null) {
            adInstance.onInterceptTouchEvent(event);
        }
        return super.onInterceptTouchEvent(event);
    }
}
