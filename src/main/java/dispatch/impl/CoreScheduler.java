package dispatch.impl;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A pool of worker threads named after the scheduler. Blocks that don't block share at most
 * corePoolSize workers; blocking blocks get workers of their own, up to maxPoolSize in all. Idle
 * workers end after the keep-alive.
 */
final class CoreScheduler {
   private final int corePoolSize;
   private final String workerPrefix;
   private final ThreadPoolExecutor workers;
   private final Deque<ScheduledTask> queue = new ConcurrentLinkedDeque<>();
   private final AtomicInteger queueWorkers = new AtomicInteger();
   private final AtomicInteger threadCount = new AtomicInteger();

   CoreScheduler(int corePoolSize, int maxPoolSize, long idleWorkerKeepAliveNs, String schedulerName) {
      this.corePoolSize = corePoolSize;
      this.workerPrefix = schedulerName + "-worker-";
      this.workers = new ThreadPoolExecutor(maxPoolSize, maxPoolSize, idleWorkerKeepAliveNs, TimeUnit.NANOSECONDS,
            new LinkedBlockingQueue<Runnable>(), block -> {
               Thread thread = new Thread(block, workerPrefix + threadCount.incrementAndGet());
               thread.setDaemon(true);
               return thread;
            });
      this.workers.allowCoreThreadTimeOut(true);
   }

   /**
    * A block that is not fair, dispatched from one of this pool's workers, runs before the queued
    * ones; the others wait their turn.
    */
   void dispatch(Runnable block, boolean blocking, boolean fair) {
      ScheduledTask task = new DispatchTask(block, System.nanoTime(), blocking);
      if (blocking) {
         workers.execute(task);
         return;
      }
      if (!fair && Thread.currentThread().getName().startsWith(workerPrefix)) {
         queue.addFirst(task);
      } else {
         queue.addLast(task);
      }
      if (tryStartQueueWorker()) {
         workers.execute(this::runQueued);
      }
   }

   /**
    * dispatch with default arguments: each bit set in defaults (2 for blocking, 4 for fair) puts
    * false in place of that argument.
    */
   static void dispatchDefault(CoreScheduler scheduler, Runnable block, boolean blocking, boolean fair, int defaults, Object marker) {
      if ((defaults & 2) != 0) {
         blocking = false;
      }
      if ((defaults & 4) != 0) {
         fair = false;
      }
      scheduler.dispatch(block, blocking, fair);
   }

   private void runQueued() {
      do {
         ScheduledTask task;
         while ((task = queue.pollFirst()) != null) {
            try {
               task.run();
            } catch (Throwable e) {
               Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
         }
         queueWorkers.decrementAndGet();
      } while (!queue.isEmpty() && tryStartQueueWorker());
   }

   private boolean tryStartQueueWorker() {
      for (;;) {
         int count = queueWorkers.get();
         if (count >= corePoolSize) {
            return false;
         }
         if (queueWorkers.compareAndSet(count, count + 1)) {
            return true;
         }
      }
   }
}
