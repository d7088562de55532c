/*
 * A coroutine dispatcher backed by one CoreScheduler that is built at construction from a core
 * size, a maximum size, an idle time and a name. dispatch sends blocks as non-blocking and
 * non-fair, while dispatchTask lets the caller choose both flags; getExecutor exposes the same
 * scheduler.
 */
package dispatch.impl;

import java.util.concurrent.Executor;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;

public abstract class PoolDispatcher extends ExecutorCoroutineDispatcher {
   private final int parallelism;
   private final int maxPoolSize;
   private final long idleTimeNanos;
   private final String schedulerName;
   private CoreScheduler scheduler;

   public PoolDispatcher(int parallelism, int maxPoolSize, long idleTimeNanos, String schedulerName) {
      this.parallelism = parallelism;
      this.maxPoolSize = maxPoolSize;
      this.idleTimeNanos = idleTimeNanos;
      this.schedulerName = schedulerName;
      // createScheduler reads the four fields, so it has to run after they are assigned.
      this.scheduler = this.createScheduler();
   }

   private final CoreScheduler createScheduler() {
      return new CoreScheduler(this.parallelism, this.maxPoolSize, this.idleTimeNanos, this.schedulerName);
   }

   @Override
   public void dispatch(CoroutineContext context, Runnable block) {
      // Both flags are false here, so every block dispatched through this method is treated as
      // non-blocking and not fair.
      CoreScheduler.dispatchDefault(this.scheduler, block, false, false, 6, null);
   }

   @Override
   public Executor getExecutor() {
      return this.scheduler;
   }

   /**
    * IoDispatcher calls this on the default instance with blocking set to true to share this pool.
    */
   public final void dispatchTask(Runnable block, boolean blocking, boolean fair) {
      this.scheduler.dispatch(block, blocking, fair);
   }
}
