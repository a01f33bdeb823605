/*
 * Wraps a CisLicenseStorageDao, forwarding most storage calls unchanged, and adds queries that
 * know about subscription licenses. A scope's subscription is found through its VC asset: that
 * asset's license id is loaded, and if the license is a SubscriptionLicenseEntity, its decoded
 * product restrictions give the product family names it covers. These scope-to-family maps are
 * then built into SearchPredicate trees joined with AND/OR, which the wrapped DAO evaluates to
 * include or exclude subscribed assets and to filter by license state. Nothing is cached, so each
 * query reads storage and decodes licenses again.
 */
package com.vmware.cis.license.embedded.server.core.management.dao.licstorage.impl;

import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.common.AssetsSearchParameters;
import com.vmware.cis.license.embedded.server.common.repository.SearchPredicate;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDao;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoException;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CostUnitUsageEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseDescriptionEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.MyVMwareSyncInfoEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyLicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.StorageEventListener;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionCisLicenseStorageDao;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionLicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.decode.SubscriptionLicenseDecodeHelper;
import com.vmware.cis.license.embedded.server.core.management.decode.impl.SubscriptionLicenseDecodeHelperImpl;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSubscriptionException;
import com.vmware.cis.license.embedded.server.core.management.helpers.IdUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.MiscLicenseUtil;
import com.vmware.cis.license.embedded.server.core.subscription.decode.SubscriptionLicenseDecoder;
import com.vmware.cis.license.server.common.vc.VcLduResolver;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only three final collaborators set at construction and keeps no mutable fields of its own.
 */
public class SubscriptionCisLicenseStorageDaoWrapperImpl implements SubscriptionCisLicenseStorageDao {

   /**
    * Every storage read and write ends up here; this class only builds predicates and reshapes
    * results around these calls.
    */
   private final CisLicenseStorageDao                     _wrappedCisLicenseStorageDao;
   /**
    * Used only by getSubscriptionProductFamilyNames to turn a stored subscription license into its
    * LicenseInfo.
    */
   private final SubscriptionLicenseDecodeHelper _subscriptionLicenseDecoderHelper;
   /**
    * Used only by getScopeIdToSubscriptionLicenseEntity(Collection) to find the VC instance id for
    * each scope, which is needed to build that scope's VC asset id.
    */
   private final VcLduResolver                            _vcLduResolver;

   /**
    * Creates instance of {@link SubscriptionCisLicenseStorageDaoWrapperImpl}
    *
    * @param wrappedCisLicenseStorageDao
    *       Encapsulated {@link CisLicenseStorageDao} which will be
    *       used for performing the DAO operations.
    * @param subscriptionLicenseDecoder
    *       {@link SubscriptionLicenseDecoder} used for decoding subscription licenses.
    * @param vcLduResolver
    *       {@link VcLduResolver} used to map vc scope ids to vc asset ids.
    */
   public SubscriptionCisLicenseStorageDaoWrapperImpl(
         CisLicenseStorageDao wrappedCisLicenseStorageDao,
         SubscriptionLicenseDecoder subscriptionLicenseDecoder,
         VcLduResolver vcLduResolver) {
      _wrappedCisLicenseStorageDao = wrappedCisLicenseStorageDao;
      // The helper is built here around the raw decoder, so callers supply only the decoder
      // itself.
      _subscriptionLicenseDecoderHelper = new SubscriptionLicenseDecodeHelperImpl(subscriptionLicenseDecoder);
      _vcLduResolver = vcLduResolver;
   }

   @Override
   public void setListeners(List<StorageEventListener> listeners) {
      // Listeners are handed to the wrapped DAO; this wrapper keeps no reference to them.
      _wrappedCisLicenseStorageDao.setListeners(listeners);
   }

   // ----------------------------------------- General operations -----------------------------------------

   @Override
   public List<String> addLicenses(List<LicenseEntity> licenses)
         throws CisLicenseStorageDaoException {
      // Like the other plain operations in this section, this forwards as is; no subscription
      // filtering is applied.
      return _wrappedCisLicenseStorageDao.addLicenses(licenses);
   }

   @Override
   public List<LicenseEntity> getLicenses(List<String> licenseIds)
         throws CisLicenseStorageDaoException {
      return _wrappedCisLicenseStorageDao.getLicenses(licenseIds);
   }

   @Override
   public List<SerialKeyLicenseEntity> getLicensesBySerialKeys(String[] serialKeys)
         throws CisLicenseStorageDaoException {
     return _wrappedCisLicenseStorageDao.getLicensesBySerialKeys(serialKeys);
   }

   @Override
   public void updateLicenses(List<LicenseEntity> licenses)
         throws CisLicenseStorageDaoException {
      _wrappedCisLicenseStorageDao.updateLicenses(licenses);
   }

   @Override
   public void removeLicenses(List<String> licenseIds)
         throws CisLicenseStorageDaoException {
      _wrappedCisLicenseStorageDao.removeLicenses(licenseIds);
   }

   @Override
   public String addAsset(AssetEntity asset)
         throws CisLicenseStorageDaoException {
      return _wrappedCisLicenseStorageDao.addAsset(asset);
   }

   @Override
   public List<AssetEntity> getAssets(List<String> assetIds)
         throws CisLicenseStorageDaoException {
      return _wrappedCisLicenseStorageDao.getAssets(assetIds);
   }

   @Override
   public List<AssetEntity> getAssets(
         SearchPredicate searchPredicate, AssetsSearchParameters assetsSearchParameters)
         throws CisLicenseStorageDaoException {
      return _wrappedCisLicenseStorageDao.getAssets(searchPredicate, assetsSearchParameters);
   }

   @Override
   public List<AssetEntity> getAssetsByLicenseId(
         String licenseId, AssetsSearchParameters assetsSearchParameters)
         throws CisLicenseStorageDaoException {
      return _wrappedCisLicenseStorageDao.getAssetsByLicenseId(licenseId, assetsSearchParameters);
   }

   @Override
   public List<AssetEntity> getAssetsByScopeId(AssetsSearchParameters assetsSearchParameters)
         throws CisLicenseStorageDaoException {

      // The scope id and the excludeSubscribed flag are both folded into the predicate, and the
      // same parameters object is still passed to the wrapped DAO.
      SearchPredicate searchAssetsByScopeIdPredicate =
            createSearchAssetsByScopeIdPredicate(assetsSearchParameters);

      return _wrappedCisLicenseStorageDao.getAssets(searchAssetsByScopeIdPredicate, assetsSearchParameters);
   }

   @Override
   public List<AssetEntity> getAssetsByProductFamilyName(
         String productFamilyName, AssetsSearchParameters assetsSearchParameters)
         throws CisLicenseStorageDaoException {

      // Builds the same scope and subscription filter that getAssetsByScopeId uses, then narrows
      // it to a single product family.
      SearchPredicate searchAssetsByScopeIdPredicate =
            createSearchAssetsByScopeIdPredicate(assetsSearchParameters);

      SearchPredicate searchAssetsByProductFamilyNamePredicate =
            AssetSearchPredicateUtil.createSearchAssetsByProductNamesPredicate(
                  Collections.singletonList(productFamilyName));

      SearchPredicate searchAssetsByProductFamilyNameAndScopeIdPredicate =
            searchAssetsByProductFamilyNamePredicate;

      // The scope predicate can be null only if the in-scopes fallback in
      // createSearchAssetsByScopeIdPredicate yields null; the family filter is then used on its
      // own.
      if (searchAssetsByScopeIdPredicate != null) {

         searchAssetsByProductFamilyNameAndScopeIdPredicate =
               new SearchPredicate(
                     searchAssetsByScopeIdPredicate,
                     searchAssetsByProductFamilyNamePredicate,
                     SearchPredicate.Operator.AND);
      }

      return _wrappedCisLicenseStorageDao.getAssets
              (searchAssetsByProductFamilyNameAndScopeIdPredicate, assetsSearchParameters);
   }

   @Override
   public Map<String, Set<String>> getProductFamilyNameToFeaturesInUse(
         Set<String> productFamilyNames, String scopeId) throws CisLicenseStorageDaoException {
     return _wrappedCisLicenseStorageDao.getProductFamilyNameToFeaturesInUse(productFamilyNames, scopeId);
   }

   /**
    * Example: scope s1 whose VC holds a subscription covering {F}, state licensed, not excluding
    * subscribed: the predicate is subscribedIn({s1:{F}}) OR (nonSubscribedIn({s1:{F}}) AND
    * licensed). So assets covered by the subscription count as licensed whatever license they
    * carry themselves.
    */
   @Override
   public List<AssetEntity> getAssetsByLicenseState(
         AssetSearchSpecByLicenseState.LicenseState licenseState, AssetsSearchParameters assetsSearchParameters)
         throws CisLicenseStorageDaoException {

      boolean shouldExcludeSubscribed = assetsSearchParameters.getExcludeSubscribed();
      String scopeId = assetsSearchParameters.getScopeId();

      SearchPredicate searchAssetsByLicenseStatePredicate = null;
      // A given scope needs only its own VC's subscription families; with no scope, every VC's
      // subscription is looked up so that the whole store can be split into subscription and
      // non-subscription scopes.
      if (scopeId != null) {

         Set<String> subscriptionProductFamilyNames = getSubscriptionProductFamilyNamesForScopeId(scopeId);
         if (!subscriptionProductFamilyNames.isEmpty()) {

            searchAssetsByLicenseStatePredicate =
                  createSearchAssetsByLicenseStateInSubscriptionScopesPredicate(
                        licenseState,
                        Collections.singletonMap(scopeId, subscriptionProductFamilyNames),
                        shouldExcludeSubscribed);
         }
      } else {

         searchAssetsByLicenseStatePredicate =
               createSearchAssetsByLicenseStateAndAllScopesPredicate(
                     licenseState,
                     getScopeIdToSubscriptionProductFamilyNames(),
                     shouldExcludeSubscribed);
      }

      // Reached when the given scope has no subscription families, or when no VC anywhere has a
      // subscription. Only the license-state filter, limited to the given scope list, then
      // applies, and excludeSubscribed has no effect.
      if (searchAssetsByLicenseStatePredicate == null) {
         searchAssetsByLicenseStatePredicate =
               createSearchNonSubscribedAssetsByLicenseStateInScopesPredicate(
                     licenseState, Collections.singletonList(scopeId));
      }

      return _wrappedCisLicenseStorageDao.getAssets(searchAssetsByLicenseStatePredicate, assetsSearchParameters);
   }

   @Override
   public Map<String, Set<String>> getAssetProductFamilyNameToScopeIdsByLicenseId(String licenseId)
         throws CisLicenseStorageDaoException {
      return _wrappedCisLicenseStorageDao.getAssetProductFamilyNameToScopeIdsByLicenseId(licenseId);
   }

   /**
    * Returns an empty set when the scope has no subscription-licensed VC. It can return null when
    * the license has no product details, because getSubscriptionProductFamilyNames returns null in
    * that case.
    */
   @Override
   public Set<String> getSubscriptionProductFamilyNamesForScopeId(String scopeId)
         throws CisLicenseStorageDaoException {

      SubscriptionLicenseEntity vcLicenseEntity =
            getSubscriptionLicenseEntityForScopeId(scopeId);

      if (vcLicenseEntity != null) {
         return getSubscriptionProductFamilyNames(vcLicenseEntity);
      }

      return Collections.emptySet();
   }

   @Override
   public SubscriptionLicenseEntity getSubscriptionLicenseEntityForScopeId(String scopeId)
         throws CisLicenseStorageDaoException {

      if (scopeId == null) {
         return null;
      }

      // Returns null when the scope has no VC asset.
      AssetEntity vcAssetEntity = getVcAssetEntityByScopeId(scopeId);
      if (vcAssetEntity == null) {
         return null;
      }

      // A VC asset with no assigned license cannot carry a subscription.
      if (vcAssetEntity.getLicenseId() == null) {
         return null;
      }

      // One-id lookup; an empty result means the wrapped DAO found no license under the asset's
      // license id.
      List<LicenseEntity> vcLicenseEntities = _wrappedCisLicenseStorageDao.getLicenses(
            Collections.singletonList(vcAssetEntity.getLicenseId()));

      if (vcLicenseEntities.isEmpty()) {
         return null;
      }

      LicenseEntity vcLicenseEntity = vcLicenseEntities.get(0);
      // Serial-key or other license types on the VC give null, so only subscription-licensed
      // scopes count.
      if (vcLicenseEntity instanceof SubscriptionLicenseEntity) {
         return (SubscriptionLicenseEntity) vcLicenseEntity;
      }

      return null;
   }

   @Override
   public Set<String> getAssetsScopeIds() throws CisLicenseStorageDaoException {
      return _wrappedCisLicenseStorageDao.getAssetsScopeIds();
   }

   @Override
   public Set<String> getAssetsProductFamilyNames()
         throws CisLicenseStorageDaoException {
     return _wrappedCisLicenseStorageDao.getAssetsProductFamilyNames();
   }

   @Override
   public List<AssetEntity> updateAssets(List<AssetEntity> assetEntities)
         throws CisLicenseStorageDaoException {
      return _wrappedCisLicenseStorageDao.updateAssets(assetEntities);
   }

   @Override
   public void removeAssets(List<String> assetIds)
         throws CisLicenseStorageDaoException {
      _wrappedCisLicenseStorageDao.removeAssets(assetIds);
   }

   @Override
   public List<String> removeAssetsByScopeIds(Set<String> scopeIds)
         throws CisLicenseStorageDaoException {
      return _wrappedCisLicenseStorageDao.removeAssetsByScopeIds(scopeIds);
   }

   @Override
   public void addLicenseDescriptions(List<LicenseDescriptionEntity> licenseDescriptions, boolean overwrite)
         throws CisLicenseStorageDaoException {
      _wrappedCisLicenseStorageDao.addLicenseDescriptions(licenseDescriptions, overwrite);
   }

   @Override
   public List<LicenseDescriptionEntity> getLicenseDescriptions()
         throws CisLicenseStorageDaoException {
     return _wrappedCisLicenseStorageDao.getLicenseDescriptions();
   }

   @Override
   public void removeLicenseDescriptions(List<String> descriptionIds)
         throws CisLicenseStorageDaoException {
      _wrappedCisLicenseStorageDao.removeLicenseDescriptions(descriptionIds);
   }

   @Override
   public void addOrUpdateMyVMwareSyncInfoEntity(
         MyVMwareSyncInfoEntity myVMwareSyncInfoEntity)
         throws CisLicenseStorageDaoException {
       _wrappedCisLicenseStorageDao.addOrUpdateMyVMwareSyncInfoEntity(myVMwareSyncInfoEntity);
   }

   @Override
   public MyVMwareSyncInfoEntity getMyVMwareSyncInfoEntity()
         throws CisLicenseStorageDaoException {
     return _wrappedCisLicenseStorageDao.getMyVMwareSyncInfoEntity();
   }

   @Override
   public List<LicenseEntity> getLicenseEntitiesByType(String licenseType)
         throws CisLicenseStorageDaoException {
     return _wrappedCisLicenseStorageDao.getLicenseEntitiesByType(licenseType);
   }

   // ----------------------------------------- Subscription related operations -----------------------------------------

   @Override
   public Map<String, Set<String>> getSubscriptionLicenseIdToProductFamilyNames(
         Collection<SubscriptionLicenseEntity> subscriptionLicenseEntities)
         throws CisLicenseStorageDaoException{

      // Returns an immutable empty map without decoding when given no entities.
      if (Util.isNullOrEmpty(subscriptionLicenseEntities)) {
         return Collections.emptyMap();
      }

      Map<String, Set<String>> subscriptionLicenseIdToProductFamilyNames =
            buildSubscriptionLicenseIdToProductFamilyNames(subscriptionLicenseEntities);

      return subscriptionLicenseIdToProductFamilyNames;
   }

   @Override
   public Map<String, SubscriptionLicenseEntity> getScopeIdToSubscriptionLicenseEntity(Collection<String> scopeIds)
         throws CisLicenseStorageDaoException {

      // An empty collection returns before any resolver or storage call.
      if(scopeIds.isEmpty()) {
         return Collections.emptyMap();
      }

      List<String> vcAssetIds = new ArrayList<>();
      for (String singleScopeId : scopeIds) {

         // Scopes the resolver cannot map to a VC instance are skipped, so they never appear in
         // the result map.
         String vcInstanceId = _vcLduResolver.getVcId(singleScopeId);
         if (vcInstanceId != null) {
            // The VC asset id is derived from the VC instance id together with the scope id, so it
            // can be read directly by id rather than searched.
            vcAssetIds.add(IdUtil.buildAssetId(vcInstanceId, singleScopeId));
         }
      }

      // Stays null when no scope resolved, and is passed as null to the shared builder, which
      // skips the storage read.
      List<AssetEntity> vcAssetEntities = null;
      if (!Util.isNullOrEmpty(vcAssetIds)) {
         vcAssetEntities = _wrappedCisLicenseStorageDao.getAssets(vcAssetIds);
      }

      return getScopeIdToSubscriptionLicenseEntityInt(vcAssetEntities);
   }

   @Override
   public Map<String, SubscriptionLicenseEntity> getScopeIdToSubscriptionLicenseEntity() throws CisLicenseStorageDaoException {

      // Unlike the Collection overload, this reads VC assets in every scope, using the VC product
      // family name with no scope filter.
      List<AssetEntity> vcAssetEntities = _wrappedCisLicenseStorageDao.getAssetsByProductFamilyName(
            "VMware VirtualCenter Server", AssetsSearchParameters.EMPTY);

      return getScopeIdToSubscriptionLicenseEntityInt(vcAssetEntities);
   }

   @Override
   public Pair<String, Set<String>> getScopeIdAndSubscriptionProductFamilyNamesForLicenseId(
         String subscriptionLicenseId)
         throws CisLicenseStorageDaoException {

      // Each early exit returns Pair.EMPTY: a null id, a license that is not stored, or a license
      // that no VC asset holds.
      if (subscriptionLicenseId == null) {
         return Pair.EMPTY;
      }

      List<LicenseEntity> licenseEntiies = getLicenses(Collections.singletonList(subscriptionLicenseId));
      if (Util.isNullOrEmpty(licenseEntiies)) {
         return Pair.EMPTY;
      }

      // The id must name a SubscriptionLicenseEntity; any other stored license type makes this
      // cast throw ClassCastException.
      SubscriptionLicenseEntity subscriptionLicenseEntity =
            (SubscriptionLicenseEntity) licenseEntiies.get(0);

      List<AssetEntity> subscribedVcAssetEntities = getSubscribedVcAssetEntityByLicenseEntityId(subscriptionLicenseId);
      if (Util.isNullOrEmpty(subscribedVcAssetEntities)) {
         return Pair.EMPTY;
      }

      Set<String> subscriptionProductFamilyNames =
            getSubscriptionProductFamilyNames(subscriptionLicenseEntity);

      // Only the scope of the first VC returned is reported; if the license is assigned to several
      // VCs, the others are not included.
      Pair<String, Set<String>> scopeIdToProductFamilyNames =
            new Pair<>(
                  subscribedVcAssetEntities.get(0).getScopeId(), subscriptionProductFamilyNames);

      return scopeIdToProductFamilyNames;
   }

   @Override
   public Map<String, Set<String>> getScopeIdToSubscriptionProductFamilyNames()
         throws CisLicenseStorageDaoException {

      // Example: the VC in scope s1 holds subscription L1 whose restrictions cover families A and
      // B, and the VC in s2 holds a serial key. The result is {s1:{A,B}}, because s2 never enters
      // the scope-to-license map.
      Map<String, SubscriptionLicenseEntity> scopeIdToSubscriptionLicenseEntity =
            getScopeIdToSubscriptionLicenseEntity();

      Map<String, Set<String>> scopeIdToProductFamilyNames = new HashMap<>();
      for (Map.Entry<String, SubscriptionLicenseEntity> scopeIdToSubscriptionLicenseEntityEntry :
            scopeIdToSubscriptionLicenseEntity.entrySet()) {

         String scopeId = scopeIdToSubscriptionLicenseEntityEntry.getKey();
         SubscriptionLicenseEntity subscriptionLicenseEntity =
               scopeIdToSubscriptionLicenseEntityEntry.getValue();

         // Each subscription is decoded separately, so a scope whose license fails to decode makes
         // the whole call throw CisLicenseStorageDaoException.
         scopeIdToProductFamilyNames.put(
               scopeId, getSubscriptionProductFamilyNames(subscriptionLicenseEntity));
      }

      // Callers get a read-only view; the predicate builders below read these keys and values
      // without changing them.
      return Collections.unmodifiableMap(scopeIdToProductFamilyNames);
   }

   @Override
   public Map<String, Set<CostUnitUsageEntity>> getProductFamilyNameToCostUnitUsages(
         Map<String, Set<String>> scopeIdToProductFamilyNames)
         throws CisLicenseStorageDaoException {
      // Cost-unit usage is computed entirely by the wrapped DAO; this class adds no subscription
      // logic here.
      return _wrappedCisLicenseStorageDao.getProductFamilyNameToCostUnitUsages(scopeIdToProductFamilyNames);
   }

   @Override
   public Map<String, Set<CostUnitUsageEntity>> getProductFamilyNameToCostUnitUsages(String licenseId)
         throws CisLicenseStorageDaoException {
      return _wrappedCisLicenseStorageDao.getProductFamilyNameToCostUnitUsages(licenseId);
   }

   @Override
   public List<String> getAssetsIdsForProductFamilyNames(
         Collection<String> productFamilyNames, AssetsSearchParameters assetsSearchParameters)
         throws CisLicenseStorageDaoException {
      // Forwards unchanged, so excludeSubscribed or scope settings in the parameters take effect
      // only as far as the wrapped DAO reads them.
      return _wrappedCisLicenseStorageDao.getAssetsIdsForProductFamilyNames(productFamilyNames, assetsSearchParameters);
   }

   @Override
   public Set<String> getLicenseIdsOfAssetsForProductFamilyNames(
         Collection<String> productFamilyNames, AssetsSearchParameters assetsSearchParameters)
         throws CisLicenseStorageDaoException {
      return _wrappedCisLicenseStorageDao.getLicenseIdsOfAssetsForProductFamilyNames(productFamilyNames, assetsSearchParameters);
   }

   // ----------------------------------------- Helper methods -----------------------------------------

   private Map<String, Set<String>> buildSubscriptionLicenseIdToProductFamilyNames(
         Collection<SubscriptionLicenseEntity> licenses)
         throws CisLicenseStorageDaoException {

      // Keyed by license id; if the same license appears twice, the second put stores an equal set
      // again.
      Map<String, Set<String>> subscriptionLicenseIdToProductFamilyNames = new HashMap<>();
      for (LicenseEntity license : licenses) {

         if (license instanceof SubscriptionLicenseEntity) {

            Set<String> familyNames =
                  getSubscriptionProductFamilyNames((SubscriptionLicenseEntity) license);

            // A license with no product details, or whose restrictions name no family, is left out
            // of the map, not mapped to an empty set.
            if (!Util.isNullOrEmpty(familyNames)) {

               subscriptionLicenseIdToProductFamilyNames.put(license.getId(), familyNames);
            }
         }
      }

      return Collections.unmodifiableMap(subscriptionLicenseIdToProductFamilyNames);
   }

   private Map<String, SubscriptionLicenseEntity> getScopeIdToSubscriptionLicenseEntityInt(
         List<AssetEntity> vcAssetEntities)
         throws CisLicenseStorageDaoException {

      // Collects the license ids assigned to the VC assets, so that every license is read in a
      // single batch below.
      List<String> licenseIds =
            MiscLicenseUtil.getAssignedLicenseEntityIdsFromAssetEntities(vcAssetEntities);

      // No assigned licenses means no storage read and an immutable empty map.
      if (licenseIds.isEmpty()) {
         return Collections.emptyMap();
      }

      List<LicenseEntity> vcLicenseEntities = _wrappedCisLicenseStorageDao.getLicenses(licenseIds);
      Map<String, LicenseEntity> licenseIdToLicenseEntity =
            MiscLicenseUtil.buildLicenseEntityIdToLicenseEntityMap(vcLicenseEntities);

      Map<String, SubscriptionLicenseEntity> scopeIdToSubscriptionLicenseEntity = new HashMap<>();
      for (AssetEntity singleVcAssetEntity : vcAssetEntities) {

         String licenseId = singleVcAssetEntity.getLicenseId();
         if (licenseId != null) {

            LicenseEntity vcLicenseEntity = licenseIdToLicenseEntity.get(licenseId);
            // instanceof is false for a null lookup too, so a license id with no stored license is
            // skipped along with other license types.
            if (vcLicenseEntity instanceof SubscriptionLicenseEntity) {

               // If two VC assets share a scope id, the later one in the list replaces the earlier
               // entry.
               scopeIdToSubscriptionLicenseEntity.put(
                     singleVcAssetEntity.getScopeId(), (SubscriptionLicenseEntity) vcLicenseEntity);
            }
         }
      }

      return Collections.unmodifiableMap(scopeIdToSubscriptionLicenseEntity);
   }

   private Set<String> getSubscriptionProductFamilyNames(
         SubscriptionLicenseEntity subscriptionLicenseEntity)
         throws CisLicenseStorageDaoException {

      // Returns null, not an empty set, when there is nothing to decode; callers that null-check
      // with Util.isNullOrEmpty treat the two cases alike.
      if (subscriptionLicenseEntity.getProductDetails() == null) {
         return null;
      }

      try {

         LicenseInfo subscriptionLicenseInfo =
                 _subscriptionLicenseDecoderHelper.decodeSubscriptionLicense(subscriptionLicenseEntity);

         Set<String> productFamilyNames = new HashSet<>();
         // Example: restrictions for two products of the same family and one product of another
         // family give a set of two names, since the set collapses duplicates.
         for (LicenseProductRestriction licenseProductRestriction :
               subscriptionLicenseInfo.getRestrictions()) {

            productFamilyNames.add(licenseProductRestriction.getProduct().getFamily().getName());
         }

         return Collections.unmodifiableSet(productFamilyNames);
      } catch (DecodeSubscriptionException e) {
         // A decode failure is rethrown as a storage exception, so callers of this DAO handle a
         // single exception type.
         throw new CisLicenseStorageDaoException(e);
      }
   }

   private AssetEntity getVcAssetEntityByScopeId(String scopeId)
         throws CisLicenseStorageDaoException {

      // A fresh parameters object is used rather than EMPTY, because the scope id may be set on
      // it.
      AssetsSearchParameters assetsSearchParameters = new AssetsSearchParameters();
      // With a null or empty scope id the scope stays unset, so the search covers VC assets in
      // every scope and the first one returned is used.
      if (!Util.isNullOrEmpty(scopeId)) {
         assetsSearchParameters.setScopeId(scopeId);
      }

      List<AssetEntity> vcAssets =
            _wrappedCisLicenseStorageDao
                  .getAssetsByProductFamilyName("VMware VirtualCenter Server", assetsSearchParameters);

      AssetEntity vcAssetEntity = null;
      if (!Util.isNullOrEmpty(vcAssets)) {
         vcAssetEntity = vcAssets.get(0);
      }

      return vcAssetEntity;
   }

   private List<AssetEntity> getSubscribedVcAssetEntityByLicenseEntityId(
         String subscriptionLicenseEntityId)
         throws CisLicenseStorageDaoException {

      // The results are copied into a new list, so the caller receives a list separate from the
      // one the wrapped DAO returned.
      List<AssetEntity> vcAssetEntittiesUnderSubscription = new ArrayList<>();
      SearchPredicate searchSubscribedVcsPredicate =
            createVcsWithAssingedSubscriptionLicenseSearchPredicate(subscriptionLicenseEntityId);

      List<AssetEntity> subscribedVcAssetEntities =
            _wrappedCisLicenseStorageDao.getAssets(
                  searchSubscribedVcsPredicate, AssetsSearchParameters.EMPTY);

      vcAssetEntittiesUnderSubscription.addAll(subscribedVcAssetEntities);

      return vcAssetEntittiesUnderSubscription;
   }

   private SearchPredicate createVcsWithAssingedSubscriptionLicenseSearchPredicate(
         String subscriptionLicenseId) {

      // VC product family AND assigned license id: only VC assets that hold this exact license
      // match.
      SearchPredicate vcProductFamilyNamePredicate =
            AssetSearchPredicateUtil.createSearchAssetsByProductNamesPredicate(
                  Collections.singletonList("VMware VirtualCenter Server"));

      SearchPredicate vcSubscriptionLicenseIdPredicate =
            AssetSearchPredicateUtil.createSearchAssetsByLicenseIdPredicate(subscriptionLicenseId);

      SearchPredicate vcsWithAssignedSubscriptionLicensePredicate =
            new SearchPredicate(
                  vcProductFamilyNamePredicate,
                  vcSubscriptionLicenseIdPredicate,
                  SearchPredicate.Operator.AND);

      return vcsWithAssignedSubscriptionLicensePredicate;
   }

   private SearchPredicate createSearchAssetsByScopeIdPredicate(
         AssetsSearchParameters assetsSearchParameters)
         throws CisLicenseStorageDaoException {

      String scopeId = assetsSearchParameters.getScopeId();
      SearchPredicate searchAssetsByScopeIdPredicate = null;
      // Without excludeSubscribed, every branch below is skipped and only the plain in-scopes
      // fallback is used.
      if (assetsSearchParameters.getExcludeSubscribed()) {

         SearchPredicate searchNonSubscribedAssetsInSubscriptionScopesPredicate = null;
         SearchPredicate searchNonSubscribedAssetsNotInSubscriptionScopesPredicate = null;
         // With a scope and excludeSubscribed, only the non-subscribed filter for that scope's
         // subscription families is used. If the scope has no subscription, this stays null and
         // the plain in-scopes fallback applies.
         if (scopeId != null) {

            Set<String> subscriptionproductFamilyNames =
                  getSubscriptionProductFamilyNamesForScopeId(scopeId);

            if (!subscriptionproductFamilyNames.isEmpty()) {

               searchNonSubscribedAssetsInSubscriptionScopesPredicate =
                     AssetSearchPredicateUtil.createSearchNonSubscribedAssetsInSubscriptionScopesPredicate(
                           Collections.singletonMap(scopeId, subscriptionproductFamilyNames));
            }
         } else if (scopeId == null){

            // With no scope, all assets are split into those in subscription scopes, which must be
            // non-subscribed, and those in any other scope, which are kept as they are.
            Map<String, Set<String>> scopeIdToSubscriptionProductFamilyNames =
                  getScopeIdToSubscriptionProductFamilyNames();

            searchNonSubscribedAssetsInSubscriptionScopesPredicate =
                  AssetSearchPredicateUtil.createSearchNonSubscribedAssetsInSubscriptionScopesPredicate(
                        scopeIdToSubscriptionProductFamilyNames);

            searchNonSubscribedAssetsNotInSubscriptionScopesPredicate =
                  AssetSearchPredicateUtil.createSearchAssetsNotInScopesPredicate(
                        scopeIdToSubscriptionProductFamilyNames.keySet());
         }

         searchAssetsByScopeIdPredicate = searchNonSubscribedAssetsInSubscriptionScopesPredicate;
         if (searchNonSubscribedAssetsNotInSubscriptionScopesPredicate != null) {

            // Example: excludeSubscribed, no scope, map {s1:{A}}: the predicate becomes
            // nonSubscribedIn({s1:{A}}) OR notInScopes({s1}).
            searchAssetsByScopeIdPredicate =
                  new SearchPredicate(
                        searchNonSubscribedAssetsInSubscriptionScopesPredicate,
                        searchNonSubscribedAssetsNotInSubscriptionScopesPredicate,
                        SearchPredicate.Operator.OR);
         }
      }

      if (searchAssetsByScopeIdPredicate == null) {

         // Also used when excludeSubscribed is false, so a null scope id is passed here as a
         // one-element list holding null.
         searchAssetsByScopeIdPredicate =
               AssetSearchPredicateUtil.createSearchAssetsInScopesPredicate(
                     Collections.singletonList(scopeId));
      }

      return searchAssetsByScopeIdPredicate;
   }

   private static SearchPredicate createSearchAssetsByLicenseStateAndAllScopesPredicate(
         AssetSearchSpecByLicenseState.LicenseState licenseState,
         Map<String, Set<String>> scopeIdToSubscriptionProductFamilyNames,
         boolean shouldExcludeSubscribed) {

      // Returns null when no VC has a subscription; getAssetsByLicenseState then falls back to the
      // plain license-state filter.
      if (scopeIdToSubscriptionProductFamilyNames.isEmpty()) {
         return null;
      }

      // Splits the store in two: assets inside subscription scopes use the subscription-aware
      // rule, and assets in every other scope are matched by license state alone.
      SearchPredicate searchAssetsByLicenseStateInSubscriptionScopesPredicate =
            createSearchAssetsByLicenseStateInSubscriptionScopesPredicate(
                  licenseState, scopeIdToSubscriptionProductFamilyNames, shouldExcludeSubscribed);

      SearchPredicate searchAssetsByLicenseStateNotInSubscriptionScopesPredicate =
            createSearchNonSubscribedAssetsByLicenseStateNotInScopesPredicate(
                  licenseState, scopeIdToSubscriptionProductFamilyNames.keySet());

      // Example: map {s1:{A}}, state unlicensed: the predicate is (nonSubscribedIn({s1:{A}}) AND
      // unlicensed) OR (notInScopes({s1}) AND unlicensed).
      SearchPredicate searchAssetsByLicenseStatePredicate =
            new SearchPredicate(
                  searchAssetsByLicenseStateInSubscriptionScopesPredicate,
                  searchAssetsByLicenseStateNotInSubscriptionScopesPredicate,
                  SearchPredicate.Operator.OR);

      return searchAssetsByLicenseStatePredicate;
   }

   private static SearchPredicate createSearchAssetsByLicenseStateInSubscriptionScopesPredicate(
         AssetSearchSpecByLicenseState.LicenseState licenseState,
         Map<String, Set<String>> scopeIdToSubscriptionProductFamilyNames,
         boolean shouldExcludeSubscribed) {

      if (scopeIdToSubscriptionProductFamilyNames.isEmpty()) {
         return null;
      }

      SearchPredicate searchSubscribedAssetsPredciate = null;
      // Subscribed assets are added only when asking for licensed assets and subscribed ones are
      // not excluded; for any other state, or with the flag set, only non-subscribed assets can
      // match.
      if (licenseState.equals(AssetSearchSpecByLicenseState.LicenseState.licensed)
          && !shouldExcludeSubscribed) {

         searchSubscribedAssetsPredciate =
               AssetSearchPredicateUtil.createSearchSubscribedAssetsInSubscriptionScopesPredicate(
                     scopeIdToSubscriptionProductFamilyNames);
      }

      SearchPredicate searchNonSubscribedAsstesByLicenseStatePredicate =
            createSearchNonSubscribedAssetsByLicenseStateInSubscriptionScopesPredicate(
                  licenseState, scopeIdToSubscriptionProductFamilyNames);

      SearchPredicate searchAssetsByLicenseStateInSubscriptionScopesPredicate =
            searchNonSubscribedAsstesByLicenseStatePredicate;

      if (searchSubscribedAssetsPredciate != null) {

         // Subscribed assets match with no license-state condition, because the subscription
         // itself is what licenses them.
         searchAssetsByLicenseStateInSubscriptionScopesPredicate =
               new SearchPredicate(
                     searchSubscribedAssetsPredciate,
                     searchNonSubscribedAsstesByLicenseStatePredicate,
                     SearchPredicate.Operator.OR);
      }

      return searchAssetsByLicenseStateInSubscriptionScopesPredicate;
   }

   private static SearchPredicate createSearchNonSubscribedAssetsByLicenseStateInSubscriptionScopesPredicate(
         AssetSearchSpecByLicenseState.LicenseState licenseState,
         Map<String, Set<String>> scopeIdToSubscriptionProductFamilyNames) {

      SearchPredicate searchNonSubscribedAssetsInSubscriptionScopesPredicate =
            AssetSearchPredicateUtil.createSearchNonSubscribedAssetsInSubscriptionScopesPredicate(
                  scopeIdToSubscriptionProductFamilyNames);

      SearchPredicate searchAssetsByLicenseStatePredicate =
            AssetSearchPredicateUtil.createSearchAssetsByLicenseStatePredicate(licenseState);

      // Both conditions must hold: the asset is not covered by its scope's subscription families,
      // and its own license state matches.
      SearchPredicate searchNonSubscribedAssetsByLicenseStatePredicate =
            new SearchPredicate(
                  searchNonSubscribedAssetsInSubscriptionScopesPredicate,
                  searchAssetsByLicenseStatePredicate,
                  SearchPredicate.Operator.AND);

      return searchNonSubscribedAssetsByLicenseStatePredicate;
   }

   private static SearchPredicate createSearchNonSubscribedAssetsByLicenseStateNotInScopesPredicate(
         AssetSearchSpecByLicenseState.LicenseState licenseState,
         Collection<String> scopeIds) {

      SearchPredicate searchAssetsByScopeIdPredicate =
            AssetSearchPredicateUtil.createSearchAssetsNotInScopesPredicate(scopeIds);

      SearchPredicate searchAssetsByLicenseStatePredicate =
            AssetSearchPredicateUtil.createSearchAssetsByLicenseStatePredicate(licenseState);

      SearchPredicate searchAssetsPredicate = searchAssetsByLicenseStatePredicate;
      // If the not-in-scopes helper returns null, the license-state filter is used alone, with no
      // scope restriction.
      if (searchAssetsByScopeIdPredicate != null) {

         searchAssetsPredicate =
               new SearchPredicate(
                     searchAssetsByScopeIdPredicate,
                     searchAssetsByLicenseStatePredicate,
                     SearchPredicate.Operator.AND);
      }

      return searchAssetsPredicate;
   }

   private static SearchPredicate createSearchNonSubscribedAssetsByLicenseStateInScopesPredicate(
         AssetSearchSpecByLicenseState.LicenseState licenseState, Collection<String> scopeIds)
         throws CisLicenseStorageDaoException {

      // A null state is rejected with INVALID_ATTRIBUTE before any predicate is built; the message
      // therefore always ends in null.
      if (licenseState == null) {

         throw new CisLicenseStorageDaoException(
               CisLicenseStorageDaoException.ReasonType.INVALID_ATTRIBUTE,
               "Invalid license state provided: " + licenseState);
      }

      SearchPredicate searchAssetsByScopeIdPredicate =
            AssetSearchPredicateUtil.createSearchAssetsInScopesPredicate(scopeIds);

      SearchPredicate searchAssetsByLicenseStatePredicate =
            AssetSearchPredicateUtil.createSearchAssetsByLicenseStatePredicate(licenseState);

      SearchPredicate searchAssetsPredicate = searchAssetsByLicenseStatePredicate;
      // If the in-scopes helper returns null, only the license-state filter applies, so the search
      // is no longer limited to any scope.
      if (searchAssetsByScopeIdPredicate != null) {

         searchAssetsPredicate =
               new SearchPredicate(
                     searchAssetsByScopeIdPredicate,
                     searchAssetsByLicenseStatePredicate,
                     SearchPredicate.Operator.AND);
      }

      return searchAssetsPredicate;
   }
}
