/*
 * Builds a preview of how a license inventory report lines up with the given inventory licenses.
 * previewMyVMwareSync optionally decompresses the report and parses it with
 * LicenseInventoryReport. It then sorts each serial-key license into one of three lists and
 * collects the active report keys that no inventory license carries. Finally it calls the two
 * callbacks: one to decode those new keys, and one to pick the unused licenses among the inactive
 * ones. buildReportFile writes the upgraded and inactive lists as UTF-8 text, compressed when the
 * constructor flag asks for it.
 */
package com.vmware.license.myvmware.client.sync.internal.impl;

import com.vmware.cis.license.common.misc.ZipUtil;
import com.vmware.license.myvmware.client.sync.internal.MyVMwareSyncManager;
import com.vmware.license.myvmware.client.sync.internal.MyVMwareSyncPreviewResult;
import com.vmware.license.myvmware.client.sync.internal.inventoryreport.LicenseInventoryReport;
import com.vmware.license.myvmware.client.sync.internal.inventoryreport.LicenseInventoryReportParseException;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.SerialKeyLicenseInfo;
import com.vmware.vim.binding.impl.cis.license.management.InactiveLicensesReportImpl;
import com.vmware.vim.binding.impl.cis.license.management.UpgradedLicensesReportImpl;
import com.vmware.vim.binding.impl.vmodl.BinaryImpl;
import com.vmware.vim.binding.vmodl.Binary;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A license is matched when one of its serial keys is active in the report, upgraded when none is
 * active but one is upgraded, and inactive otherwise. Licenses without serial keys (subscriptions)
 * are only counted. The upgraded and inactive licenses are listed in report files
 * ("License Key,License Name" lines).
 */
public class MyVMwareSyncManagerImpl implements MyVMwareSyncManager {
   /**
    * Both flags are fixed at construction. _shouldCompressInactiveReport applies to both files
    * that buildReportFile produces, the upgraded one as well as the inactive one.
    */
   private final boolean _shouldDecompressReport;
   private final boolean _shouldCompressInactiveReport;

   public MyVMwareSyncManagerImpl(boolean shouldDecompressReport,
         boolean shouldCompressInactiveReport) {
      _shouldDecompressReport = shouldDecompressReport;
      _shouldCompressInactiveReport = shouldCompressInactiveReport;
   }

   @Override
   public MyVMwareSyncPreviewResult previewMyVMwareSync(byte[] report, License[] inventoryLicenses,
         PreviewLicensesCallback previewLicensesCallback,
         FilterUnassignedLicensesCallback filterUnassignedLicensesCallback)
         throws LicenseInventoryReportParseException {
      byte[] reportContent = report;
      if (_shouldDecompressReport) {
         try {
            // With decompression on, the input must be compressed data. An IOException is rethrown
            // as LicenseInventoryReportParseException, the same type that parse throws, so callers
            // handle a single failure type.
            reportContent = ZipUtil.decompressData(report);
         } catch (IOException e) {
            throw new LicenseInventoryReportParseException("Failed to decompress license report", e);
         }
      }
      LicenseInventoryReport inventoryReport = LicenseInventoryReport.parse(reportContent);
      Map<String, String> keyToStatus = inventoryReport.getKeyToStatus();

      List<License> matched = new ArrayList<License>();
      List<License> upgraded = new ArrayList<License>();
      List<License> inactive = new ArrayList<License>();
      Set<String> inventoryKeys = new LinkedHashSet<String>();
      // A null inventory is treated as empty: no license is sorted, every active report key counts
      // as new, and inventoryLicensesTotal is 0.
      License[] licenses = inventoryLicenses == null ? new License[0] : inventoryLicenses;
      for (License license : licenses) {
         LicenseInfo info = license.getInfo();
         // Licenses whose info is not SerialKeyLicenseInfo, or whose key array is null, go into no
         // list. They still count in inventoryLicensesTotal, which uses licenses.length.
         if (!(info instanceof SerialKeyLicenseInfo)
               || ((SerialKeyLicenseInfo) info).getSerialKeys() == null) {
            continue;
         }
         Set<String> statuses = new LinkedHashSet<String>();
         for (String serialKey : ((SerialKeyLicenseInfo) info).getSerialKeys()) {
            String key = LicenseInventoryReport.normalizeKey(serialKey);
            // Every inventory key is recorded whatever its status, so an active report key held by
            // any inventory license is never listed as new.
            inventoryKeys.add(key);
            // keyToStatus.get returns null for keys the report lacks. For example, keys A
            // (Upgraded in the report) and B (absent) give {upgraded, null}; with no active
            // status, that license goes to upgraded. A license none of whose keys appear ends up
            // with only null and goes to inactive.
            statuses.add(keyToStatus.get(key));
         }
         if (statuses.contains(LicenseInventoryReport.STATUS_ACTIVE)) {
            matched.add(license);
         } else if (statuses.contains(LicenseInventoryReport.STATUS_UPGRADED)) {
            upgraded.add(license);
         } else {
            inactive.add(license);
         }
      }

      List<String> newKeys = new ArrayList<String>();
      for (Map.Entry<String, String> entry : keyToStatus.entrySet()) {
         if (LicenseInventoryReport.STATUS_ACTIVE.equals(entry.getValue())
               && !inventoryKeys.contains(entry.getKey())) {
            newKeys.add(entry.getKey());
         }
      }

      MyVMwareSyncPreviewResult result = new MyVMwareSyncPreviewResult();
      result.inventoryLicensesTotal = licenses.length;
      result.matchedLicenses = matched.toArray(new License[matched.size()]);
      // The decode callback is skipped when no key is new, so it is never called with an empty
      // array. The unused-license filter below, by contrast, is always called.
      result.newLicenses = newKeys.isEmpty() ? new LicenseInfo[0]
            : previewLicensesCallback.previewLicenses(newKeys.toArray(new String[newKeys.size()]));
      result.upgradedLicensesReport = new UpgradedLicensesReportImpl(buildReportFile(upgraded));
      result.inactiveLicensesReport = new InactiveLicensesReportImpl(buildReportFile(inactive));
      result.inactiveUnassignedLicenses = filterUnassignedLicensesCallback
            .filterUnassignedLicenses(inactive.toArray(new License[inactive.size()]));
      result.myVMwareReportParseResultCode = inventoryReport.getParseResultCode();
      return result;
   }

   private Binary buildReportFile(List<License> licenses) {
      StringBuilder content = new StringBuilder("License Key,License Name\n");
      for (License license : licenses) {
         String name = license.getInfo().getName() == null ? "" : license.getInfo().getName();
         // The cast holds because only licenses that passed the SerialKeyLicenseInfo check are put
         // in the upgraded and inactive lists. Each serial key gets its own line, written as
         // stored rather than normalized, and a null name is written as empty.
         for (String serialKey : ((SerialKeyLicenseInfo) license.getInfo()).getSerialKeys()) {
            content.append(serialKey).append(',').append(name).append('\n');
         }
      }
      byte[] data = content.toString().getBytes(StandardCharsets.UTF_8);
      if (_shouldCompressInactiveReport) {
         try {
            data = ZipUtil.compressData(data);
         } catch (IOException e) {
            // A compression failure is thrown unchecked, as IllegalStateException, not as the
            // parse exception.
            throw new IllegalStateException("Failed to compress license report", e);
         }
      }
      return new BinaryImpl(data);
   }
}
