/*
 * Works out an asset's LicenseState. The three overloads for an existing assignment all use one
 * generic routine that checks only whether a license is present. The variant for a new assignment
 * instead checks whether the license itself is an evaluation license.
 */
package com.vmware.cis.license.embedded.server.core.management.resolvers;

import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.helpers.MiscLicenseUtil;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseState.LicenseState;

public class AssetLicenseAssignmentStateUtil {

   public static LicenseState getAssetLicenseAssignmentState(AssetEntity assetEntity,
                                                                    LicenseEntity assignedLicenseEntity) {
      return getAssetLicenseAssignmentStateInt(assetEntity, assignedLicenseEntity);
   }

   public static LicenseState getAssetLicenseAssignmentState(AssetEntity assetEntity,
                                                                    License assignedLicense) {
      return getAssetLicenseAssignmentStateInt(assetEntity, assignedLicense);
   }

   public static LicenseState getAssetLicenseAssignmentState(AssetEntity assetEntity,
                                                                    LicenseInfo assignedLicenseInfo) {
      return getAssetLicenseAssignmentStateInt(assetEntity, assignedLicenseInfo);
   }

   public static LicenseState getAssetNewLicenseAssignmentState(License assetNewAssignedLicense) {
      LicenseState assetLicenseState;
      // Here an evaluation license gives evaluation, whereas an existing non-null assignment
      // always gives licensed.
      if (assetNewAssignedLicense == null) {
         assetLicenseState = LicenseState.unlicensed;
      } else if (MiscLicenseUtil.isEvalLicense(assetNewAssignedLicense)) {
         assetLicenseState = LicenseState.evaluation;
      } else {
         assetLicenseState = LicenseState.licensed;
      }
      return assetLicenseState;
   }

   private static <T> LicenseState getAssetLicenseAssignmentStateInt(AssetEntity assetEntity,
                                                                           T assignedLicense) {
      LicenseState assetEntityLicenseState;

      // The license's type is ignored, so even an evaluation license yields licensed; assetEntity
      // is read only when no license is assigned, so a null asset fails only in that case.
      if (assignedLicense != null) {
         assetEntityLicenseState = LicenseState.licensed;

      } else if (assetEntity.isInEvaluation()) {
         assetEntityLicenseState = LicenseState.evaluation;

      } else {
         assetEntityLicenseState = LicenseState.unlicensed;
      }
      return assetEntityLicenseState;
   }
}
