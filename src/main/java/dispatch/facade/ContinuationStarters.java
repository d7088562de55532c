package dispatch.facade;

import continuations.Resumable;
import continuations.RunContext;
import coroutines.TaskDispatcher;
import lambdas.ReceiverSuspendBlock;
import lambdas.SuspendBlock;

/**
 * Starts suspending blocks with a receiver and a completion, directly or through the dispatcher of
 * the completion's context.
 */
public abstract class ContinuationStarters {

   /**
    * Runs the block now; its value, or the suspend marker, is returned.
    */
   public static Object resumeWithValue(SuspendBlock block, Object receiver, Resumable completion) {
      return block.invoke(receiver, completion);
   }

   public static Object invokeWithTwoValues(ReceiverSuspendBlock block, Object receiver, Object param, Resumable completion) {
      return block.invoke(receiver, param, completion);
   }

   /**
    * A continuation that, once resumed, runs the block through the completion's dispatcher and
    * hands the completion its value unless the block suspended.
    */
   public static Resumable interceptWithValue(final SuspendBlock block, final Object receiver, final Resumable completion) {
      return interceptContinuation(new Resumable() {
         @Override
         public RunContext getContext() {
            return completion.getContext();
         }

         @Override
         public void resumeWith(Object result) {
            Object value = block.invoke(receiver, completion);
            if (value != SuspendMarkers.suspendMarker()) {
               completion.resumeWith(value);
            }
         }
      });
   }

   /**
    * Wraps the continuation so that it resumes on its context's dispatcher; without one it is
    * returned as it is.
    */
   public static Resumable interceptContinuation(final Resumable continuation) {
      final TaskDispatcher dispatcher = continuation.getContext() != null ? continuation.getContext().getDispatcher() : null;
      if (dispatcher == null) {
         return continuation;
      }
      return new Resumable() {
         @Override
         public RunContext getContext() {
            return continuation.getContext();
         }

         @Override
         public void resumeWith(final Object result) {
            dispatcher.dispatch(continuation.getContext(), new Runnable() {
               @Override
               public void run() {
                  continuation.resumeWith(result);
               }
            });
         }
      };
   }
}
