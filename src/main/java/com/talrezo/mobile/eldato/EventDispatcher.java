/*
 * Owns the singleton looper thread that drives all periodic work. The private constructor runs the
 * first timeout check and send cycle on the caller's thread. Each timeout check then reposts
 * message 6 so it runs again a minute later. Each first-send cycle posts message 3 with arg1 1,
 * which DispatchHandler turns back into startSendCycle(true), so cycles repeat every 60 s, or
 * every 30 s in debug mode.
 */
package com.talrezo.mobile.eldato;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

final class EventDispatcher
{
    private final Handler handler;

    private boolean timedOut = false;
    
    /**
     * Created on the first getInstance call, which also starts the thread and the periodic work.
     */
    private static EventDispatcher instance = null;
    
    public static synchronized EventDispatcher getInstance()
    {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }
    
    private EventDispatcher()
    {
        HandlerThread handlerThread = new HandlerThread("cnzz_handler");
        handlerThread.start();
        this.handler = new DispatchHandler(this, handlerThread.getLooper());
        checkSessionTimeout();
        startSendCycle(true);
    }
    
    public final void postMessage(int what, int arg1, int arg2, Object object)
    {
        Message msg = this.handler.obtainMessage(what, arg1, arg2, object);
        this.handler.sendMessage(msg);
    }
    
    public final boolean hasPendingMessages(int what)
    {
        return this.handler.hasMessages(what);
    }
    
    /**
     * An active session is ended once it has been paused for more than 120000 ms; a pauseTime of
     * zero means it was resumed or never paused. The final session send then runs synchronously on
     * this thread.
     */
    final void checkSessionTimeout()
    {
        this.timedOut = false;
        synchronized (SessionState.class)
        {
            if (SessionState.sessionActive) {
                if ((SessionState.pauseTime != 0) && 
                    (System.currentTimeMillis() - SessionState.pauseTime > 120000L))
                {
                    SessionState.sessionActive = false;
                    SessionState.sessionStartTime = 0;
                    SessionState.pauseTime = 0;
                    SessionState.sendingInProgress = false;
                    this.timedOut = true;
                }
            }
        }
        if (this.timedOut) {
        	DataSender.send(true);
        }
        Message msg = this.handler.obtainMessage(6);
        this.handler.sendMessageDelayed(msg, 60000L);
    }
    
    /**
     * Each cycle starts its own RetrySendThread, so a slow send does not block the handler thread.
     */
    void startSendCycle(boolean firstSend)
    {
        Thread thread = new RetrySendThread(this);
        thread.start();
        if (firstSend)
        {
            Message msg = this.handler.obtainMessage(3, 1, 1);
            if (DeviceAgent.isDebugMode()) {
                this.handler.sendMessageDelayed(msg, 30000L);
            } else {
                this.handler.sendMessageDelayed(msg, 60000L);
            }
        }
    }
}
