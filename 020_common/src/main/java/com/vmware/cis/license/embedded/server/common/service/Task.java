package com.vmware.cis.license.embedded.server.common.service;

import java.util.Date;

/**
 * Implementations are run by FixedRateTaskRunnable on their own thread, while cancel may be called
 * from another thread.
 */
public interface Task {
    String getId();

    /**
     * Executes one cycle of the task.
     * 
     * @return true if the cycle was successful
     */
    boolean execute(Date scheduledExecutionTimestamp);

    /**
     * Stopping happens only where the runner checks isCanceled, before and after each sleep, and
     * never in the middle of execute.
     */
    void cancel();

    boolean isCanceled();
}
