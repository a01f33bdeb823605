/*
 * Declares the validation contract used around MyVMware sync: one check for a sync request spec
 * and one for a license report.
 */
package com.vmware.cis.license.embedded.server.core.management.helpers;

import com.vmware.cis.license.embedded.server.core.management.exception.InvalidIdException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidLicenseAddSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidLicenseUpdateSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidMyVMwareSyncSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.vim.binding.cis.license.management.MyVMwareLicenseReport;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncSpec;

/**
 * Provides all the functionalities required for validation of objects regarding the
 * MyVMwareSyncManager implementation.
 */
public interface MyVMwareSyncValidator {
   /**
    * Implementations report a bad spec through the listed checked exceptions, which separate
    * problems in the sync spec itself, in license add and update specs, and in ids.
    */
   void validateMyVMwareSyncSpec(MyVMwareSyncSpec spec)
         throws InvalidMyVMwareSyncSpecException, InvalidLicenseAddSpecException, InvalidLicenseUpdateSpecException,
         InvalidIdException;

   /**
    * Any problem with the report is signalled as a ManagementException.
    */
   void validateMyVmwareReport(MyVMwareLicenseReport myVMwareLicenseReport) throws ManagementException;
}
