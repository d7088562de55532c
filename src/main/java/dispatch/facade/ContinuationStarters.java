package dispatch.facade;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Starts suspending blocks with a receiver and a completion, directly or through the dispatcher of
 * the completion's context.
 */
public abstract class ContinuationStarters {

   /**
    * Runs the block now; its value, or the suspend marker, is returned.
    */
   public static Object resumeWithValue(Function2<Object, Continuation<Object>, Object> block, Object receiver, Continuation<Object> completion) {
      return block.invoke(receiver, completion);
   }

   public static Object invokeWithTwoValues(Function3<Object, Object, Continuation<Object>, Object> block, Object receiver, Object param, Continuation<Object> completion) {
      return block.invoke(receiver, param, completion);
   }

   /**
    * A continuation that, once resumed, runs the block through the completion's dispatcher and
    * hands the completion its value unless the block suspended.
    */
   public static Continuation<Object> interceptWithValue(final Function2<Object, Continuation<Object>, Object> block, final Object receiver, final Continuation<Object> completion) {
      return interceptContinuation(new Continuation<Object>() {
         @Override
         public CoroutineContext getContext() {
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
   public static Continuation<Object> interceptContinuation(Continuation<Object> continuation) {
      ContinuationInterceptor interceptor = continuation.getContext().get(ContinuationInterceptor.Key);
      return interceptor == null ? continuation : interceptor.interceptContinuation(continuation);
   }
}
