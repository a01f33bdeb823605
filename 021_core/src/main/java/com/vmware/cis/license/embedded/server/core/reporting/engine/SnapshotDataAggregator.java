package com.vmware.cis.license.embedded.server.core.reporting.engine;

import com.vmware.cis.license.embedded.server.core.reporting.data.Snapshot;
import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.SnapshotCategory;

import java.util.List;
import java.util.Map;

/**
 * Aggregate series of historic {@link Snapshot} data to {@link SampleFigure}
 * and {@link AggregationFigure}. The particular category of the {@link Snapshot}
 * series is defined by the {@link SnapshotCategory} and the aggregation results respectively by data 
 * for {@link SampleFigure} and {@link AggregationFigure} and complex calculations are returned.  
 *
 */
public interface SnapshotDataAggregator<C extends SnapshotCategory, S extends Snapshot> {

    /**
     * Set new series of historic snapshots to aggregate.
     * 
     * @param seriesList
     */
    void addSnapshotSeries(Map<C, List<S>> seriesList);

    /**
     * Retrieve the aggregated data.
     * 
     * @return Aggregated data of type {@link AggregationFigure}  
     */
    Map<SnapshotCategory, AggregationFigure> calculateAggregationFigures();

    /**
     * Reset the aggregator in order to be reused.
     */
    void reset();
}
