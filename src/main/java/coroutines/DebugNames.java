package coroutines;

/**
 * Short names for objects in debug text.
 */
public final class DebugNames {
   public static String typeName(Object value) {
      return value.getClass().getSimpleName();
   }

   public static String hexAddress(Object value) {
      return Integer.toHexString(System.identityHashCode(value));
   }
}
