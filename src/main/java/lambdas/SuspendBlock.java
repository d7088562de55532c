package lambdas;

import continuations.Resumable;

/**
 * A suspending block with a receiver: returns its value, or the suspend marker when it will hand
 * its value to the continuation later.
 */
public interface SuspendBlock {
   Object invoke(Object receiver, Resumable continuation);
}
