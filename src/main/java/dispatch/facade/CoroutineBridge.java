package dispatch.facade;

import continuations.Resumable;
import lambdas.ReceiverSuspendBlock;
import lambdas.SuspendBlock;

/**
 * Static entry points that only forward to ContinuationStarters and SuspendMarkers, so callers can
 * depend on this one class instead of both.
 */
public abstract class CoroutineBridge extends SuspendMarkers {
   public static Resumable interceptWithValue(SuspendBlock block, Object receiver, Resumable completion) {
      return ContinuationStarters.interceptWithValue(block, receiver, completion);
   }

   public static Resumable interceptContinuation(Resumable continuation) {
      return ContinuationStarters.interceptContinuation(continuation);
   }

   public static Object resumeWithValue(SuspendBlock block, Object receiver, Resumable completion) {
      return ContinuationStarters.resumeWithValue(block, receiver, completion);
   }

   public static Object invokeWithTwoValues(ReceiverSuspendBlock block, Object receiver, Object param, Resumable completion) {
      return ContinuationStarters.invokeWithTwoValues(block, receiver, param, completion);
   }

   public static Object suspendMarker() {
      return SuspendMarkers.suspendMarker();
   }
}
