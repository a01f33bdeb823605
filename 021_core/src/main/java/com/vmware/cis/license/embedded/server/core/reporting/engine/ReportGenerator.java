package com.vmware.cis.license.embedded.server.core.reporting.engine;

import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.ProductSnapshotCategory;
import com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot.SnapshotCategory;

import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Reporting service used to provide reports.
 * 
 */
public interface ReportGenerator {

    /**
     * Calculate a historic snapshot for all products.
     * 
     * @param startDate
     * @param endDate
     * @throws ReportGeneratorException
     */
    Map<SnapshotCategory, AggregationFigure> calculateHistoricFiguresForProduct(Date startDate, Date endDate) throws ReportGeneratorException;

    /**
     * Calculate a historic snapshot for given assets with the same product ID,
     * cost unit and asset ID in the input.
     * 
     * @param productId
     * @param costUnit
     * @param assetId
     * @param startDate
     * @param endDate
     * @throws ReportGeneratorException
     */
    Map<SnapshotCategory, AggregationFigure> calculateHistoricFiguresForAssets(String productId, String costUnit, String assetId, Date startDate, Date endDate)
            throws ReportGeneratorException;

    /**
     * Get multi-VC relation data for products.
     * 
     * @param startDate
     * @param endDate
     */
    Map<ProductSnapshotCategory, Set<String>> getMultiVcsForProducts(Date startDate, Date endDate) throws ReportGeneratorException;
}
