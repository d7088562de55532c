package dispatch.impl;

import java.util.concurrent.TimeUnit;

/**
 * The settings of the default pool.
 */
final class SchedulerSettings {
   /** Workers for blocks that don't block: one a processor, at least two. */
   static final int CORE_POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());
   /** Workers in all, blocking blocks included. */
   static final int MAX_POOL_SIZE = Math.max(64, CORE_POOL_SIZE);
   /** How long an idle worker waits before it ends. */
   static final long IDLE_KEEP_ALIVE_NANOS = TimeUnit.SECONDS.toNanos(60);
   static final String SCHEDULER_NAME = "DefaultDispatcher";

   static String describeKind(boolean blocking) {
      return blocking ? "Blocking" : "Non-blocking";
   }
}
