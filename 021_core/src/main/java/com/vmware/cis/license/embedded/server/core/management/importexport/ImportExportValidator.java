/*
 * Contract for checking import and export specs before any storage or serialization work starts. A
 * spec that fails a check is reported by throwing InvalidSpecException, not by returning a result.
 */
package com.vmware.cis.license.embedded.server.core.management.importexport;

import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException;
import com.vmware.vim.binding.cis.license.management.ManagementDataExportSpec;
import com.vmware.vim.binding.cis.license.management.ManagementDataImportSpec;

public interface ImportExportValidator {
   void validateManagementDataExportSpecSanity(ManagementDataExportSpec exportSpec) 
         throws InvalidSpecException;
   void validateManagementDataImportSpecSanity(ManagementDataImportSpec importSpec)
         throws InvalidSpecException;
}
