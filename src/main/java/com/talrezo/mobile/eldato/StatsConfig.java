/*
 * Holds per-install analytics state stored in the CNZZConf shared preferences. It also provides
 * static helpers that turn lifecycle calls and custom events into JSON arrays. The constructor
 * reads every preference and save writes them all back, so changes made through the setters last
 * only if save follows. Each event is an array of type id, name, timestamp and an extra object. It
 * is posted as message 1 to EventDispatcher, whose handler appends it to the event cache.
 */
package com.talrezo.mobile.eldato;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StatsConfig
{
    private int uid;
   
    private long profileSendTime;
    
    private long eventSendTime;
    
    private String lastVersion;

    private String lastPhoneNumber;
    
    public StatsConfig()
    {
        // Missing keys default to UID 0 and send times of 0, which are already elapsed. A fresh
        // install therefore qualifies for a profile on its first payload.
        SharedPreferences prefs = SessionState.appContext.getSharedPreferences("CNZZConf", Context.MODE_PRIVATE);
        this.uid = prefs.getInt("UID", 0);
        this.profileSendTime = prefs.getLong("SendProfileTime", 0);
        this.eventSendTime = prefs.getLong("SendEventTime", 0);
        this.lastVersion = prefs.getString("LastVersion", "");
        this.lastPhoneNumber = prefs.getString("LastPhoneNumber", "");
    }
    
    public final void save()
    {
        SharedPreferences prefs = SessionState.appContext.getSharedPreferences("CNZZConf", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt("UID", this.uid);
        editor.putLong("SendProfileTime", this.profileSendTime);
        editor.putLong("SendEventTime", this.eventSendTime);
        editor.putString("LastVersion", this.lastVersion);
        editor.putString("LastPhoneNumber", this.lastPhoneNumber);
        editor.commit();
    }
    
    public final int getUid()
    {
        return this.uid;
    }
    
    public final void setUid(int uid)
    {
        this.uid = uid;
    }
    
    public final void recordAppVersion()
    {
        lastVersion = DeviceAgent.getAppVerion();
    }
    
    public final boolean isVersionChanged()
    {
        if (!lastVersion.equals(DeviceAgent.getAppVerion())) {
            return true;
        }
        return false;
    }
    
	public final void recordPhoneNumber() {
		String phone = DeviceAgent.getPhoneNumber(SessionState.appContext);
		// A null number is stored as an empty string, the same value isPhoneNumberChanged compares
		// against, so a device without a number does not report a change on every check.
		if (null == phone) {
			lastPhoneNumber = ""; 
		} else {
			lastPhoneNumber = phone;
		}
	}
    
	public final boolean isPhoneNumberChanged() {
		String phone = DeviceAgent.getPhoneNumber(SessionState.appContext);
		if (phone == null) {
			phone = "";
		}
		if (!lastPhoneNumber.equals(phone)) {
			return true;
		}
		return false;
	}
    
    public final long getProfileSendTime()
    {
        return this.profileSendTime;
    }
    
    public final void scheduleProfileSend()
    {
        // The next profile send is due in 5 minutes (300000 ms) in debug mode, otherwise in 30
        // days (30 × 86400000 = 2592000000 ms).
        if (DeviceAgent.isDebugMode())
        {
            this.profileSendTime = System.currentTimeMillis() + 300000L;
        }
        else
        {
            this.profileSendTime = (System.currentTimeMillis() + 2592000000L);
        }
    }
    
    public final long getEventSendTime()
    {
        return this.eventSendTime;
    }
    
    /**
     * Stores the current time, so the schedule has already elapsed by any later send, and events
     * go out on the next attempt.
     */
    public final void markEventSent()
    {
        if (DeviceAgent.isDebugMode()) {
            this.eventSendTime = System.currentTimeMillis();
        } else {
            this.eventSendTime = System.currentTimeMillis();
        }
    }
    
    /**
     * Builds the array [type id, activity class name, time, extra] and queues it on the dispatcher
     * thread.
     */
    private static void logActivityEvent(Activity activity, Constants.EventType type)
    {
        if (activity == null)
        {
            android.util.Log.e("CNZZ", "Activity is null?");
            return;
        }
        long curTime = System.currentTimeMillis();
        JSONArray event = new JSONArray();
        event.put(type.getID());
        event.put(activity.getLocalClassName());
        event.put(curTime);
        JSONObject extra = new JSONObject();
        try
        {
            switch (type)
            {
            // Resume records orientation and network and clears pauseTime, so the timeout check
            // leaves the session alone. Pause records traffic and stamps pauseTime, which starts
            // the 120 s timeout.
            case ACT_RESUME: 
                extra.put("Ori", DeviceAgent.getOrientation(activity));
                extra.put("Net", DeviceAgent.getConnectedNetwork(activity));
                synchronized (SessionState.class)
                {
                    SessionState.pauseTime = 0L;
                }
                break;
            case ACT_PAUSE: 
            {
                extra.put("Tra", DeviceAgent.getTrafficStats());
                synchronized (SessionState.class)
                {
                    SessionState.pauseTime = curTime;
                }
                break;
            }
            default: 
                break;
            }
        }
        catch (JSONException ex)
        {
            logException(ex);
        }
        // The extra object is appended even if filling it threw, so the event always has four
        // elements.
        event.put(extra);
        EventDispatcher.getInstance().postMessage(1, 1, 1, event.toString());
    }
    
    public static void logActivityCreate(Activity activity)
    {
        if (activity == null) {
            return;
        }
        logActivityEvent(activity, Constants.EventType.ACT_CREATE);
    }
    
    public static void logActivityResume(Activity activity)
    {
        if (activity == null) {
            return;
        }
        logActivityEvent(activity, Constants.EventType.ACT_RESUME);
    }
    
    public static void logActivityPause(Activity activity)
    {
        if (activity == null) {
            return;
        }
        logActivityEvent(activity, Constants.EventType.ACT_PAUSE);
    }
    
    public static void logEvent(Context context, Constants.EventType type, String name, long value)
    {
        if (name == null)
        {
            android.util.Log.d("CNZZ", "Event name is null?");
            return;
        }
        JSONArray event = new JSONArray();
        event.put(type.getID());
        event.put(name);
        long curTime = System.currentTimeMillis();
        event.put(curTime);
        JSONObject extra = new JSONObject();
        try
        {
            switch (type)
            {
            case USER_ACC_LONG: 
                extra.put("lVal", value);
                break;
            default: 
                break;
            }
            if ((context != null) && 
                (context instanceof Activity)) {
                extra.put("Act", ((Activity)context).getLocalClassName());
            } else {
                // org.json removes a key when given a null value, so events from a non-Activity
                // context carry no Act entry.
                extra.put("Act", null);
            }
        }
        catch (JSONException ex)
        {
            logException(ex);
        }
        event.put(extra);
        EventDispatcher.getInstance().postMessage(1, 1, 1, event.toString());
    }
    
    public static void logException(Exception e)
    {
        // Exceptions are printed only in debug mode and are otherwise dropped.
        if (DeviceAgent.isDebugMode()) {
            e.printStackTrace();
        }
    }
}
