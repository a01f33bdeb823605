package com.vmware.cis.license.embedded.server.core.reporting.engine.impl;

import com.vmware.cis.license.embedded.server.core.reporting.data.AssetSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.engine.AggregationCalculator;
import com.vmware.cis.license.embedded.server.core.reporting.engine.AggregationFigure;
import com.vmware.cis.license.embedded.server.core.reporting.engine.SnapshotDataAggregator;
import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.AssetSnapshotCategory;
import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.SnapshotCategory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of snapshot data aggregator.
 * This implementation may use different aggregation algorithms to
 * aggregate the snapshot data. The snapshot category-to-aggregation
 * algorithm mapping is used to determine what kind of aggregation algorithm
 * to use upon each snapshot group.
 */
public class AssetSnapshotDataAggregatorImpl implements SnapshotDataAggregator<AssetSnapshotCategory, AssetSnapshot> {
    /**
     * AggregationCalculator for asset snapshots.
     */
    AggregationCalculator<AssetSnapshotCategory, AssetSnapshot> _assetCalculator;

    /**
     * Constructor.
     */
    public AssetSnapshotDataAggregatorImpl(
            AggregationCalculator<AssetSnapshotCategory, AssetSnapshot> assetCalculator) {
        // Every operation delegates to this calculator, so its accumulated state is this
        // aggregator's state.
        _assetCalculator = assetCalculator;
    }

    @Override
    public void addSnapshotSeries(Map<AssetSnapshotCategory, List<AssetSnapshot>> snapshotCategoryToSnapshots) {
        _assetCalculator.addSnapshotSeries(snapshotCategoryToSnapshots);
    }

    @Override
    public Map<SnapshotCategory, AggregationFigure> calculateAggregationFigures() {
        Map<SnapshotCategory, AggregationFigure> result = new HashMap<SnapshotCategory, AggregationFigure>();
        // Copying into a map keyed by the wider SnapshotCategory type is needed because a map
        // keyed by AssetSnapshotCategory cannot be returned under that key type. Callers get a new
        // map on each call.
        result.putAll(_assetCalculator.calculateAggregationFigures());

        return result;
    }

    @Override
    public void reset() {
        // Clears the calculator so the next series starts without earlier figures.
        _assetCalculator.reset();
    }
}
