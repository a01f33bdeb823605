// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.MyVMwareSyncPreviewResultImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.management.InactiveLicensesReport;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncPreviewResult;
import com.vmware.vim.binding.cis.license.management.UpgradedLicensesReport;

public class MyVMwareSyncPreviewResultImpl implements MyVMwareSyncPreviewResult {
   private int _inventoryLicensesTotal;
   private License[] _matchedLicenses;
   private LicenseInfo[] _newLicenses;
   private InactiveLicensesReport _inactiveLicensesReport;
   private UpgradedLicensesReport _upgradedLicensesReport;
   private String[] _myVMwareReportErrors;
   private License[] _inactiveUnassignedLicenses;

   @Override
   public int getInventoryLicensesTotal() {
      return _inventoryLicensesTotal;
   }

   @Override
   public void setInventoryLicensesTotal(int inventoryLicensesTotal) {
      _inventoryLicensesTotal = inventoryLicensesTotal;
   }

   @Override
   public License[] getMatchedLicenses() {
      return _matchedLicenses;
   }

   @Override
   public void setMatchedLicenses(License[] matchedLicenses) {
      _matchedLicenses = matchedLicenses;
   }

   @Override
   public LicenseInfo[] getNewLicenses() {
      return _newLicenses;
   }

   @Override
   public void setNewLicenses(LicenseInfo[] newLicenses) {
      _newLicenses = newLicenses;
   }

   @Override
   public InactiveLicensesReport getInactiveLicensesReport() {
      return _inactiveLicensesReport;
   }

   @Override
   public void setInactiveLicensesReport(InactiveLicensesReport inactiveLicensesReport) {
      _inactiveLicensesReport = inactiveLicensesReport;
   }

   @Override
   public UpgradedLicensesReport getUpgradedLicensesReport() {
      return _upgradedLicensesReport;
   }

   @Override
   public void setUpgradedLicensesReport(UpgradedLicensesReport upgradedLicensesReport) {
      _upgradedLicensesReport = upgradedLicensesReport;
   }

   @Override
   public String[] getMyVMwareReportErrors() {
      return _myVMwareReportErrors;
   }

   @Override
   public void setMyVMwareReportErrors(String[] myVMwareReportErrors) {
      _myVMwareReportErrors = myVMwareReportErrors;
   }

   @Override
   public License[] getInactiveUnassignedLicenses() {
      return _inactiveUnassignedLicenses;
   }

   @Override
   public void setInactiveUnassignedLicenses(License[] inactiveUnassignedLicenses) {
      _inactiveUnassignedLicenses = inactiveUnassignedLicenses;
   }
}
