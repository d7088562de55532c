package dispatch.impl;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

/**
 * A pool of worker threads named after the scheduler. Blocks that don't block share at most
 * corePoolSize workers; blocking blocks get workers of their own, up to maxPoolSize in all. Idle
 * workers end after the keep-alive.
 */
final class CoreScheduler implements Executor {
   private final ThreadPoolExecutor workers;
   private final CoroutineDispatcher shared;
   private final AtomicInteger threadCount = new AtomicInteger();

   CoreScheduler(int corePoolSize, int maxPoolSize, long idleWorkerKeepAliveNs, final String schedulerName) {
      this.workers = new ThreadPoolExecutor(maxPoolSize, maxPoolSize, idleWorkerKeepAliveNs, TimeUnit.NANOSECONDS,
            new LinkedBlockingQueue<Runnable>(), block -> {
               Thread thread = new Thread(block, schedulerName + "-worker-" + threadCount.incrementAndGet());
               thread.setDaemon(true);
               return thread;
            });
      this.workers.allowCoreThreadTimeOut(true);
      this.shared = new CoroutineDispatcher() {
         @Override
         public void dispatch(CoroutineContext context, Runnable block) {
            workers.execute(block);
         }
      }.limitedParallelism(corePoolSize, null);
   }

   /**
    * Blocks that don't block wait their turn in one queue, fair or not.
    */
   void dispatch(Runnable block, boolean blocking, boolean fair) {
      ScheduledTask task = new DispatchTask(block, System.nanoTime(), blocking);
      if (blocking) {
         workers.execute(task);
      } else {
         shared.dispatch(EmptyCoroutineContext.INSTANCE, task);
      }
   }

   /**
    * A plain block, as dispatch with both flags false.
    */
   @Override
   public void execute(Runnable block) {
      dispatch(block, false, false);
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
}
