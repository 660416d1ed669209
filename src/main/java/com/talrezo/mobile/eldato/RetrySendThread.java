/*
 * Makes one non-session send attempt; after a failure it sleeps 5 s, and then the loop ends.
 */
package com.talrezo.mobile.eldato;

import android.os.SystemClock;

final class RetrySendThread
  extends Thread
{
  RetrySendThread(EventDispatcher dispatcher) {}
  
  @Override
  public final void run()
  {
    int i = 0;
    while (i <= 0)
    {
      if (DataSender.send(false)) {
        return;
      }
      i++;
      SystemClock.sleep(5000L);
    }
  }
}
