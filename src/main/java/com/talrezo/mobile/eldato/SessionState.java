package com.talrezo.mobile.eldato;

import android.content.Context;

/**
 * The statistics session, shared by the probe, its handler thread and the senders. Callers hold
 * the class lock while they change it.
 */
final class SessionState
{
    static Context appContext;
    
    static long sessionStartTime;
    
    /** Cleared by a session end or a timeout, so the next call starts a new session. */
    static boolean sessionActive;
    
    /** When the last activity paused; 0 while one is in front. */
    static long pauseTime;
    
    /** Set once the current session's SendDataEvent is logged. */
    static boolean sendingInProgress;
    
    /** A session end was logged, so the next payload leaves out lastSessionArray. */
    static boolean sessionEndPending;
}
