package com.vmware.cis.license.embedded.server.core.management.dao.licstorage;

import com.vmware.cis.license.embedded.server.common.AssetsSearchParameters;
import com.vmware.cis.license.embedded.server.common.repository.SearchPredicate;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseState;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Interface for managing CIS License data in repository of the license server.
 */
public interface CisLicenseStorageDao {
   /**
    * Sets the storage event listeners
    * 
    * @param listeners
    *           list of the storage event listeners
    */
   void setListeners(List<StorageEventListener> listeners);

   /**
    * Adds licenses to the CIS License storage.
    * 
    * @param licenses
    *           a list of license entities to add
    * @return a list of unique identifiers for the licenses added to database
    * @throws CisLicenseStorageDaoException
    */
   List<String> addLicenses(List<LicenseEntity> licenses) throws CisLicenseStorageDaoException;

   /**
    * Gets the licenses stored in the CIS License storage which ids corresponds to
    * the given "licenseIds" list. If {@param licenseIds} is null or empty, the
    * method will return ALL the existing licenses.
    * 
    * @param licenseIds
    *           a list of ids, corresponding to the licenses you need to retrieve
    * @return a set of license entities loaded from the database, corresponding
    *         to the given license ids
    * @throws CisLicenseStorageDaoException
    */
   List<LicenseEntity> getLicenses(List<String> licenseIds) throws CisLicenseStorageDaoException;

   /**
    * Gets the serial key license entities which has any of the serial keys from
    * the given array of serial keys.
    * 
    * @param serialKeys
    *           array of serial keys
    * @return list of serial key licenses that has any of the given serial keys
    * @throws CisLicenseStorageDaoException
    */
   List<SerialKeyLicenseEntity> getLicensesBySerialKeys(String[] serialKeys)
         throws CisLicenseStorageDaoException;

   /**
    * Updates the licenses in the storage, using the local cache.
    * 
    * @param licenses
    *           a list of the license entities
    * @throws CisLicenseStorageDaoException
    */
   void updateLicenses(List<LicenseEntity> licenses) throws CisLicenseStorageDaoException;

   /**
    * Removes the licenses from the CIS License storage.
    * 
    * @param licenseIds
    *           a list of ids corresponding to licenses you need to remove
    * @throws CisLicenseStorageDaoException
    */
   void removeLicenses(List<String> licenseIds) throws CisLicenseStorageDaoException;

   /**
    * Adds asset to the CIS License storage.
    * 
    * @param asset
    *           asset object to add being represented by AssetEntity.
    * @return unique identifier of the asset that was stored. If asset already
    *         exists an exception will be thrown. Note that it's up to caller to
    *         genreate and set the uuid of the newly added asset.
    * @throws CisLicenseStorageDaoException
    */
   String addAsset(AssetEntity asset) throws CisLicenseStorageDaoException;

   /**
    * Gets the list of all assets from the CIS License storage that has any of
    * the given ids from {@param assetsIds}. If supplied list is null or empty
    * StorageException will be thrown.
    * 
    * @param assetsIds
    *           list of unique ids that are used to find the assets that needs to
    *           be returned.
    * @return list of AssetEntity that have any of the given ids or an
    *         empty list if no assets match the given conditions.
    * @throws CisLicenseStorageDaoException
    */
   List<AssetEntity> getAssets(List<String> assetsIds) throws CisLicenseStorageDaoException;

   /**
    * Gets the list of all assets from the Cis License storage using the
    * specified search predicate. Predicate allows for search condition that is
    * at most two levels deep. If no predicate is supplied all assets should be
    * returned. If no predicate is specified an unrestricted search(that matches
    * all assets) will be used by default
    * 
    * @param predicate
    *           search predicate being an object that represents search
    *           conditions.
    * @param searchParameters
    *           Holder object for additional search options.
    * @return list of assets which meet the specified search predicate
    * @throws CisLicenseStorageDaoException
    */
   List<AssetEntity> getAssets(SearchPredicate predicate, AssetsSearchParameters searchParameters)
         throws CisLicenseStorageDaoException;

   /**
    * Gets all the assets that relates to the given license id by licenses field
    * or by evaluation license field.
    * 
    * @param licenseId
    *           id that is used to find the assets that are related to it.
    * @param searchParameters
    *           Holder object for additional search options.
    * @return list of AssetEntities that relates to given license id.
    * @throws CisLicenseStorageDaoException
    */
   List<AssetEntity> getAssetsByLicenseId(String licenseId,
         AssetsSearchParameters searchParameters) throws CisLicenseStorageDaoException;

   /**
    * Gets all assets under this scope
    * 
    * @param searchParameters
    *           Holder object for additional search options.
    * @return list of assets under the given scope
    * @throws CisLicenseStorageDaoException
    */
   List<AssetEntity> getAssetsByScopeId(AssetsSearchParameters searchParameters)
         throws CisLicenseStorageDaoException;

   /**
    * Gets onsite and labels assets that have specified product family name.
    * Product family names are compared in case-insensitive manner.
    * 
    * @param productFamilyName
    *           product family name
    * @param searchParameters
    *           Holder object for additional search options.
    * @return list of assets that have a given product family name
    * @throws CisLicenseStorageDaoException
    */
   List<AssetEntity> getAssetsByProductFamilyName(String productFamilyName,
         AssetsSearchParameters searchParameters) throws CisLicenseStorageDaoException;

   /**
    * Gets for each given product family name set of features currently in use
    * by it's assets in the given scope(different from match-all '*' scope
    * description)
    * 
    * @param productFamilyNames
    *           set of product family names
    * @param scopeId
    *           scope to match against
    * @return mapping from product names to sets of in-use features
    * @throws CisLicenseStorageDaoException
    */
   Map<String, Set<String>> getProductFamilyNameToFeaturesInUse(Set<String> productFamilyNames,
         String scopeId) throws CisLicenseStorageDaoException;

   /**
    * Retrieves list of the assets that are in the specified license state(some
    * of the states could be aggregated from multiple license states). This is
    * just an aggregation method: client could easily acquire same result by
    * invoking search predicate which matches LicenseId to a set of local license
    * ids matched to specified global ones.
    * 
    * @param licenseState
    *           license state
    * @param searchParameters
    *           Holder object for additional search options.
    * @return list of assets
    * @throws CisLicenseStorageDaoException
    */
   List<AssetEntity> getAssetsByLicenseState(AssetSearchSpecByLicenseState.LicenseState licenseState,
         AssetsSearchParameters searchParameters) throws CisLicenseStorageDaoException;

   /**
    * Retrieves mapping from asset product family name to set of scope ids under
    * which that product family is used
    * 
    * @param licenseId
    *           global license id
    * @return mapping from asset product family to scopes
    * @throws CisLicenseStorageDaoException
    */
   Map<String, Set<String>> getAssetProductFamilyNameToScopeIdsByLicenseId(String licenseId)
         throws CisLicenseStorageDaoException;

   /**
    * Retrieves all the scope ids associated with existing assets.
    * 
    * @return set of scope ids or empty set
    * @throws CisLicenseStorageDaoException
    */
   Set<String> getAssetsScopeIds() throws CisLicenseStorageDaoException;

   /**
    * Retrieves all the product family names associated with existing assets
    * 
    * @return set of product family names or empty set
    * @throws CisLicenseStorageDaoException
    */
   Set<String> getAssetsProductFamilyNames() throws CisLicenseStorageDaoException;

   /**
    * Updates the asset(s) in the CIS License storage using the local cache
    * 
    * @param assets
    *           collection of the asset entities to update
    * @return a list of the asset entities underlying the state of the
    *         provided assets at the end of operation.
    * @throws CisLicenseStorageDaoException
    */
   List<AssetEntity> updateAssets(List<AssetEntity> assets) throws CisLicenseStorageDaoException;

   /**
    * Removes the given assets from the CIS License storage. If some of the given
    * assets ids does not correspond to existing assets then an exception is
    * thrown.
    * 
    * @param assetsIds
    *           collection of the asset ids to remove
    * @throws CisLicenseStorageDaoException
    */
   void removeAssets(List<String> assetsIds) throws CisLicenseStorageDaoException;

   /**
    * Removes from the CIS License storage assets belonging to scopes having ids
    * from the given set.
    * 
    * @param scopeIds
    *           set of ids of scopes being subject to deletion
    * @return list of removed asset ids
    * @throws CisLicenseStorageDaoException
    */
   List<String> removeAssetsByScopeIds(Set<String> scopeIds)
         throws CisLicenseStorageDaoException;

   /**
    * Adds license descriptions to storage.
    * 
    * @param licenseDescriptions
    *           license descriptions
    * @param removeExisting
    *           flag which indicates if the existing data in the storage should
    *           be erased before adding the new ones
    * @throws CisLicenseStorageDaoException
    */
   void addLicenseDescriptions(List<LicenseDescriptionEntity> licenseDescriptions,
         boolean removeExisting) throws CisLicenseStorageDaoException;

   /**
    * Retrieves all existing license descriptions
    * 
    * @return list of license descriptions or empty list
    * @throws CisLicenseStorageDaoException
    */
   List<LicenseDescriptionEntity> getLicenseDescriptions() throws CisLicenseStorageDaoException;

   /**
    * Removes license descriptions from storage matching specified ids. If some
    * of specified ids do not exist then an exception is thrown.
    * 
    * @param licenseDescriptionIds
    *           ids of the license descriptions that will be removed
    * @throws CisLicenseStorageDaoException
    */
   void removeLicenseDescriptions(List<String> licenseDescriptionIds)
         throws CisLicenseStorageDaoException;

   /**
    * Stores My VMware entitlement synchronization info in the storage.
    * 
    * @param syncInfoEntity synchronization info
    * @throws CisLicenseStorageDaoException
    */
   void addOrUpdateMyVMwareSyncInfoEntity(MyVMwareSyncInfoEntity syncInfoEntity) throws CisLicenseStorageDaoException;

   /**
    * Retrieves current My VMware entitlement synchronization info.
    *
    * @return synchronization info or null
    * @throws CisLicenseStorageDaoException
    */
   MyVMwareSyncInfoEntity getMyVMwareSyncInfoEntity() throws CisLicenseStorageDaoException;

   /**
    * Retrieves licenses by license type.
    *
    * @param type license type
    * @return licenses with specified type
    * @throws CisLicenseStorageDaoException
    */
   List<LicenseEntity> getLicenseEntitiesByType(String type) throws CisLicenseStorageDaoException;

   /**
    * Retrieves a mapping from each of the given product family names to a set
    * of cost unit usages.
    *
    * @param productFamilyNamesByLicenseId
    *           mapping from a global license id to the product family names to match
    *           against
    * @return map from product family name to a set of cost unit usages
    * @throws CisLicenseStorageDaoException
    */
   Map<String, Set<CostUnitUsageEntity>> getProductFamilyNameToCostUnitUsages(
         Map<String, Set<String>> productFamilyNamesByLicenseId)
         throws CisLicenseStorageDaoException;

   /**
    * Retrieves a mapping from each product family name to a set of cost unit
    * usages.
    *
    * @param licenseId
    *           global license id
    * @return map from product family name to a set of cost unit usages
    * @throws CisLicenseStorageDaoException
    */
   Map<String, Set<CostUnitUsageEntity>> getProductFamilyNameToCostUnitUsages(String licenseId)
         throws CisLicenseStorageDaoException;

   /**
    * Retrieves ids of the assets which product family names matches at least one of
    * those into the collection of product family names given and satisfies
    * additional search parameters specified
    *
    * @param productFamilyNames
    *           collection of product family names to match against
    * @param searchParameters
    *           Holder object for additional search options.
    * @return list of ids of matching assets
    * @throws CisLicenseStorageDaoException
    */
   List<String> getAssetsIdsForProductFamilyNames(Collection<String> productFamilyNames,
                                                  AssetsSearchParameters searchParameters)
      throws CisLicenseStorageDaoException;

   /**
    * Retrieves ids of licenses associated with assets which product family
    * names matches at least one of the collection of product family names
    * given and satisfies additional search parameters specified.
    *
    * @param productFamilyNames
    *           collection of product family names to match against
    * @param searchParameters
    *           Holder object for additional search options.
    * @return set of ids of licenses that are assigned to assets which match
    *    search criteria
    * @throws CisLicenseStorageDaoException
    */
   Set<String> getLicenseIdsOfAssetsForProductFamilyNames(Collection<String> productFamilyNames,
                                                          AssetsSearchParameters searchParameters)
      throws CisLicenseStorageDaoException;
}
