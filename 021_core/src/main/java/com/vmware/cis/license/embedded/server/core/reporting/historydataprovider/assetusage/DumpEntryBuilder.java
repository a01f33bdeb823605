/*
 * Builds the dump entries for one history snapshot by deriving two views of the same AssetUsage
 * list and combining them. It produces property entries filtered by property type and license
 * usage snapshots, both stamped with the snapshot time. It then passes both to the reporting dump
 * package's buildDumpEntries and returns that result unchanged.
 */
package com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.assetusage;

import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsage;
import com.vmware.cis.license.embedded.server.core.reporting.data.LicenseAssetPropertyService;
import com.vmware.cis.license.embedded.server.core.reporting.data.LicenseUsageSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpEntry;

import java.util.Date;
import java.util.List;

/**
 * Builder for a {@link DumpEntry}
 */
public class DumpEntryBuilder {

   public static List<DumpEntry> buildDumpEntries(
         List<AssetUsage> assetUsageSnapshots,
         LicenseAssetPropertyService.PropertyType propertyType,
         Date timestamp) {

      List<LicenseAssetPropertyService.AssetPropertyEntry> assetPropertyEnties =
            AssetPropertyEntryBuilder.buildAssetPropertyEntries(
                     assetUsageSnapshots, propertyType, timestamp);

      List<LicenseUsageSnapshot> licenseUsageSnapshots =
            LicenseUsageSnapshotBuilder.buildLicenseUsageSnapshots(
                     assetUsageSnapshots, timestamp);

      // The fully qualified name is needed because this class has the same simple name,
      // DumpEntryBuilder, as the class being called.
      List<DumpEntry> dumpEntries =
            com.vmware.cis.license.embedded.server.core.reporting.dump
            .DumpEntryBuilder.buildDumpEntries(assetPropertyEnties,
                     licenseUsageSnapshots);

      return dumpEntries;
   }
}
