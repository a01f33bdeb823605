/*
 * Pairs one assignment snapshot with the asset property entry whose time window covered it;
 * DumpEntryBuilder passes null for the entry when no window matched, and dump writers receive
 * these pairs in batches.
 */
package com.vmware.cis.license.embedded.server.core.reporting.dump;

import com.vmware.cis.license.embedded.server.core.reporting.data.LicenseAssetPropertyService.AssetPropertyEntry;

public class DumpEntry {
   private AssignmentDumpSnapshot _assignmentDumpSnapshot;
   private AssetPropertyEntry _assetPropertyEntry;

   public DumpEntry(AssignmentDumpSnapshot assignmentDumpSnapshot, AssetPropertyEntry assetPropertyEntry) {
      _assignmentDumpSnapshot = assignmentDumpSnapshot;
      _assetPropertyEntry = assetPropertyEntry;
   }

   public AssignmentDumpSnapshot getAssignmentDumpSnapshot() {
      return _assignmentDumpSnapshot;
   }

   public AssetPropertyEntry getAssetPropertyEntry() {
      return _assetPropertyEntry;
   }
}
