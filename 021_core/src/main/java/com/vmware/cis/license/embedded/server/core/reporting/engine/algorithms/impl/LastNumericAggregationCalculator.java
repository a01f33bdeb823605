/*
 * Keeps only the most recently added value, with a separate flag for whether that value means
 * unlimited.
 */
package com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.impl;

import com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.NumericAggregationCalculator;

/**
 * Calculate last historic figure + count.
 * 
 */
public class LastNumericAggregationCalculator implements NumericAggregationCalculator {

    private double _value = 0;
    private boolean _isInfiniteValue = false;

    @Override
    public void add(double nextFigure, boolean treatZeroValueAsInfinite) {
        _value = nextFigure;
        // True only if the latest value is zero and was flagged unlimited; any earlier add is
        // overwritten.
        _isInfiniteValue = (nextFigure == 0) && treatZeroValueAsInfinite;
    }

    @Override
    public double calculate() {
        return _value;
    }

    @Override
    public void reset() {
        _value = 0;
    }

    @Override
    public boolean isInfiniteValue() {
        return _isInfiniteValue;
    }
}
