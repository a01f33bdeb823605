/*
 * Turns license usage snapshots into dump entries, each with the asset property entry that was in
 * effect at the snapshot's time. Asset property entries are first grouped by asset key, then each
 * usage snapshot is copied into a new AssignmentDumpSnapshot and matched against the group for its
 * asset id. The result keeps the order of the usage snapshots, one entry per snapshot.
 */
package com.vmware.cis.license.embedded.server.core.reporting.dump;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.misc.EoemUtil;
import com.vmware.cis.license.embedded.server.core.misc.LicenseUtil;
import com.vmware.cis.license.embedded.server.core.reporting.data.LicenseAssetPropertyService.AssetPropertyEntry;
import com.vmware.cis.license.embedded.server.core.reporting.data.LicenseUsageSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.data.SerialKeyLicenseUsageSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DumpEntryBuilder {

   public static List<DumpEntry> buildDumpEntries(List<AssetPropertyEntry> assetPropertyEntries, List<LicenseUsageSnapshot> usageSnapshots) {
      List<DumpEntry> dumpEntries = new ArrayList<DumpEntry>();

      // With no usage snapshots the asset property entries are never read, so the result is an
      // empty list even if properties exist.
      if (Util.isNullOrEmpty(usageSnapshots)) {
         return dumpEntries;
      }

      // Grouping once keeps each snapshot's lookup to the entries of its own asset instead of a
      // scan over every property entry.
      Map<String, List<AssetPropertyEntry>> assetKeyToAssetPropertyEntries = buildAssetKeyToAssetPropertyEntriesMap(
            assetPropertyEntries);

      for (LicenseUsageSnapshot usageSnapshot : usageSnapshots) {
         // Cost unit, capacity, usage and timestamp are inherited setters of SnapshotImpl; the
         // serial key is taken from the first key and may be masked.
         AssignmentDumpSnapshot snapshot = new AssignmentDumpSnapshot();
         String serialKey = getSerialKeyForSnapshot(usageSnapshot);
         snapshot.setSerialKey(serialKey);
         snapshot.setExpirationTimeStamp(usageSnapshot.getExpirationTimestamp());
         snapshot.setProductName(usageSnapshot.getProductName());
         snapshot.setCostUnit(usageSnapshot.getCostUnit());
         snapshot.setCapacity(usageSnapshot.getCapacity());
         snapshot.setAssetId(usageSnapshot.getAssetId());
         snapshot.setScope(usageSnapshot.getScope());
         snapshot.setVcName(usageSnapshot.getVcName());
         snapshot.setVcGroup(usageSnapshot.getVcGroup());
         snapshot.setUsage(usageSnapshot.getUsage());
         snapshot.setTimestamp(usageSnapshot.getTimestamp());

         AssetPropertyEntry assetPropertyEntry = null;
         List<AssetPropertyEntry> assetProperties = assetKeyToAssetPropertyEntries.get(usageSnapshot
               .getAssetId());
         if (assetProperties != null) {
            for (AssetPropertyEntry property : assetProperties) {
               // The first entry, in input order, whose half-open window [create, delete) holds
               // the snapshot time wins; delete 0 means still open. Example: create 100, delete
               // 200 matches times 100 to 199, but not 200.
               if (property.getCreateTimestamp() <= usageSnapshot.getTimestamp()
                     && (property.getDeleteTimestamp() == 0 || usageSnapshot.getTimestamp() < property
                           .getDeleteTimestamp())) {
                  assetPropertyEntry = property;
                  break;
               }
            }
         }
         dumpEntries.add(new DumpEntry(snapshot, assetPropertyEntry));
      }
      return dumpEntries;
   }

   /**
    * Keys by getAssetKey, which buildDumpEntries looks up with a snapshot's asset id; entries keep
    * their input order inside each list, and null or empty input gives an empty map.
    */
   private static Map<String, List<AssetPropertyEntry>> buildAssetKeyToAssetPropertyEntriesMap(List<AssetPropertyEntry> assetPropertyEntries) {
      if (Util.isNullOrEmpty(assetPropertyEntries)) {
         return new HashMap<String, List<AssetPropertyEntry>>();
      }

      Map<String, List<AssetPropertyEntry>> assetKeyToAssetPropertyEntries = new HashMap<String, List<AssetPropertyEntry>>();

      for (AssetPropertyEntry entry : assetPropertyEntries) {
         List<AssetPropertyEntry> propertyEntries = assetKeyToAssetPropertyEntries.get(entry.getAssetKey());
         if (propertyEntries == null) {
            propertyEntries = new ArrayList<AssetPropertyEntry>();
            assetKeyToAssetPropertyEntries.put(entry.getAssetKey(), propertyEntries);
         }
         propertyEntries.add(entry);
      }
      return assetKeyToAssetPropertyEntries;
   }

   /**
    * Returns the first serial key of the snapshot, masked for embedded OEM products.
    */
   private static String getSerialKeyForSnapshot(LicenseUsageSnapshot snapshot) {
      if (snapshot == null) {
         return null;
      }

      // The assert runs only when assertions are enabled; otherwise a snapshot of another type
      // fails at the cast.
      assert (snapshot instanceof SerialKeyLicenseUsageSnapshot);
      // The snapshot must carry at least one serial key; only the first one goes into the dump.
      String serialKey = ((SerialKeyLicenseUsageSnapshot) snapshot).getSerialKeys()[0];
      if (EoemUtil.isEmbeddedOemProductName(snapshot.getProductName())) {
         serialKey = LicenseUtil.maskLicenseKey(serialKey);
      }
      return serialKey;
   }
}
