/*
 * Runs on the dispatcher's looper thread and maps message codes to work: 3 starts a send cycle, 6
 * runs the timeout check, and 1 appends a serialized event to the cache. Exceptions are caught, so
 * a failing message does not end the thread.
 */
package com.talrezo.mobile.eldato;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class DispatchHandler
  extends Handler
{
  private EventDispatcher dispatcher;
  
  DispatchHandler(EventDispatcher dispatcher, Looper looper)
  {
    super(looper);
    this.dispatcher = dispatcher;
  }
  
  @Override
  public final void handleMessage(Message msg)
  {
    try
    {
      switch (msg.what)
      {
      case 3: 
        // Only arg1 == 1 asks startSendCycle to post the next cycle.
        if (msg.arg1 == 1) {
        	this.dispatcher.startSendCycle(true);
        } else {
        	this.dispatcher.startSendCycle(false);
        }
        break;
      case 6: 
    	  this.dispatcher.checkSessionTimeout();
        break;
      case 1: 
        EventCache.appendEvent((String)msg.obj);
        // Text containing SessionEndEvent ends the session; sessionEndPending tells the next
        // payload to skip the last session array.
        if (msg.obj.toString().indexOf("SessionEndEvent") != -1) {
          synchronized (SessionState.class)
          {
            SessionState.sessionActive = false;
            SessionState.sessionStartTime = 0L;
            SessionState.pauseTime = 0L;
            SessionState.sessionEndPending = true;
          }
        }
        break;
      }
      super.handleMessage(msg);
    }
    catch (Exception ex)
    {
      android.util.Log.d("CNZZ", "Handle message error!");
      StatsConfig.logException(ex);
    }
  }
}
