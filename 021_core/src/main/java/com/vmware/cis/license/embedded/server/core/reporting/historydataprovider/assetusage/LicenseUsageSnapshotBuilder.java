/*
 * Converts each per-asset usage record into one usage snapshot for each cost unit it reports.
 * Nothing is grouped or summed, so usage, capacity and the unlimited flag are copied as recorded.
 * Asset, license and product fields repeat on every snapshot made from a record, and all snapshots
 * share the given timestamp. Output follows input order, record by record and then usage by usage.
 */
package com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.assetusage;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsage;
import com.vmware.cis.license.embedded.server.core.management.helpers.IdUtil;
import com.vmware.cis.license.embedded.server.core.reporting.data.LicenseUsageSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.data.SerialKeyLicenseUsageSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.data.impl.SerialKeyLicenseUsageSnapshotImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LicenseUsageSnapshotBuilder {

   /**
    * Null or empty input gives a new empty list rather than null.
    */
   public static List<LicenseUsageSnapshot> buildLicenseUsageSnapshots(List<AssetUsage> assetUsageSnapshots, Date timestamp) {
      if (Util.isNullOrEmpty(assetUsageSnapshots)) {
         return new ArrayList<LicenseUsageSnapshot>();
      }

      List<LicenseUsageSnapshot> licenseUsageSnapshotList = new ArrayList<LicenseUsageSnapshot>();

      for (AssetUsage assetUsageSnapshot : assetUsageSnapshots) {
         List<LicenseUsageSnapshot> usageSnapshot = buildLicenseUsageSnapshot(assetUsageSnapshot, timestamp);
         // A record whose usages array is empty adds nothing.
         licenseUsageSnapshotList.addAll(usageSnapshot);
      }

      return licenseUsageSnapshotList;
   }

   private static List<LicenseUsageSnapshot> buildLicenseUsageSnapshot(AssetUsage assetUsageSnapshot, Date timestamp) {
      List<LicenseUsageSnapshot> result = new ArrayList<LicenseUsageSnapshot>();
      AssetUsage.Usage[] usages = assetUsageSnapshot.getUsages();

      for (AssetUsage.Usage usage : usages) {
         SerialKeyLicenseUsageSnapshot skUsageSnapshot = new SerialKeyLicenseUsageSnapshotImpl();

         // The asset id stored here is composite, built by IdUtil from the raw asset id and its
         // scope id, while the scope id is also stored on its own. It is rebuilt for each usage
         // with the same result.
         String assetId = IdUtil.buildAssetId(assetUsageSnapshot.getAssetId(), assetUsageSnapshot.getAssetScopeId());
         skUsageSnapshot.setAssetId(assetId);
         skUsageSnapshot.setAssetName(assetUsageSnapshot.getAssetName());
         skUsageSnapshot.setScope(assetUsageSnapshot.getAssetScopeId());

         skUsageSnapshot.setLicenseId(assetUsageSnapshot.getLicense().getLicenseId());
         skUsageSnapshot.setLicenseName(assetUsageSnapshot.getLicense().getLicenseName());
         // Copies the expiration timestamp, not the expired flag. Capacity is not zeroed for
         // expired licenses, unlike in LicenseSnapshotBuilder.
         skUsageSnapshot.setExpirationTimestamp(assetUsageSnapshot.getLicense().getLicenseExpirationTimestamp());
         skUsageSnapshot.setSerialKeys(assetUsageSnapshot.getLicense().getSerialKeys());
         skUsageSnapshot.setProductId(assetUsageSnapshot.getProductId());
         skUsageSnapshot.setProductName(assetUsageSnapshot.getProductName());

         skUsageSnapshot.setCostUnit(usage.getCostUnitId());
         skUsageSnapshot.setUsage(usage.getCostUnitUsage());
         skUsageSnapshot.setCapacity(usage.getCostUnitCapacity());
         skUsageSnapshot.setUnlimitedCapacity(usage.isCostUnitCapacityUnlimited());

         skUsageSnapshot.setCostUnitNum(1);
         skUsageSnapshot.setTimestamp(timestamp.getTime());

         result.add(skUsageSnapshot);
      }
      return result;
   }

}
