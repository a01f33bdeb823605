package com.vmware.cis.license.subscription.managment.server.core.process;

import java.util.Collection;

/**
 * Interface used by processes to report information to task manager.
 *
 * @param <T> type to be used when reporting the result from the execution
 */
public interface ProcessProgressReporter<T> {

    /**
     * Creates the task the progress is reported to
     */
    void createTask();

    /**
     * Reports a change in the current progress
     *
     * @param progress current progress
     */
    void reportChangeInProgress(int progress);

    /**
     * Reports successful completion of the processes execution
     *
     * @param result result from the process
     */
    void reportCompleted(T result);

    /**
     * Reports execution failure of the processes
     *
     * @param procErrors error encountered during execution
     */
    void reportFailed(Collection<ProcessContext.ProcessError> procErrors);

    /**
     * Reports execution failure of the processes with the given error
     *
     * @param error error encountered during execution
     */
    void reportFailedWithError(com.vmware.vapi.std.errors.Error error);
}
