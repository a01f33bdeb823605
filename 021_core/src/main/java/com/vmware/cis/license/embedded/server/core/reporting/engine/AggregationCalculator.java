package com.vmware.cis.license.embedded.server.core.reporting.engine;

import com.vmware.cis.license.embedded.server.core.reporting.data.Snapshot;
import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.SnapshotCategory;

import java.util.List;
import java.util.Map;

/**
 * Calculate aggregation figures based on historic numbers on the snapshots in
 * the input.
 * 
 * 
 */
public interface AggregationCalculator<C extends SnapshotCategory, S extends Snapshot> {

    /**
     * {@link AggregationFigure} represents the result for the particular
     * {@link SnapshotCategory} of the {@link AggregationCalculator} run.
     * Add new series of historic snapshots {@link S} mapped to their respective {@link C}.
     * 
     * @param seriesList
     */
    void addSnapshotSeries(Map<C, List<S>> seriesList);

    /**
     * Retrieve the current aggregation figures.
     */
    Map<C, AggregationFigure> calculateAggregationFigures();

    /**
     * Reset the calculator.
     */
    void reset();

}
