/*
 * Records the timing of one process as three nullable millisecond timestamps: when it was first
 * scheduled, when it last ran, and when it last ran successfully. Values are set through the
 * constructors or setters and compared by value, so two histories with the same three timestamps
 * are equal and hash alike.
 */
package com.vmware.cis.license.subscription.managment.server.core.process;

import com.vmware.cis.license.common.misc.Util;

import java.util.Arrays;

/**
 * Class used to store history of a process.
 */
public class ProcessHistory {

    // First time when the process was scheduled.
    private Long _scheduleTimeMillis;

    // Time of the last execution.
    private Long _lastExecutionTimeMillis;

    // Time of the last successful execution.
    private Long _lastSuccessfulExecutionTimeMillis;

    /**
     * Starts a history with only the schedule time; both execution times stay null until they are
     * set.
     */
    public ProcessHistory(Long scheduleTimeMillis) {
        this(scheduleTimeMillis, null, null);
    }

    public ProcessHistory(Long scheduleTimeMillis, Long lastExecutionTimeMillis, Long lastSuccessfulExecutionTimeMillis) {
        _scheduleTimeMillis = scheduleTimeMillis;
        _lastExecutionTimeMillis = lastExecutionTimeMillis;
        _lastSuccessfulExecutionTimeMillis = lastSuccessfulExecutionTimeMillis;
    }
    public Long getScheduleTime() {
        return _scheduleTimeMillis;
    }

    /**
     * The setters take a primitive long, so a timestamp that has been set cannot be cleared back
     * to null through them.
     */
    public void setScheduleTime(long scheduleTimeMillis) {
        _scheduleTimeMillis = scheduleTimeMillis;
    }

    public Long getLastExecutionTime() {
        return _lastExecutionTimeMillis;
    }

    public void setLastExecutionTime(long lastExecutionTimeMillis) {
        _lastExecutionTimeMillis = lastExecutionTimeMillis;
    }

    public Long getLastSuccessfulExecutionTime() {
        return _lastSuccessfulExecutionTimeMillis;
    }

    public void setLastSuccessfulExecutionTime(long lastSuccessfulExecutionTimeMillis) {
        _lastSuccessfulExecutionTimeMillis = lastSuccessfulExecutionTimeMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check means a subclass instance is never equal to a plain
        // ProcessHistory, even with identical timestamps.
        if (o == null || getClass() != o.getClass()) return false;

        ProcessHistory that = (ProcessHistory) o;

        return Util.isEqualOrNull(_scheduleTimeMillis, that._scheduleTimeMillis) &&
               Util.isEqualOrNull(_lastExecutionTimeMillis, that._lastExecutionTimeMillis) &&
               Util.isEqualOrNull(_lastSuccessfulExecutionTimeMillis,
                                  that._lastSuccessfulExecutionTimeMillis);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, which keeps the two consistent; a
        // null field contributes 0.
        return Arrays.hashCode(new Object[]{
                _scheduleTimeMillis,
                _lastExecutionTimeMillis,
                _lastSuccessfulExecutionTimeMillis});
    }

    @Override
    public String toString() {
        return "ProcessHistory{" +
               "scheduleTimeMillis=" + _scheduleTimeMillis +
               ", lastExecutionTimeMillis=" + _lastExecutionTimeMillis +
               ", lastSuccessfulExecutionTimeMillis=" + _lastSuccessfulExecutionTimeMillis +
               '}';
    }

    /**
     * Leaves all three fields null; because it is private, it can be reached only from inside this
     * class.
     */
    private ProcessHistory() {
        // forbid the empty construction
    }
}
