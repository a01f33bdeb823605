package com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms;

/**
 * Calculations in a particular aggregation method. 
 * 
 */
public interface NumericAggregationCalculator {

    /**
     * Increment a figure in the aggregation process. If the currently added value is considered infinite then
     * an appropriate flag down the aggregation line should be set. 
     * 
     * @param nextFigure
     * @param treatZeroValueAsInfinite currently added value is considered infinite
     */
    void add(double nextFigure, boolean treatZeroValueAsInfinite);

    /**
     * Results of the calculations.
     */
    double calculate();

    /**
     * Reset the calculator.
     */
    void reset();

    /**
     * @return true if the currently calculated value should be considered infinite
     */
    boolean isInfiniteValue();
}
