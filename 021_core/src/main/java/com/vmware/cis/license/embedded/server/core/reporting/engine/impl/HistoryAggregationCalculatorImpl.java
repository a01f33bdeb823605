/*
 * Runs a two-stage pipeline per snapshot category: each snapshot goes through the category's
 * sample algorithm, and whatever figures it returns feed the category's aggregation algorithm.
 * Both algorithms are created lazily from the factory the first time a category is seen and are
 * kept across addSnapshotSeries calls, so several series can be accumulated before
 * calculateAggregationFigures flushes and finishes them. reset drops all per-category state, so
 * the next series starts from fresh algorithms.
 */
package com.vmware.cis.license.embedded.server.core.reporting.engine.impl;

import com.vmware.cis.license.embedded.server.core.reporting.data.Snapshot;
import com.vmware.cis.license.embedded.server.core.reporting.engine.AggregationCalculator;
import com.vmware.cis.license.embedded.server.core.reporting.engine.AggregationFigure;
import com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.AggregationAlgorithm;
import com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.AlgorithmFactory;
import com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.SampleAlgorithm;
import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.SnapshotCategory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryAggregationCalculatorImpl<C extends SnapshotCategory, S extends Snapshot> implements AggregationCalculator<C, S> {
    private AlgorithmFactory _algorithmFactory;
    private Map<C, AggregationAlgorithm> _snapshotCategoryToAggregationAlgorithm =
            new HashMap<C, AggregationAlgorithm>();
    private Map<C, SampleAlgorithm> _snapshotCategoryToSampleAlgorithm =
            new HashMap<C, SampleAlgorithm>();


    public HistoryAggregationCalculatorImpl(AlgorithmFactory algorithmFactory) {
        _algorithmFactory = algorithmFactory;
    }

    @Override
    public void addSnapshotSeries(Map<C, List<S>> snapshotCategoryToSnapshots) {
        // A category whose list is empty still gets both algorithms created here, so it still
        // appears in the figures later.
        for (C category : snapshotCategoryToSnapshots.keySet()) {
            AggregationAlgorithm aggregationAlgorithm =
                    getAggregationAlgorithm(category);
            SampleAlgorithm sampleAlgorithm = getSampleAlgorithm(category);

            for (S snapshot : snapshotCategoryToSnapshots.get(category)) {
                // Sample figures are passed on as soon as they are produced, one snapshot at a
                // time, in list order.
                aggregationAlgorithm.add(sampleAlgorithm.add(snapshot));
            }
        }
    }

    @Override
    public Map<C, AggregationFigure> calculateAggregationFigures() {
        Map<C, AggregationFigure> result = new HashMap<C, AggregationFigure>();
        // Only categories registered through getAggregationAlgorithm are reported; each sample
        // algorithm's finish output is added before the aggregation is finished so buffered
        // samples are counted.
        for (C category : _snapshotCategoryToAggregationAlgorithm.keySet()) {
            AggregationAlgorithm aggregationAlgorithm = _snapshotCategoryToAggregationAlgorithm.get(category);
            SampleAlgorithm sampleAlgorithm = getSampleAlgorithm(category);
            aggregationAlgorithm.add(sampleAlgorithm.finish());

            result.put(category, aggregationAlgorithm.finish());
        }
        return result;
    }

    @Override
    public void reset() {
        _snapshotCategoryToAggregationAlgorithm.clear();
        _snapshotCategoryToSampleAlgorithm.clear();
    }

    private AggregationAlgorithm getAggregationAlgorithm(C category) {
        AggregationAlgorithm algorithm =
                _snapshotCategoryToAggregationAlgorithm.get(category);
        if (algorithm == null) {
            algorithm = _algorithmFactory.createAggregationAlgorithm(category);
        }

        // Remove then put leaves the map holding this algorithm under the category, whether it was
        // just created or already present.
        _snapshotCategoryToAggregationAlgorithm.remove(category);
        _snapshotCategoryToAggregationAlgorithm.put(category, algorithm);

        return algorithm;
    }

    private SampleAlgorithm getSampleAlgorithm(C category) {
        SampleAlgorithm algorithm =
                _snapshotCategoryToSampleAlgorithm.get(category);
        if (algorithm == null) {
            algorithm = _algorithmFactory.createSampleAlgorithm(category);
            _snapshotCategoryToSampleAlgorithm.put(category, algorithm);
        }

        return algorithm;
    }
}
