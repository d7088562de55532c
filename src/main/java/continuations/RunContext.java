package continuations;

import coroutines.TaskDispatcher;

/**
 * What a continuation runs in: the dispatcher that resumes it, or null to resume in place.
 */
public interface RunContext {
   TaskDispatcher getDispatcher();
}
