/*
 * Debug wrapper that brackets a ThreadPlus run with an increment and a decrement of the shared
 * ThreadPlus.threadCount, logging the live count each time.
 */
package com.bytedance.common.utility.threadpool;

import com.bytedance.common.utility.Logger;

class CountingRunnable implements Runnable {
  final ThreadPlus owner;

  CountingRunnable(ThreadPlus threadPlus) {
    this.owner = threadPlus;
  }

  @Override
  public void run() {
    Logger.debug("ThreadPlus", "thread count: " + ThreadPlus.threadCount.incrementAndGet());
    try {
      this.owner.run();
    } catch (Exception e) {
      Logger.error("ThreadPlus", "Thread crashed!", e);
    }
    Logger.debug("ThreadPlus", "thread count: " + ThreadPlus.threadCount.decrementAndGet());
  }
}
