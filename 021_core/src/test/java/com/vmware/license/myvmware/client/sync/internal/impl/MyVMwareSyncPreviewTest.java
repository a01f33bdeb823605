/*
 * Runs the account sync preview on a zip-compressed CSV report and three inventory licences. A
 * callback records the report keys the preview wants decoded as new licences, and another callback
 * passes licences through unchanged. The result then gives the matched licences, the upgraded and
 * inactive reports as CSV, the inactive unassigned licences and a parse result code.
 */
package com.vmware.license.myvmware.client.sync.internal.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vmware.cis.license.common.misc.ZipUtil;
import com.vmware.license.myvmware.client.sync.internal.MyVMwareSyncPreviewResult;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.impl.cis.license.LicenseImpl;
import com.vmware.vim.binding.impl.cis.license.SerialKeyLicenseInfoImpl;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The account report compared with the inventory: a licence whose key the report lists as active
 * is matched, as upgraded goes to the upgraded report, and one the report lacks is inactive; active
 * report keys the inventory lacks are previewed as new licences.
 */
public class MyVMwareSyncPreviewTest {

   @Test
   public void reportSortsInventoryLicencesAndPreviewsNewKeys() throws Exception {
      // The report lists k1 in lower case, yet it matches inventory key K1-AAAAA, so keys are
      // compared without regard to case. K4 has a blank status and a non-numeric quantity.
      String report = "License Key,Status,Quantity,Expiration Date\n"
            + "k1-aaaaa,Active,16,2030-01-31\n"
            + "K2-BBBBB,Upgraded,8,\n"
            + "K4-DDDDD,,many,Never\n";
      License matched = licence("l1", "K1-AAAAA");
      License upgraded = licence("l2", "K2-BBBBB");
      License inactive = licence("l3", "K3-CCCCC");
      List<String> previewed = new ArrayList<>();

      // The report goes in zip-compressed, as the preview expects it.
      MyVMwareSyncPreviewResult result = new MyVMwareSyncManagerImpl(true, false).previewMyVMwareSync(
            ZipUtil.compressData(report.getBytes(StandardCharsets.UTF_8)),
            new License[] { matched, upgraded, inactive },
            keys -> {
               // Records the keys the preview asks to decode; returning no infos is enough for the
               // preview to finish.
               previewed.addAll(List.of(keys));
               return new LicenseInfo[0];
            },
            licences -> licences);

      // Counts all inventory licences, whatever their category.
      assertEquals(3, result.inventoryLicensesTotal);
      assertArrayEquals(new License[] { matched }, result.matchedLicenses);
      // Only K4, absent from the inventory, is sent for decoding, even though its status is blank.
      assertEquals(List.of("K4-DDDDD"), previewed);
      // Each generated report is a CSV with the key and the licence name per row.
      assertEquals("License Key,License Name\nK2-BBBBB,l2\n", text(result.upgradedLicensesReport.getData().asArray()));
      assertEquals("License Key,License Name\nK3-CCCCC,l3\n", text(result.inactiveLicensesReport.getData().asArray()));
      // The licence missing from the report is also listed as inactive and unassigned.
      assertArrayEquals(new License[] { inactive }, result.inactiveUnassignedLicenses);
      // "many" is no number
      assertEquals(2, result.myVMwareReportParseResultCode);
   }

   private static License licence(String name, String serialKey) {
      return new LicenseImpl(URI.create("urn:" + name),
            new SerialKeyLicenseInfoImpl(name, null, null, null, new String[] { serialKey }));
   }

   private static String text(byte[] data) {
      return new String(data, StandardCharsets.UTF_8);
   }
}
