/*
 * Wraps a Runnable as a scheduled task that carries its submission time and whether it blocks;
 * running the task runs the wrapped Runnable.
 */
package dispatch.impl;

import kotlinx.coroutines.DebugStringsKt;

final class DispatchTask extends ScheduledTask {
   public final Runnable runnable;

   public DispatchTask(Runnable runnable, long submissionTime, boolean blocking) {
      super(submissionTime, blocking);
      this.runnable = runnable;
   }

   @Override
   public void run() {
      this.runnable.run();
   }

   @Override
   public String toString() {
      // Shows the wrapped runnable's class simple name and hex address, then the submission time
      // and the text for its blocking kind.
      return "Task[" + DebugStringsKt.getClassSimpleName(this.runnable) + '@' + DebugStringsKt.getHexAddress(this.runnable) + ", " + this.submissionTime + ", " + SchedulerSettings.describeKind(this.blocking) + ']';
   }
}
