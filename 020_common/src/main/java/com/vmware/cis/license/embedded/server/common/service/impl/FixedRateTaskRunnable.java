/*
 * Runs a task on its own thread once per cycle, with cycles aligned to whole multiples of the
 * cycle period counted from the start of the day. Each pass sleeps until just after the next
 * boundary, checks for cancellation again, works out that boundary's timestamp and passes it to
 * execute. A cycle that returns false is retried once after the retry period with the same
 * timestamp. Thrown exceptions are logged and count as success. The loop ends only when the task
 * reports itself cancelled.
 */
package com.vmware.cis.license.embedded.server.common.service.impl;

import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.embedded.server.common.service.Task;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class FixedRateTaskRunnable implements Runnable {
    /**
     * Added past each boundary so the thread wakes after it and the timestamp rounds down to that
     * boundary rather than the previous one.
     */
    private static final long DELAY_PERIOD = 5000; // 5 seconds

    private static final Log _log = LogFactory.getLog(FixedRateTaskRunnable.class
            .getName());

    private long _cyclesPeriod;
    private long _retryOncePeriod;
    private Task _task;

    /**
     * True between a failed cycle and its single retry; while it is set, the previous timestamp is
     * reused.
     */
    private boolean _isRetryOnce = false;
    private Date _executionTimestamp;
    private Calendar _calendar = DateUtil.createGMTCalendar();

    public FixedRateTaskRunnable(Task task, long cyclesPeriod, long retryOncePeriod) {
        _task = task;
        _cyclesPeriod = cyclesPeriod;
        _retryOncePeriod = retryOncePeriod;
    }

    @Override
    public void run() {
        if (_log.isInfoEnabled()) {
            _log.info(_task.getId() + " started");
        }

        // Example with a one-hour period at 10:20:00 from day start: 37,200,000 mod 3,600,000
        // leaves 1,200,000, so the delay is 3,600,000 - 1,200,000 + 5,000 = 2,405,000 ms, waking
        // at 11:00:05.
        long timeToSleep = computeDelayTillNextCycleExecution();
        while (true) {
            if (_task.isCanceled()) {
                break;
            }

            if (timeToSleep > 0) {

                if (_log.isInfoEnabled()) {
                    _log.info(_task.getId() + " sleeping for " + timeToSleep + " ms");
                }
                sleepAtLeast(timeToSleep);
            }

            // Checked again after sleeping so that a task cancelled during a long wait does not
            // run.
            if (_task.isCanceled()) {
                break;
            }

            if (!_isRetryOnce) {
                // Woken at 11:00:05, this subtracts the 5,000 ms past the boundary and rounds to
                // the minute, giving 11:00:00.
                _executionTimestamp = computeExecutionTimestamp();
            } else {
                if (_log.isInfoEnabled()) {
                    _log.info(_task.getId() + " is retrying");
                }
            }

            if (_log.isInfoEnabled()) {
                _log.info(_task.getId() + " running one cycle at: "
                        + DateUtil.formatISODate(new Date())
                        + " with timestamp: "
                        + DateUtil.formatISODate(_executionTimestamp));
            }

            boolean isSuccessfulCycle = true;
            try {
                isSuccessfulCycle = _task.execute(_executionTimestamp);
                if (_log.isInfoEnabled()) {
                    _log.info(_task.getId() + " performed one cycle at: "
                            + DateUtil.formatISODate(new Date())
                            + ". Cycle successful: " + isSuccessfulCycle);
                }
            } catch (Exception e) {
                if (_log.isWarnEnabled()) {
                    _log.warn(_task.getId()
                                    + " encountered unexpected exception: ", e);
                }

                // A thrown exception is not retried; the next regular cycle follows.
                isSuccessfulCycle = true;
            }

            // The retry gets one attempt only: whatever its outcome, scheduling returns to the
            // next regular boundary.
            if (_isRetryOnce) {
                _isRetryOnce = false;
                timeToSleep = computeDelayTillNextCycleExecution();
                continue;
            }

            if (isSuccessfulCycle) {
                timeToSleep = computeDelayTillNextCycleExecution();
            } else if (_retryOncePeriod == 0) {
                timeToSleep = computeDelayTillNextCycleExecution();
            } else {
                _isRetryOnce = true;
                timeToSleep = _retryOncePeriod;
            }
        }

        if (_log.isInfoEnabled()) {
            _log.info(_task.getId() + " stopped");
        }
    }

    /**
     * An interruption is logged and ignored, and the time left is recomputed from the wall clock,
     * so it does not shorten the wait.
     */
    private void sleepAtLeast(long millis) {
        long t0 = System.currentTimeMillis();

        long millisLeft = millis;
        while (millisLeft > 0) {
            try {
                Thread.sleep(millisLeft);
            } catch (InterruptedException e) {
                if (_log.isWarnEnabled()) {
                    _log.warn(_task.getId() + " received InterruptedException: ",
                            e);
                }
            }

            long t1 = System.currentTimeMillis();
            millisLeft = millis - (t1 - t0);
        }
    }

    private Date computeExecutionTimestamp() {

        Date nowTimestamp = new Date();
        long timeEllapsedSinceLastReachedExecutionTimestamp = computeTimeEllapsedSinceLastReachedExecutionTimestamp(nowTimestamp);

        // Remove the time that has passed since the last execution
        // cycle.
        //
        // Get date with minute precision. This assumes that the
        // execution will always be at minute boundary.
        Date executionTimestamp = DateUtil.getDateWithMinutePrecision(new Date(nowTimestamp
                .getTime()
                - timeEllapsedSinceLastReachedExecutionTimestamp), _calendar);

        return executionTimestamp;
    }

    /**
     * Boundaries restart at each day start, so a period that does not divide a day evenly gives a
     * shorter last cycle. A zero period makes the modulo throw ArithmeticException.
     */
    private long computeTimeEllapsedSinceLastReachedExecutionTimestamp(Date nowTimestamp) {
        Date dayStartTimestamp = DateUtil.getDayStart(nowTimestamp, _calendar);
        long timeEllapsed = nowTimestamp.getTime() - dayStartTimestamp.getTime();
        long timeEllapsedSinceLastReachedExecutionTimestamp = timeEllapsed
                % _cyclesPeriod;

        return timeEllapsedSinceLastReachedExecutionTimestamp;
    }

    private long computeDelayTillNextCycleExecution() {

        Date nowTimestamp = new Date();

        long timeEllapsedSincePreviousExecution = computeTimeEllapsedSinceLastReachedExecutionTimestamp(nowTimestamp);
        return _cyclesPeriod - timeEllapsedSincePreviousExecution + DELAY_PERIOD;
    }
}
