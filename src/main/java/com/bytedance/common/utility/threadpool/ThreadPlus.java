/*
 * Runs tasks on one of two static pools shared by every instance: an unbounded cached pool or a
 * five-thread fixed pool, chosen per instance. execute() submits the instance itself, wrapped in
 * CountingRunnable when debug logging is on, and run() delegates to the stored task.
 */
package com.bytedance.common.utility.threadpool;

import com.bytedance.common.utility.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPlus implements Runnable {
  protected final static AtomicInteger threadCount = new AtomicInteger();

  private final static ExecutorService cachedPool = Executors.newCachedThreadPool(
          new NamedThreadFactory("ThreadPlus-cached", true));
  private final static ExecutorService fixedPool = Executors.newFixedThreadPool(5,
          new NamedThreadFactory("ThreadPlus-fixed", true));

  private final boolean useFixedPool;

  /**
   * Null when built through the no-task constructors, in which case run() does nothing unless
   * overridden.
   */
  private Runnable task;

  public ThreadPlus(Runnable task, String threadName, boolean useFixedPool) {
    this.task = task;
    this.useFixedPool = useFixedPool;
  }

  public ThreadPlus() {
    this(false);
  }

  public ThreadPlus(boolean useFixedPool) {
    this.useFixedPool = useFixedPool;
  }

  @Override
  public void run() {
    if (this.task != null)
      this.task.run();
  }

  public void execute() {
    Runnable runnable;
    if (Logger.isDebug())
      runnable = new CountingRunnable(this);
    else {
      runnable = this;
    }
    if (this.useFixedPool)
      fixedPool.submit(runnable);
    else
      cachedPool.submit(runnable);
  }
}
