package com.vmware.cis.license.embedded.server.core.reporting.engine;

/**
 * Sample is used to represent a figure for a particular point in time,
 * typically {@link Snapshot} is aggregated to {@link SampleFigure} in order to
 * simplify calculations on top of it.
 * 
 * 
 */
public class SampleFigure {

    private double _calculatedUsage;
    private double _calculatedCapacity;

    /**
     * Unlimited capacity is reported beside the capacity number, not encoded in it. Callers must
     * check this flag before relying on the capacity value.
     */
    private boolean _isUnlimitedCapacity;

    public SampleFigure(double usage, double capacity, boolean isUnlimitedCapacity) {
        _calculatedCapacity = capacity;
        _calculatedUsage = usage;
        _isUnlimitedCapacity = isUnlimitedCapacity;
    }

    public boolean isUnlimitedCapacity() {
        return _isUnlimitedCapacity;
    }

    public double getCalculatedUsage() {
        return _calculatedUsage;
    }

    public double getCalculatedCapacity() {
        return _calculatedCapacity;
    }

    /**
     * Renders as "[usage/capacity]", with "(unlimited)" before the closing bracket. For example,
     * usage 3 with unlimited capacity 0 gives "[3.0/0.0(unlimited)]".
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("[");
        buffer.append(getCalculatedUsage());
        buffer.append("/");
        buffer.append(getCalculatedCapacity());
        if (isUnlimitedCapacity()) {
            buffer.append("(unlimited)");
        }
        buffer.append("]");
        return buffer.toString();
    }
}
