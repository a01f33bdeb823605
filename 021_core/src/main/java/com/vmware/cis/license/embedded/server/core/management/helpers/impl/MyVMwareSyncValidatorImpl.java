/*
 * Checks a MyVMware license report and a MyVMware sync spec before a sync goes ahead, and throws
 * on the first problem it finds. The report check is self-contained and reports failures as
 * MyVMwareSyncPreviewException with ReasonType.INVALID_ARGUMENT. The spec check sends the add and
 * update lists to the injected LicenseValidator and the remove list to UriUtil, then checks the
 * optional sync context through a private helper. Failures found here carry the offending spec in
 * an InvalidMyVMwareSyncSpecException. The only state is the validator passed to the constructor.
 */
package com.vmware.cis.license.embedded.server.core.management.helpers.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidIdException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidLicenseAddSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidLicenseUpdateSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidMyVMwareSyncSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.embedded.server.core.management.exception.MyVMwareSyncPreviewException;
import com.vmware.cis.license.embedded.server.core.management.exception.MyVMwareSyncPreviewException.ReasonType;
import com.vmware.cis.license.embedded.server.core.management.helpers.LicenseValidator;
import com.vmware.cis.license.embedded.server.core.management.helpers.MyVMwareSyncValidator;
import com.vmware.cis.license.embedded.server.core.management.helpers.UriUtil;
import com.vmware.vim.binding.cis.license.management.MyVMwareEntitlementAccountFolders;
import com.vmware.vim.binding.cis.license.management.MyVMwareLicenseReport;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncContext;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncSpec;

public class MyVMwareSyncValidatorImpl implements MyVMwareSyncValidator {

   /**
    * Receives the license add and update specs taken from a sync spec; set once in the
    * constructor.
    */
   private final LicenseValidator _licenseValidator;

   public MyVMwareSyncValidatorImpl(LicenseValidator licenseValidator) {
      _licenseValidator = licenseValidator;
   }

   @Override
   public void validateMyVmwareReport(MyVMwareLicenseReport myVMwareLicenseReport)
         throws ManagementException {
      if (myVMwareLicenseReport == null) {
         throw new MyVMwareSyncPreviewException(
               ReasonType.INVALID_ARGUMENT, "MyVMware license report cannot be null");
      }
      if (myVMwareLicenseReport.getData() == null) {
         throw new MyVMwareSyncPreviewException(
               ReasonType.INVALID_ARGUMENT, "MyVMware license report data cannot be null");
      }
      // asArray is called only after getData() is known to be non-null, so a missing payload
      // produces the typed exception rather than a NullPointerException.
      byte[] reportAsByteArray = myVMwareLicenseReport.getData().asArray();
      if (reportAsByteArray == null || reportAsByteArray.length == 0) {
         throw new MyVMwareSyncPreviewException(
               ReasonType.INVALID_ARGUMENT,
               "MyVMware license report data cannot contain empty byte array");
      }
   }

   @Override
   public void validateMyVMwareSyncSpec(MyVMwareSyncSpec myVMwareSyncSpec)
         throws InvalidMyVMwareSyncSpecException, InvalidLicenseAddSpecException,
         InvalidLicenseUpdateSpecException, InvalidIdException {
      if (myVMwareSyncSpec == null) {
         throw new InvalidMyVMwareSyncSpecException(
               "Invalid myVMware sync spec: myVMwareSyncSpec cannot be null", myVMwareSyncSpec);
      }

      if (!Util.isNullOrEmpty(myVMwareSyncSpec.getLicensesToAdd())) {
         _licenseValidator.validateLicenseAddSpecsForAdd(myVMwareSyncSpec.getLicensesToAdd());
      }
      if (!Util.isNullOrEmpty(myVMwareSyncSpec.getLicensesToUpdate())) {
         _licenseValidator.validateLicenseUpdateSpecsSanity(myVMwareSyncSpec.getLicensesToUpdate());
      }
      if (!Util.isNullOrEmpty(myVMwareSyncSpec.getLicensesToRemove())) {
         UriUtil.validateLicenseUris(myVMwareSyncSpec.getLicensesToRemove());
      }
      // The sync context is optional: when it is null, neither the username nor the folders are
      // checked; when present, a username is required.
      MyVMwareSyncContext myVMwareSyncContext = myVMwareSyncSpec.getMyVMwareSyncContext();
      if (myVMwareSyncContext != null) {
         if (Util.isNullOrEmpty(myVMwareSyncContext.getUsername())) {
            throw new InvalidMyVMwareSyncSpecException(
                  "Invalid myVMware sync spec: username cannot be null", myVMwareSyncSpec);
         }
         validateMyVMwareSyncSpecEntitlementAccountFolders(
               myVMwareSyncSpec, myVMwareSyncContext.getEntitlementAccountFolders());
      }
   }

   /**
    * A null or empty folder array is accepted. Otherwise each element must be non-null and have a
    * non-empty eaNumber and eaName, and its folderIds, if given, must hold no null or empty entry.
    * The first bad element throws and later ones are not examined; for example, [{eaNumber "1",
    * eaName "A", folderIds ["x", ""]}] fails on the second folder id.
    */
   private void validateMyVMwareSyncSpecEntitlementAccountFolders(
         MyVMwareSyncSpec myVMwareSyncSpec,
         MyVMwareEntitlementAccountFolders[] entitlementAccountsFolders)
         throws InvalidMyVMwareSyncSpecException {
      if (Util.isNullOrEmpty(entitlementAccountsFolders)) {
         return;
      }
      for (MyVMwareEntitlementAccountFolders entitlementAccountFolders :
              entitlementAccountsFolders) {
         if (entitlementAccountFolders == null) {
            throw new InvalidMyVMwareSyncSpecException(
                  "Invalid myVMware sync spec: entitlementAccountFolder cannot be null",
                  myVMwareSyncSpec);
         }
         if (Util.isNullOrEmpty(entitlementAccountFolders.getEaNumber())) {
            throw new InvalidMyVMwareSyncSpecException(
                  "Invalid myVMware sync spec: eaNumber cannot be null or empty", myVMwareSyncSpec);
         }
         if (Util.isNullOrEmpty(entitlementAccountFolders.getEaName())) {
            throw new InvalidMyVMwareSyncSpecException(
                  "Invalid myVMware sync spec: eaName cannot be null or empty", myVMwareSyncSpec);
         }
         // A missing or empty folder id list is allowed; only the entries of a supplied list are
         // checked.
         if (!Util.isNullOrEmpty(entitlementAccountFolders.getFolderIds())) {
            for (String folderId : entitlementAccountFolders.getFolderIds()) {
               if (Util.isNullOrEmpty(folderId)) {
                  throw new InvalidMyVMwareSyncSpecException(
                        "Invalid myVMware sync spec: folderId cannot be null or empty",
                        myVMwareSyncSpec);
               }
            }
         }
      }
   }
}
