package com.vmware.cis.license.subscription.managment.server.core.process;

/**
 * Class incorporating a set of constants for reporting process progress
 * to be used when reporting progress to task manager. The initial state
 * of the progress is 0%. The expected progress is 100%
 */
 public class ProcessProgressConstants {

    /**
     * Progress is reported as a percentage, from TASK_INITIAL_PROGRESS (0) up to
     * TASK_TOTAL_PROGRESS (100).
     */
    public static final int TASK_TOTAL_PROGRESS = 100;
    public static final int TASK_INITIAL_PROGRESS = 0;

}
