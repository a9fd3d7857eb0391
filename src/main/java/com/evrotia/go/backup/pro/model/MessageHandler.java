/*
 * Runs a ThreadedTask's lifecycle on the task's own looper thread by turning message codes into
 * calls on the owner: 4097 starts, 4098 either runs or finishes, 4099 releases, 4100 blocks the
 * thread until signalled, and 4101 signals.
 */
package com.evrotia.go.backup.pro.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessageHandler extends Handler
{
  final ThreadedTask owner;

  public MessageHandler(ThreadedTask owner, Looper looper)
  {
    super(looper);
    this.owner = owner;
  }

  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    default:
      return;
    case 4097:
     owner.onStart();
     owner.requestRun();
      return;
    case 4098:
      if (!this.owner.shouldWait())
      {
       owner.doWork();
        return;
      }
      this.owner.requestFinish();
      return;
    case 4099:
     // Release is told the task completed unless it had been paused.
     owner.release(!this.owner.paused);
      return;
    case 4100:
     awaitSignal();
      return;
    // Code 4101 has no return, so it falls through to the signal() call below.
    case 4101:
    }
    signal();
  }

  public void awaitSignal()
  {
    synchronized (this)
    {
      try
      {
        wait();
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      return;
    }
  }

  public void signal()
  {
    synchronized (this)
    {
      // A pending wait request is simply dropped instead of being woken later
      if (hasMessages(4100))
      {
        removeMessages(4100);
        return;
      }
      notify();
    }
  }
}
