package com.vmware.cis.license.embedded.server.core.reporting.historydataprovider;

import com.vmware.cis.license.embedded.server.core.reporting.data.AssetSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.data.LicenseAssetPropertyService;
import com.vmware.cis.license.embedded.server.core.reporting.data.ProductSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.data.ProductVcGroup;
import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpEntry;

import java.util.Date;

/**
 * Interface for retrieving {@link ProductSnapshot}, {@link AssetSnapshot}
 * objects and {@link DumpEntry} list for a specified time interval
 */
public interface HistoryDataProvider {

    /**
     * Retrieves {@link ProductSnapshot} objects.
     *
     * @param fromTimestamp if not null, {@link ProductSnapshot} objects with a
     *           timestamp &gt;= fromTimestamp will be included.
     * @param toTimestamp if not null, {@link ProductSnapshot} objects with a
     *           timestamp &lt;= toTimestamp will be included.
     *
     * @return an array of {@link ProductSnapshot} objects
     *
     * @throws HistoryDataProviderException
     */
    ProductSnapshot[] getProductSnapshots(Date fromTimestamp, Date toTimestamp)
            throws com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.HistoryDataProviderException;

    /**
     * Retrieves {@link AssetSnapshot} objects.
     *
     * @param productId only objects for the
     *           specified product will be included.
     * @param licenseId only objects for the
     *           specified license will be included.
     * @param costUnitId only objects for the
     *           specified cost unit will be included.
     * @param fromTimestamp if not null, {@link AssetSnapshot} objects with a
     *           timestamp &gt;= fromTimestamp will be included.
     * @param toTimestamp if not null, {@link AssetSnapshot} objects with a
     *           timestamp &lt;= toTimestamp will be included.
     *
     * @return an array of {@link AssetSnapshot} objects
     *
     * @throws HistoryDataProviderException
     */
    AssetSnapshot[] getAssetSnapshots(String productId, String licenseId,
        String costUnitId, Date fromTimestamp, Date toTimestamp)
        throws HistoryDataProviderException;

    /**
     *
     * Retrieves the groups of product -> list of vCs containing assets with
     * this product.
     *
     * @param fromTimestamp if not null, {@link AssetSnapshot} objects with a
     *           timestamp &gt;= fromTimestamp will be included.
     * @param toTimestamp if not null, {@link AssetSnapshot} objects with a
     *           timestamp &lt;= toTimestamp will be included.
     *
     * @return an array of {@link ProductVcGroup} objects
     *
     * @throws HistoryDataProviderException
     */
    ProductVcGroup[] getProductVcGroups(Date fromTimestamp, Date toTimestamp)
            throws HistoryDataProviderException;

    /**
     * Retrieves the list of {@link DumpEntry} objects.
     *
     * @param fromTimestamp if not null, {@link DumpEntry} objects with a
     *           timestamp &gt;= fromTimestamp will be included.
     * @param toTimestamp if not null, {@link DumpEntry} objects with a
     *           timestamp &lt;= toTimestamp will be included.
     *
     * @return an array of {@link DumpEntry} objects
     *
     * @throws HistoryDataProviderException
     */
    DumpEntry[] getDumpEntiries(LicenseAssetPropertyService.PropertyType propertyType, Date fromTimestamp, Date toTimestamp)
            throws HistoryDataProviderException;
}
