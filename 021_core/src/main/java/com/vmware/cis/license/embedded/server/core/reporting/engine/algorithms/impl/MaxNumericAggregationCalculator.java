/*
 * Keeps a running maximum of added values, along with a flag recording whether any zero was added
 * while flagged unlimited.
 */
package com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.impl;

import com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.NumericAggregationCalculator;

/**
 * Calculate maximum figure + count.
 * 
 */
public class MaxNumericAggregationCalculator implements NumericAggregationCalculator {

    /**
     * Starting at 0 means all-negative input yields 0; for example, adds of 3, 7 and 5 give 7.
     */
    private double _currentMax = 0;
    private boolean _isInfiniteValue = false;

    @Override
    public double calculate() {
        return _currentMax;
    }

    @Override
    public void add(double nextFigure, boolean treatZeroValueAsInfinite) {
        _currentMax = Math.max(nextFigure, _currentMax);
        // Once set, the flag stays true until reset, even if later values are non-zero.
        if (!_isInfiniteValue && nextFigure == 0 && treatZeroValueAsInfinite) {
            _isInfiniteValue = true;
        }
    }

    @Override
    public void reset() {
        _currentMax = 0;
        _isInfiniteValue = false;
    }

    @Override
    public boolean isInfiniteValue() {
        return _isInfiniteValue;
    }
}
