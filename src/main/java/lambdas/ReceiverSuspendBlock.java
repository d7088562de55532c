package lambdas;

import continuations.Resumable;

/**
 * A suspending block with a receiver and one parameter: returns its value, or the suspend marker
 * when it will hand its value to the continuation later.
 */
public interface ReceiverSuspendBlock {
   Object invoke(Object receiver, Object param, Resumable continuation);
}
