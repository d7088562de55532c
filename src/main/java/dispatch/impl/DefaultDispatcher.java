/*
 * A single shared pool dispatcher built from SchedulerSettings and named Dispatchers.Default,
 * which refuses to be closed. limitedParallelism returns this dispatcher, named if a name is
 * given, when the requested limit is at least the core pool size; smaller limits use the inherited
 * limited view.
 */
package dispatch.impl;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.LimitedDispatcherKt;

public final class DefaultDispatcher extends PoolDispatcher {
   public static final DefaultDispatcher instance = new DefaultDispatcher();

   private DefaultDispatcher() {
      super(SchedulerSettings.CORE_POOL_SIZE, SchedulerSettings.MAX_POOL_SIZE, SchedulerSettings.IDLE_KEEP_ALIVE_NANOS, SchedulerSettings.SCHEDULER_NAME);
   }

   @Override
   public CoroutineDispatcher limitedParallelism(int parallelism, String name) {
      // Invalid parallelism values are rejected before the comparison.
      LimitedDispatcherKt.checkParallelism(parallelism);
      return parallelism >= SchedulerSettings.CORE_POOL_SIZE ? LimitedDispatcherKt.namedOrThis(this, name) : super.limitedParallelism(parallelism, name);
   }

   @Override
   public void close() {
      // Always throws, so the shared instance cannot be shut down through this call.
      throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
   }

   @Override
   public String toString() {
      return "Dispatchers.Default";
   }
}
