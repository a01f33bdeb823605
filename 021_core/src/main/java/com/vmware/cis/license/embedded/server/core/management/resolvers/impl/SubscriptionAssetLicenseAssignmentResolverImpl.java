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
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseState.LicenseState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves asset to license assignments, taking subscription licenses and the assets scoped by
 * vCenter server assets into account.
 */
public class SubscriptionAssetLicenseAssignmentResolverImpl
      implements AssetLicenseAssignmentResolver {

   private static final String PRODUCT_FAMILY_NAME_VC = "VMware VirtualCenter Server";

   /**
    * Get the removable license entities ids.
    * @param licenseEntitiesIds {@link List} of {@link LicenseEntity} identifiers
    * @param storageDaoQueryHelper {@link CisLicenseStorageDaoQueryHelper}
    * @return {@link List} of {@link LicenseEntity} identifiers
    * @throws StorageException
    */
   @Override
   public List<String> filterRemovableLicenseEntitiesIds(
         List<String> licenseEntitiesIds, CisLicenseStorageDaoQueryHelper storageDaoQueryHelper)
         throws StorageException {
      // Null or empty input gives an empty list, and storage is not queried.
      if (Util.isNullOrEmpty(licenseEntitiesIds)) {
         return Collections.emptyList();
      }

      // The subscription check covers all stored licenses, not only the requested ones.
      List<LicenseEntity> allLicenseEntities = storageDaoQueryHelper.queryLicenseEntities(null);

      // Check whether there are subscriptions in the allLicenseEntities
      List<LicenseEntity> subscriptionLicenseEntities =
            filterSubscriptionLicenseEntities(allLicenseEntities);
      // Once any subscription license is stored, every requested id is returned, even ids that
      // assets still reference. Asset references are checked only when no subscription license
      // exists.
      if (!Util.isNullOrEmpty(subscriptionLicenseEntities)) {
         // There are already subscriptions provisioned. All licenses are removable
         return licenseEntitiesIds;
      }

      List<AssetEntity> allAssetEntities = storageDaoQueryHelper.queryAssetEntities(null);
      // With no stored assets, nothing can reference a license, so every requested id is
      // removable.
      if (Util.isNullOrEmpty(allAssetEntities)) {
         // all licenses are removable
         return licenseEntitiesIds;
      }

      List<String> removableLicenseEntitiesIds = new ArrayList<String>();
      for (String licenseEntityId : licenseEntitiesIds) {
         // A license is removable only if no stored asset references its id.
         if (!AssetLicenseAssignmentResolversUtil.isLicenseAssignedToAnyAssetEntity(licenseEntityId,
               allAssetEntities)) {
            removableLicenseEntitiesIds.add(licenseEntityId);
         }
      }

      return removableLicenseEntitiesIds;
   }

   /**
    * Get the license entities assigned to the asset entities.
    * @param assetEntities {@link List} of {@link AssetEntity}
    * @param storageDaoQueryHelper {@link CisLicenseStorageDaoQueryHelper}
    * @return {@link Map} of {@link AssetEntity} to {@link LicenseEntity}. Returns even
    *         {@link AssetEntity} with no assigned {@link LicenseEntity} ({@link LicenseEntity}s
    *         will be returned as null).
    * @throws StorageException
    */
   @Override
   public Map<AssetEntity, LicenseEntity> getLicenseEntitiesAssignedToAssetEntities(
         List<AssetEntity> assetEntities, CisLicenseStorageDaoQueryHelper storageDaoQueryHelper)
         throws StorageException {
      // Null or empty input gives an empty map, and storage is not queried.
      if (Util.isNullOrEmpty(assetEntities)) {
         return Collections.emptyMap();
      }

      List<LicenseEntity> allLicenseEntities = storageDaoQueryHelper.queryLicenseEntities(null);

      Map<AssetEntity, LicenseEntity> assetEntityToAssignedLicenseEntity =
            getLicenseEntitiesAssignedToAssetEntities(assetEntities, allLicenseEntities,
                  storageDaoQueryHelper);
      return assetEntityToAssignedLicenseEntity;
   }

   /**
    * Get the license entities assigned to the asset entities.
    * @param assetEntities {@link List} of {@link AssetEntity}
    * @param allLicenseEntities {@link List} of {@link LicenseEntity}s from the storage
    * @param storageDaoQueryHelper {@link CisLicenseStorageDaoQueryHelper}
    * @return {@link Map} of {@link AssetEntity} to {@link LicenseEntity}. Returns even
    *         {@link AssetEntity} with no assigned {@link LicenseEntity} ({@link LicenseEntity}s
    *         will be returned as null).
    * @throws StorageException
    */
   private Map<AssetEntity, LicenseEntity> getLicenseEntitiesAssignedToAssetEntities(
         List<AssetEntity> assetEntities, List<LicenseEntity> allLicenseEntities,
         CisLicenseStorageDaoQueryHelper storageDaoQueryHelper) throws StorageException {
      // With no licenses in storage, this returns an empty map, not each asset mapped to null.
      if (Util.isNullOrEmpty(assetEntities) || Util.isNullOrEmpty(allLicenseEntities)) {
         return Collections.emptyMap();
      }

      // Sized for one entry per given asset.
      Map<AssetEntity, LicenseEntity> resultAssetEntityToAssignedLicenseEntity =
            new HashMap<AssetEntity, LicenseEntity>(assetEntities.size());

      List<LicenseEntity> subscriptionLicenseEntities =
            filterSubscriptionLicenseEntities(allLicenseEntities);

      // Map the scope ids to the scoped asset entities
      Map<String, AssetEntity> scopeIdToScopedAssetEntity =
            getScopeIdToScopedAssetEntity(assetEntities);

      // Build lookup maps for all licenses and for the subscription licenses only
      Map<String, LicenseEntity> licenseEntityIdToLicenseEntity =
            MiscLicenseUtil.buildLicenseEntityIdToLicenseEntityMap(allLicenseEntities);
      Map<String, LicenseEntity> subscriptionLicenseEntityIdToLicenseEntity =
            MiscLicenseUtil.buildLicenseEntityIdToLicenseEntityMap(subscriptionLicenseEntities);

      for (AssetEntity assetEntity : assetEntities) {
         LicenseEntity assignedLicenseEntity = null;
         // A subscription license wins over any other license. It is taken from the asset itself
         // first, then from the scoped asset sharing its scope id. Only when neither holds a
         // subscription license is the asset's own license of any kind used. For example, an asset
         // holding a non-subscription license L1, whose scoped vCenter asset holds subscription
         // S1, resolves to S1, not L1.
         if (!Util.isNullOrEmpty(subscriptionLicenseEntities)) {
            // Check if the asset is explicitly assigned to a subscription license
            // In this case we should say it is licensed with this license
            assignedLicenseEntity =
                  getAssetExplicitlyAssignedLicenseEntity(assetEntity,
                        subscriptionLicenseEntityIdToLicenseEntity);

            if (assignedLicenseEntity == null) {
               // Check if the scoped asset is explicitly assigned to a subscription license
               // In this case we should say it is licensed with this license
               String scopeId = assetEntity.getScopeId();
               // Assets without a scope id can only get the subscription license explicitly
               // assigned to them.
               if (scopeId != null) {
                  // Find the scoped asset entity for this scope id. Several asset entities may
                  // share the same scope id, so only a scoped asset entity is taken.
                  AssetEntity scopedAssetEntity = scopeIdToScopedAssetEntity.get(scopeId);
                  if (scopedAssetEntity == null) {
                     // The scoped asset may not be in the asset list passed in, for example when a
                     // caller passes a subset. In that case it is looked up in storage and cached
                     // for later assets with the same scope id.
                     scopedAssetEntity = getScopedAssetEntity(scopeId, storageDaoQueryHelper);
                     scopeIdToScopedAssetEntity.put(scopeId, scopedAssetEntity);
                  }

                  // Stays null when no vCenter asset carries this scope id. The asset then falls
                  // through to its own explicit license.
                  if (scopedAssetEntity != null) {
                     assignedLicenseEntity =
                           getAssetExplicitlyAssignedLicenseEntity(scopedAssetEntity,
                                 subscriptionLicenseEntityIdToLicenseEntity);
                  }
               }
            }
         }

         // Also reached when no subscription licenses exist at all, so plain explicit assignment
         // is the baseline.
         if (assignedLicenseEntity == null) {
            // The asset or the scoped asset has no explicitly assigned subscription license.
            // Check if the asset has any explicitly assigned license
            // In this case we should say it is licensed with this license
            assignedLicenseEntity =
                  getAssetExplicitlyAssignedLicenseEntity(assetEntity,
                        licenseEntityIdToLicenseEntity);
         }

         // Every given asset gets an entry, with a null value when nothing resolved. HashMap
         // accepts null values.
         resultAssetEntityToAssignedLicenseEntity.put(assetEntity, assignedLicenseEntity);
      }
      return resultAssetEntityToAssignedLicenseEntity;
   }

   /**
    * Get the asset entities assigned with the license entities.
    * @param licenseEntities {@link List} of {@link LicenseEntity}
    * @param storageDaoQueryHelper {@link CisLicenseStorageDaoQueryHelper}
    * @return {@link Map} of {@link LicenseEntity} to {@link List} of {@link AssetEntity}s
    * @throws StorageException
    */
   @Override
   public Map<LicenseEntity, List<AssetEntity>> getAssetEntitiesAssignedWithLicenseEntities(
         List<LicenseEntity> licenseEntities, CisLicenseStorageDaoQueryHelper storageDaoQueryHelper)
         throws StorageException {
      // Null or empty input gives an empty map, and storage is not queried.
      if (Util.isNullOrEmpty(licenseEntities)) {
         return Collections.emptyMap();
      }

      List<LicenseEntity> allLicenseEntities = storageDaoQueryHelper.queryLicenseEntities(null);

      Map<LicenseEntity, List<AssetEntity>> resultLicenseEntityToAssetEntities;
      List<LicenseEntity> subscriptionLicenseEntities =
            filterSubscriptionLicenseEntities(allLicenseEntities);
      // Without subscription licenses, only direct assignment counts, so a query per license is
      // enough. With them, an asset can resolve to its scoped asset's subscription license, so the
      // assignment of every stored asset has to be computed before grouping.
      if (Util.isNullOrEmpty(subscriptionLicenseEntities)) {
         resultLicenseEntityToAssetEntities = new HashMap<LicenseEntity, List<AssetEntity>>();

         // There are no subscription licenses. In this case we do simple query to the assets
         // that are assigned with this licenses
         for (LicenseEntity licenseEntity : licenseEntities) {
            // Get all assets which are explicitly assigned with this license
            List<AssetEntity> assetEntities =
                  storageDaoQueryHelper.queryAssetsByLicenseId(licenseEntity.getId());

            // Holds whatever the query returns for this license id, with no scoped-asset
            // resolution.
            resultLicenseEntityToAssetEntities.put(licenseEntity, assetEntities);
         }
      } else {
         // At this point we have to do some processing of the assets which are going to be
         // returned as assigned with the requested licenses. This is because the requested licenses
         // might be assigned only to scoped assets and we will have to return the parent assets to
         // the scoped assets.
         // First, we have to get all the assets and calculate the license assignments
         List<AssetEntity> allAssetEntities = storageDaoQueryHelper.queryAssetEntities(null);

         Map<AssetEntity, LicenseEntity> assetEntityToAssignedLicenseEntity =
               getLicenseEntitiesAssignedToAssetEntities(allAssetEntities, allLicenseEntities,
                     storageDaoQueryHelper);

         // Group these asset entities by license entity id
         Map<String, List<AssetEntity>> licenseEntityIdToAssignedAssetEntities =
               groupAssetEntitiesByLicenseEntityId(assetEntityToAssignedLicenseEntity);

         // Get the assigned asset entities only for the requested licenses
         resultLicenseEntityToAssetEntities = new HashMap<LicenseEntity, List<AssetEntity>>();
         for (LicenseEntity licenseEntity : licenseEntities) {
            List<AssetEntity> licenseAssetEntities =
                  licenseEntityIdToAssignedAssetEntities.get(licenseEntity.getId());
            // A requested license with no resolved assets maps to null, not to an empty list.
            resultLicenseEntityToAssetEntities.put(licenseEntity, licenseAssetEntities);
         }
      }
      return resultLicenseEntityToAssetEntities;
   }

   /**
    * Get the asset entities assigned with the licenses.
    * @param licenses array of {@link License}s
    * @param storageDaoQueryHelper {@link CisLicenseStorageDaoQueryHelper}
    * @return {@link Map} of {@link License} to {@link List} of {@link AssetEntity}s
    * @throws StorageException
    */
   @Override
   public Map<License, List<AssetEntity>> getAssetEntitiesAssignedWithLicenses(
         License[] licenses, CisLicenseStorageDaoQueryHelper storageDaoQueryHelper)
         throws StorageException {
      // Null or empty input gives an empty map, and storage is not queried.
      if (Util.isNullOrEmpty(licenses)) {
         return Collections.emptyMap();
      }

      List<LicenseEntity> allLicenseEntities = storageDaoQueryHelper.queryLicenseEntities(null);

      Map<License, List<AssetEntity>> resultLicenseToAssetEntities;
      List<LicenseEntity> subscriptionLicenseEntities =
            filterSubscriptionLicenseEntities(allLicenseEntities);
      if (Util.isNullOrEmpty(subscriptionLicenseEntities)) {
         resultLicenseToAssetEntities = new HashMap<License, List<AssetEntity>>();

         // There are no subscription licenses. In this case we do simple query to the assets
         // that are assigned with this licenses
         for (License license : licenses) {
            // Null entries in the array are skipped and get no key in the result.
            if (license != null) {
               // Get all assets which are explicitly assigned with this license
               List<AssetEntity> assetEntities =
                     storageDaoQueryHelper.queryAssetsByLicenseUri(license.getId());

               resultLicenseToAssetEntities.put(license, assetEntities);
            }
         }
      } else {
         // At this point we have to do some processing of the assets which are going to be
         // returned as assigned with the requested licenses. This is because the requested licenses
         // might be assigned only to scoped assets and we will have to return the parent assets to
         // the scoped assets.
         // First, we have to get all the assets and calculate the license assignments
         List<AssetEntity> allAssetEntities = storageDaoQueryHelper.queryAssetEntities(null);

         Map<AssetEntity, LicenseEntity> assetEntityToAssignedLicenseEntity =
               getLicenseEntitiesAssignedToAssetEntities(allAssetEntities, allLicenseEntities,
                     storageDaoQueryHelper);

         // Group these asset entities by license entity id
         Map<String, List<AssetEntity>> licenseEntityIdToAssignedAssetEntities =
               groupAssetEntitiesByLicenseEntityId(assetEntityToAssignedLicenseEntity);

         // Get the assigned asset entities only for the requested licenses
         resultLicenseToAssetEntities = new HashMap<License, List<AssetEntity>>();

         for (License license : licenses) {
            if (license != null) {
               // License ids are URIs, while the grouping is keyed by license entity id, so the id
               // part is taken from the URI here. The query on the other branch takes the URI
               // directly.
               String licenseEntityId = IdUtil.getIdFromUri(license.getId());

               List<AssetEntity> licenseAssetEntities =
                     licenseEntityIdToAssignedAssetEntities.get(licenseEntityId);
               resultLicenseToAssetEntities.put(license, licenseAssetEntities);
            }
         }
      }
      return resultLicenseToAssetEntities;
   }


   /**
    * Get the {@link List} of {@link AssetEntity}s which match the license assignment state.
    * @param licenseAssignmentState {@link LicenseState}
    * @param storageDaoQueryHelper {@link CisLicenseStorageDaoQueryHelper}
    * @return {@link List} of {@link AssetEntity}s
    * @throws StorageException
    */
   @Override
   public List<AssetEntity> getAssetsWithLicenseAssignmentState(
         LicenseState licenseAssignmentState, CisLicenseStorageDaoQueryHelper storageDaoQueryHelper)
         throws StorageException {
      // First, we have to get all the assets and calculate the license assignments
      Map<AssetEntity, LicenseEntity> assetEntityToAssignedLicenseEntity =
            getLicenseEntitiesAssignedToAllAssetEntities(storageDaoQueryHelper);

      List<AssetEntity> resultAssetEntities = new ArrayList<AssetEntity>();

      // We have all assets with their assigned licenses. Now get only the asset entities that are
      // with the requested state
      for (Map.Entry<AssetEntity, LicenseEntity> entry : assetEntityToAssignedLicenseEntity
            .entrySet()) {
         AssetEntity assetEntity = entry.getKey();
         LicenseEntity licenseEntity = entry.getValue();
         boolean addAssetEntity = false;
         // The constant is compared against the argument, so a null state reaches the final branch
         // instead of throwing. With assertions disabled, such a state adds nothing and the result
         // is empty.
         if (LicenseState.licensed.equals(licenseAssignmentState)) {
            // The asset entity should be license with any license
            addAssetEntity = licenseEntity != null;
         } else if (LicenseState.evaluation.equals(licenseAssignmentState)) {
            // The asset entity should be without respective license
            // and its license state should be "in evaluation"
            addAssetEntity = licenseEntity == null && assetEntity.isInEvaluation();
         } else if (LicenseState.unlicensed.equals(licenseAssignmentState)) {
            // The asset entity should be without any license
            // and its license state should be
            // "not in evaluation"
            addAssetEntity = licenseEntity == null && !assetEntity.isInEvaluation();
         } else {
            assert false : "Unrecognized license state: " + licenseAssignmentState;
         }

         if (addAssetEntity) {
            resultAssetEntities.add(assetEntity);
         }
      }

      return resultAssetEntities;
   }

   /**
    * Get all the {@link AssetEntity}s and their assigned {@link LicenseEntity}s
    * @param storageDaoQueryHelper {@link CisLicenseStorageDaoQueryHelper}
    * @return {@link Map} of the asset entities to the assigned license entities for these asset
    *         entities
    * @throws StorageException
    */
   private Map<AssetEntity, LicenseEntity> getLicenseEntitiesAssignedToAllAssetEntities(
         CisLicenseStorageDaoQueryHelper storageDaoQueryHelper) throws StorageException {
      // First, we have to get all the assets and calculate the license assignments
      List<AssetEntity> allAssetEntities = storageDaoQueryHelper.queryAssetEntities(null);

      List<LicenseEntity> allLicenseEntities = storageDaoQueryHelper.queryLicenseEntities(null);

      Map<AssetEntity, LicenseEntity> assetEntityToAssignedLicenseEntity =
            getLicenseEntitiesAssignedToAssetEntities(allAssetEntities, allLicenseEntities,
                  storageDaoQueryHelper);
      return assetEntityToAssignedLicenseEntity;
   }

   /**
    * Get the scoped asset entity by scope id. There may be more than one asset entity with the
    * provided scope id; the first scoped asset entity among them is returned.
    * @param scopeId the scope id to look up
    * @param storageDaoQueryHelper {@link CisLicenseStorageDaoQueryHelper}
    * @return {@link AssetEntity}, or null if there is no scoped asset entity with this scope id
    */
   private AssetEntity getScopedAssetEntity(
         String scopeId, CisLicenseStorageDaoQueryHelper storageDaoQueryHelper)
         throws StorageException {
      List<AssetEntity> assetEntities = storageDaoQueryHelper.queryAssetsByScopeId(scopeId);
      if (Util.isNullOrEmpty(assetEntities)) {
         return null;
      }

      // Loop through the asset entities and return the scoped asset
      for (AssetEntity assetEntity : assetEntities) {
         // The first matching asset in query order is returned. Assets of other product families
         // with this scope id are skipped.
         if (isScopedAssetEntity(assetEntity)) {
            return assetEntity;
         }
      }

      return null;
   }

   /**
    * A scoped asset is a vCenter server asset, matched exactly on product family name, that has a
    * scope id. Other assets with the same scope id take their subscription license from it.
    */
   private static boolean isScopedAssetEntity(AssetEntity assetEntity) {
      // Only vCenter server assets with a scope id are scoped assets
      return PRODUCT_FAMILY_NAME_VC.equals(assetEntity
            .getProductFamilyName()) && assetEntity.getScopeId() != null;
   }

   /**
    * Get {@link Map} of scope ids to the scoped asset entities.
    * @param assetEntities {@link List} of {@link AssetEntity}s
    * @return {@link Map} of scope ids to the scoped asset entities
    */
   private static Map<String, AssetEntity> getScopeIdToScopedAssetEntity(
         List<AssetEntity> assetEntities) {
      Map<String, AssetEntity> scopeIdToScopedAssetEntity = new HashMap<String, AssetEntity>();

      for (AssetEntity assetEntity : assetEntities) {
         if (isScopedAssetEntity(assetEntity)) {
            // When several vCenter assets share a scope id, the last one in the list is kept.
            scopeIdToScopedAssetEntity.put(assetEntity.getScopeId(), assetEntity);
         }
      }
      return scopeIdToScopedAssetEntity;
   }

   /**
    * Get the license entity explicitly assigned to an asset entity.
    * @param assetEntity {@link AssetEntity}
    * @param licenseEntityIdToLicenseEntity {@link Map} of id to {@link LicenseEntity}
    * @return {@link LicenseEntity} explicitly assigned to the provided asset entity
    */
   private static LicenseEntity getAssetExplicitlyAssignedLicenseEntity(
         AssetEntity assetEntity, Map<String, LicenseEntity> licenseEntityIdToLicenseEntity) {
      String licenseEntityId = assetEntity.getLicenseId();
      // A null license id means the asset has no explicit assignment.
      if (licenseEntityId == null) {
         return null;
      }

      LicenseEntity explicitlyAssignedLicenseEntity =
            licenseEntityIdToLicenseEntity.get(licenseEntityId);
      // Yields null when the id is not a key of the given map. With the subscription-only map,
      // this makes an asset holding a non-subscription license count as unassigned for that
      // lookup. With the full map, it does the same for a license id that storage no longer has.
      return explicitlyAssignedLicenseEntity;
   }

   /**
    * Group the provided asset entities by license entity id. Asset entities without an assigned
    * license entity are left out.
    * @param assetEntityToLicenseEntity {@link Map} of asset entities to their license entities
    * @return {@link Map} of license entity id to assigned {@link AssetEntity}s to the license
    */
   private static Map<String, List<AssetEntity>> groupAssetEntitiesByLicenseEntityId(
         Map<AssetEntity, LicenseEntity> assetEntityToLicenseEntity) {
      // The empty map returned here is immutable, and callers only read from it.
      if (Util.isNullOrEmpty(assetEntityToLicenseEntity)) {
         return Collections.emptyMap();
      }

      Map<String, List<AssetEntity>> licenseEntityIdToAssetEntities =
            new HashMap<String, List<AssetEntity>>();

      for (Map.Entry<AssetEntity, LicenseEntity> entry : assetEntityToLicenseEntity.entrySet()) {
         AssetEntity assetEntity = entry.getKey();
         LicenseEntity licenseEntity = entry.getValue();
         // Unassigned assets are left out, so licenses without assets never become keys.
         if (licenseEntity == null) {
            continue;
         }
         String licenseEntityId = licenseEntity.getId();

         List<AssetEntity> licenseAssetEntities =
               licenseEntityIdToAssetEntities.get(licenseEntityId);
         if (licenseAssetEntities == null) {
            licenseAssetEntities = new ArrayList<AssetEntity>();
            // Add to map
            licenseEntityIdToAssetEntities.put(licenseEntityId, licenseAssetEntities);
         }
         licenseAssetEntities.add(assetEntity);
      }

      return licenseEntityIdToAssetEntities;
   }

   /**
    * Filter {@link SubscriptionLicenseEntity}s for the provided {@link List} of
    * {@link LicenseEntity}s.
    * @param licenseEntities {@link List} of {@link LicenseEntity}
    * @return {@link List} of {@link LicenseEntity}s - {@link SubscriptionLicenseEntity}s
    */
   private static List<LicenseEntity> filterSubscriptionLicenseEntities(
         List<LicenseEntity> licenseEntities) {
      // Null input is treated as empty. The returned empty list is immutable.
      if (Util.isNullOrEmpty(licenseEntities)) {
         return Collections.emptyList();
      }

      ArrayList<LicenseEntity> subscriptionLicenseEntities = new ArrayList<LicenseEntity>();

      for (LicenseEntity licenseEntity : licenseEntities) {
         // Subscription licenses are recognised by their runtime type only.
         if (licenseEntity instanceof SubscriptionLicenseEntity) {
            subscriptionLicenseEntities.add(licenseEntity);
         }
      }

      return subscriptionLicenseEntities;
   }
}
