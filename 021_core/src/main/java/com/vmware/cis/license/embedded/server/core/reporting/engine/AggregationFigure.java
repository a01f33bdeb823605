package com.vmware.cis.license.embedded.server.core.reporting.engine;

/**
 * Aggregation figure is used to represent an aggregated figure of multiple
 * samples.<br>
 * 
 * A sample have a certain capacity and usage. The samplesFigure calculate an
 * aggregated usage and capacity based on different aggregation types as follows
 * <ul>
 * <li>Usage aggregation type
 * <li>Capacity aggregation type
 * </ul>
 */
public class AggregationFigure extends SampleFigure {

    private AggregationType _usageAggregationType;
    private AggregationType _capacityAggregationType;

    /**
     * The two aggregation types only label how usage and capacity were derived. Nothing here
     * checks them against the numbers.
     */
    public AggregationFigure(double usage, AggregationType usageAggregationType, double capacity, AggregationType capacityAggregationType, boolean isUnlimitedCapacity) {
        super(usage, capacity, isUnlimitedCapacity);
        _usageAggregationType = usageAggregationType;
        _capacityAggregationType = capacityAggregationType;
    }

    public AggregationType getUsageAggregationType() {
        return _usageAggregationType;
    }

    public AggregationType getCapacityAggregationType() {
        return _capacityAggregationType;
    }
}
