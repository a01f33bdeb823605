/*
 * Contract for moving the license store's management data out as an opaque ManagementData blob and
 * back in from an import spec. Problems in either direction are reported as ManagementException.
 */
package com.vmware.cis.license.embedded.server.core.management.importexport;

import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.vim.binding.cis.license.management.ManagementData;
import com.vmware.vim.binding.cis.license.management.ManagementDataExportSpec;
import com.vmware.vim.binding.cis.license.management.ManagementDataImportSpec;

public interface ImportExportManager {
   ManagementData exportManagementData(ManagementDataExportSpec exportSpec)
         throws ManagementException;

   void importManagementData(ManagementDataImportSpec importSpec) 
         throws ManagementException;
}
