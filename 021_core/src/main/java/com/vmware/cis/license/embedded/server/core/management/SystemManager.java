package com.vmware.cis.license.embedded.server.core.management;

import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseDescription;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseUtilization;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.cis.license.ProductUtilization;
import com.vmware.vim.binding.cis.license.management.AssetRegisterSpec;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpec;
import com.vmware.vim.binding.cis.license.management.AssetUpdateLicenseSpec;
import com.vmware.vim.binding.cis.license.management.AssetUpdateSpec;
import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.LicenseDescriptionAddSpec;
import com.vmware.vim.binding.cis.license.management.LicenseSearchSpec;
import com.vmware.vim.binding.cis.license.management.LicenseUpdateSpec;
import com.vmware.vim.binding.cis.license.management.ProductSearchSpec;

import java.net.URI;

/**
 * Internal business layer operation manager.
 *
 */
public interface SystemManager {

   /**
    * This method provides a way to validate the licenses.
    * 
    * @param licAddSpecs license scopes to be added
    * @return license scopes that exceed allowed scope
    * @exception {@link ManagementException} throw management exception
    */
   LicenseInfo[] previewLicenses(LicenseAddSpec[] licAddSpecs) throws ManagementException;

   /**
    * This method adds licenses.
    * 
    * @param licAddSpecs license scopes to be added
    * @throws ManagementException throw management exception
    */
   License[] addLicenses(LicenseAddSpec[] licAddSpecs) throws ManagementException;

   /**
    * This method searchs for licenses matching given search criteria.
    * 
    * @param licSearchSpec
    * @return an array of license instances
    * @exception {@link ManagementException} throw management exception
    */
   License[] searchLicenses(LicenseSearchSpec licSearchSpec) throws ManagementException;


   /**
    * Return the licenses with the given serial keys.
    * 
    * @param serialKeys
    * @return the matching licenses
    */
   License[] queryLicensesBySerialKeys(String[] serialKeys) throws ManagementException;

   /**
    * This method searchs for utilization of licenses by given quering criteria.
    * 
    * @param searchSpec license query spec
    * @return an array of license utilization instances
    * @exception {@link ManagementException} throw management exception
    */
   LicenseUtilization[] searchLicenseUtilizations(LicenseSearchSpec searchSpec)
      throws ManagementException;

   /**
    * This method searchs for utilization of licenses by asset id.
    * 
    * @param assetId the asset id
    * @return the license utilization instance
    * @exception {@link ManagementException} throw management exception
    */
   LicenseUtilization queryLicenseUtilizationByAssetId(URI assetId) throws ManagementException;

   /**
    * This method searchs for utilization of licenses by serial keys.
    * 
    * @param serialKeys license serial keys
    * @return an array of license utilization instances
    * @exception {@link ManagementException} throw management exception
    */
   LicenseUtilization[] queryLicenseUtilizationsBySerialKeys(String[] serialKeys)
      throws ManagementException;

   /**
    * Variant of horizon specific api invocations
    */
   Pair<LicenseUtilization[], LicenseEntity[]> queryLicenseUtilizationsBySerialKeysForLegacy(
      String[] serialKeys) throws ManagementException;

   /**
    * Update the existing licenses specified in the update specs
    * 
    * @param spec the license update spec
    * @throws ManagementException
    */
   void updateLicenses(LicenseUpdateSpec[] spec) throws ManagementException;

   /**
    * Remove existing licenses
    * 
    * @param licenseIds license oids that needs to be deleted
    * @throws ManagementException throw management exception
    */
   void removeLicenses(URI[] licenseIds) throws ManagementException;

   /**
    * Search products based on given search spec.
    * 
    * @param productSearchSpec query creteria
    * @return query result
    * @throws ManagementException
    */
   Product[] searchProducts(ProductSearchSpec productSearchSpec) throws ManagementException;

   /**
    * Search product utilizations based on given search spec.
    * 
    * @param productSearchSpec query creteria
    * @return query result
    * @throws ManagementException
    */
   ProductUtilization[] searchProductUtilizations(ProductSearchSpec productSearchSpec)
      throws ManagementException;

   /**
    * Searchs for assets matching given scope ids.
    * 
    * @param assetSearchSpec license scope ids
    * @return an array of licensed asset instances
    * @exception {@link ManagementException} throw management exception
    */
   Asset[] searchAssets(AssetSearchSpec assetSearchSpec) throws ManagementException;

   /**
    * Queries the unique set of scope ids for which assets exist in the storage.
    * 
    * @return Array of scope ids
    * @throws ManagementException
    */
   String[] queryAssetScopeIds() throws ManagementException;

   /**
    * This method attaches license to an asset. The operation could be carried over all assets that
    * contains the same product feature state.
    * 
    * @param assetSpecs asset spec contains asset oid, product id, edition key, and license oid
    * @throws ManagementException throw management exception
    */
   void updateAssetsLicense(AssetUpdateLicenseSpec[] assetSpecs) throws ManagementException;

   /**
    * This method attaches license to an asset. Variant of method of the same name to be used
    * for invocations from Horizon license usage source.
    * 
    * @param assetSpecs
    * @param forceUpdateFlag
    * @throws ManagementException
    */
   void updateAssetsLicenseInt(AssetUpdateLicenseSpec[] assetSpecs, boolean forceUpdateFlag)
      throws ManagementException;

   /**
    * This method attaches license to an asset. Variant of method of the same name to be used
    * for invocations from Horizon license usage source.
    * 
    * @param assetSpecs
    * @param forceUpdateFlag
    * @param isResetAlert
    * @throws ManagementException
    */
   void updateAssetsLicenseInt(AssetUpdateLicenseSpec[] assetSpecs, boolean forceUpdateFlag,
      boolean isResetAlert) throws ManagementException;

   /**
    * Unregisters assets with provided asset ids
    * 
    * @param assetIds The asset ids to unregister
    * @throws ManagementException
    */
   void unregisterAssets(URI[] assetIds) throws ManagementException;

   /**
    * Unregisters all assets with given scope ids
    * 
    * @param scopeIds the scope ids
    * @throws ManagementException on failure
    */
   void unregisterAssetsByScopeIds(String[] scopeIds) throws ManagementException;

   /**
    * Register an asset if it has not been registered
    * 
    * @param assetSpec the asset registration spec
    * @return the registered asset oid
    * @throws ManagementException
    */
   URI registerAsset(AssetRegisterSpec assetSpec) throws ManagementException;

   /**
    * Update the asset with given id using the provided asset update spec
    * 
    * @param assetId the asset id
    * @param spec the asset spec
    * @throws ManagementException
    */
   void updateAsset(URI assetId, AssetUpdateSpec spec) throws ManagementException;

   /**
    * Returns all license descriptions added to the system
    * 
    * @return Array of license descriptions
    * @throws ManagementException
    */
   LicenseDescription[] queryLicenseDescriptions() throws ManagementException;

   /**
    * Adds new license descriptions to the system using the provided specs.
    * Note, each license description from the specs should contain all
    * needed data.
    * 
    * @param descriptionSpecs Specs for added license descriptions
    * @throws ManagementException
    */
   void addLicenseDescriptions(LicenseDescriptionAddSpec[] descriptionSpecs)
      throws ManagementException;

   /**
    * Removes the license descriptions with the given ids from the system If the asset is
    * attached to one of the descriptions to be removed, or the default description is in
    * the input array, the method will fail leaving the contents of descriptionIds array
    * unchanged.
    * 
    * @param descriptionIds An array with ids of the descriptions to remove.
    * @throws ManagementException
    */
   void removeLicenseDescriptions(URI[] descriptionIds) throws ManagementException;
   
}
