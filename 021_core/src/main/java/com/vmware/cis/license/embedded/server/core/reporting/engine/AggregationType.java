package com.vmware.cis.license.embedded.server.core.reporting.engine;

/**
 * Aggregation type is used to define how a figure is calculated.
 * 
 */
public enum AggregationType {
    /**
     * The average of all samples in the input.
     */
    AVG_ALL,
    /**
     * The average of daily maximum samples in the input.
     */
    AVG_DAYMAX,
    /**
     * The aggregation type average of daily average samples in the input.
     */
    AVG_DAYAVG,
    /**
     * The maximum of all samples in the input.
     */
    MAX_ALL,
    /**
     * The aggregation equals to the last sample in the input.
     */
    LAST_ALL,
    /**
     * Not defined aggregation type.
     */
    NONE

}
