/*
 * Exposes static coroutine helpers that forward unchanged to ContinuationStarters and
 * SuspendMarkers, so callers can reach them through one class. Each method passes its arguments
 * straight through and returns the delegate's result, adding no logic of its own.
 */
package dispatch.facade;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public abstract class CoroutineBridge extends SuspendMarkers {
   public static Continuation<Object> interceptWithValue(Function2<Object, Continuation<Object>, Object> block, Object receiver, Continuation<Object> completion) {
      return ContinuationStarters.interceptWithValue(block, receiver, completion);
   }

   public static Continuation<Object> interceptContinuation(Continuation<Object> continuation) {
      return ContinuationStarters.interceptContinuation(continuation);
   }

   public static Object resumeWithValue(Function2<Object, Continuation<Object>, Object> block, Object receiver, Continuation<Object> completion) {
      return ContinuationStarters.resumeWithValue(block, receiver, completion);
   }

   /**
    * Takes a three-argument block that gets the receiver, the extra param and the completion,
    * where the other helpers take a two-argument block.
    */
   public static Object invokeWithTwoValues(Function3<Object, Object, Continuation<Object>, Object> block, Object receiver, Object param, Continuation<Object> completion) {
      return ContinuationStarters.invokeWithTwoValues(block, receiver, param, completion);
   }

   public static Object suspendMarker() {
      return SuspendMarkers.suspendMarker();
   }
}
