package continuations;

/**
 * A continuation: takes the value of the computation it waits for.
 */
public interface Resumable {
   RunContext getContext();

   void resumeWith(Object result);
}
