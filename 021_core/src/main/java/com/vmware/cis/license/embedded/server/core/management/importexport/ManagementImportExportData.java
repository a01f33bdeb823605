/*
 * Mutable holder that the export path fills and hands to a serializer, and that a deserializer
 * returns on import. It carries a version string, a timestamp and three maps from entity id to
 * license, asset and license description entity. It does no validation and no copying, so the maps
 * passed in or set are the ones the getters later return.
 */
package com.vmware.cis.license.embedded.server.core.management.importexport;

import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseDescriptionEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;

import java.util.Date;
import java.util.Map;

/**
 * DTO object used for holding the management data (licenses, assets, license descriptions), that is imported/exported.
 */
public class ManagementImportExportData {
   /**
    * ImportExportManagerImpl sets "6.0" here on export and does not read it back on import.
    */
   private String _managementDataVersion;
   private Date _managementDataTimestamp;
   private Map<String, LicenseEntity> _licenseIdToLicenseEntity;
   private Map<String, AssetEntity> _assetIdToAssetEntity;
   /**
    * The wildcard lets the setter take a map of any LicenseDescriptionEntity subtype, but callers
    * get it back only as ? extends, so they can read entries but cannot add typed ones without a
    * cast.
    */
   private Map<String, ? extends LicenseDescriptionEntity> _licenseDescIdToLicenseDescription;

   /**
    * Leaves every field null, so a caller using this constructor must set all three maps before
    * the import path calls values() on them.
    */
   public ManagementImportExportData() { }

   /**
    * Stores the given map references directly, so later changes to those maps show through the
    * getters.
    */
   public ManagementImportExportData(String managementDataVersion, Date managementDataTimestamp, Map<String, LicenseEntity> licenseIdToLicenseEntity,
         Map<String, AssetEntity> assetIdToAssetEntity, Map<String, LicenseDescriptionEntity> licenseDescIdToLicenseDescription)
   {
      _managementDataVersion = managementDataVersion;
      _managementDataTimestamp = managementDataTimestamp;
      _licenseIdToLicenseEntity = licenseIdToLicenseEntity;
      _assetIdToAssetEntity = assetIdToAssetEntity;
      _licenseDescIdToLicenseDescription = licenseDescIdToLicenseDescription;
   }

   public String getМanagementDataVersion() {
      return _managementDataVersion;
   }

   public void setManagementDataVersion(String managementDataVersion) {
      _managementDataVersion = managementDataVersion;
   }

   public Date getМanagementDataTimestamp() {
      return _managementDataTimestamp;
   }

   public void setManagementDataTimestamp(Date managementDataTimestamp) {
      _managementDataTimestamp = managementDataTimestamp;
   }

   public Map<String, LicenseEntity> getLicenseIdToLicenseEntity() {
      return _licenseIdToLicenseEntity;
   }

   public void setLicenseIdToLicenseEntity(Map<String, LicenseEntity> licenseIdToLicenseEntity) {
      _licenseIdToLicenseEntity = licenseIdToLicenseEntity;
   }

   public Map<String, AssetEntity> getAssetIdToAssetEntity() {
      return _assetIdToAssetEntity;
   }

   public void setAssetIdToAssetEntity(Map<String, AssetEntity> assetIdToAssetEntity) {
      _assetIdToAssetEntity = assetIdToAssetEntity;
   }

   public Map<String, ? extends LicenseDescriptionEntity> getLicenseDescIdToLicenseDescription() {
      return _licenseDescIdToLicenseDescription;
   }

   public void setLicenseDescIdToLicenseDescription(Map<String, ? extends LicenseDescriptionEntity> licenseDescIdToLicenseDescription) {
      _licenseDescIdToLicenseDescription = licenseDescIdToLicenseDescription;
   }
}
