/*
 * Runs at most one task at a time, starting a new thread that drives it through
 * FixedRateTaskRunnable. Cancel marks the task cancelled, and that thread stops at its next cancel
 * check.
 */
package com.vmware.cis.license.embedded.server.common.service.impl;

import com.vmware.cis.license.embedded.server.common.service.Task;
import com.vmware.cis.license.embedded.server.common.service.TaskScheduler;

public class TaskSchedulerImpl implements TaskScheduler {
    private final Object _lock = new Object();

    private Task _task;

    @Override
    public void scheduleAtFixedRate(Task task, long cyclesPeriod, long retryOncePeriod) {
        synchronized (_lock) {
            // A schedule call made while a task is held is ignored, without an error.
            if (_task != null) {
                return;
            }
            _task = task;

            FixedRateTaskRunnable taskRunnable = new FixedRateTaskRunnable(_task,
                    cyclesPeriod, retryOncePeriod);
            new Thread(taskRunnable).start();
        }
    }

    @Override
    public void cancel() {
        synchronized (_lock) {
            if (_task != null) {
                _task.cancel();
                // Clearing the field lets a later call schedule a new task, even though the old
                // thread may still be sleeping until it sees the flag.
                _task = null;
            }
        }
    }
}
