/*
 * Optionally sends after a 500 ms pause, then always clears sendingInProgress, so the next active
 * session can log SENT_DATA again after a successful send.
 */
package com.talrezo.mobile.eldato;

import android.util.Log;

final class ExitSendThread
  extends Thread
{
  private boolean sendOnExit = false;
  
  ExitSendThread(boolean sendOnExit)
  {
    this.sendOnExit = sendOnExit;
  }
  
  @Override
  public final void run()
  {
    if (this.sendOnExit) {
      try
      {
        Thread.sleep(500L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      Log.d("CNZZ", "onExit  Transmitter.send(true);");
      DataSender.send(true);
    }
    synchronized (SessionState.class)
    {
      SessionState.sendingInProgress = false;
    }
  }
}
