/*
 * Checks the shape of export and import specs before ImportExportManagerImpl does any work,
 * throwing a spec-specific InvalidSpecException subtype that carries the rejected spec. Export
 * allows a missing spec, but any spec that is given must be scoped with a non-empty scope id.
 * Import requires a spec whose data, Binary and byte array are present and non-empty, and checks
 * the scope id only for scoped specs.
 */
package com.vmware.cis.license.embedded.server.core.management.importexport.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidManagementDataExportSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidManagementDataImportSpecException;
import com.vmware.cis.license.embedded.server.core.management.importexport.ImportExportValidator;
import com.vmware.vim.binding.cis.license.management.ManagementDataExportSpec;
import com.vmware.vim.binding.cis.license.management.ManagementDataImportSpec;
import com.vmware.vim.binding.cis.license.management.ScopedManagementDataExportSpec;
import com.vmware.vim.binding.cis.license.management.ScopedManagementDataImportSpec;

public class ImportExportValidatorImpl implements ImportExportValidator {
   @Override
   public void validateManagementDataExportSpecSanity(ManagementDataExportSpec exportSpec)
         throws InvalidSpecException {
      // A null export spec is valid and means an unscoped export; the manager then searches assets
      // with a null scope id.
      if(exportSpec == null) {
         return;
      }
      // Only the scoped type passes, which lets the manager cast a non-null export spec without
      // its own instanceof check.
      if(!(exportSpec instanceof ScopedManagementDataExportSpec)) {
         throw new InvalidManagementDataExportSpecException
               ("Invalid export spec: Only ScopedManagementDataExportSpec type supported", exportSpec);
      }
      String scopeId = ((ScopedManagementDataExportSpec) exportSpec).getScopeId();
      if(Util.isNullOrEmpty(scopeId)) {
         throw new InvalidManagementDataExportSpecException
               ("Invalid export spec: Scope id cannot be null or empty", exportSpec);
      }
   }

   @Override
   public void validateManagementDataImportSpecSanity(
      ManagementDataImportSpec importSpec) throws InvalidSpecException {

      // Import has no spec-less mode, so null is rejected before the data chain below is
      // dereferenced.
      if(importSpec == null) {
         throw new InvalidManagementDataImportSpecException
            ("Invalid import spec: Spec cannot be null", importSpec);
      }

      if(importSpec.getData() == null) {
         throw new InvalidManagementDataImportSpecException
            ("Invalid import spec: Management data cannot be null", importSpec);
      }

      if(importSpec.getData().getBinaryData() == null) {
         throw new InvalidManagementDataImportSpecException
            ("Invalid import spec: Binary data cannot be null", importSpec);
      }

      // Rejecting an empty array here means the deserializer is never handed zero bytes.
      if(importSpec.getData().getBinaryData().asArray() == null
            || importSpec.getData().getBinaryData().asArray().length == 0) {
         throw new InvalidManagementDataImportSpecException
            ("Invalid import spec: Management data byte array cannot be null or empty", importSpec);
      }

      // Unlike export, an unscoped import spec is accepted, and every asset in the payload is then
      // imported.
      if(!(importSpec instanceof ScopedManagementDataImportSpec)) {
            return;
      }

      String scopeId = ((ScopedManagementDataImportSpec) importSpec).getScopeId();
      if(Util.isNullOrEmpty(scopeId)) {
         throw new InvalidManagementDataImportSpecException
            ("Invalid import spec: Scope id cannot be null or empty", importSpec);
      }
   }
}
