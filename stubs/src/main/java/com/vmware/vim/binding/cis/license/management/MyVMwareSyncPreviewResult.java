// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.MyVMwareSyncPreviewResult (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.vmodl.DynamicData;

public interface MyVMwareSyncPreviewResult extends DynamicData {
   int getInventoryLicensesTotal();

   void setInventoryLicensesTotal(int inventoryLicensesTotal);

   License[] getMatchedLicenses();

   void setMatchedLicenses(License[] matchedLicenses);

   LicenseInfo[] getNewLicenses();

   void setNewLicenses(LicenseInfo[] newLicenses);

   InactiveLicensesReport getInactiveLicensesReport();

   void setInactiveLicensesReport(InactiveLicensesReport inactiveLicensesReport);

   UpgradedLicensesReport getUpgradedLicensesReport();

   void setUpgradedLicensesReport(UpgradedLicensesReport upgradedLicensesReport);

   String[] getMyVMwareReportErrors();

   void setMyVMwareReportErrors(String[] myVMwareReportErrors);

   License[] getInactiveUnassignedLicenses();

   void setInactiveUnassignedLicenses(License[] inactiveUnassignedLicenses);

   /** Names of the errors found while reading the report. */
   enum MyVMwareReportErrorTypes {
      invalidDateError, invalidNumberError
   }
}
