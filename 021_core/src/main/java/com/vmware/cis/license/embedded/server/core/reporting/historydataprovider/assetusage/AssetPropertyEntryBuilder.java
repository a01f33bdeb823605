/*
 * Turns the asset property key/value pairs carried by a list of AssetUsage records into
 * AssetPropertyEntry objects that all share one snapshot time. The public method walks the records
 * and concatenates what the private per-record method returns. The per-record method keeps each
 * property whose key equals the requested type's string form, or every property when no type is
 * given. The class holds no state, so both methods can be called from anywhere without setup.
 */
package com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.assetusage;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsage;
import com.vmware.cis.license.embedded.server.core.management.helpers.IdUtil;
import com.vmware.cis.license.embedded.server.core.reporting.data.LicenseAssetPropertyService;
import com.vmware.cis.license.embedded.server.core.reporting.data.impl.LicenseAssetPropertyService_Impl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builder for a {@link LicenseAssetPropertyService.AssetPropertyEntry}
 */
public class AssetPropertyEntryBuilder {

   public static List<LicenseAssetPropertyService.AssetPropertyEntry> buildAssetPropertyEntries(
         List<AssetUsage> assetUsageSnapshots,
         LicenseAssetPropertyService.PropertyType propertyType,
         Date timestamp) {

      // Null or empty input yields a new empty list rather than null, so callers can always
      // iterate or append.
      if (Util.isNullOrEmpty(assetUsageSnapshots)) {
         return new ArrayList<>();
      }

      List<LicenseAssetPropertyService.AssetPropertyEntry> allAssetPropertyEntries = new ArrayList<>();

      for (AssetUsage assetUsageSnapshot : assetUsageSnapshots) {
         List<LicenseAssetPropertyService.AssetPropertyEntry> assetPropertyEntries =
               buildAssetPropertyEntriesOfType(assetUsageSnapshot, propertyType, timestamp);

         // Records with no matching properties come back as empty lists and add nothing to the
         // combined result.
         if (!Util.isNullOrEmpty(assetPropertyEntries)) {
            allAssetPropertyEntries.addAll(assetPropertyEntries);
         }
      }

      return allAssetPropertyEntries;
   }

   private static List<LicenseAssetPropertyService.AssetPropertyEntry> buildAssetPropertyEntriesOfType(
         AssetUsage assetUsageSnapshot,
         LicenseAssetPropertyService.PropertyType propertyType,
         Date timestamp) {

      // A null record, or one with no properties, contributes nothing.
      if (assetUsageSnapshot == null || Util.isNullOrEmpty(assetUsageSnapshot.getAssetProperties())) {
         return new ArrayList<>();
      }

      List<LicenseAssetPropertyService.AssetPropertyEntry> assetPropertyEntries = new ArrayList<>();

      for (KeyAnyValue assetProperty : assetUsageSnapshot.getAssetProperties()) {
         String propertyKey = assetProperty.getKey();

         // A null propertyType means no filtering. Otherwise the key is compared with
         // propertyType.toString(), so a key of "X" is kept only when the type prints as "X".
         if (propertyType == null || propertyKey.equals(propertyType.toString())) {
            // The value is cast to String below; with assertions disabled, a non-String value
            // fails at that cast with ClassCastException instead.
            assert assetProperty.getValue() instanceof String;
            // The entry's asset key is built from the asset id together with its scope id, not
            // from the asset id alone.
            String assetId = IdUtil.buildAssetId(assetUsageSnapshot.getAssetId(), assetUsageSnapshot.getAssetScopeId());

            LicenseAssetPropertyService.AssetPropertyEntry assetPropertyEntry =
                  new LicenseAssetPropertyService_Impl.AssetPropertyEntryImpl();
            assetPropertyEntry.setAssetKey(assetId);
            assetPropertyEntry.setPropertyType(propertyKey);
            assetPropertyEntry.setValue((String) assetProperty.getValue());
            // Every entry built here is marked active, and its creation time is the snapshot time
            // in epoch milliseconds, so timestamp must not be null.
            assetPropertyEntry.setActive(true);
            assetPropertyEntry.setCreateTimestamp(timestamp.getTime());
            assetPropertyEntries.add(assetPropertyEntry);
         }
      }

      return assetPropertyEntries;
   }
}
