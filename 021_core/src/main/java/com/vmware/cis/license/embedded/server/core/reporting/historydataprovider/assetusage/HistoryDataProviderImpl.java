/*
 * Answers HistoryDataProvider queries by reading history snapshots for a time window from an
 * AssetUsageHistoryManager and converting each snapshot's AssetUsage records with the builder
 * classes. Each public method fetches the snapshots, converts them one at a time, and concatenates
 * the results in the order the manager returned them. Product VC groups are the exception: they
 * are merged across snapshots by product name, so each name appears once. Product, asset and VC
 * group queries use the manager call that skips invalid snapshots, while dump entries use the
 * plain call. Manager failures are rewrapped as HistoryDataProviderException, and tampered-data
 * failures are marked DATA_TAMPERED.
 */
package com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.assetusage;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsage;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsageHistoryManagementException;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsageHistoryManager;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsageHistorySnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.data.AssetSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.data.LicenseAssetPropertyService;
import com.vmware.cis.license.embedded.server.core.reporting.data.ProductSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.data.ProductVcGroup;
import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpEntry;
import com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.HistoryDataProvider;
import com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.HistoryDataProviderException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of the {@link HistoryDataProvider}
 */
public class HistoryDataProviderImpl implements HistoryDataProvider {

   /**
    * The only source of history data; it is set once in the constructor and shared by every query.
    */
   private final AssetUsageHistoryManager _assetUsageHistoryManager;

   /**
    * Creates an instance of HistoryDataProviderImpl
    *
    * @param assetUsageHistoryManager (required, non-null) handles the
    *           history snapshots used to provide data.
    */
   public HistoryDataProviderImpl(
            AssetUsageHistoryManager assetUsageHistoryManager) {
      _assetUsageHistoryManager = assetUsageHistoryManager;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ProductSnapshot[] getProductSnapshots(Date fromTimestamp, Date toTimestamp)
         throws HistoryDataProviderException {
      // Uses the skip-invalid manager call, so snapshots the manager considers invalid are left
      // out rather than failing the whole query.
      AssetUsageHistorySnapshot[] historyDataSnapshots =
            getHistoryDataSkipSnapshots(fromTimestamp, toTimestamp);
      // When the window holds no snapshots, the result is an empty array, never null.
      if (Util.isNullOrEmpty(historyDataSnapshots)) {
         return new ProductSnapshot[] {};
      }

      List<ProductSnapshot> allProductSnapshots = new ArrayList<>();
      for (AssetUsageHistorySnapshot historyDataSnapshot : historyDataSnapshots) {
         List<ProductSnapshot> productSnapshots =
               buildProductSnapshotsFromHistorySnapshot(historyDataSnapshot);

         if (!Util.isNullOrEmpty(productSnapshots)) {
            allProductSnapshots.addAll(productSnapshots);
         }
      }

      // Product snapshots are appended snapshot by snapshot, so the array follows the manager's
      // snapshot order.
      return allProductSnapshots.toArray(new ProductSnapshot[allProductSnapshots
            .size()]);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public AssetSnapshot[] getAssetSnapshots(String productId,
            String licenseId, String costUnitId, Date fromTimestamp,
            Date toTimestamp) throws HistoryDataProviderException {
      // Uses the same skip-invalid fetch as the product query.
      AssetUsageHistorySnapshot[] historyDataSnapshots =
         getHistoryDataSkipSnapshots(fromTimestamp, toTimestamp);
      if (Util.isNullOrEmpty(historyDataSnapshots)) {
         return new AssetSnapshot[] {};
      }

      List<AssetSnapshot> allAssetSnapshots = new ArrayList<>();
      for (AssetUsageHistorySnapshot historyDataSnapshot : historyDataSnapshots) {
         // Each snapshot is first narrowed to productId and licenseId here; the costUnitId filter
         // is applied later, inside AssetSnapshotBuilder.
         List<AssetSnapshot> assetSnapshots =
               buildAssetSnapshotsFromHistorySnapshot(productId, licenseId, costUnitId, historyDataSnapshot);

         if (!Util.isNullOrEmpty(assetSnapshots)) {
            allAssetSnapshots.addAll(assetSnapshots);
         }
      }

      // Because AssetSnapshotBuilder yields null for records with no usage in costUnitId, this
      // array can contain null elements.
      return allAssetSnapshots.toArray(new AssetSnapshot[allAssetSnapshots.size()]);
   }

   @Override
   public ProductVcGroup[] getProductVcGroups(Date fromTimestamp, Date toTimestamp)
         throws HistoryDataProviderException {
      AssetUsageHistorySnapshot[] historyDataSnapshots =
            getHistoryDataSkipSnapshots(fromTimestamp, toTimestamp);

      if (Util.isNullOrEmpty(historyDataSnapshots)) {
         return new ProductVcGroup[]{};
      }

      // Holds one product-name-to-group map per snapshot until they are merged below.
      ArrayList<Map<String, ProductVcGroup>> productNameToProductGroupList = new ArrayList<>();
      for (AssetUsageHistorySnapshot historyDataSnapshot : historyDataSnapshots) {
         Map<String, ProductVcGroup> productNameToProductGroup =
               buildProductVcGroupsFromHistorySnapshot(historyDataSnapshot);

         // Snapshots that produce no groups are not passed to the merge.
         if (!Util.isNullOrEmpty(productNameToProductGroup)) {
            productNameToProductGroupList.add(productNameToProductGroup);
         }
      }

      // Merging leaves one group per product name, whose VC ids are the union over all snapshots
      // in the window.
      Map<String, ProductVcGroup> mergedProductGroupToProductName =
            mergeProductVcGroupMaps(productNameToProductGroupList);

      Collection<ProductVcGroup> productVcGroups = mergedProductGroupToProductName.values();

      return productVcGroups.toArray(new ProductVcGroup[productVcGroups.size()]);
   }

   @Override
   public DumpEntry[] getDumpEntiries(LicenseAssetPropertyService.PropertyType propertyType,
            Date fromTimestamp, Date toTimestamp)
            throws HistoryDataProviderException {
      // Unlike the other three queries, this uses getAssetUsageHistory rather than the variant
      // that skips invalid snapshots.
      AssetUsageHistorySnapshot[] historyDataSnapshots =
            getHistoryData(fromTimestamp, toTimestamp);
      if (Util.isNullOrEmpty(historyDataSnapshots)) {
         return new DumpEntry[] {};
      }

      List<DumpEntry> allDumpEntries = new ArrayList<>();
      for (AssetUsageHistorySnapshot historyDataSnapshot : historyDataSnapshots) {
         List<DumpEntry> dumpEntries =
               buildDumpEntries(historyDataSnapshot, propertyType);

         if (!Util.isNullOrEmpty(dumpEntries)) {
            allDumpEntries.addAll(dumpEntries);
         }
      }

      return allDumpEntries.toArray(new DumpEntry[allDumpEntries.size()]);
   }

   /**
    * Converts one snapshot's asset usages into product snapshots stamped with that snapshot's
    * timestamp.
    */
   private List<ProductSnapshot> buildProductSnapshotsFromHistorySnapshot(
         AssetUsageHistorySnapshot historyDataSnapshot)
         throws HistoryDataProviderException {

      // A null element in the manager's array is tolerated and contributes an empty list.
      if (historyDataSnapshot == null) {
         return new ArrayList<>();
      }

      List<AssetUsage> assetUsageSnapshots = null;
      assetUsageSnapshots = historyDataSnapshot.getAssetUsageSnapshots();

      List<ProductSnapshot> productSnapshots =
            ProductSnapshotBuilder.buildProductSnapshots(
                  assetUsageSnapshots, historyDataSnapshot.getTimestamp());

      return productSnapshots;
   }

   private List<AssetSnapshot> buildAssetSnapshotsFromHistorySnapshot(
         String productId, String licenseId, String costUnitId,
         AssetUsageHistorySnapshot historyDataSnapshot)
         throws HistoryDataProviderException {

      if (historyDataSnapshot == null) {
         return new ArrayList<>();
      }

      List<AssetUsage> assetUsageSnapshots = null;
      assetUsageSnapshots = historyDataSnapshot.getAssetUsageSnapshots();

      // Filters by product and license first, so AssetSnapshotBuilder only sees records for that
      // pair.
      List<AssetUsage> snapshotsForProductLicense =
         filterAssetUsageSnapshotsByProductAndLicense(assetUsageSnapshots,
                 productId, licenseId);

      List<AssetSnapshot> assetSnapshots =
            AssetSnapshotBuilder.buildAssetSnapshots(snapshotsForProductLicense,
            costUnitId, historyDataSnapshot.getTimestamp());

      return assetSnapshots;
   }

   private Map<String, ProductVcGroup> buildProductVcGroupsFromHistorySnapshot(
         AssetUsageHistorySnapshot historyDataSnapshot)
         throws HistoryDataProviderException {

      if (historyDataSnapshot == null) {
         return new HashMap<>();
      }

      List<AssetUsage> assetUsageSnapshots = null;
      assetUsageSnapshots = historyDataSnapshot.getAssetUsageSnapshots();

      // Returns this snapshot's groups keyed by product name, which mergeProductVcGroupMaps relies
      // on.
      Map<String, ProductVcGroup> productNameToProductGroup =
            ProductVcGroupBuilder.buildProductVcGroups(assetUsageSnapshots);

      return productNameToProductGroup;
   }

   private List<DumpEntry> buildDumpEntries(
         AssetUsageHistorySnapshot historyDataSnapshot,
         LicenseAssetPropertyService.PropertyType propertyType) throws HistoryDataProviderException {

      if (historyDataSnapshot == null) {
         return new ArrayList<>();
      }

      List<AssetUsage> assetUsageSnapshots = null;
      assetUsageSnapshots = historyDataSnapshot.getAssetUsageSnapshots();

      // Delegates to the local DumpEntryBuilder with this snapshot's timestamp, so every entry
      // from one snapshot shares that time.
      List<DumpEntry> dumpEntries =
            DumpEntryBuilder.buildDumpEntries(assetUsageSnapshots,
                  propertyType, historyDataSnapshot.getTimestamp());
      return dumpEntries;
   }

   /**
    * Fetches all snapshots in the window through the plain manager call; only the dump entry query
    * uses it.
    */
   private AssetUsageHistorySnapshot[] getHistoryData(Date fromTimestamp,
         Date toTimestamp) throws HistoryDataProviderException {
      try {
         AssetUsageHistorySnapshot[] snapshots =
            _assetUsageHistoryManager.getAssetUsageHistory(
                  fromTimestamp, toTimestamp);

         return snapshots;
      } catch (AssetUsageHistoryManagementException e) {
         // The manager's exception becomes the cause of the new exception, and its type decides
         // the reason.
         throw createHistoryDataProviderException(e);
      }
   }

   /**
    * Fetches snapshots through the manager call that skips invalid ones; the product, asset and VC
    * group queries use it.
    */
   private AssetUsageHistorySnapshot[] getHistoryDataSkipSnapshots(
         Date fromTimestamp, Date toTimestamp)
         throws HistoryDataProviderException {
      try {
         AssetUsageHistorySnapshot[] historyDataSnapshots =
            _assetUsageHistoryManager.getAssetUsageHistorySkipInvalidSnapshots(fromTimestamp,
                  toTimestamp);

         return historyDataSnapshots;
      } catch (AssetUsageHistoryManagementException e) {
            throw createHistoryDataProviderException(e);
      }
   }

   /**
    * Merges the maps to a single map of {@link ProductVcGroup}, whose keys are the
    * names of the products and the values: the merged {@link ProductVcGroup}
    *
    * @param productNameToProductGroupList list of maps with entries product ->
    *       list of vCs containing the product
    * @return map: product name -> {@link ProductVcGroup}
    */
   private static Map<String, ProductVcGroup> mergeProductVcGroupMaps(
         ArrayList<Map<String, ProductVcGroup>> productNameToProductGroupList) {

      if (Util.isNullOrEmpty(productNameToProductGroupList)) {
         return new HashMap<>();
      }

      Map<String, ProductVcGroup> mergedProductGroupToProductName =
            new HashMap<>();
      // Later maps are merged into the entries from earlier ones, so the first snapshot that
      // contains a product supplies the group object that is kept.
      for (int i = 0; i < productNameToProductGroupList.size(); i++) {
         Set<String> productNames = productNameToProductGroupList.get(i).keySet();

         for (String productName : productNames) {
            ProductVcGroup currentGroup = productNameToProductGroupList.get(i).get(productName);
            ProductVcGroup mergedGroup = mergedProductGroupToProductName.get(productName);
            // On the first sighting, the snapshot's own group object becomes the merged group and
            // is changed in place by setVcIds below. At that point mergedGroup and currentGroup
            // are the same object, so the union only removes duplicates from its own ids.
            if (mergedGroup == null) {
               mergedGroup = currentGroup;
               mergedProductGroupToProductName.put(productName, mergedGroup);
            }

            // A HashSet drops duplicate VC ids and does not keep their order. For example, merged
            // {vc1, vc2} and current {vc2, vc3} give {vc1, vc2, vc3}, in hash order.
            Set<String> scopes = new HashSet<>();
            scopes.addAll(Arrays.asList(mergedGroup.getVcIds()));
            scopes.addAll(Arrays.asList(currentGroup.getVcIds()));

            mergedGroup.setVcIds(scopes.toArray(new String[scopes.size()]));
         }
      }

      return mergedProductGroupToProductName;
   }

   private static List<AssetUsage> filterAssetUsageSnapshotsByProductAndLicense(
         List<AssetUsage> assetUsageSnapshots, String productId,
         String licenseId) {

      if (Util.isNullOrEmpty(assetUsageSnapshots)) {
         return new ArrayList<>();
      }

      List<AssetUsage> snapshotsForProductAndLicense = new ArrayList<>();
      for (AssetUsage assetUsageSnapshot : assetUsageSnapshots) {
         // productId and licenseId are the receivers of equals, so both must be non-null, and
         // every AssetUsage must have a non-null license.
         if (productId.equals(assetUsageSnapshot.getProductId())
               && licenseId.equals(assetUsageSnapshot.getLicense().getLicenseId())) {
            snapshotsForProductAndLicense.add(assetUsageSnapshot);
         }
      }
      return snapshotsForProductAndLicense;
   }

   /**
    * Special helper method to create new instances of HistoryDataProviderException
    *
    * @param e initial exception thrown by the asset usage history manager
    * @return an instance of {@link HistoryDataProviderException}
    */
   private static HistoryDataProviderException createHistoryDataProviderException(
         AssetUsageHistoryManagementException e) {
      HistoryDataProviderException.ReasonType reasonType = HistoryDataProviderException.ReasonType.OTHER;
      // Only TamperedDataException maps to DATA_TAMPERED; any other manager failure is reported as
      // OTHER.
      if (e instanceof AssetUsageHistoryManagementException.TamperedDataException) {
         reasonType = HistoryDataProviderException.ReasonType.DATA_TAMPERED;
      }
      HistoryDataProviderException exception = new HistoryDataProviderException(reasonType, e);

      return exception;
   }
}
