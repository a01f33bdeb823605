package com.vmware.cis.license.embedded.server.core.management.dao.licstorage;

import com.vmware.cis.license.common.misc.Pair;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Holds queries specific for subscription mode
 */
public interface SubscriptionCisLicenseStorageDao extends CisLicenseStorageDao {
   /**
    * Retrieves mapping from each of the given subscription license ids to a set of 
    * names of subscribed product families.
    *
    * @param subscriptionLicenses subscription licenses
    * @return Map from subscription license id to a set of subscribed product
    *    family names
    * @throws CisLicenseStorageDaoException
    */
   Map<String, Set<String>> getSubscriptionLicenseIdToProductFamilyNames(
      Collection<SubscriptionLicenseEntity> subscriptionLicenses) throws CisLicenseStorageDaoException;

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
      Collection<String> scopeIds) throws CisLicenseStorageDaoException;

   /**
    * Retrieves mapping from a scope id to corresponding subscription license
    * entity if the latter is set.
    *
    * @return mapping from a scope id to corresponding subscription license
    *   entity if the latter is set
    */
   Map<String, SubscriptionLicenseEntity> getScopeIdToSubscriptionLicenseEntity()
      throws CisLicenseStorageDaoException;

   /**
    * Retrieves mapping from each set scope id to a set of subscription product
    * family names.
    *
    * @return Map from scope id to a set of subscription product family names
    */
   Map<String, Set<String>> getScopeIdToSubscriptionProductFamilyNames()
      throws CisLicenseStorageDaoException;

   /**
    * For the given license id retrieves scope id and a set of subscription
    * product family names.
    *
    * @param licenseId license id of subscription license
    * @return scope id and set of subscription product family names
    */
   Pair<String, Set<String>> getScopeIdAndSubscriptionProductFamilyNamesForLicenseId(
      String licenseId) throws CisLicenseStorageDaoException;

   /**
    * Retrieves a set of subscription product family names for the given scope id.
    *
    * @param scopeId scope id
    * @return a set of subscription product family names
    */
   Set<String> getSubscriptionProductFamilyNamesForScopeId(String scopeId)
      throws CisLicenseStorageDaoException;

   /**
    * Retrieves a subscription license entity for the given scope id.
    *
    * @param scopeId scope id
    * @return subscription license entity for the given scope id
    */
   SubscriptionLicenseEntity getSubscriptionLicenseEntityForScopeId(String scopeId)
      throws CisLicenseStorageDaoException;
}
