package com.vmware.license.myvmware.client.sync.internal;

import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.management.InactiveLicensesReport;
import com.vmware.vim.binding.cis.license.management.UpgradedLicensesReport;

/**
 * Outcome of comparing a license inventory report with the inventory.
 */
public class MyVMwareSyncPreviewResult {
   /** Number of licenses in the inventory. */
   public int inventoryLicensesTotal;
   /** Inventory licenses with a key the report lists as active. */
   public License[] matchedLicenses;
   /** Active report keys the inventory lacks, decoded. */
   public LicenseInfo[] newLicenses;
   /** Report file of the inventory licenses whose keys the report lists as upgraded. */
   public UpgradedLicensesReport upgradedLicensesReport;
   /** Report file of the inventory licenses the report no longer lists as active. */
   public InactiveLicensesReport inactiveLicensesReport;
   /** Those of the inactive licenses that no asset uses. */
   public License[] inactiveUnassignedLicenses;
   /** 0, or bit 0 set for an unreadable date and bit 1 for an unreadable number in the report. */
   public int myVMwareReportParseResultCode;
}
