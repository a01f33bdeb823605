package com.vmware.cis.license.embedded.server.core.management.resolvers.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoQueryHelper;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionLicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.exception.StorageException;
import com.vmware.cis.license.embedded.server.core.management.helpers.IdUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.MiscLicenseUtil;
import com.vmware.cis.license.embedded.server.core.management.resolvers.AssetLicenseAssignmentResolver;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.SubscriptionLicenseInfo;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseState.LicenseState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the resolver used in the Global Subscription model.
 */
public class GlobalSubscriptionAssetLicenseAssignmentResolverImpl
                                   implements AssetLicenseAssignmentResolver {

   /**
    *  Returns those license entities that are not assigned to any asset.
    *  If the Global Subscription license exist, it returns all licenses
    */
   @Override
   public List<String> filterRemovableLicenseEntitiesIds(
                                             List<String> licenseEntitiesIds,
                                             CisLicenseStorageDaoQueryHelper storageDaoQueryHelper)
                                             throws StorageException {
      // Null or empty input returns an immutable empty list before any storage query.
      if (Util.isNullOrEmpty(licenseEntitiesIds)) {
         return Collections.emptyList();
      }

      //Get all License Entities
      List<LicenseEntity> allLicenseEntities = storageDaoQueryHelper.queryLicenseEntities(null);

      //Filter only the Subscription license entities
      List<SubscriptionLicenseEntity> subscriptionLicenseEntities =
            filterSubscriptionLicenseEntities(allLicenseEntities);

      //If there are Subscription Licenses, the GS license exists
      //and all the given licenses are returned as removable.
      if (!Util.isNullOrEmpty(subscriptionLicenseEntities)) {
         // The caller's own list is returned here, not a copy.
         return licenseEntitiesIds;
      }

      //Get all Assets
      List<AssetEntity> allAssetEntities = storageDaoQueryHelper.queryAssetEntities(null);
      if (Util.isNullOrEmpty(allAssetEntities)) {
         // If there are no assets, all licenses are removable
         return licenseEntitiesIds;
      }

      // Only ids with no assigned asset are kept, in input order. Duplicate input ids stay
      // duplicated.
      List<String> removableLicenseEntitiesIds = new ArrayList<String>();

      for (String licenseEntityId : licenseEntitiesIds) {
         if (!AssetLicenseAssignmentResolversUtil.isLicenseAssignedToAnyAssetEntity(licenseEntityId, allAssetEntities)) {
            removableLicenseEntitiesIds.add(licenseEntityId);
         }
      }

      return removableLicenseEntitiesIds;
   }

   /**
    * Returns for each AssetEntity passed as input, the License Entity that is assigned to it.
    */
   @Override
   public Map<AssetEntity, LicenseEntity> getLicenseEntitiesAssignedToAssetEntities(
         List<AssetEntity> assetEntities, CisLicenseStorageDaoQueryHelper storageDaoQueryHelper)
         throws StorageException {
      // Null or empty input returns an immutable empty map without querying storage.
      if (Util.isNullOrEmpty(assetEntities)) {
         return Collections.emptyMap();
      }
      // Get all License entities from the storage
      List<LicenseEntity> allLicenseEntities = storageDaoQueryHelper.queryLicenseEntities(null);

      // Every stored license is loaded once and passed to the private overload. This avoids one
      // query per asset.
      Map<AssetEntity, LicenseEntity> assetEntityToAssignedLicenseEntity = getLicenseEntitiesAssignedToAssetEntities(
            assetEntities, allLicenseEntities);
      return assetEntityToAssignedLicenseEntity;
   }

   /*
    * If the Global Subscription Licenses exist then the method will
    * return all the assets as the key in the map, each containing the
    * Subscription License as the value. Otherwise all the non-Global
    * Subscription assets will be returned each containing the regular
    * License attached to them. The method will not check the validity of
    * provided assets and licenses.
    */
   private Map<AssetEntity, LicenseEntity> getLicenseEntitiesAssignedToAssetEntities(
         List<AssetEntity> assetEntities, List<LicenseEntity> allLicenseEntities) {
      // When storage holds no licenses at all, the result is empty even for a non-empty asset
      // list. In that case no asset appears as a key with a null value.
      if (Util.isNullOrEmpty(assetEntities) || Util.isNullOrEmpty(allLicenseEntities)) {
         return Collections.emptyMap();
      }
      // Filter the Subscription Licenses.
      List<SubscriptionLicenseEntity> subscriptionLicenseEntities =
            filterSubscriptionLicenseEntities(allLicenseEntities);
 
      Map<AssetEntity, LicenseEntity> assetEntityToAssignedLicenseEntity;
      if (Util.isNullOrEmpty(subscriptionLicenseEntities)) {
         // With no subscription license, each asset's own stored license id decides its mapping.
         assetEntityToAssignedLicenseEntity =
               getLicenseEntitiesExplicitlyAssignedToAssetEntities(assetEntities, allLicenseEntities);
      } else {
         assetEntityToAssignedLicenseEntity =
               getSubscriptionLicenseEntitiesAssignedToAssetEntities(assetEntities, subscriptionLicenseEntities);
      }

      return assetEntityToAssignedLicenseEntity;
   }

   /**
    * Get a map that contains each assets entity to which a license is assigned to, which this license 
    * and the assets could be retrieved from the database
    */
   @Override
   public Map<LicenseEntity, List<AssetEntity>> getAssetEntitiesAssignedWithLicenseEntities(
         List<LicenseEntity> licenseEntities,
         CisLicenseStorageDaoQueryHelper storageDaoQueryHelper) throws StorageException {
      if (Util.isNullOrEmpty(licenseEntities)) {
         return Collections.emptyMap();
      }

      // Filter the Subscription Licenses.
      List<SubscriptionLicenseEntity> subscriptionLicenseEntities =
            querySubscriptionLicenseEntities(storageDaoQueryHelper);
      // The presence of any subscription license is computed once per call, and every per-license
      // lookup below depends on it.
      boolean areSubscriptionLicensesPresent =
            !Util.isNullOrEmpty(subscriptionLicenseEntities);

      Map<LicenseEntity, List<AssetEntity>> resultLicenseEntityToAssetEntities = new HashMap<LicenseEntity, List<AssetEntity>>();
      for (LicenseEntity licenseEntity : licenseEntities) {
         String licenseEntityId = licenseEntity.getId();
         boolean isSubscriptionLicense =
               licenseEntity instanceof SubscriptionLicenseEntity;         
         // Outside the global model, this issues one asset query per license entity.
         List<AssetEntity> licenseAssetEntities = getAssetEntitiesAssignedWithLicense(licenseEntityId,
               isSubscriptionLicense, areSubscriptionLicensesPresent, storageDaoQueryHelper);
         // Keys follow the entity's equals and hashCode, so an equal entity appearing twice keeps
         // only the later asset list.
         resultLicenseEntityToAssetEntities.put(licenseEntity, licenseAssetEntities);
      }

      return resultLicenseEntityToAssetEntities;
   }

   /**
    * Get a map that contains each license to which a assets entities assigned, which
    * this license and the assets could be retrieved from the database
    */
   @Override
   public Map<License, List<AssetEntity>> getAssetEntitiesAssignedWithLicenses(
         License[] licenses,
         CisLicenseStorageDaoQueryHelper storageDaoQueryHelper) throws StorageException {
      if (Util.isNullOrEmpty(licenses)) {
         return Collections.emptyMap();
      }

      // Filter the Subscription Licenses.
      List<SubscriptionLicenseEntity> subscriptionLicenseEntities =
            querySubscriptionLicenseEntities(storageDaoQueryHelper);
      boolean areSubscriptionLicensesPresent =
            !Util.isNullOrEmpty(subscriptionLicenseEntities);

      Map<License, List<AssetEntity>> resultLicenseToAssetEntities = new HashMap<License, List<AssetEntity>>();
      for (License license : licenses) {
         // Null entries are skipped, so the map can have fewer keys than the array.
         if (license != null) {
            // The storage id is taken from the license's URI-form id.
            String licenseEntityId = IdUtil.getIdFromUri(license.getId());
            // Here the subscription type is judged from the license info, whereas the entity
            // overload checks the entity class.
            boolean isSubscriptionLicense = license.getInfo() instanceof SubscriptionLicenseInfo;
            List<AssetEntity> licenseAssetEntities = getAssetEntitiesAssignedWithLicense(licenseEntityId,
                  isSubscriptionLicense, areSubscriptionLicensesPresent, storageDaoQueryHelper);
            resultLicenseToAssetEntities.put(license, licenseAssetEntities);
         }
      }

      return resultLicenseToAssetEntities;
   }

   private List<AssetEntity> getAssetEntitiesAssignedWithLicense(String licenseEntityId,
         boolean isSubscriptionLicense, boolean areSubscriptionLicensesPresent,
         CisLicenseStorageDaoQueryHelper storageDaoQueryHelper) throws StorageException {
      List<AssetEntity> resultAssetEntities;
      // The global-model check must come first. isSubscriptionLicense matters only when some
      // subscription license exists.
      if (!areSubscriptionLicensesPresent) {
         resultAssetEntities = (storageDaoQueryHelper.queryAssetsByLicenseId(licenseEntityId));
      } else if (isSubscriptionLicense) {
         // Global Subscription License assigned to all assets
         // Get all Asset entities from the storage to which the input license entity is assigned
         resultAssetEntities = (storageDaoQueryHelper.queryAssetEntities(null));
      } else {
         // If the Subscription license exists - any other license cannot be assigned to asset
         resultAssetEntities = (Collections.emptyList());
      }
      return resultAssetEntities;
   }

   /**
    * Every asset appears as a key. The value is null when the asset has no license id or its id is
    * not among licenseEntities.
    */
   private Map<AssetEntity, LicenseEntity> getLicenseEntitiesExplicitlyAssignedToAssetEntities(
         List<AssetEntity> assetEntities, List<LicenseEntity> licenseEntities) {
      Map<String, LicenseEntity> licenseEntityIdToLicenseEntity =
            MiscLicenseUtil.buildLicenseEntityIdToLicenseEntityMap(licenseEntities);
      HashMap<AssetEntity, LicenseEntity> assetEntityToAssignedLicenseEntity =
            new HashMap<AssetEntity, LicenseEntity>(assetEntities.size());
      for (AssetEntity assetEntity : assetEntities) {
         LicenseEntity licenseEntity = null;
         String licenseEntityId = assetEntity.getLicenseId();
         if (licenseEntityId != null) {
            licenseEntity = licenseEntityIdToLicenseEntity.get(licenseEntityId);
         }
         assetEntityToAssignedLicenseEntity.put(assetEntity, licenseEntity);
      }
      return assetEntityToAssignedLicenseEntity;
   }

   /**
    * All assets map to the same first entity. Any further subscription entities in the list are
    * ignored.
    */
   private Map<AssetEntity, LicenseEntity> getSubscriptionLicenseEntitiesAssignedToAssetEntities(
         List<AssetEntity> assetEntities, List<SubscriptionLicenseEntity> subscriptionLicenseEntities) {
      //In the Global Subscription Model there is only one subscription license
      SubscriptionLicenseEntity globalSubscriptionLicenseEntity = subscriptionLicenseEntities.get(0);
      HashMap<AssetEntity, LicenseEntity> assetEntityToAssignedLicenseEntity =
            new HashMap<AssetEntity, LicenseEntity>(assetEntities.size());
      for (AssetEntity assetEntity : assetEntities) {
         assetEntityToAssignedLicenseEntity.put(assetEntity, globalSubscriptionLicenseEntity);
      }
      return assetEntityToAssignedLicenseEntity;
   }

   /**
    * All license entities are re-read from storage on each call, with nothing cached between
    * calls.
    */
   private List<SubscriptionLicenseEntity> querySubscriptionLicenseEntities(
         CisLicenseStorageDaoQueryHelper storageDaoQueryHelper) throws StorageException {
      List<LicenseEntity> allLicenseEntities = storageDaoQueryHelper.queryLicenseEntities(null);
      List<SubscriptionLicenseEntity> subscriptionLicenseEntities =
            filterSubscriptionLicenseEntities(allLicenseEntities);
      return subscriptionLicenseEntities;
   }

   /**
    * Returns the assets that are assigned a license with the same state as the one indicated.
    */
   @Override
   public List<AssetEntity> getAssetsWithLicenseAssignmentState(LicenseState licenseAssignmentState,
         CisLicenseStorageDaoQueryHelper storageDaoQueryHelper) throws StorageException {
      List<SubscriptionLicenseEntity> subscriptionLicenseEntities =
            querySubscriptionLicenseEntities(storageDaoQueryHelper);

      // In the global model every asset counts as licensed, so the evaluation and unlicensed
      // states always yield an empty list.
      if (!Util.isNullOrEmpty(subscriptionLicenseEntities)) {
         List<AssetEntity> resultAssetEntities;
         if (LicenseState.licensed.equals(licenseAssignmentState)) {
            resultAssetEntities = storageDaoQueryHelper.queryAssetEntities(null);
         } else {
            resultAssetEntities = Collections.emptyList();
         }
         return resultAssetEntities;
      }

      List<AssetEntity> assetEntities = storageDaoQueryHelper.queryAssetEntities(null);

      List<AssetEntity> resultAssetEntities = null;
      // Outside the global model, each state is filtered from the full stored asset list.
      if (LicenseState.licensed.equals(licenseAssignmentState)) {
         resultAssetEntities = AssetLicenseAssignmentResolversUtil.filterLicensedAssetEntities(assetEntities);
      } else if (LicenseState.evaluation.equals(licenseAssignmentState)) {
         resultAssetEntities = AssetLicenseAssignmentResolversUtil.filterAssetsInEvaluation(assetEntities);
      } else if (LicenseState.unlicensed.equals(licenseAssignmentState)) {
         resultAssetEntities = AssetLicenseAssignmentResolversUtil.filterUnlicensedAssetEntities(assetEntities);
      } else {
         assert (false) : "Unrecognized license state: " + licenseAssignmentState;
      }
      return resultAssetEntities;
   }

   // Filter all subscription licenses
   private static List<SubscriptionLicenseEntity> filterSubscriptionLicenseEntities(List<LicenseEntity> licenseEntities) {
      // Null or empty input yields an immutable empty list. Callers only test the result for
      // emptiness.
      if (Util.isNullOrEmpty(licenseEntities)) {
         return Collections.emptyList();
      }

      List<SubscriptionLicenseEntity> subscriptionLicenseEntities = new ArrayList<SubscriptionLicenseEntity>();
      for (LicenseEntity licenseEntity : licenseEntities) {
         // instanceof is false for null, so null entries are dropped as well.
         if (licenseEntity instanceof SubscriptionLicenseEntity) {
            subscriptionLicenseEntities.add((SubscriptionLicenseEntity) licenseEntity);
         }
      }
      return subscriptionLicenseEntities;
   }
}
