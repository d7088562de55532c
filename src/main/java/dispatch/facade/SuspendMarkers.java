package dispatch.facade;

/**
 * Holds the one marker value that a block returns when it suspends.
 */
public abstract class SuspendMarkers {
   private static final Object SUSPENDED = new Object() {
      @Override
      public String toString() {
         return "COROUTINE_SUSPENDED";
      }
   };

   public static Object suspendMarker() {
      return SUSPENDED;
   }
}
