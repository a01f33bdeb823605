package com.vmware.cis.license.embedded.server.core.management;

import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.vim.binding.cis.license.management.MyVMwareLicenseReport;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncInfo;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncPreviewResult;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncSpec;

/**
 * Two-step sync flow. previewMyVMwareSync turns a downloaded license report into a preview. The
 * spec given to performMyVMwareSync is built from that preview. queryLastMyVMwareSyncInfo reports
 * only the last sync that was performed. Internal errors surface as ManagementException.
 */
public interface MyVMwareSyncManager {
   /**
    * Generate a my.vmware.com sync preview based on a previously downloaded license report
    * 
    * @param report the license report file downloaded from my.vmware.com
    * @return the sync preview object
    * @throws ManagementException on internal error
    */
   MyVMwareSyncPreviewResult previewMyVMwareSync(MyVMwareLicenseReport report)
      throws ManagementException;


   /**
    * Perform synchronization with my.vmware.com using the spec provided from to synchronization
    * preview
    * 
    * @param spec my.vmware.com sync spec
    * @return the performed sync information
    * @exception {@link com.vmware.cis.license.embedded.server.core.management.exception.ManagementException}
    *            on internal error
    */
   MyVMwareSyncInfo performMyVMwareSync(MyVMwareSyncSpec spec) throws ManagementException;


   /**
    * Get my.vmware.com last synchronization information
    * 
    * @return the last performed synchronization information
    * @exception {@link com.vmware.cis.license.embedded.server.core.management.exception.ManagementException}
    *            on internal error
    */
   MyVMwareSyncInfo queryLastMyVMwareSyncInfo() throws ManagementException;
}
