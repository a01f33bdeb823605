/*
 * Feeds product snapshot series to a product-level aggregation calculator and, when a license
 * calculator is supplied, also splits each product snapshot into its license snapshots and feeds
 * those to the license calculator. Figures from both calculators are merged into one map keyed by
 * category, and reset clears both. With the one-argument constructor the license stage is skipped
 * in every method.
 */
package com.vmware.cis.license.embedded.server.core.reporting.engine.impl;

import com.vmware.cis.license.embedded.server.core.reporting.data.LicenseSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.data.ProductSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.engine.AggregationCalculator;
import com.vmware.cis.license.embedded.server.core.reporting.engine.AggregationFigure;
import com.vmware.cis.license.embedded.server.core.reporting.engine.SnapshotDataAggregator;
import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.LicenseSnapshotCategory;
import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.ProductSnapshotCategory;
import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.SnapshotCategory;

import java.util.ArrayList;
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
public class ProductSnapshotDataAggregatorImpl implements SnapshotDataAggregator<ProductSnapshotCategory, ProductSnapshot> {
    /**
     * AggregationCalculator for product snapshots.
     */
    AggregationCalculator<ProductSnapshotCategory, ProductSnapshot> _productCalculator;

    /**
     * AggregationCalculator for license snapshots.
     */
    AggregationCalculator<LicenseSnapshotCategory, LicenseSnapshot> _licenseCalculator;

    /**
     * Constructor.
     */
    public ProductSnapshotDataAggregatorImpl(
            AggregationCalculator<ProductSnapshotCategory, ProductSnapshot> productCalculator) {
        // A null license calculator is the signal checked in each method to skip license
        // aggregation.
        this(productCalculator, null);
    }

    /**
     * Constructor.
     */
    public ProductSnapshotDataAggregatorImpl(
            AggregationCalculator<ProductSnapshotCategory, ProductSnapshot> productCalculator,
            AggregationCalculator<LicenseSnapshotCategory, LicenseSnapshot> licenseCalculator) {
        _productCalculator = productCalculator;
        _licenseCalculator = licenseCalculator;
    }


    @Override
    public void addSnapshotSeries(Map<ProductSnapshotCategory, List<ProductSnapshot>> snapshotCategoryToSnapshots) {
        _productCalculator.addSnapshotSeries(snapshotCategoryToSnapshots);

        if (_licenseCalculator != null) {
            // The license series is derived from the same input map on each call, so both
            // calculators see matching data.
            _licenseCalculator.addSnapshotSeries(getLicenseSnapshots(snapshotCategoryToSnapshots));
        }
    }

    @Override
    public Map<SnapshotCategory, AggregationFigure> calculateAggregationFigures() {
        Map<SnapshotCategory, AggregationFigure> result = new HashMap<SnapshotCategory, AggregationFigure>();
        result.putAll(_productCalculator.calculateAggregationFigures());

        if (_licenseCalculator != null) {
            // License figures are added after product figures, so on an equal key the license
            // figure is the one kept.
            result.putAll(_licenseCalculator.calculateAggregationFigures());
        }

        return result;
    }

    @Override
    public void reset() {
        _productCalculator.reset();
        if (_licenseCalculator != null) {
            _licenseCalculator.reset();
        }
    }

    /**
     * Regroups licenses by a category built from the owning product category's id and name plus
     * the license itself; equal license categories from different snapshots share one list. For
     * example, product category P with snapshot s1 holding licenses L1 and L2 and snapshot s2
     * holding L1b, where L1 and L1b give equal categories, yields {cat(L1): [L1, L1b], cat(L2):
     * [L2]}.
     */
    private Map<LicenseSnapshotCategory, List<LicenseSnapshot>> getLicenseSnapshots(Map<ProductSnapshotCategory, List<ProductSnapshot>> categoryToProductSnapshots) {
        Map<LicenseSnapshotCategory, List<LicenseSnapshot>> categoryToLicenseSnapshots =
                new HashMap<LicenseSnapshotCategory, List<LicenseSnapshot>>();
        for (ProductSnapshotCategory category : categoryToProductSnapshots.keySet()) {
            // Within one product category, licenses are appended in snapshot order and then in
            // each snapshot's license order; the order across product categories follows HashMap
            // iteration.
            for (ProductSnapshot snapshot : categoryToProductSnapshots.get(category)) {
                LicenseSnapshot[] licenses = snapshot.getLicenses();
                // A snapshot with an empty license array contributes nothing.
                for (LicenseSnapshot license : licenses) {
                    LicenseSnapshotCategory licenseCategory = new LicenseSnapshotCategory(category.getProductId(),
                                                                                          category.getProductName(),
                                                                                          license);
                    List<LicenseSnapshot> orderedLicenseSnapshots = categoryToLicenseSnapshots.get(licenseCategory);
                    if (orderedLicenseSnapshots == null) {
                        orderedLicenseSnapshots = new ArrayList<LicenseSnapshot>();
                        categoryToLicenseSnapshots.put(licenseCategory, orderedLicenseSnapshots);
                    }
                    orderedLicenseSnapshots.add(license);
                }
            }
        }

        return categoryToLicenseSnapshots;
    }
}
