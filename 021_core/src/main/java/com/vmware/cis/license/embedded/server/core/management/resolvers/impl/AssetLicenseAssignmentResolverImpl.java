/*
 * Resolves which licenses apply to which assets and which licenses can be removed, treating
 * subscription licenses as applying to assets by scope and product family, and other licenses as
 * explicit assignments read from the per-call storage query helper. Subscription scope data always
 * comes from the injected subscription query helper, while the subscription license helper only
 * filters explicit assignments. A serial key license counts as covered by subscriptions when each
 * product family of its assets lies only in scopes whose subscription includes that family. That
 * test decides both whether the license is removable and whether its cost unit usages are
 * reported. Beyond the two injected collaborators nothing is kept between calls; every method
 * queries storage afresh.
 */
package com.vmware.cis.license.embedded.server.core.management.resolvers.impl;

import com.vmware.cis.license.common.domain.CloudSubscriptionUtil;
import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.common.AssetsSearchParameters;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoQueryHelper;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CostUnitUsageEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyLicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionCisLicenseStorageDaoQueryHelper;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionLicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.exception.NotFoundException;
import com.vmware.cis.license.embedded.server.core.management.exception.StorageException;
import com.vmware.cis.license.embedded.server.core.management.helpers.IdUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.MiscAssetUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.impl.SubscriptionLicenseHelperImpl;
import com.vmware.cis.license.embedded.server.core.management.resolvers.AssetLicenseAssignmentResolver;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseState;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AssetLicenseAssignmentResolverImpl implements
      AssetLicenseAssignmentResolver {

   /**
    * Source of subscription scope data for every subscription-related path, separate from the
    * storage helper passed into each call.
    */
   private final SubscriptionCisLicenseStorageDaoQueryHelper _subscriptionStorageQueryHelper;
   /**
    * Used only when listing assets of an explicit license, to drop assets that a subscription
    * already covers implicitly.
    */
   private final SubscriptionLicenseHelperImpl _subscriptionLicenseHelper;

   public AssetLicenseAssignmentResolverImpl(
         SubscriptionCisLicenseStorageDaoQueryHelper subscriptionStorageQueryHelper,
         SubscriptionLicenseHelperImpl subscriptionLicenseHelper) {
      this._subscriptionStorageQueryHelper = subscriptionStorageQueryHelper;
      this._subscriptionLicenseHelper = subscriptionLicenseHelper;
   }

   /**
    * Returns the ids of licenses that have no assigned assets, or that are serial keys whose
    * assets are all covered by subscriptions. The result follows the order in which storage
    * returns the entities, not the input order. No license is judged until every requested id has
    * been found.
    */
   @Override
   public List<String> filterRemovableLicenseEntitiesIds(
         List<String> licenseEntitiesIds,
         CisLicenseStorageDaoQueryHelper storageDaoQueryHelper)
         throws StorageException, NotFoundException {

      if (Util.isNullOrEmpty(licenseEntitiesIds)) {
         return Collections.emptyList();
      }

      // 1. Retrieve all license entities for validation
      List<LicenseEntity> allLicenseEntities = storageDaoQueryHelper
            .queryLicenseEntities(licenseEntitiesIds);
      // Must run before the loop, otherwise an unknown id would simply be left out of the result
      // instead of raising NotFoundException.
      validateAllLicensesArePresent(licenseEntitiesIds, allLicenseEntities);

      // 2. Find all unassigned or only assigned to subscribed assets licenses
      List<String> removableLicenseEntitiesIds = new ArrayList<>();
      for (LicenseEntity licenseEntity : allLicenseEntities) {

         // If license has no assigned assets, directly add
         String licenseEntityId = licenseEntity.getId();
         Map<String, Set<String>> licensedAssetsProductFamilyNamesToScopeIds =
               storageDaoQueryHelper
                     .queryAssetProductFamilyNameToScopeIdsByLicenseId(licenseEntityId);
         // An empty map means no asset holds this license, so it can go whatever its type.
         if (licensedAssetsProductFamilyNamesToScopeIds.isEmpty()) {
            removableLicenseEntitiesIds.add(licenseEntityId);
            continue;
         }

         // For serial keys, need to check product family names vs subscription
         // license product family names, if there are any subscriptions
         if (licenseEntity instanceof SerialKeyLicenseEntity) {
            // Fetched again for each serial key license in the loop; the same map serves every
            // family check of that license.
            Map<String, Set<String>> scopeIdToSubscriptionProductFamilyNames =
                  _subscriptionStorageQueryHelper.getScopeIdToSubscriptionProductFamilyNames();
            // True here means every licensed asset is covered by a subscription, which is what
            // makes the serial key removable.
            boolean isSerialKeyLicenseRemovable =
                  isSerialKeyLicenseAssignedToSubscribedAssets(
                        licensedAssetsProductFamilyNamesToScopeIds,
                        scopeIdToSubscriptionProductFamilyNames);
            if (isSerialKeyLicenseRemovable) {
               removableLicenseEntitiesIds.add(licenseEntityId);
            }
         }
         // Other licenses with assigned assets are not removable
      }
      return removableLicenseEntitiesIds;
   }

   /**
    * Validates if all queried license entities are present. If any is missing
    * throw {@link NotFoundException}.
    */
   private void validateAllLicensesArePresent(
         List<String> licenseEntitiesIds,
         List<LicenseEntity> allLicenseEntities) throws NotFoundException {
      // Missing entities are detected by count only. The missing ids are found by removing each
      // returned id from a set of the requested ones. For example, a request for a, b and c that
      // returns a and c reports b.
      if (allLicenseEntities.size() < licenseEntitiesIds.size()) {
         Set<String> licenseIds = new HashSet<>(licenseEntitiesIds);
         for (LicenseEntity licenseEntity : allLicenseEntities) {
            licenseIds.remove(licenseEntity.getId());
         }

         throw new NotFoundException(
               NotFoundException.ReasonType.LICENSE_NOT_FOUND_ERROR,
               "Cannot remove license: License not found",
               licenseIds.toArray(new String[] {}));
      }
   }

   /**
    * Checks if all licensed assets of every licensed product family are
    * located in subscription scopes. Note that subscription scopes are allowed
    * to have more assets than those that participate in licensing.
    *
    * @param licensedAssetsProductFamilyNamesToScopeIds
    *           licensed assets by product family name and scope id
    * @param scopeIdToSubscriptionProductFamilyNames
    *           subscription scopes
    *
    * @return true if all assets of the licensed product families are located
    *         in subscription scopes, false otherwise
    */
   private boolean isSerialKeyLicenseAssignedToSubscribedAssets(
         Map<String, Set<String>> licensedAssetsProductFamilyNamesToScopeIds,
         Map<String, Set<String>> scopeIdToSubscriptionProductFamilyNames) {

      // Any one family that fails makes the whole license not covered. An empty map skips the loop
      // and yields true.
      for (Map.Entry<String, Set<String>> licensedAssetsProductFamilyNamesToScopeIdsEntry : licensedAssetsProductFamilyNamesToScopeIds
            .entrySet()) {

         String licensedAssetProductFamilyName =
               licensedAssetsProductFamilyNamesToScopeIdsEntry.getKey();

         // Check for vCenter Server
         Set<String> scopeIdsOfLicensedAssetsWithProductFamilyName =
               licensedAssetsProductFamilyNamesToScopeIdsEntry.getValue();
         // This family returns false whatever the subscription scopes contain.
         if ("VMware VirtualCenter Server"
               .equals(licensedAssetProductFamilyName)) {
            // No support for vCenter Server into subscription scopes
            return false;
         }

         // Each family is checked against all of its scopes independently of the other families.
         boolean areAssetsOfProductFamilyNameInSubscriptionScopes =
               areAssetsOfProductFamilyNameInSubscriptionScopes(
                     licensedAssetProductFamilyName,
                     scopeIdsOfLicensedAssetsWithProductFamilyName,
                     scopeIdToSubscriptionProductFamilyNames);
         if (!areAssetsOfProductFamilyNameInSubscriptionScopes) {
            return false;
         }
      }
      return true;
   }

   /**
    * Checks whether all assets of a product family are in subscription scopes
    * that include this product family.
    *
    * @param assetProductFamilyName
    *           The product family name of assets
    * @param scopeIdsOfAssetsWithProductFamilyName
    *           The scope ids of assets with product family name
    * @param scopeIdToSubscriptionProductFamilyNames
    *           Subscription product family names by subscription scope id
    * @return true if all assets of product family are present into subscription
    *         scopes, false otherwise
    *
    */
   private boolean areAssetsOfProductFamilyNameInSubscriptionScopes(
         String assetProductFamilyName,
         Set<String> scopeIdsOfAssetsWithProductFamilyName,
         Map<String, Set<String>> scopeIdToSubscriptionProductFamilyNames) {

      // With no subscriptions at all, nothing can be covered, even when the asset scope set is
      // empty.
      if (Util.isNullOrEmpty(scopeIdToSubscriptionProductFamilyNames)) {
         // There are no subscriptions.
         return false;
      }

      // Every scope must map to a subscription whose families include this one. For example,
      // family X in scopes {s1, s2} with subscriptions {s1: {X}, s2: {Y}} fails at s2 because Y is
      // not X. An empty scope set passes when subscriptions exist.
      for (String scopeId : scopeIdsOfAssetsWithProductFamilyName) {
         // If one of the asset scopes is not in subscription scopes, then return
         // false.
         Set<String> subscriptionProductFamilyNames =
               scopeIdToSubscriptionProductFamilyNames.get(scopeId);
         if (Util.isNullOrEmpty(subscriptionProductFamilyNames)) {
            return false;
         }

         // If asset product family name is not among subscribed product family
         // names, then return false.
         if (!subscriptionProductFamilyNames.contains(assetProductFamilyName)) {
            return false;
         }
      }

      // All scope ids are found into subscriptions
      return true;
   }

   /**
    * Maps each asset to the subscription license of its scope when that subscription includes the
    * asset's product family. All other assets are resolved in one batched query through the
    * storage helper, and its results are merged in.
    */
   @Override
   public Map<AssetEntity, LicenseEntity> getLicenseEntitiesAssignedToAssetEntities(
         List<AssetEntity> assetEntities,
         CisLicenseStorageDaoQueryHelper storageDaoQueryHelper)
         throws StorageException {

      if (Util.isNullOrEmpty(assetEntities)) {
         return Collections.emptyMap();
      }

      // 1. Collect the subscriptions of the asset scope IDs
      Collection<String> assetScopeIds =
            MiscAssetUtil.getAssetEntityScopeIdsFromAssetEntities(assetEntities);
      // A map keyed by scope id, so each scope resolves to at most one subscription license.
      Map<String, SubscriptionLicenseEntity> scopeIdToSubscriptionLicenseEntity =
            _subscriptionStorageQueryHelper
                  .getScopeIdToSubscriptionLicenseEntity(assetScopeIds);
      // Keyed by subscription license id, so the family check below can look up a family set by
      // the license found for the asset's scope.
      Map<String, Set<String>> subscriptionEntityIdToProductFamilyNames =
            _subscriptionStorageQueryHelper
                  .getSubscriptionLicenseIdToProductFamilyNames(
                        scopeIdToSubscriptionLicenseEntity.values());

      // 2. Detect assigned licenses of the assets: assets included in a
      // subscription get the subscription license, the rest are looked up
      // for serial key licenses
      List<AssetEntity> assetEntitiesWithSerialKeyLicense = new ArrayList<>();
      Map<AssetEntity, LicenseEntity> assetEntityToAssignedLicenseEntity =
            new HashMap<>();
      for (AssetEntity assetEntity : assetEntities) {

         // An asset with a null scope id can never match a subscription and always takes the
         // serial key path.
         String assetScopeId = assetEntity.getScopeId();

         // Asset is assigned to a subscription
         boolean assetIsAssignedToSubscription =
               (assetScopeId != null && scopeIdToSubscriptionLicenseEntity
                     .containsKey(assetScopeId));
         if (assetIsAssignedToSubscription) {
            SubscriptionLicenseEntity subscriptionLicenseEntity =
                  scopeIdToSubscriptionLicenseEntity.get(assetScopeId);

            // Membership depends on the product family alone: a subscribed scope whose
            // subscription lacks the asset's family sends the asset to the serial key lookup
            // instead.
            Set<String> productFamilyNames =
                  subscriptionEntityIdToProductFamilyNames
                        .get(subscriptionLicenseEntity.getId());
            // Asset is included into the subscription
            // only based on its product family name
            if (productFamilyNames.contains(assetEntity.getProductFamilyName())) {
               assetEntityToAssignedLicenseEntity.put(assetEntity,
                     subscriptionLicenseEntity);
            } else {
               assetEntitiesWithSerialKeyLicense.add(assetEntity);
            }
         } else {
            assetEntitiesWithSerialKeyLicense.add(assetEntity);
         }
      }

      // The query runs only when at least one asset was not matched to a subscription.
      if (!Util.isNullOrEmpty(assetEntitiesWithSerialKeyLicense)) {
         // Some of the assets are not subscribed and they may have a serial key
         // license
         Map<AssetEntity, LicenseEntity> assetEntityToLicenseEntity =
               storageDaoQueryHelper
                     .queryLicenseEntitiesByAssets(assetEntitiesWithSerialKeyLicense);

         // Each asset was routed to exactly one of the two paths, so the merge fills in the assets
         // that were not matched to a subscription.
         assetEntityToAssignedLicenseEntity.putAll(assetEntityToLicenseEntity);
      }

      return assetEntityToAssignedLicenseEntity;
   }

   /**
    * Runs one asset query per license. The result is keyed by entity, so licenses that compare
    * equal collapse to a single key.
    */
   @Override
   public Map<LicenseEntity, List<AssetEntity>> getAssetEntitiesAssignedWithLicenseEntities(
         List<LicenseEntity> licenseEntities,
         CisLicenseStorageDaoQueryHelper storageDaoQueryHelper,
         AssetsSearchParameters assetsSearchParameters) throws StorageException {
      if (Util.isNullOrEmpty(licenseEntities)) {
         return Collections.emptyMap();
      }

      Map<LicenseEntity, List<AssetEntity>> resultLicenseEntityToAssetEntities =
            new HashMap<>();
      for (LicenseEntity licenseEntity : licenseEntities) {
         List<AssetEntity> licenseAssetEntities =
               getAssetEntitiesAssignedWithLicenseEntity(licenseEntity,
                     storageDaoQueryHelper, assetsSearchParameters);
         resultLicenseEntityToAssetEntities.put(licenseEntity,
               licenseAssetEntities);
      }

      return resultLicenseEntityToAssetEntities;
   }

   /**
    * Same per-license loop as for entities, but keyed by the License binding object. The id and
    * the subscription test are taken from the License itself.
    */
   @Override
   public Map<License, List<AssetEntity>> getAssetEntitiesAssignedWithLicenses(
         License[] licenses,
         CisLicenseStorageDaoQueryHelper storageDaoQueryHelper,
         AssetsSearchParameters assetsSearchParameters) throws StorageException {
      if (Util.isNullOrEmpty(licenses)) {
         return Collections.emptyMap();
      }

      Map<License, List<AssetEntity>> resultLicenseToAssetEntities =
            new HashMap<>();
      for (License license : licenses) {
         List<AssetEntity> assetEntitesForLicense =
               getAssetEntitiesAssignedWithLicense(license,
                     storageDaoQueryHelper, assetsSearchParameters);
         resultLicenseToAssetEntities.put(license, assetEntitesForLicense);
      }

      return resultLicenseToAssetEntities;
   }

   /**
    * Pure delegation: filtering by license state and search parameters happens entirely in the
    * storage helper.
    */
   @Override
   public List<AssetEntity> getAssetsWithLicenseAssignmentState(
         AssetSearchSpecByLicenseState.LicenseState licenseAssignmentState,
         CisLicenseStorageDaoQueryHelper storageDaoQueryHelper,
         AssetsSearchParameters assetsSearchParameters)
         throws StorageException {
      List<AssetEntity> assetEntities =
            storageDaoQueryHelper.queryAssetsByLicenseState(licenseAssignmentState,
                  assetsSearchParameters);
      return assetEntities;
   }

   private List<AssetEntity> getAssetEntitiesAssignedWithLicenseEntity(
         LicenseEntity licenseEntity,
         CisLicenseStorageDaoQueryHelper storageDaoQueryHelper,
         AssetsSearchParameters assetsSearchParameters)
         throws StorageException {
      // The runtime type alone decides whether assets are found by subscription scope or by
      // explicit assignment.
      boolean isSubscriptionLicense =
            (licenseEntity instanceof SubscriptionLicenseEntity);
      return getAssetEntitiesAssignedWithLicenseEntityId(
            licenseEntity.getId(), isSubscriptionLicense, storageDaoQueryHelper,
            assetsSearchParameters);
   }

   private List<AssetEntity> getAssetEntitiesAssignedWithLicense(
         License license,
         CisLicenseStorageDaoQueryHelper storageDaoQueryHelper,
         AssetsSearchParameters assetsSearchParameters)
         throws StorageException {
      // The entity id is the identifier extracted from the license URI. The subscription test uses
      // the License object rather than an entity type.
      return getAssetEntitiesAssignedWithLicenseEntityId(
            IdUtil.getIdFromUri(license.getId()),
            CloudSubscriptionUtil.isSubscriptionLicense(license),
            storageDaoQueryHelper, assetsSearchParameters);
   }

   private List<AssetEntity> getAssetEntitiesAssignedWithLicenseEntityId(
         String licenseEntityId, boolean isSubscriptionLicense,
         CisLicenseStorageDaoQueryHelper storageDaoQueryHelper,
         AssetsSearchParameters assetsSearchParameters)
         throws StorageException {

      List<AssetEntity> resultAssetEntities;
      // The two branches answer differently. Subscription licenses list the assets in their scope
      // with subscribed families, while explicit licenses list the stored assignments minus the
      // assets that subscriptions cover.
      if (isSubscriptionLicense) {
         resultAssetEntities =
               getAssetEntitiesAssignedWithSubscriptionLicense(licenseEntityId,
                     assetsSearchParameters, storageDaoQueryHelper);
      } else {
         resultAssetEntities =
               getAssetEntitiesAssignedWithExplicitLicense(licenseEntityId,
                     storageDaoQueryHelper, assetsSearchParameters);
      }

      return resultAssetEntities;
   }

   private List<AssetEntity> getAssetEntitiesAssignedWithExplicitLicense(
         String licenseEntityId,
         CisLicenseStorageDaoQueryHelper storageDaoQueryHelper,
         AssetsSearchParameters assetsSearchParameters)
         throws StorageException {
      // Retrieve all assigned assets
      List<AssetEntity> licensedAssetEntities =
            storageDaoQueryHelper.queryAssetsByLicenseId(licenseEntityId,
                  assetsSearchParameters);
      // Returns early so the subscription helper is not consulted when there is nothing to filter.
      if (Util.isNullOrEmpty(licensedAssetEntities)) {
         return Collections.emptyList();
      }

      // Keep only these assets, which are not implicitly assigned by
      // subscription licensing
      List<AssetEntity> resultAssetEntities = new ArrayList<>();
      // An asset stored with this license but covered by a subscription is hidden, so it is
      // reported under the subscription rather than here.
      for (AssetEntity assetEntityLicensed : licensedAssetEntities) {
         if (!_subscriptionLicenseHelper
               .isAssetImplicitUnderSubscription(assetEntityLicensed)) {
            resultAssetEntities.add(assetEntityLicensed);
         }
      }

      return resultAssetEntities;
   }

   private List<AssetEntity> getAssetEntitiesAssignedWithSubscriptionLicense(
         String licenseEntityId,
         AssetsSearchParameters assetsSearchParameters,
         CisLicenseStorageDaoQueryHelper storageDaoQueryHelper)
         throws StorageException {
      // Holds the single scope of this subscription and the product families it covers. It equals
      // Pair.EMPTY when no scope is found for the license id, and the method then returns an empty
      // list.
      Pair<String, Set<String>> scopeIdToSubscriptionProductFamilyNamesForLicenseId =
            _subscriptionStorageQueryHelper
                  .queryScopeIdAndSubscriptionProductFamilyNamesForLicenseId(
                        licenseEntityId);
      if (Pair.EMPTY
            .equals(scopeIdToSubscriptionProductFamilyNamesForLicenseId)) {
         return Collections.emptyList();
      }

      String scopeId =
            scopeIdToSubscriptionProductFamilyNamesForLicenseId.getFirst();
      Set<String> subscriptionProductFamilyNames =
            scopeIdToSubscriptionProductFamilyNamesForLicenseId.getSecond();
      // Wraps the single scope in a one-entry map so the same multi-scope query serves one
      // subscription.
      return _subscriptionStorageQueryHelper
            .getSubscribedAssetsInSubscriptionScopes(
                  Collections.singletonMap(scopeId,
                        subscriptionProductFamilyNames),
                  assetsSearchParameters);
   }

   /**
    * For each license, collects cost unit usages grouped by product family. A subscription license
    * gets the usages within its scope for its families. A serial key license gets its own usages
    * unless subscriptions fully cover it. Licenses with no usages are left out of the result. The
    * array must not be null, while an empty array yields an empty map.
    */
   @Override
   public Map<License, Map<String, Set<CostUnitUsageEntity>>> getLicenseToProductAndCostUnitUsagesByLicenses(
         License[] licenses,
         CisLicenseStorageDaoQueryHelper storageDaoQueryHelper,
         AssetsSearchParameters assetSearchParameters) throws StorageException {

      Map<License, Map<String, Set<CostUnitUsageEntity>>> licenseToProductIdToSetCostUnitUsages =
            new HashMap<>();

      for (License license : licenses) {
         Map<String, Set<CostUnitUsageEntity>> productFamilyNameToCostUnitUsages =
               new HashMap<>();

         if (CloudSubscriptionUtil.isSubscriptionLicense(license)) {
            // The cast requires the caller to pass a subscription storage helper whenever the
            // array holds a subscription license; otherwise a ClassCastException follows. The cost
            // unit query runs on this cast helper, while the scope lookup uses the field.
            productFamilyNameToCostUnitUsages =
                  getProductFamilyNamesToCostUnitUsagesForSubscriptionLicense(
                        license,
                        (SubscriptionCisLicenseStorageDaoQueryHelper) storageDaoQueryHelper);
         } else {
            // 1. Find all licensed assets contained in subscription scopes
            Map<String, Set<String>> licensedAssetsProductFamilyNamesToScopeIds =
                  storageDaoQueryHelper
                        .queryAssetProductFamilyNameToScopeIdsByLicenseId(IdUtil
                              .getIdFromUri(license.getId()));
            // Fetched again for every serial key license in the array.
            Map<String, Set<String>> scopeIdToSubscriptionProductFamilyNames =
                  _subscriptionStorageQueryHelper
                        .getScopeIdToSubscriptionProductFamilyNames();
            // A serial key with no assigned assets gives an empty family map, which makes this
            // true, so such a license reports no cost unit usages.
            boolean isSerialKeyLicenseAssignedToSubscribedAssets =
                  isSerialKeyLicenseAssignedToSubscribedAssets(
                        licensedAssetsProductFamilyNamesToScopeIds,
                        scopeIdToSubscriptionProductFamilyNames);

            // 2. if license product family names match all assets product
            // family names from subscription scopes, then this serial key
            // license is actually consumed by subscriptions, so no cost unit
            // usage needed
            if (!isSerialKeyLicenseAssignedToSubscribedAssets) {
               // 3. find all product family  names and their assigned cost units by the license
               URI licenseId = license.getId();
               // This query takes the full license URI, whereas the asset scope query above takes
               // the id extracted from it.
               productFamilyNameToCostUnitUsages =
                     storageDaoQueryHelper
                           .queryProductFamilyNameToCostUnitUsageEntitiesByLicense(licenseId);
            }
         }

         // Empty or null usage maps are dropped, so callers see only licenses that have usages.
         if (!Util.isNullOrEmpty(productFamilyNameToCostUnitUsages)) {
            licenseToProductIdToSetCostUnitUsages.put(license,
                  productFamilyNameToCostUnitUsages);
         }
      }

      return licenseToProductIdToSetCostUnitUsages;
   }

   private Map<String, Set<CostUnitUsageEntity>> getProductFamilyNamesToCostUnitUsagesForSubscriptionLicense(
         License subscriptionLicense,
         SubscriptionCisLicenseStorageDaoQueryHelper storageDaoQueryHelper)
         throws StorageException {

      // 1. find scope id and its subscription license product family names
      String licenseId = IdUtil.getIdFromUri(subscriptionLicense.getId());
      // Same scope-and-family lookup that is used when listing subscription assets.
      Pair<String, Set<String>> scopeIdToProductFamilyNames =
            _subscriptionStorageQueryHelper
                  .queryScopeIdAndSubscriptionProductFamilyNamesForLicenseId(licenseId);
      if (Pair.EMPTY.equals(scopeIdToProductFamilyNames)) {
         // Returns an empty map, so the caller leaves this license out of its result.
         return new HashMap<>();
      }

      // 2. Query cost unit usages of these product family names in the
      // subscription scope
      Map<String, Set<CostUnitUsageEntity>> productFamilyNameToCostUnitUsages =
            storageDaoQueryHelper
                  .queryProductFamilyNameToCostUnitUsageEntitiesInSubscriptionScope(
                        Collections.singletonMap(scopeIdToProductFamilyNames
                              .getFirst(), scopeIdToProductFamilyNames
                              .getSecond()));

      return productFamilyNameToCostUnitUsages;
   }
}
