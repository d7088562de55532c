package coroutines;

/**
 * A dispatcher that owns resources, such as threads, and frees them on close.
 */
public abstract class ClosableDispatcher extends TaskDispatcher implements AutoCloseable {
   @Override
   public abstract void close();
}
