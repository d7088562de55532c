/*
 * A singleton dispatcher named Dispatchers.IO that owns no threads: every block goes to the
 * default dispatcher's scheduler marked as blocking. Limits at or above the maximum pool size
 * return this dispatcher itself, otherwise the inherited limited view.
 */
package dispatch.impl;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.LimitedDispatcherKt;

final class IoDispatcher extends CoroutineDispatcher {
   public static final IoDispatcher instance = new IoDispatcher();

   private IoDispatcher() {}

   @Override
   public void dispatch(CoroutineContext context, Runnable block) {
      // Blocking is true and fair is false, so IO work shares the default pool but is flagged as
      // blocking.
      DefaultDispatcher.instance.dispatchTask(block, true, false);
   }

   @Override
   public CoroutineDispatcher limitedParallelism(int parallelism, String name) {
      LimitedDispatcherKt.checkParallelism(parallelism);
      return parallelism >= SchedulerSettings.MAX_POOL_SIZE ? LimitedDispatcherKt.namedOrThis(this, name) : super.limitedParallelism(parallelism, name);
   }

   @Override
   public String toString() {
      return "Dispatchers.IO";
   }
}
