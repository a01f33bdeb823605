package com.vmware.cis.license.embedded.server.core.management.helpers.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.common.AssetsSearchParameters;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoException;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionCisLicenseStorageDao;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionCisLicenseStorageDaoQueryHelper;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.impl.SubscriptionCisLicenseStorageDaoQueryHelperImpl;
import com.vmware.cis.license.embedded.server.core.management.exception.StorageException;
import com.vmware.cis.license.embedded.server.core.management.helpers.UriUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class holds methods used to facilitate the flow of assets and licenses to and
 * from the data store.
 *
 */
public class SubscriptionLicenseHelperImpl {
   /**
    * Subscription based storage dao for interaction with data
    * base.
    */
   private final SubscriptionCisLicenseStorageDaoQueryHelper _storageDaoQueryHelper;
   /**
    * The query helper is built over this same DAO in the constructor, so lookups and updates go to
    * one store.
    */
   private final SubscriptionCisLicenseStorageDao _storageDao;


   private static final Log _log = LogFactory.getLog(
                    SubscriptionLicenseHelperImpl.class);

   public SubscriptionLicenseHelperImpl(SubscriptionCisLicenseStorageDao storageDao) {
      _storageDao = storageDao;
      _storageDaoQueryHelper = new SubscriptionCisLicenseStorageDaoQueryHelperImpl(_storageDao);
   }

   /**
    * vCenter assets never count as implicitly under subscription. Any other asset does only when
    * its product family name is among the subscription product family names of its own scope.
    */
   public boolean isAssetImplicitUnderSubscription(AssetEntity asset) throws StorageException {
      String pfn = asset.getProductFamilyName();
      if (pfn.equals("VMware VirtualCenter Server")) {
         return false;
      }

      String scopeId = asset.getScopeId();
      Set<String> subscriptionPfns =
              _storageDaoQueryHelper.getSubscriptionProductFamilyNamesForScopeId(scopeId);
      return !subscriptionPfns.isEmpty() && subscriptionPfns.contains(pfn);
   }

   /**
    * Sets the assets in the given scope with the given product family names to evaluation.
    *
    * @param scopeId Id of the scope.
    * @param productFamilyNames the family names of the assets to set to evaluation.
    * @throws StorageException
    */
   public void cleanImplicitSerialKeysForProductFamilyNamesInScope(
           String scopeId, Collection<String> productFamilyNames) throws StorageException {
      // A null or empty scope or family list makes this a no-op rather than an error.
      if (Util.isNullOrEmpty(scopeId) || Util.isNullOrEmpty(productFamilyNames)) {
         if (_log.isDebugEnabled()) {
            _log.debug("Cleanup of licenses will not be perfromed.");
         }
         return;
      }

      if (_log.isDebugEnabled()) {
         _log.debug("Cleaning implicit serial keys in scope: " + scopeId);
      }

      //vCenter should not be taken into account
      productFamilyNames.remove("VMware VirtualCenter Server");

      // The vCenter name was just removed from the caller's own collection. The caller sees that
      // change, and an unmodifiable collection fails here under the Collection contract.
      if (_log.isDebugEnabled()) {
         _log.debug(
                 "Cleaning implicit serial keys for assets with product family names: " +
                         productFamilyNames);
      }

      //get all the assets for which implicit  license needs to be removed
      AssetsSearchParameters assetsSearchParameters = new AssetsSearchParameters();
      // Subscribed assets stay in the query results; only the scope id narrows the search.
      assetsSearchParameters.setExcludeSubscribed(false);
      assetsSearchParameters.setScopeId(scopeId);
      List<String> assetsIdsToSetToEvaluation =
              _storageDaoQueryHelper.queryAssetsIdsForProductFamilyNames(
                      productFamilyNames, assetsSearchParameters);

      // Storage is only written when at least one asset matched.
      if (!Util.isNullOrEmpty(assetsIdsToSetToEvaluation)) {
         //change property of the assets to evaluation
         updateAssetToEvaluation(assetsIdsToSetToEvaluation);
      }
   }

   /**
    * Retrieve all license ids of assets under given subscribed licenses for a given scope id.
    *
    * @param subscriptionProductFamilies Collection of product family names of the subscribed
    *   licenses.
    * @param vcUuid Id of the scope.
    * @return set of license ids, if there was an error return emtpy collection.
    */
   public Set<URI> getExplicitLicenseIdsOfSubscribedAssets(
           Set<String> subscriptionProductFamilies, String vcUuid) {
     //need to filter out vc here
      subscriptionProductFamilies.remove("VMware VirtualCenter Server");

      // As in the cleanup method, the vCenter family name is removed from the caller's set itself,
      // and subscribed assets are not excluded from the query.
      AssetsSearchParameters assetsSearchParameters = new AssetsSearchParameters();
      assetsSearchParameters.setExcludeSubscribed(false);
      assetsSearchParameters.setScopeId(vcUuid);

      Set<String> licenseIds = Collections.emptySet();
      // A storage failure is logged and swallowed. The result is then an empty set, so callers
      // cannot tell "no matching licenses" from "lookup failed".
      try {
         licenseIds = _storageDaoQueryHelper.queryLicenseIdsOfAssetsByProductFamilyNames(
                 subscriptionProductFamilies, assetsSearchParameters);
      } catch (StorageException e) {
          _log.warn(
                  "Returning empty collection since unable to retrieve license ids of assets " +
                  "for the product family names: " + String.join(
                          ",", subscriptionProductFamilies));
      }

      // Raw license ids are turned into license URIs; ids that map to the same URI collapse into
      // one entry.
      return licenseIds.stream()
                       .map(UriUtil::createLicenseUri)
                       .collect(Collectors.toSet());
   }
   /**
    * Sets the given assets to in evaluation period.
    *
    * @param assetIds
    * @throws StorageException
    */
   private void updateAssetToEvaluation(List<String> assetIds) throws StorageException {
      // Each entity carries only the asset id and the evaluation flag. The whole batch is sent in
      // one DAO call, and a DAO failure is rethrown as StorageException.
      List<AssetEntity> assetEntitiesForUpdate = new ArrayList<>(assetIds.size());

      for (String assetId : assetIds) {
         AssetEntity updateAssetEntity = new AssetEntity();
         updateAssetEntity.setId(assetId);
         updateAssetEntity.setInEvaluation(true);
         assetEntitiesForUpdate.add(updateAssetEntity);
      }

      try {
         _storageDao.updateAssets(assetEntitiesForUpdate);
      } catch (CisLicenseStorageDaoException ex) {
         throw new StorageException("Failed to set assets to evaluation.", ex);
      }
   }
}
