package dispatch.impl;

/**
 * A task of the scheduler: when it was submitted (System.nanoTime) and whether it may block.
 */
abstract class ScheduledTask implements Runnable {
   public final long submissionTime;
   public final boolean blocking;

   protected ScheduledTask(long submissionTime, boolean blocking) {
      this.submissionTime = submissionTime;
      this.blocking = blocking;
   }
}
