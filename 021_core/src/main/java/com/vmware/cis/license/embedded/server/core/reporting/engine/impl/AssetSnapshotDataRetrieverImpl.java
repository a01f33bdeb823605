/*
 * Fetches asset snapshots for one product, license and cost unit fixed at construction, and hands
 * them to the base retriever's grouping step. Every snapshot is categorised with the same product
 * id paired with the snapshot itself, so grouping depends on how AssetSnapshotCategory compares
 * those pairs.
 */
package com.vmware.cis.license.embedded.server.core.reporting.engine.impl;

import com.vmware.cis.license.embedded.server.core.reporting.data.AssetSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.AssetSnapshotCategory;
import com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.HistoryDataProvider;
import com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.HistoryDataProviderException;

import java.util.Date;

/**
 * Implementation of snapshot data retriever class.
 */
public class AssetSnapshotDataRetrieverImpl extends BaseSnapshotDataRetrieverImpl<AssetSnapshotCategory, AssetSnapshot> {

    /**
     * Reference to the history database provider class.
     */
    private final HistoryDataProvider _historyDataProvider;

    private final String _licenseId;

    /**
     * Serves both as a query filter and as the product id stamped on every category this retriever
     * builds.
     */
    private final String _productId;

    private final String _costUnit;

    /**
     * Constructor.
     */
    public AssetSnapshotDataRetrieverImpl(
            HistoryDataProvider historyDataProvider, String licenseId, String productId, String costUnit) {
        _historyDataProvider = historyDataProvider;
        _licenseId = licenseId;
        _productId = productId;
        _costUnit = costUnit;
    }

    @Override
    protected AssetSnapshotCategory getCategory(AssetSnapshot snapshot) {
        return new AssetSnapshotCategory(_productId, snapshot);
    }

    @Override
    protected AssetSnapshot[] getRawSnapshots(Date start, Date end)
            throws HistoryDataProviderException {
        // The time range is passed through unchanged; a HistoryDataProviderException escapes to
        // getSnapshots in the base class, which wraps it.
        AssetSnapshot[] assetSnapshots = _historyDataProvider.getAssetSnapshots(_productId, _licenseId, _costUnit, start, end);
        return assetSnapshots;
    }
}
