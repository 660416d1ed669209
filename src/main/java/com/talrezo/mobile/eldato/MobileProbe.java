package com.talrezo.mobile.eldato;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry points for the host app. Every call runs ensureInitialized first and catches all
 * exceptions, so tracking never throws into the caller.
 */
public class MobileProbe
{
    public static void onCreate(final Activity activity) {
        try {
            ensureInitialized(activity);
            StatsConfig.logActivityCreate(activity);
        }
        catch (Exception ex) {
            Log.d("CNZZ", "Exception onCreate!");
            StatsConfig.logException(ex);
        }
    }
    
    public static void setAppKey(final String appKey) {
        DeviceAgent.setAppKey(appKey);
    }
    
    public static void setChannelID(final String channelId) {
        DeviceAgent.setChannelID(channelId);
    }
    
    public static void onResume(final Activity activity) {
        try {
            ensureInitialized(activity);
            StatsConfig.logActivityResume(activity);
        }
        catch (Exception ex) {
            Log.d("CNZZ", "Exception onResume!");
            StatsConfig.logException(ex);
        }
    }
    
    public static void onPause(final Activity activity) {
        try {
            ensureInitialized(activity);
            StatsConfig.logActivityPause(activity);
        }
        catch (Exception ex) {
            Log.d("CNZZ", "Exception onPause!");
            StatsConfig.logException(ex);
        }
    }
    
    public static boolean onExit(final Context context) {
        return endSession(context, true);
    }
    
    /**
     * Posts SESSION_END and waits for the dispatcher before starting the exit send thread. Returns
     * false only if an exception occurs.
     */
    private static boolean endSession(final Context context, final boolean exit) {
        try {
            ensureInitialized(context);
            final JSONArray jsonArray = new JSONArray();
            jsonArray.put(Constants.EventType.SESSION_END.getID());
            jsonArray.put("SessionEndEvent");
            jsonArray.put(System.currentTimeMillis());
            jsonArray.put(new JSONObject());
            EventDispatcher.getInstance().postMessage(1, 1, 1, jsonArray.toString());
            // 等待消息处理，最多40次，每次50毫秒
            long waits = 0L;
            while (EventDispatcher.getInstance().hasPendingMessages(1) && waits < 40L) {
                ++waits;
                SystemClock.sleep(50L);
            }
            // Starts after the wait above, which takes at most about 2 s (40 × 50 ms). That wait
            // blocks the calling thread.
            new ExitSendThread(true).start();
            return true;
        }
        catch (Exception ex) {
            Log.d("CNZZ", "Exception onExit!");
            StatsConfig.logException(ex);
            return false;
        }
    }
    
    /**
     * Records a USER_ACC_LONG event with its name and value.
     */
    public static void onEvent(final Context context, final String name, final long value) {
        try {
            ensureInitialized(context);
            StatsConfig.logEvent(context, Constants.EventType.USER_ACC_LONG, name, value);
        }
        catch (Exception ex) {
            Log.d("CNZZ", "Exception onEvent!");
            StatsConfig.logException(ex);
        }
    }
    
    /**
     * Begin and end events always carry value 0. They are paired only by the name.
     */
    public static void onEventBegin(final Context context, final String name) {
        try {
            ensureInitialized(context);
            StatsConfig.logEvent(context, Constants.EventType.USER_BEGIN_LONG, name, 0L);
        }
        catch (Exception ex) {
            Log.d("CNZZ", "Exception onEvent!");
            StatsConfig.logException(ex);
        }
    }
    
    public static void onEventEnd(final Context context, final String name) {
        try {
            ensureInitialized(context);
            StatsConfig.logEvent(context, Constants.EventType.USER_END_LONG, name, 0L);
        }
        catch (Exception ex) {
            Log.d("CNZZ", "Exception onEvent!");
            StatsConfig.logException(ex);
        }
    }
    
    public static void onError(final Context context, final String message) {
        try {
            ensureInitialized(context);
            // A null or empty message is ignored.
            if (message != null) {
                if (message.length() > 0) {
                    final JSONArray jsonArray = new JSONArray();
                    jsonArray.put(Constants.EventType.ERROR_EVENT.getID());
                    jsonArray.put(message);
                    jsonArray.put(System.currentTimeMillis());
                    jsonArray.put(new JSONObject());
                    EventDispatcher.getInstance().postMessage(1, 1, 1, jsonArray.toString());
                }
            }
        }
        catch (Exception ex) {
            Log.d("CNZZ", "Exception onError!");
            StatsConfig.logException(ex);
        }
    }
    
    /**
     * Starts a session when none is active (at first, and after a session end or a timeout). It sets
     * the start time, the application context and the flags under the SessionState lock, so
     * concurrent first calls start only one session. The application context is stored, not the
     * Activity, and later calls in the session change nothing.
     */
    private static void ensureInitialized(final Context context) {
        synchronized (SessionState.class) {
            if (!SessionState.sessionActive) {
                SessionState.sessionStartTime = System.currentTimeMillis();
                SessionState.appContext = context.getApplicationContext();
                SessionState.sessionActive = true;
                SessionState.pauseTime = 0L;

                EventDispatcher.getInstance().postMessage(3, 0, 0, null);
            }
        }

        // 确保EventDispatcher实例已创建
        EventDispatcher.getInstance();
    }
}
