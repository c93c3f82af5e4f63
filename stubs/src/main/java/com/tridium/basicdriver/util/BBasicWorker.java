// Stand-in for the framework's basicdriver BBasicWorker: a queue of work run one item at a time
// on its own background thread (started with the first post). stop() (stand-in internal) ends
// the thread once the queued work is done; a later post starts a new one.
package com.tridium.basicdriver.util;

import java.util.ArrayDeque;

import javax.baja.log.Log;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Background worker.
 */
public class BBasicWorker
  extends BComponent
{
  public BBasicWorker() {}

  /** Queues the work; it runs on the worker thread. */
  public void post(Runnable work)
  {
    synchronized (queue)
    {
      queue.addLast(work);
      if (thread == null)
      {
        thread = new Thread(this::runQueue, "BasicWorker");
        thread.setDaemon(true);
        thread.start();
      }
      queue.notifyAll();
    }
  }

  /** Ends the worker thread after the queued work (stand-in internal). */
  public void stop()
  {
    synchronized (queue)
    {
      stopping = true;
      queue.notifyAll();
    }
  }

  private void runQueue()
  {
    while (true)
    {
      Runnable work;
      synchronized (queue)
      {
        while (queue.isEmpty() && !stopping)
        {
          try { queue.wait(); }
          catch (InterruptedException e) { stopping = true; }
        }
        if (queue.isEmpty())
        {
          thread = null;
          stopping = false;
          return;
        }
        work = queue.removeFirst();
      }
      try
      {
        work.run();
      }
      catch (Throwable t)
      {
        LOG.error("Worker job failed: " + work, t);
      }
    }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBasicWorker.class);

  private static final Log LOG = Log.getLog("basicdriver.worker");
  private final ArrayDeque<Runnable> queue = new ArrayDeque<Runnable>();
  private Thread thread;
  private boolean stopping;
}
