package com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms;

import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.SnapshotCategory;

/**
 * Factory used to create different algorithm objects.
 */
public interface AlgorithmFactory {

    /**
     * Create a {@link SampleAlgorithm} for given product ID and cost unit.
     * 
     * @param category
     * @return null if impossible to create algorithm object.
     */
    SampleAlgorithm createSampleAlgorithm(SnapshotCategory category);

    /**
     * Create an {@link AggregationAlgorithm} for a given product ID and cost
     * unit.
     * 
     * @param category
     */
    AggregationAlgorithm createAggregationAlgorithm(SnapshotCategory category);

}
