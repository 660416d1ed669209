/*
 * Forwards lifecycle and event calls to an object registered through setMjInstance, finding each
 * target method by name and parameter types through reflection. Every method returns at once while
 * no instance is set.
 */
package com.eldato.android;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Method;

public class EldatoTracking {
    private static Object mjInstance;

    public static void setMjInstance(Object mjInstance_) {
        mjInstance = mjInstance_;
    }

    public static void onResume(Activity activity) {
        try {
            if (mjInstance == null) return;
            // getDeclaredMethod searches only the instance's own class, not its superclasses, and
            // the target's parameter must be exactly Activity.
            Method m = mjInstance.getClass().getDeclaredMethod("onResume",Activity.class);
            m.invoke(mjInstance,activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPause(Activity activity) {
        try {
            if (mjInstance == null) return;
            Method m = mjInstance.getClass().getDeclaredMethod("onPause",Activity.class);
            m.invoke(mjInstance,activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onEvent(Activity context,String name,long number) {
        try {
            if (mjInstance == null) return;
            // The lookup uses long.class, so the target must declare a primitive long. The
            // Activity argument is accepted because it is a Context.
            Method m = mjInstance.getClass().getDeclaredMethod("onEvent",Context.class,String.class,long.class);
            m.invoke(mjInstance,context,name,number);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onEventBegin(final Context context, final String eventLabel) {
        try {
            if (mjInstance == null) return;
            // The Begin and End lookups share the same Context and String signature and differ
            // only by name.
            Method m = mjInstance.getClass().getDeclaredMethod("onEventBegin",Context.class,String.class);
            m.invoke(mjInstance,context,eventLabel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onEventEnd(final Context context, final String eventLabel) {
        try {
            if (mjInstance == null) return;
            Method m = mjInstance.getClass().getDeclaredMethod("onEventEnd",Context.class,String.class);
            m.invoke(mjInstance,context,eventLabel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onError(Context context,String message) {
        try {
            if (mjInstance == null) return;
            Method m = mjInstance.getClass().getDeclaredMethod("onError",Context.class,String.class);
            m.invoke(mjInstance,context,message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
