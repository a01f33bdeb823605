/*
 * Loads product snapshots for a time range from the history provider and groups them per product
 * id rather than by category equality. Each product's snapshot list is then keyed by a category
 * built from its last snapshot, so the key reflects the last entry the provider returned for that
 * product.
 */
package com.vmware.cis.license.embedded.server.core.reporting.engine.impl;

import com.vmware.cis.license.embedded.server.core.reporting.data.ProductSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.ProductSnapshotCategory;
import com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.HistoryDataProvider;
import com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.HistoryDataProviderException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of snapshot data retriever class.
 */
public class ProductSnapshotDataRetrieverImpl extends BaseSnapshotDataRetrieverImpl<ProductSnapshotCategory, ProductSnapshot> {

    /**
     * Reference to the history database provider class.
     */
    private final HistoryDataProvider _historyDataProvider;

    /**
     * Constructor.
     */
    public ProductSnapshotDataRetrieverImpl(HistoryDataProvider historyDataProvider) {
        _historyDataProvider = historyDataProvider;
    }

    @Override
    protected ProductSnapshot[] getRawSnapshots(Date start, Date end)
            throws HistoryDataProviderException {
        ProductSnapshot[] productSnapshots = _historyDataProvider.getProductSnapshots(start, end);
        return productSnapshots;
    }

    @Override
    protected ProductSnapshotCategory getCategory(ProductSnapshot snapshot) {
        return new ProductSnapshotCategory(snapshot);
    }

    /**
     * Declared final, so this product-id grouping is the one every subclass uses.
     */
    @Override
    protected final Map<ProductSnapshotCategory, List<ProductSnapshot>> groupSnapshotsPerCategory(
            ProductSnapshot[] snapshots) {
        Map<String, List<ProductSnapshot>> productIdToSnapshots =
                new HashMap<String, List<ProductSnapshot>>();

        // A null provider result gives an empty map.
        if (snapshots != null) {
            for (ProductSnapshot snapshot : snapshots) {
                List<ProductSnapshot> productSnapshots = productIdToSnapshots.get(snapshot.getProductId());
                if (productSnapshots == null) {
                    productSnapshots = new ArrayList<ProductSnapshot>();
                    productIdToSnapshots.put(snapshot.getProductId(), productSnapshots);
                }
                productSnapshots.add(snapshot);
            }
        }

        Map<ProductSnapshotCategory, List<ProductSnapshot>> categoryToSnapshots =
                new HashMap<ProductSnapshotCategory, List<ProductSnapshot>>();
        // Every list holds at least one snapshot, so the last index is always valid. For example,
        // snapshots p1 (product A), p2 (product B), p3 (product A) give A: [p1, p3] keyed by a
        // category from p3, and B: [p2] keyed from p2.
        for (List<ProductSnapshot> productSnapshots : productIdToSnapshots.values()) {
            ProductSnapshotCategory category =
                    new ProductSnapshotCategory(productSnapshots.get(productSnapshots.size() - 1));
            categoryToSnapshots.put(category, productSnapshots);
        }

        return categoryToSnapshots;
    }
}
