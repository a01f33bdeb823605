/*
 * Holds the timing settings for a process (execution interval, execution timeout, retry interval
 * and retry attempts) as final boxed values, where null means the setting was not given. An
 * instance is made either directly through the constructor or through the nested Builder, which
 * collects values in chained calls and copies them into a new configuration on build. Equality and
 * hashing cover all four fields.
 */
package com.vmware.cis.license.subscription.managment.server.core.process.configuration;

import com.vmware.cis.license.common.misc.Util;

import java.util.Arrays;

/**
 * An immutable configuration for a process.
 */
public class ProcessConfiguration {

    /**
     * Milliseconds; null when the builder was started without an interval.
     */
    private final Long _executionIntervalMillis;
    private final Long _executionTimeoutMillis;
    private final Long _retryIntervalMillis;
    private final Integer _retryAttempts;

    /**
     * Any argument may be null, and no range checks are made, so zero or negative values pass
     * through unchanged.
     */
    public ProcessConfiguration(Long executionIntervalMillis, Long executionTimeoutMillis, Long retryIntervalMillis, Integer retryAttempts) {
        _executionIntervalMillis = executionIntervalMillis;
        _executionTimeoutMillis = executionTimeoutMillis;
        _retryIntervalMillis = retryIntervalMillis;
        _retryAttempts = retryAttempts;
    }

    public Long getExecutionInterval() {
        return _executionIntervalMillis;
    }

    public Long getExecutionTimeout() {
        return _executionTimeoutMillis;
    }

    public Long getRetryInterval() {
        return _retryIntervalMillis;
    }

    public Integer getRetryAttempts() {
        return _retryAttempts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because the classes must match exactly, a subclass configuration never equals a base one
        // that has the same values.
        if (o == null || getClass() != o.getClass()) return false;

        ProcessConfiguration that = (ProcessConfiguration) o;

        return Util.isEqualOrNull(_executionIntervalMillis, that._executionIntervalMillis) &&
               Util.isEqualOrNull(_executionTimeoutMillis, that._executionTimeoutMillis) &&
               Util.isEqualOrNull(_retryIntervalMillis, that._retryIntervalMillis) &&
               Util.isEqualOrNull(_retryAttempts, that._retryAttempts);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal configurations hash alike.
        return Arrays.hashCode(new Object[] {
                _executionIntervalMillis,
                _executionTimeoutMillis,
                _retryIntervalMillis,
                _retryAttempts});
    }

    @Override
    public String toString() {
        return "ProcessConfiguration{" +
               "_executionIntervalMillis=" + _executionIntervalMillis +
               ", _executionTimeoutMillis=" + _executionTimeoutMillis +
               ", _retryIntervalMillis=" + _retryIntervalMillis +
               ", _retryAttempts=" + _retryAttempts +
               '}';
    }

    /**
     * Builder of process configurations.
     */
    public static class Builder {

        /**
         * Working values for the builder; any field not set by a with-method stays null in the
         * built configuration.
         */
        private Long _executionIntervalMillis;
        private Long _executionTimeoutMillis;
        private Long _retryIntervalMillis;
        private Integer _retryAttempts;

        /**
         * Private, so builders come only from the newInstance factories.
         */
        private Builder(Long executionIntervalMillis) {
            _executionIntervalMillis = executionIntervalMillis;
        }

        /**
         * Creates a new instance of the process configurations builder without execution interval.
         *
         * @return new instance of the builder
         */
        public static Builder newInstance() {
            // The interval stays null, and getExecutionInterval on the built configuration then
            // returns null.
            return new Builder(null);
        }

        /**
         * Creates a new instance of the process configurations builder with specified execution interval.
         *
         * @return new instance of the builder
         */
        public static Builder newInstance(long executionIntervalMillis) {
            return new Builder(executionIntervalMillis);
        }

        /**
         * Sets the execution timeout of the process.
         *
         * @param executionTimeoutMillis the timeout period in milliseconds
         */
        public Builder withExecutionTimeout(long executionTimeoutMillis) {
            _executionTimeoutMillis = executionTimeoutMillis;
            // Returning the builder allows chaining; for example,
            // newInstance(60000).withRetryAttempts(3).build() gives interval 60000, attempts 3,
            // and a null timeout and retry interval.
            return this;
        }

        /**
         * Sets the interval between retry attempts.
         *
         * @param retryIntervalMillis retry interval in milliseconds
         */
        public Builder withRetryInterval(long retryIntervalMillis) {
            _retryIntervalMillis = retryIntervalMillis;
            return this;
        }

        /**
         * Sets the number of retry attempts.
         *
         * @param retryAttempts
         */
        public Builder withRetryAttempts(int retryAttempts) {
            _retryAttempts = retryAttempts;
            return this;
        }

        public ProcessConfiguration build() {
            // Each call makes a new configuration from the current values, so one builder can
            // produce several; later with-calls do not change configurations that are already
            // built.
            return new ProcessConfiguration(_executionIntervalMillis,
                                            _executionTimeoutMillis,
                                            _retryIntervalMillis,
                                            _retryAttempts);
        }
    }
}
