package coroutines;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import continuations.RunContext;
import limits.ParallelismLimits;

/**
 * Runs blocks somewhere else, such as on the threads of a pool.
 */
public abstract class TaskDispatcher {

   public abstract void dispatch(RunContext context, Runnable block);

   /**
    * A dispatcher that runs at most parallelism blocks at once on this one, and shows the name, when
    * one is given, in toString.
    */
   public TaskDispatcher limitedParallelism(int parallelism, String name) {
      ParallelismLimits.checkParallelism(parallelism);
      return ParallelismLimits.named(new LimitedDispatcher(this, parallelism), name);
   }

   /**
    * Queues the blocks and keeps at most parallelism workers on the underlying dispatcher, each
    * running queued blocks until none is left.
    */
   private static final class LimitedDispatcher extends TaskDispatcher {
      private final TaskDispatcher dispatcher;
      private final int parallelism;
      private final Queue<Runnable> queue = new ConcurrentLinkedQueue<>();
      private final AtomicInteger running = new AtomicInteger();

      LimitedDispatcher(TaskDispatcher dispatcher, int parallelism) {
         this.dispatcher = dispatcher;
         this.parallelism = parallelism;
      }

      @Override
      public void dispatch(final RunContext context, Runnable block) {
         queue.add(block);
         if (tryStartWorker()) {
            dispatcher.dispatch(context, new Runnable() {
               @Override
               public void run() {
                  do {
                     Runnable task;
                     while ((task = queue.poll()) != null) {
                        try {
                           task.run();
                        } catch (Throwable e) {
                           Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                     }
                     running.decrementAndGet();
                  } while (!queue.isEmpty() && tryStartWorker());
               }
            });
         }
      }

      private boolean tryStartWorker() {
         for (;;) {
            int count = running.get();
            if (count >= parallelism) {
               return false;
            }
            if (running.compareAndSet(count, count + 1)) {
               return true;
            }
         }
      }

      @Override
      public String toString() {
         return dispatcher + ".limitedParallelism(" + parallelism + ")";
      }
   }
}
