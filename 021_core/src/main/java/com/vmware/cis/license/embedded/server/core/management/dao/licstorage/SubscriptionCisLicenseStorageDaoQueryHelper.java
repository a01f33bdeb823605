package com.vmware.cis.license.embedded.server.core.management.dao.licstorage;

import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.embedded.server.common.AssetsSearchParameters;
import com.vmware.cis.license.embedded.server.core.management.exception.StorageException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This interface provides some base query-related functionality built on top
 * of low-level CisLicenseStorageDao capabilities for other DAOs to use
 */
public interface SubscriptionCisLicenseStorageDaoQueryHelper
      extends CisLicenseStorageDaoQueryHelper {
   /**
    * Retrieves mapping from each of the given subscription license ids to a set of 
    * names of subscribed product families.
    *
    * @param subscriptionLicenses subscription licenses
    * @return Map from subscription license id to a set of subscribed product
    *    family names
    * @throws StorageException if query fails
    */
   Map<String, Set<String>> getSubscriptionLicenseIdToProductFamilyNames(
      Collection<SubscriptionLicenseEntity> subscriptionLicenses) throws StorageException;

   /**
    * Retrieves mapping from a scope id to corresponding subscription license
    * entity. SubscriptionLicenseEntity objects in the given collection must
    * have scope ids.
    *
    * @param scopeIds scope ids
    * @return mapping from a scope id to corresponding subscription license
    *   entity
    */
   Map<String, SubscriptionLicenseEntity> getScopeIdToSubscriptionLicenseEntity(
      Collection<String> scopeIds) throws StorageException;

   /**
    * Retrieves mapping from a scope id to corresponding subscription license
    * entity if the latter is set.
    *
    * @return mapping from a scope id to corresponding subscription license
    *   entity if the latter is set
    */
   Map<String, SubscriptionLicenseEntity> getScopeIdToSubscriptionLicenseEntity()
      throws StorageException;

   /**
    * Retrieves mapping from each set scope id to a set of subscription product
    * family names.
    *
    * @return Map from scope id to a set of subscription product family names
    */
   Map<String, Set<String>> getScopeIdToSubscriptionProductFamilyNames()
      throws StorageException;

   /**
    * Retrieves a set of subscription product family names for the given scope id.
    *
    * @param scopeId scope id
    * @return a set of subscription product family names
    */
   Set<String> getSubscriptionProductFamilyNamesForScopeId(String scopeId)
      throws StorageException;

   /**
    * Retrieves a subscription license entity for the given scope id.
    *
    * @param scopeId scope id
    * @return subscription license entity for the given scope id
    */
   SubscriptionLicenseEntity getSubscriptionLicenseEntityForScopeId(String scopeId)
      throws StorageException;

   /**
    * For the given license id retrieves scope id and a set of subscription
    * product family names.
    *
    * @param licenseId license id of subscription license
    * @return scope id and set of subscription product family names
    */
   Pair<String, Set<String>> queryScopeIdAndSubscriptionProductFamilyNamesForLicenseId(
      String licenseId) throws StorageException;

   /**
    * Retrieves mapping from each given product family name to set of cost unit
    * usage entities consumed by matching assets of that product in subscription
    * scopes
    *
    * @param productFamilyNamesByScopeId mapping from a scope to the product family
    *                                    names to match against
    * @return mapping from product family names to its resource consumption
    * @throws StorageException
    */
   Map<String, Set<CostUnitUsageEntity>> queryProductFamilyNameToCostUnitUsageEntitiesInSubscriptionScope(
      Map<String, Set<String>> productFamilyNamesByScopeId) throws StorageException;

   /**
    * Retrieves a list of subscription assets under a set of given scope ids that
    * match additionally specified parameters.
    *
    * @param productFamilyNamesByScopeId mapping from a scope to the product family
    *                                    names to match against
    * @param searchParameters            Holder object for additional search options.
    * @return list of subscription assets
    * @throws StorageException
    */
   List<AssetEntity> getSubscribedAssetsInSubscriptionScopes(Map<String, Set<String>> productFamilyNamesByScopeId,
                                                             AssetsSearchParameters searchParameters)
         throws StorageException;
}
