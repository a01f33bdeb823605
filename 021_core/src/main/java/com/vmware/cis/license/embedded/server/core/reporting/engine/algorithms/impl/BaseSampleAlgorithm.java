/*
 * Reduces an entire snapshot series to one sample figure. add only feeds usage and capacity into
 * the two calculators, and finish emits the single combined figure. The single-snapshot add wraps
 * the snapshot in a list and delegates, so both add paths share one code path.
 */
package com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.impl;

import com.vmware.cis.license.embedded.server.core.reporting.data.Snapshot;
import com.vmware.cis.license.embedded.server.core.reporting.engine.SampleFigure;
import com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.NumericAggregationCalculator;
import com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.SampleAlgorithm;

import java.util.LinkedList;
import java.util.List;

/**
 * Base implementation of synchronous {@link SampleAlgorithm}.
 * 
 */
public class BaseSampleAlgorithm implements SampleAlgorithm {

    private NumericAggregationCalculator _usageAggregationCalculator;

    private NumericAggregationCalculator _capacityAggregationCalculator;

    private boolean _hasElements;

    public BaseSampleAlgorithm(NumericAggregationCalculator usageAggregationCalculator,
            NumericAggregationCalculator capacityAggregationCalculator) {
        _usageAggregationCalculator = usageAggregationCalculator;
        _capacityAggregationCalculator = capacityAggregationCalculator;
    }

    @Override
    public final SampleFigure[] add(Snapshot snapshot) {
        List<Snapshot> snapshots = new LinkedList<Snapshot>();
        snapshots.add(snapshot);
        return add(snapshots);
    }

    @Override
	public SampleFigure[] add(List<? extends Snapshot> snapshots) {
		for (Snapshot snapshot : snapshots) {
			// Set per snapshot, so an empty list leaves finish with nothing to emit.
			_hasElements = true;
			_usageAggregationCalculator.add(snapshot.getUsage(), false);

			// A snapshot marked unlimited lets a zero capacity count as infinite rather than as no
			// capacity.
			boolean treatZeroAsInfinite = snapshot.isUnlimitedCapacity();
			_capacityAggregationCalculator.add(snapshot.getCapacity(), treatZeroAsInfinite);
		}
		// Figures are produced only by finish, never while snapshots are still being added.
		return new SampleFigure[0];
	}

    @Override
    public SampleFigure[] finish() {
        // With no snapshots, finish returns an empty array instead of a figure of zeros.
        if (_hasElements) {
            SampleFigure sampleFigure = new SampleFigure(_usageAggregationCalculator.calculate(),
                    _capacityAggregationCalculator.calculate(),
                    _capacityAggregationCalculator.isInfiniteValue());
            return new SampleFigure[] { sampleFigure };
        }

        return new SampleFigure[0];
    }
}
