package com.vmware.license.myvmware.client.sync.internal;

import com.vmware.license.myvmware.client.sync.internal.inventoryreport.LicenseInventoryReportParseException;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;

/**
 * Compares an online-account license inventory report with the licenses held in the inventory.
 */
public interface MyVMwareSyncManager {

   /**
    * Reads the report and sorts the inventory licenses into matched, upgraded and inactive ones;
    * report keys the inventory lacks are previewed through the callback as new licenses.
    *
    * @throws LicenseInventoryReportParseException if the report cannot be read
    */
   MyVMwareSyncPreviewResult previewMyVMwareSync(byte[] report, License[] inventoryLicenses,
         PreviewLicensesCallback previewLicensesCallback,
         FilterUnassignedLicensesCallback filterUnassignedLicensesCallback)
         throws LicenseInventoryReportParseException;

   /** Decodes serial keys into license infos; keys that cannot be decoded are left out. */
   interface PreviewLicensesCallback {
      LicenseInfo[] previewLicenses(String[] serialKeys);
   }

   /** Keeps the licenses that no asset uses. */
   interface FilterUnassignedLicensesCallback {
      License[] filterUnassignedLicenses(License[] licenses);
   }
}
