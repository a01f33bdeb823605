package com.vmware.cis.license.embedded.server.core.management.dao.licstorage;

import com.vmware.cis.license.embedded.server.common.AssetsSearchParameters;
import com.vmware.cis.license.embedded.server.core.management.exception.StorageException;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseState;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This interface provides some base query-related functionality built on top
 * of low-level CisLicenseStorageDao capabilities for other DAOs to use
 */
public interface CisLicenseStorageDaoQueryHelper {
   /**
    * Queries asset entities matching the given ids
    * 
    * @param assetIds list of asset ids
    * @return list of matching asset entities
    * @throws StorageException if query fails
    */
   List<AssetEntity> queryAssetEntities(List<String> assetIds) throws StorageException;

   /**
    * Queries asset entity matching the given id
    * 
    * @param assetId id of the asset to find
    * @return asset entity matching the criteria
    * @throws StorageException if query fails
    */
   AssetEntity queryAssetEntity(String assetId) throws StorageException;

   /**
    * Queries asset entity matching the given URI
    * 
    * @param assetUri URI of the asset to find
    * @return asset entity matching the criteria
    * @throws StorageException if query fails
    */
   AssetEntity queryAssetEntity(URI assetUri) throws StorageException;

   /**
    * Retrieves all assets which match specified global license id and satisfy
    * additionally specified parameters
    *
    * @param licenseId global license id
    * @param searchParameters Holder object for additional search options.
    * @return list of matching assets
    * @throws StorageException if query fails
    */
   List<AssetEntity> queryAssetsByLicenseId(String licenseId, AssetsSearchParameters searchParameters)
         throws StorageException;

   /**
    * Retrieves all assets which match specified license uri and satisfy
    * additionally specified parameters
    *
    * @param licenseUri uri of the license to match
    * @param searchParameters Holder object for additional search options.
    * @return list of matching assets
    * @throws StorageException if query fails
    */
   List<AssetEntity> queryAssetsByLicenseUri(URI licenseUri, AssetsSearchParameters searchParameters)
         throws StorageException;

   /**
    * Retrieves all assets which match specified license state and satisfy
    * additionally specified parameters
    *
    * @param licenseState license state to match
    * @param searchParameters Holder object for additional search options.
    * @return list of matching assets
    * @throws StorageException if query fails
    */
   List<AssetEntity> queryAssetsByLicenseState(AssetSearchSpecByLicenseState.LicenseState licenseState,
         AssetsSearchParameters searchParameters) throws StorageException;

   /**
    * Retrieves all assets under the scope satisfying additionally specified
    * options
    *
    * @param searchParameters Holder object for additional search options.
    * @return list of assets under the given scope
    * @throws StorageException if query fails
    */
   List<AssetEntity> queryAssetsByScopeId(AssetsSearchParameters searchParameters)
         throws StorageException;

   /**
    * Retrieves onsite and labels assets that have specified product family
    * name and meet specified requirements
    *
    * @param productFamilyName product family name
    * @param searchParameters Holder object for additional search options.
    * @return list of assets that have a given product family name
    * @throws StorageException if query fails
    */
   List<AssetEntity> queryAssetsByProductFamilyName(String productFamilyName,
         AssetsSearchParameters searchParameters) throws StorageException;

   /**
    * Retrieves ids of the assets which product family names matches at least
    * one of those specified in the collection of product family names given and
    * meet specified additional requirements
    *
    * @param productFamilyNames collection of product family names to match against
    * @param searchParameters Holder object for additional search options.
    * @return list of ids of matching assets
    * @throws StorageException if query fails
    */
   List<String> queryAssetsIdsForProductFamilyNames(Collection<String> productFamilyNames,
                                                    AssetsSearchParameters searchParameters)
         throws StorageException;

   /**
    * Retrieves mapping from asset product family name to set of scope ids under
    * which that product family is used
    *
    * @param licenseId global license id
    * @return mapping from asset product family to scopes
    * @throws StorageException if query fails
    */
   Map<String, Set<String>> queryAssetProductFamilyNameToScopeIdsByLicenseId(String licenseId)
         throws StorageException;

   /**
    * Queries license entity matching license id
    * 
    * @param licenseId id of the license to find
    * @return license entity if found, else null 
    * @throws StorageException if query fails
    */
   LicenseEntity queryLicenseEntity(String licenseId) throws StorageException;

   /**
    * Queries license entities matching any of the given ids
    * 
    * @param licenseIds list of license ids
    * @return list of license entities matching the criteria
    * @throws StorageException if query fails
    */
   List<LicenseEntity> queryLicenseEntities(List<String> licenseIds) throws StorageException;

   /**
    * Queries entities of the licenses associated with given assets. The method
    * returns mapping from asset to its license entity. Assets that do not have
    * license entity are not included in mapping.
    * 
    * @param assets list of asset entities
    * @return map containing asset-to-license entity mapping
    * @throws StorageException if query fails
    */
   Map<AssetEntity, LicenseEntity> queryLicenseEntitiesByAssets(List<AssetEntity> assets)
         throws StorageException;

   /**
    * Queries license entities matching Uris from array
    * 
    * @param licenseUris uris of the licenses you need to find
    * @return list of reloaded license entities corresponding
    *         to the given Uris
    * @throws StorageException if query fails
    */
   List<LicenseEntity> queryLicenseEntitiesByUri(URI[] licenseUris) throws StorageException;

   /**
    * Queries licenses by type.
    * 
    * @param type license type
    * @return list of licenses of the specified type
    * @throws StorageException if query fails
    */
   List<LicenseEntity> queryLicenseEntitiesByType(String type) throws StorageException;
    
   /**
    * Retrieves for each given product family name set of features currently in
    * use by it's assets in the given scope(different from match-all '*' scope
    * description)
    *
    * @param productFamilyNames set of product family names
    * @param scopeId scope to match against 
    * @return mapping from product names to sets of in-use features
    * @throws StorageException if query fails
    */
   Map<String, Set<String>> queryAssetsFeaturesInUseByProductFamilyNames(Set<String> productFamilyNames,
         String scopeId) throws StorageException;

   /**
    * Retrieves mapping from each product family name to set of cost unit
    * usage entities consumed by matching assets of that product
    *
    * @param globalLicenseId global license id
    * @return mapping from product family names to its resource consumption
    * @throws StorageException if query fails
    */
   Map<String, Set<CostUnitUsageEntity>> queryProductFamilyNameToCostUnitUsageEntitiesByLicense(
         URI globalLicenseId) throws StorageException;
   
   /**
    * Retrieves ids of licenses associated with assets which product family
    * names matches at least one of the collection of product family names
    * given and meet specified additional requirements.
    *
    * @param productFamilyNames collection of product family names to match against
    * @param searchParameters Holder object for additional search options.
    * @return set of ids of licenses that are assigned to assets which match
    *    search criteria
    * @throws StorageException
    */
   Set<String> queryLicenseIdsOfAssetsByProductFamilyNames(Set<String> productFamilyNames,
                                                           AssetsSearchParameters searchParameters)
      throws StorageException;
}
