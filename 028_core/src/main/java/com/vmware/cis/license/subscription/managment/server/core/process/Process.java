package com.vmware.cis.license.subscription.managment.server.core.process;

import java.util.concurrent.Callable;

/**
 * Interface used for implementations of processes.
 */
public interface Process extends Callable<Process.Result> {

    /**
     * Result of the processes execution.
     */
    public enum Result {

        /**
         * Execution was successful without any relevant information to report.
         */
        SUCCESS,

        /**
         * Execution failed without any relevant information to report.
         */
        FAILURE
    }

    /**
     * @return process identifier
     */
    String getId();
}
