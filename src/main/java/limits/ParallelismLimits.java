package limits;

import continuations.RunContext;
import coroutines.TaskDispatcher;

/**
 * Checks and names the dispatchers that limitedParallelism gives.
 */
public final class ParallelismLimits {

   public static void checkParallelism(int parallelism) {
      if (parallelism < 1) {
         throw new IllegalArgumentException("Expected positive parallelism level, but got " + parallelism);
      }
   }

   /**
    * The dispatcher under the given name; without a name, the dispatcher itself.
    */
   public static TaskDispatcher named(final TaskDispatcher dispatcher, final String name) {
      if (name == null) {
         return dispatcher;
      }
      return new TaskDispatcher() {
         @Override
         public void dispatch(RunContext context, Runnable block) {
            dispatcher.dispatch(context, block);
         }

         @Override
         public String toString() {
            return name;
         }
      };
   }
}
