/*
 * Keeps a running arithmetic mean. add accumulates a sum and a count, calculate divides the sum by
 * the count, and reset clears both along with the infinite flag.
 */
package com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.impl;

import com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.NumericAggregationCalculator;

/**
 * Calculate average figure + count.
 * 
 */
public class AvgNumericAggregationCalculator implements NumericAggregationCalculator {

    private double _currentSum = 0;
    private long _entriesCount = 0;
    private boolean _isInfiniteValue;

    @Override
    public void add(double nextFigure, boolean treatZeroValueAsInfinite) {
        _currentSum += nextFigure;
        _entriesCount++;
        // The flag reflects only the latest add, so an earlier zero flagged as unlimited is
        // forgotten.
        _isInfiniteValue = (nextFigure == 0) && treatZeroValueAsInfinite;
    }

    @Override
    public double calculate() {
        // With no entries the divisor is 1, so calculate returns 0 instead of NaN. For example,
        // adds of 2, 4 and 9 give 15/3 = 5.
        long divisor = (_entriesCount == 0) ? 1 : _entriesCount;

        return _currentSum / divisor;
    }

    @Override
    public void reset() {
        _currentSum = 0;
        _entriesCount = 0;
        _isInfiniteValue = false;
    }

    @Override
    public boolean isInfiniteValue() {
        return _isInfiniteValue;
    }
}
