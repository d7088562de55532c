package dispatch.impl;

import continuations.RunContext;
import coroutines.TaskDispatcher;

import limits.ParallelismLimits;

/**
 * Has no pool of its own; all work goes to the default pool.
 */
final class IoDispatcher extends TaskDispatcher {
   public static final IoDispatcher instance = new IoDispatcher();

   private IoDispatcher() {}

   @Override
   public void dispatch(RunContext context, Runnable block) {
      // Marked blocking and not fair, on the shared default pool.
      DefaultDispatcher.instance.dispatchTask(block, true, false);
   }

   @Override
   public TaskDispatcher limitedParallelism(int parallelism, String name) {
      ParallelismLimits.checkParallelism(parallelism);
      // The threshold is MAX_POOL_SIZE rather than CORE_POOL_SIZE, since blocking tasks run in the
      // same pool.
      return (TaskDispatcher)(parallelism >= SchedulerSettings.MAX_POOL_SIZE ? ParallelismLimits.named(this, name) : super.limitedParallelism(parallelism, name));
   }

   @Override
   public String toString() {
      return "Dispatchers.IO";
   }
}
