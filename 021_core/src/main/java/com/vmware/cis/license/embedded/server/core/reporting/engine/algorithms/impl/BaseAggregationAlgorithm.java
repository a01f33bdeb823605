/*
 * Folds sample figures into one AggregationFigure. Usage and capacity each feed their own numeric
 * calculator, and finish labels the results with the aggregation types given at construction. add
 * may be called any number of times before finish. finish reads the calculators without resetting
 * them.
 */
package com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.impl;

import com.vmware.cis.license.embedded.server.core.reporting.engine.AggregationFigure;
import com.vmware.cis.license.embedded.server.core.reporting.engine.AggregationType;
import com.vmware.cis.license.embedded.server.core.reporting.engine.SampleFigure;
import com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.AggregationAlgorithm;
import com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.NumericAggregationCalculator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Synchronous aggregation algorithm represents calculations for a given samplesFigure.
 * 
 */
public class BaseAggregationAlgorithm implements AggregationAlgorithm {

    private final static Log LOGGER = LogFactory.getLog(BaseAggregationAlgorithm.class);

    private NumericAggregationCalculator _usageAggregationCalculator;
    private AggregationType _usageAggregationType;

    private NumericAggregationCalculator _capacityAggregationCalculator;
    private AggregationType _capacityAggregationType;

    /**
     * Set once any add call receives a non-empty array and never cleared, so finish can tell
     * whether anything was aggregated.
     */
    private boolean _hasElements;

    public BaseAggregationAlgorithm(NumericAggregationCalculator usageAggregationCalculator,
            AggregationType usageAggregationType,
            NumericAggregationCalculator capacityAggregationCalculator,
            AggregationType capacityAggregationType) {
        _usageAggregationCalculator = usageAggregationCalculator;
        _usageAggregationType = usageAggregationType;
        _capacityAggregationCalculator = capacityAggregationCalculator;
        _capacityAggregationType = capacityAggregationType;
    }

    @Override
    public final void add(SampleFigure[] figures) {
        // An empty array, as BaseSampleAlgorithm returns from add, leaves the flag untouched, so
        // such calls alone make finish return null.
        if (figures.length > 0) {
            _hasElements = true;
        }

        for (SampleFigure figure : figures) {
            _usageAggregationCalculator.add(figure.getCalculatedUsage(), false);
            // The unlimited flag travels only with capacity; usage is never treated as infinite.
            _capacityAggregationCalculator.add(figure.getCalculatedCapacity(), figure.isUnlimitedCapacity());
            LOGGER.trace("Incremented usage:" + _usageAggregationCalculator.calculate());
        }
    }

    @Override
    public final AggregationFigure finish() {
        // No figures at all means no result, rather than a figure of zeros.
        if (!_hasElements) {
            return null;
        }

        // The unlimited flag is taken from the capacity calculator. With the last-value calculator
        // from the factory, it is true only when the last figure had zero capacity and was marked
        // unlimited.
        AggregationFigure result = new AggregationFigure(_usageAggregationCalculator.calculate(),
                _usageAggregationType,
                _capacityAggregationCalculator.calculate(),
                _capacityAggregationType,
                _capacityAggregationCalculator.isInfiniteValue());
        return result;
    }

}
