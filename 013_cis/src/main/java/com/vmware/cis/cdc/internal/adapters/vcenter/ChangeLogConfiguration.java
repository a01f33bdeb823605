/*
 * Immutable set of change-log options: two CDC choice flags, an execution threshold that defaults
 * to DEFAULT_CHANGE_LOG_EXECUTION_THRESHOLD, and whether the mirror keeps updated property names.
 * The shorter constructors fill in the remaining values with false and the default threshold.
 */
package com.vmware.cis.cdc.internal.adapters.vcenter;

public final class ChangeLogConfiguration {
    public static final long DEFAULT_CHANGE_LOG_EXECUTION_THRESHOLD = 2000L;

    private final boolean _usePcCdcForPreRise;
    private final boolean _useVpxdCdc;
    private final long _executionThreshold;
    private final boolean _keepPropertiesInMirror;

    /**
     * Only the vpxd flag is chosen here; the pre-rise flag and property keeping are false and the
     * threshold is the default.
     */
    public ChangeLogConfiguration(final boolean useVpxdCdc) {
        this(false, useVpxdCdc, DEFAULT_CHANGE_LOG_EXECUTION_THRESHOLD, false);
    }

    public ChangeLogConfiguration(
            final boolean usePcCdcForPreRise,
            final boolean useVpxdCdc) {
        this(usePcCdcForPreRise, useVpxdCdc, DEFAULT_CHANGE_LOG_EXECUTION_THRESHOLD, false);
    }

    public ChangeLogConfiguration(
            final boolean usePcCdcForPreRise,
            final boolean useVpxdCdc,
            final long executionThreshold,
            final boolean keepPropertiesInMirror) {
        _usePcCdcForPreRise = usePcCdcForPreRise;
        _useVpxdCdc = useVpxdCdc;
        // The threshold is stored as given, with no range check.
        _executionThreshold = executionThreshold;
        _keepPropertiesInMirror = keepPropertiesInMirror;
    }

    public boolean usePcCdcForPreRise() {
        return _usePcCdcForPreRise;
    }

    public boolean useVpxdCdc() {
        return _useVpxdCdc;
    }

    public long getExecutionThreshold() {
        return _executionThreshold;
    }

    public boolean keepPropertiesInMirror() {
        return _keepPropertiesInMirror;
    }
}
