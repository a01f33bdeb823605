/*
 * Static helpers for exception handling keep no state. Two build a one-line, space-separated dump
 * of key and value pairs for an asset or a stored asset entity, for use in exception messages. The
 * other two test the reason type of a license storage DAO exception.
 */
package com.vmware.cis.license.embedded.server.core.management.exception;

import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoException;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.AssetInfo;
import com.vmware.vim.binding.cis.license.License;

/**
 * Helper utility for generating common exceptions messages.
 */
public class ExceptionUtil {

   /**
    * Returns a string with asset's ID and other properties as key->property
    * for easier troubleshooting.
    */
   public static String dumpAssetForExceptionMsg(Asset asset) {
      AssetInfo assetInfo = asset.getInfo();
      // The license is the only nested value checked for null; asset info, product and product
      // family must be present or the dump itself fails with NullPointerException.
      License lic = assetInfo.getLicense();
      // %s renders null as "null", so an asset without a license ends with "asset.license.id: null
      // asset.license.name: null".
      String res = String.format("asset.uri: %s " +
            "asset.instanceId: %s " +
            "asset.scopeId: %s " +
            "asset.version: %s " +
            "asset.name: %s " +
            "asset.product.id: %s " +
            "asset.product.family.name: %s " +
            "asset.product.family.version: %s " +
            "asset.license.id: %s " +
            "asset.license.name: %s",
            asset.getId(),
            assetInfo.getInstanceId(),
            assetInfo.getScopeId(),
            assetInfo.getVersion(),
            assetInfo.getName(),
            assetInfo.getProduct().getId(),
            assetInfo.getProduct().getFamily().getName(),
            assetInfo.getProduct().getFamily().getVersion(),
            lic != null ? lic.getId() : null,
            lic != null ? lic.getInfo().getName() : null);
      return res;
   }

   /**
    * Returns a string with assetEntity's core properties as key->property
    * pairs for easier troubleshooting.
    */
   public static String dumpAssetEntityForExceptionMsg(AssetEntity assetEntity) {
      // Same layout as the asset dump, but it uses flat entity getters, leaves out the license
      // name and has no nested values to dereference.
      String res = String.format("asset.uri: %s " +
            "asset.instanceId: %s " +
            "asset.scopeId: %s " +
            "asset.version: %s " +
            "asset.name: %s " +
            "asset.productFamilyName: %s " +
            "asset.productFamilyVersion: %s " +
            "asset.licenseId: %s",
            assetEntity.getId(),
            assetEntity.getInstanceId(),
            assetEntity.getScopeId(),
            assetEntity.getVersion(),
            assetEntity.getName(),
            assetEntity.getProductFamilyName(),
            assetEntity.getProductFamilyVersion(),
            assetEntity.getLicenseId());
      return res;
   }

   /**
    * Checks whether CIS License Management Exception reason is "Not Found".
    */
   public static boolean isNotFoundReasonType(CisLicenseStorageDaoException e) {
      // The comparison starts from the constant, so an exception whose reason type is null yields
      // false and does not throw.
      return CisLicenseStorageDaoException.ReasonType.NOT_FOUND.equals(e.getReasonType());
   }
   
   /**
    * Checks whether CIS License Management Exception reason is "Already Exists".
    */
   public static boolean isAlreadyExistsReasonType(CisLicenseStorageDaoException e) {
      // At most one of these two helpers is true for a given exception, and both are false for any
      // other reason type.
      return CisLicenseStorageDaoException.ReasonType.ALREADY_EXISTS.equals(e.getReasonType());
   }
}
