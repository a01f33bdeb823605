/*
 * Answers subscription-specific storage queries by forwarding them to a
 * SubscriptionCisLicenseStorageDao. It turns that DAO's CisLicenseStorageDaoException into
 * StorageException, with a message naming the failed lookup. Most methods are one-to-one proxies
 * that return the DAO's result unchanged. getSubscribedAssetsInSubscriptionScopes instead builds
 * an asset search predicate and runs it through the general getAssets query. The DAO sits in the
 * inherited _licenseStorageDao field and is cast back to the subscription type in each proxy, so
 * the general queries of CisLicenseStorageDaoQueryHelperImpl and the subscription ones here work
 * over the same DAO instance.
 */
package com.vmware.cis.license.embedded.server.core.management.dao.licstorage.impl;

import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.embedded.server.common.AssetsSearchParameters;
import com.vmware.cis.license.embedded.server.common.repository.SearchPredicate;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoException;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CostUnitUsageEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionCisLicenseStorageDao;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionCisLicenseStorageDaoQueryHelper;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionLicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.exception.StorageException;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SubscriptionCisLicenseStorageDaoQueryHelperImpl extends
   CisLicenseStorageDaoQueryHelperImpl implements
      SubscriptionCisLicenseStorageDaoQueryHelper {

   /**
    * Accepting only the subscription DAO type and passing it to the superclass, whose
    * _licenseStorageDao the proxies read, is what lets each proxy below cast that field without a
    * type check.
    */
   public SubscriptionCisLicenseStorageDaoQueryHelperImpl(
      SubscriptionCisLicenseStorageDao licenseStorageDao) {
      super(licenseStorageDao);
   }

   /**
    * Proxy call to
    * {@link SubscriptionCisLicenseStorageDao#getSubscriptionLicenseIdToProductFamilyNames(Collection)}
    */
   @Override
   public Map<String, Set<String>> getSubscriptionLicenseIdToProductFamilyNames(
      Collection<SubscriptionLicenseEntity> subscriptionLicenseEntities)
      throws StorageException {
      // The cast relies on the constructor's parameter type. The caught exception is kept as the
      // cause, so the repository-level reason stays in the stack trace.
      SubscriptionCisLicenseStorageDao subscriptionLicenseStorageDao = (SubscriptionCisLicenseStorageDao) _licenseStorageDao;
      try {
         return subscriptionLicenseStorageDao
            .getSubscriptionLicenseIdToProductFamilyNames(subscriptionLicenseEntities);
      } catch (CisLicenseStorageDaoException e) {
         // Each proxy catches only the DAO's checked exception, so unchecked ones, a failed cast
         // included, escape without being wrapped.
         throw new StorageException(
            "Failed to retrieve subscription license ID to product family names.",
            e);
      }
    }

    /**
    * Proxy call to
    * {@link SubscriptionCisLicenseStorageDao#getScopeIdToSubscriptionLicenseEntity(Collection)}
    */
    @Override
    public Map<String, SubscriptionLicenseEntity> getScopeIdToSubscriptionLicenseEntity(
      Collection<String> scopeIds) throws StorageException {
      SubscriptionCisLicenseStorageDao subscriptionLicenseStorageDao = (SubscriptionCisLicenseStorageDao) _licenseStorageDao;
      try {
         return subscriptionLicenseStorageDao
            .getScopeIdToSubscriptionLicenseEntity(scopeIds);
      } catch (CisLicenseStorageDaoException e) {
         // The message names the lookup but not the scope IDs, unlike the single-scope methods
         // further down, which append scopeId.
         throw new StorageException(
            "Failed to retrieve scope ID to subscription license entity.", e);
      }
   }

   /**
    * Proxy call to
    * {@link SubscriptionCisLicenseStorageDao#getScopeIdToSubscriptionLicenseEntity()}
    */
    @Override
    public Map<String, SubscriptionLicenseEntity> getScopeIdToSubscriptionLicenseEntity()
      throws StorageException {
      // This overload and the one above differ only in whether scope IDs are passed on. They share
      // the same failure message, so a log line does not tell them apart.
      SubscriptionCisLicenseStorageDao subscriptionLicenseStorageDao = (SubscriptionCisLicenseStorageDao) _licenseStorageDao;
      try {
         return subscriptionLicenseStorageDao
            .getScopeIdToSubscriptionLicenseEntity();
      } catch (CisLicenseStorageDaoException e) {
         throw new StorageException(
            "Failed to retrieve scope ID to subscription license entity.", e);
      }
    }

   /**
    * Proxy call to
    * {@link SubscriptionCisLicenseStorageDao#getScopeIdToSubscriptionProductFamilyNames()}
    */
   @Override
   public Map<String, Set<String>> getScopeIdToSubscriptionProductFamilyNames()
      throws StorageException {
      SubscriptionCisLicenseStorageDao subscriptionLicenseStorageDao = (SubscriptionCisLicenseStorageDao) _licenseStorageDao;
      try {
         return subscriptionLicenseStorageDao
            .getScopeIdToSubscriptionProductFamilyNames();
      } catch (CisLicenseStorageDaoException e) {
         throw new StorageException(
            "Failed to retrieve scope ID to subscription product family names.",
            e);
      }
    }

   /**
    * Proxy call to
    * {@link SubscriptionCisLicenseStorageDao#getSubscriptionProductFamilyNamesForScopeId(String)}
    */
   @Override
   public Set<String> getSubscriptionProductFamilyNamesForScopeId(
      String scopeId) throws StorageException {
      // scopeId is appended to the message as is, so a null argument shows up as the text "null".
      SubscriptionCisLicenseStorageDao subscriptionLicenseStorageDao = (SubscriptionCisLicenseStorageDao) _licenseStorageDao;
      try {
         return subscriptionLicenseStorageDao
            .getSubscriptionProductFamilyNamesForScopeId(scopeId);
      } catch (CisLicenseStorageDaoException e) {
         throw new StorageException(
            "Failed to retrieve subscription product family names for scopeId "
               + scopeId, e);
      }
   }

   /**
    * Proxy call to
    * {@link SubscriptionCisLicenseStorageDao#getSubscriptionLicenseEntityForScopeId(String)}
    */
   @Override
   public SubscriptionLicenseEntity getSubscriptionLicenseEntityForScopeId(
      String scopeId) throws StorageException {
      SubscriptionCisLicenseStorageDao subscriptionLicenseStorageDao = (SubscriptionCisLicenseStorageDao) _licenseStorageDao;
      try {
         return subscriptionLicenseStorageDao
            .getSubscriptionLicenseEntityForScopeId(scopeId);
      } catch (CisLicenseStorageDaoException e) {
         throw new StorageException(
            "Failed to retrieve subscription license entity for scopeId "
               + scopeId, e);
      }
   }

   /**
    * Proxy call to
    * {@link SubscriptionCisLicenseStorageDao#getScopeIdAndSubscriptionProductFamilyNamesForLicenseId(String)}
    */
   @Override
   public Pair<String, Set<String>> queryScopeIdAndSubscriptionProductFamilyNamesForLicenseId(
      String subscriptionLicenseId) throws StorageException {
      // The helper's name starts with query while the DAO method's starts with get; the argument
      // and the result pass through unchanged.
      SubscriptionCisLicenseStorageDao subscriptionLicenseStorageDao = (SubscriptionCisLicenseStorageDao) _licenseStorageDao;
      try {
         return subscriptionLicenseStorageDao
            .getScopeIdAndSubscriptionProductFamilyNamesForLicenseId(subscriptionLicenseId);
      } catch (CisLicenseStorageDaoException e) {
         throw new StorageException(
            "Failed to retrieve scopeId and subscription product family names for subsccriptionLicenseId "
               + subscriptionLicenseId, e);
      }
    }

   /**
    * Retrieves the subscribed assets in the given subscription scopes by
    * querying the storage with a predicate built from the scope IDs and
    * their product family names.
    */
   @Override
   public List<AssetEntity> getSubscribedAssetsInSubscriptionScopes(
      Map<String, Set<String>> scopeIdToSubscriptionProductFamilyNames,
      AssetsSearchParameters assetsSearchParameters)
      throws StorageException {
      // The predicate is built before the try block, so an exception thrown while building it is
      // not turned into a StorageException here.
      SearchPredicate searchSubscribedAssetsInSubscriptionScopesPredicate = AssetSearchPredicateUtil
         .createSearchSubscribedAssetsInSubscriptionScopesPredicate(scopeIdToSubscriptionProductFamilyNames);
      List<AssetEntity> subscribedAssetEntites = Collections.emptyList();
      try {
         // Uses the getAssets query of the base DAO type, so no cast is needed;
         // assetsSearchParameters is passed through beside the predicate.
         subscribedAssetEntites = _licenseStorageDao
            .getAssets(searchSubscribedAssetsInSubscriptionScopesPredicate,
               assetsSearchParameters);
      } catch (CisLicenseStorageDaoException e) {
         throw new StorageException("Failed to retrieve subscribed asset entites.", e);
      }
      return subscribedAssetEntites;
    }

   /**
    * Proxy call to
    * {@link SubscriptionCisLicenseStorageDao#getProductFamilyNameToCostUnitUsages(Map)}
    */
   @Override
   public Map<String, Set<CostUnitUsageEntity>> queryProductFamilyNameToCostUnitUsageEntitiesInSubscriptionScope(
      Map<String, Set<String>> scopeIdToProductFamilyNames)
      throws StorageException {
      // The argument maps scope IDs to product family names, while the result is keyed by product
      // family name, as the DAO returns it.
      SubscriptionCisLicenseStorageDao subscriptionLicenseStorageDao = (SubscriptionCisLicenseStorageDao) _licenseStorageDao;
      try {
         return subscriptionLicenseStorageDao
            .getProductFamilyNameToCostUnitUsages(scopeIdToProductFamilyNames);
      } catch (CisLicenseStorageDaoException e) {
         throw new StorageException(
            "Failed to retrieve product family names to cost unit usage entities.",
            e);
      }
   }

}
