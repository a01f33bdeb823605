/*
 * Checks whether any asset in a list stores a given license id, comparing ids by equality; a null
 * or empty list gives false.
 */
package com.vmware.cis.license.embedded.server.core.management.resolvers.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;

import java.util.List;

public class AssetLicenseAssignmentResolversUtil {
   public static boolean isLicenseAssignedToAnyAssetEntity(
         String licenseId,
         List<AssetEntity> assetEntities) {
      if (Util.isNullOrEmpty(assetEntities)) {
         return false;
      }

      for (AssetEntity assetEntity : assetEntities) {
         // Assets with a null license id are skipped, so a null licenseId never matches.
         if (assetEntity.getLicenseId() != null
               && assetEntity.getLicenseId().equals(licenseId)) {
            return true;
         }
      }
      return false;
   }

}
