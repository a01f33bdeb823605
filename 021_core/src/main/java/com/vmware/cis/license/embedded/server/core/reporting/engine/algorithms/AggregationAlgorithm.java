package com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms;

import com.vmware.cis.license.embedded.server.core.reporting.engine.AggregationFigure;
import com.vmware.cis.license.embedded.server.core.reporting.engine.SampleFigure;

/**
 * Algorithm calculating {@link AggregationFigure}.
 * 
 */
public interface AggregationAlgorithm {

    /**
     * Incrementally calculate using a {@link SampleFigure} as new input. The
     * function add the figure to the current calculations.
     * 
     * @param sampleFigure
     */
    void add(SampleFigure[] sampleFigure);

    /**
     * Finish calculations.
     */
    AggregationFigure finish();

}
