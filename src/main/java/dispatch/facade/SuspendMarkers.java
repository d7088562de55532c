package dispatch.facade;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Holds the one marker value that a block returns when it suspends.
 */
public abstract class SuspendMarkers {
   public static Object suspendMarker() {
      return IntrinsicsKt.getCOROUTINE_SUSPENDED();
   }
}
