/*
 * Implements the license management service on top of a storage DAO: licenses are previewed,
 * added, updated, removed and searched, and assets are registered, updated, unregistered and
 * searched. Assets can also be switched to an existing license, a newly added key, an evaluation
 * license or no license. Writes follow one pattern: validate the specs, read current entities
 * through the query helper, build new entities with the license and asset builders, check for
 * duplicate serial keys and optional hard license limits, store through the DAO, then drop stale
 * cached utilizations and tell listeners. Reads decode stored entities into License and Asset
 * objects and use the assignment resolver helper to find which license each asset uses.
 * Utilizations are computed from asset cost-unit usage. They are kept in a time-based cache keyed
 * by license URI only while a refresh interval is set, and the cache, listener list and limit
 * enforcer may each stay null, which turns that feature off.
 */
package com.vmware.cis.license.embedded.server.core.management.impl;

import com.vmware.cis.license.common.cache.Cache;
import com.vmware.cis.license.common.cache.impl.SimpleTimeBasedCacheImpl;
import com.vmware.cis.license.common.domain.CloudSubscriptionUtil;
import com.vmware.cis.license.common.domain.RestrictionUtil;
import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.common.AssetsSearchParameters;
import com.vmware.cis.license.embedded.server.core.dlf.DlfProvider;
import com.vmware.cis.license.embedded.server.core.management.ManagementListener;
import com.vmware.cis.license.embedded.server.core.management.SystemManager;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDao;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoException;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoQueryHelper;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CostUnitUsageEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.EvalInfoEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseDescriptionEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyLicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionCisLicenseStorageDaoQueryHelper;
import com.vmware.cis.license.embedded.server.core.management.decode.impl.SerialKeyLicenseDecodeHelperImpl;
import com.vmware.cis.license.embedded.server.core.management.decode.impl.SubscriptionLicenseDecodeHelperImpl;
import com.vmware.cis.license.embedded.server.core.management.enforcement.ExceededLicenseLimitCostUnitDetails;
import com.vmware.cis.license.embedded.server.core.management.enforcement.LicenseLimitEnforcementException;
import com.vmware.cis.license.embedded.server.core.management.enforcement.LicenseLimitEnforcer;
import com.vmware.cis.license.embedded.server.core.management.exception.AlreadyExistsException.AssetAlreadyExistsException;
import com.vmware.cis.license.embedded.server.core.management.exception.AlreadyExistsException.LicenseAlreadyExistsException;
import com.vmware.cis.license.embedded.server.core.management.exception.AlreadyExistsException.SerialKeysAlreadyExistException;
import com.vmware.cis.license.embedded.server.core.management.exception.AssetUpdateNotAllowedException.EvalNotAllowedException;
import com.vmware.cis.license.embedded.server.core.management.exception.ExceptionUtil;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidIdException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseAssignmentException.LicenseExpiredException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseAssignmentException.LicenseLimitExceededException;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.embedded.server.core.management.exception.NotFoundException;
import com.vmware.cis.license.embedded.server.core.management.exception.StorageException;
import com.vmware.cis.license.embedded.server.core.management.helpers.AssetBuilder;
import com.vmware.cis.license.embedded.server.core.management.helpers.AssetValidator;
import com.vmware.cis.license.embedded.server.core.management.helpers.IdUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.LicenseBuilder;
import com.vmware.cis.license.embedded.server.core.management.helpers.LicenseValidator;
import com.vmware.cis.license.embedded.server.core.management.helpers.MiscAssetUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.MiscLicenseUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.UriUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.UsageUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.ValidateProductUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.impl.AssetBuilderImpl;
import com.vmware.cis.license.embedded.server.core.management.helpers.impl.AssetValidatorImpl;
import com.vmware.cis.license.embedded.server.core.management.helpers.impl.LicenseBuilderImpl;
import com.vmware.cis.license.embedded.server.core.management.helpers.impl.LicenseValidatorImpl;
import com.vmware.cis.license.embedded.server.core.management.helpers.impl.SubscriptionLicenseHelperImpl;
import com.vmware.cis.license.embedded.server.core.management.resolvers.AssetLicenseAssignmentResolver;
import com.vmware.cis.license.embedded.server.core.management.resolvers.AssetLicenseAssignmentResolverHelper;
import com.vmware.cis.license.embedded.server.core.management.resolvers.AssetLicenseAssignmentStateUtil;
import com.vmware.cis.license.embedded.server.core.misc.DefaultUriSchemeUtil;
import com.vmware.cis.license.embedded.server.core.misc.LicenseUtil;
import com.vmware.cis.license.embedded.server.core.serialkey.decode.SerialKeyLicenseDecoder;
import com.vmware.cis.license.embedded.server.core.subscription.decode.SubscriptionLicenseDecoder;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.AssetIdentifier;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseDescription;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseUtilization;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.cis.license.ProductFamily;
import com.vmware.vim.binding.cis.license.ProductUsage;
import com.vmware.vim.binding.cis.license.ProductUtilization;
import com.vmware.vim.binding.cis.license.management.AssetRegisterSpec;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpec;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByIdentifiers;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByIds;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseId;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseState;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseState.LicenseState;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByProductFamilyNames;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByProductId;
import com.vmware.vim.binding.cis.license.management.AssetUpdateLicenseSpec;
import com.vmware.vim.binding.cis.license.management.AssetUpdateSpec;
import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.LicenseDescriptionAddSpec;
import com.vmware.vim.binding.cis.license.management.LicenseSearchSpec;
import com.vmware.vim.binding.cis.license.management.LicenseSearchSpecByIds;
import com.vmware.vim.binding.cis.license.management.LicenseSearchSpecByProductId;
import com.vmware.vim.binding.cis.license.management.LicenseUpdateSpec;
import com.vmware.vim.binding.cis.license.management.ProductSearchSpec;
import com.vmware.vim.binding.cis.license.management.ProductSearchSpecByIds;
import com.vmware.vim.binding.cis.license.management.ProductSearchSpecByLicenseId;
import com.vmware.vim.binding.impl.cis.license.management.AssetSearchSpecImpl;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Collaborators created in the constructor are final. The utilization cache, listeners and limit
 * enforcer are plain fields replaced by setters, so every method that uses them checks for null
 * first.
 */
public class SystemManagerImpl implements SystemManager {

   private static final Log _log = LogFactory.getLog(SystemManagerImpl.class);

   /**
    * Direct storage access used for writes, whole-table reads and lookups by serial key. Each call
    * site maps CisLicenseStorageDaoException to NotFoundException, StorageException or an
    * already-exists exception, depending on the reason type.
    */
   private final CisLicenseStorageDao _storageDao;

   /**
    * Entity queries by id, URI, scope or product family. When this is a
    * SubscriptionCisLicenseStorageDaoQueryHelper, asset license change notifications also carry
    * implicitly licensed assets of subscription licenses.
    */
   private final CisLicenseStorageDaoQueryHelper _storageDaoQueryHelper;

   /**
    * The single license builder is passed to the validators and the asset builder in the
    * constructor, so every path decodes keys the same way.
    */
   private final LicenseBuilder _licenseBuilder;
   private final LicenseValidator _licenseValidator;
   private final AssetBuilder _assetBuilder;
   private final AssetValidator _assetValidator;

   /**
    * Resolves the license entity each asset uses, the assets using each license, and per-license
    * cost-unit usage. It is built from the injected resolver and the same query helper.
    */
   private final AssetLicenseAssignmentResolverHelper _assetLicenseAssignmentResolverHelper;

   /**
    * Null while usage caching is off. Otherwise it maps a license URI to its last computed
    * LicenseUtilization, and every change to a license, an asset's assigned license or an asset's
    * usage must invalidate the affected URIs.
    */
   private Cache<URI, LicenseUtilization> _licenseUriToUtilizatonCache;

   /**
    * Null means no listener is notified of license add, remove or update, or of asset license
    * changes. The list is stored as given by the setter.
    */
   private List<ManagementListener> _listeners;

   /**
    * While null, asset license updates skip both the asset-level and license-level hard limit
    * checks.
    */
   private LicenseLimitEnforcer _licenseLimitEnforcer;

   /**
    * Passed to the asset validator and also used during cache invalidation to find the explicit
    * licenses of assets subscribed under a subscription license.
    */
   private SubscriptionLicenseHelperImpl _subscriptionLicenseHelper;

   /**
    * The subscription decoder is optional; when it is null the license builder gets a null
    * subscription decode helper. Helpers are created in dependency order, because the validator,
    * asset builder and asset validator all take the license builder created before them.
    */
   public SystemManagerImpl(CisLicenseStorageDao licenseStorageDao,
         DlfProvider dlfProvider, SerialKeyLicenseDecoder serialKeyLicenseDecoder,
         SubscriptionLicenseDecoder subscriptionLicenseDecoder,
         AssetLicenseAssignmentResolver assetLicenseAssignmentResolver,
         CisLicenseStorageDaoQueryHelper storageDaoQueryHelper,
         SubscriptionLicenseHelperImpl subscriptionLicenseHelper) {

      _storageDaoQueryHelper = storageDaoQueryHelper;

      _storageDao = licenseStorageDao;
      _subscriptionLicenseHelper = subscriptionLicenseHelper;

      SubscriptionLicenseDecodeHelperImpl subscriptionLicenseDecodeHelper = null;
      if (subscriptionLicenseDecoder != null) {
         subscriptionLicenseDecodeHelper = new SubscriptionLicenseDecodeHelperImpl(
               subscriptionLicenseDecoder);
      }
      _licenseBuilder = new LicenseBuilderImpl(new SerialKeyLicenseDecodeHelperImpl(
            serialKeyLicenseDecoder, dlfProvider), subscriptionLicenseDecodeHelper);
      _licenseValidator = new LicenseValidatorImpl(_licenseBuilder);
      _assetBuilder = new AssetBuilderImpl(_licenseBuilder);
      _assetValidator = new AssetValidatorImpl(_licenseBuilder, _licenseValidator,
            _storageDaoQueryHelper, _subscriptionLicenseHelper);

      _assetLicenseAssignmentResolverHelper = new AssetLicenseAssignmentResolverHelper(
            assetLicenseAssignmentResolver, _storageDaoQueryHelper);

   }

   /**
    * Replaces any current cache with a new one, so all cached utilizations are discarded. The
    * seconds are multiplied by 1000L so the product is a long: 3600 seconds becomes 3600000 ms,
    * and large inputs cannot overflow int arithmetic.
    */
   public void setUsageCacheRefreshInterval(int cacheRefreshIntervalInSeconds) {
      _licenseUriToUtilizatonCache = new SimpleTimeBasedCacheImpl<URI, LicenseUtilization>(
            cacheRefreshIntervalInSeconds * 1000L,
            200);
   }

   /**
    * With the cache null, every utilization query recomputes from storage and every invalidation
    * path does nothing.
    */
   public void disableUsageCacheRefreshInterval() {
      _licenseUriToUtilizatonCache = null;
   }

   public void setManagementListeners(List<ManagementListener> listeners) {
      _listeners = listeners;

      if (_log.isInfoEnabled()) {
         _log.info("Management listeners are set");
      }
   }

   public void setLicenseLimitEnforcer(LicenseLimitEnforcer licenseLimitEnforcer) {
      _licenseLimitEnforcer = licenseLimitEnforcer;

      if (_log.isInfoEnabled()) {
         _log.info("Limit enforcer is set");
      }
   }
   
   /**
    * Only decodes the specs into LicenseInfo objects. Nothing is stored, no duplicate-key check
    * runs and listeners are not told, and validation uses the preview variant rather than the add
    * variant.
    */
   @Override
   public LicenseInfo[] previewLicenses(LicenseAddSpec[] licenseAddSpecs) throws ManagementException {
      _licenseValidator.validateLicenseAddSpecsForPreview(licenseAddSpecs);

      List<LicenseInfo> licenseInfos = _licenseBuilder.buildLicenseInfosFromLicenseAddSpecs(licenseAddSpecs);
      
      return licenseInfos.toArray(new LicenseInfo[0]);
   }

   /**
    * Runs the chain spec to LicenseInfo to License to LicenseEntity. It then rejects serial keys
    * already in storage and stores the entities, and notifies listeners only after the write
    * succeeded, so they see only licenses that were stored.
    */
   @Override
   public License[] addLicenses(LicenseAddSpec[] licenseAddSpecs)
         throws ManagementException {
      _licenseValidator.validateLicenseAddSpecsForAdd(licenseAddSpecs);

      List<LicenseInfo> licenseInfos = _licenseBuilder
            .buildLicenseInfosFromLicenseAddSpecs(licenseAddSpecs);
      List<License> licenses = _licenseBuilder.buildLicensesFromLicenseInfos(licenseInfos);
      List<LicenseEntity> licenseEntities = _licenseBuilder
            .buildLicenseEntitiesFromLicenses(licenses);

      // true marks an add, so stored licenses are not excluded when looking for duplicate serial
      // keys.
      validateNoDuplicateSerialKeysInStorage(licenseEntities, true);

      storeLicenseEntitiesForAdd(licenseEntities);

      License[] result = licenses.toArray(new License[licenses.size()]);
      notifyLicensesAdded(result);
      return result;
   }

   /**
    * A null spec lists every license; by ids or by product id are the two handled subtypes. Decode
    * errors in stored serial keys never fail a search, since both paths use the swallowing query.
    */
   @Override
   public License[] searchLicenses(LicenseSearchSpec licenseSearchSpec)
         throws ManagementException {
      _licenseValidator.validateLicenseSearchSpec(licenseSearchSpec);

      if (licenseSearchSpec == null) {
         return queryLicensesSwallowDecodeError(null);
      }

      if (licenseSearchSpec instanceof LicenseSearchSpecByIds) {
         URI[] ids = ((LicenseSearchSpecByIds) licenseSearchSpec).getLicenseIds();
         return queryLicensesSwallowDecodeError(ids);
      }

      if (licenseSearchSpec instanceof LicenseSearchSpecByProductId) {
         String productId = ((LicenseSearchSpecByProductId) licenseSearchSpec)
               .getProductId();
         // A product id that no license covers makes this throw NotFoundException rather than
         // return an empty array.
         return queryLicensesByProduct(productId);
      }

      throw new AssertionError();

   }

   /**
    * Reads by serial key straight from the DAO and decodes with decode errors swallowed. The else
    * branch of the error message shows that a null key array is a request for all serial-key
    * licenses.
    */
   @Override
   public License[] queryLicensesBySerialKeys(String[] serialKeys)
         throws ManagementException {
      List<SerialKeyLicenseEntity> licenseEntities;
      try {
         licenseEntities = _storageDao.getLicensesBySerialKeys(serialKeys);
      }
      catch (CisLicenseStorageDaoException e) {
         // Keys are masked before they go into the exception message, so full serial keys do not
         // appear in error text.
         String message;
         if (serialKeys != null) {
            message = String.format("Unable to retrieve licenses with serial keys %s",
                  Arrays.asList(LicenseUtil.maskSerialKeys(serialKeys)));
         }
         else {
            message = "Unable to retrieve all licenses by serial keys";
         }

         throw new StorageException(message);
      }

      List<License> licenses = _licenseBuilder.buildLicensesFromLicenseEntities(
            licenseEntities, false);
      return licenses.toArray(new License[licenses.size()]);
   }

   /**
    * Same lookup and error handling as queryLicensesBySerialKeys, but the stored entities are
    * returned next to the decoded licenses for callers that need both.
    */
   private Pair<License[], LicenseEntity[]> queryLicensesBySerialKeysForLegacy(
         String[] serialKeys) throws ManagementException {
      List<SerialKeyLicenseEntity> licenseEntities;
      try {
         licenseEntities = _storageDao.getLicensesBySerialKeys(serialKeys);
      }
      catch (CisLicenseStorageDaoException e) {
         String message;
         if (serialKeys != null) {
            message = String.format("Unable to retrieve licenses with serial keys %s",
                  Arrays.asList(LicenseUtil.maskSerialKeys(serialKeys)));
         }
         else {
            message = "Unable to retrieve all licenses by serial keys";
         }

         throw new StorageException(message);
      }

      List<License> licenses = _licenseBuilder.buildLicensesFromLicenseEntities(
            licenseEntities, false);
      return new Pair<License[], LicenseEntity[]>(
            licenses.toArray(new License[licenses.size()]),
            licenseEntities.toArray(new LicenseEntity[licenseEntities.size()]));
   }

   /**
    * Utilizations are built from the result of searchLicenses, so spec validation, not-found rules
    * and the product filter are the same as for that search.
    */
   @Override
   public LicenseUtilization[] searchLicenseUtilizations(
         LicenseSearchSpec licenseSearchSpec) throws ManagementException {
      License[] licenses = searchLicenses(licenseSearchSpec);
      LicenseUtilization[] licenseUtilizations = queryLicenseUtilizationsByLicenses(licenses);

      return licenseUtilizations;
   }

   @Override
   public LicenseUtilization[] queryLicenseUtilizationsBySerialKeys(String[] serialKeys)
         throws ManagementException {
      License[] licenses = queryLicensesBySerialKeys(serialKeys);
      LicenseUtilization[] licenseUtilizations = queryLicenseUtilizationsByLicenses(licenses);

      return licenseUtilizations;
   }

   /**
    * The entities from the serial-key query pass through unchanged; only the licenses are turned
    * into utilizations, which may come from the cache.
    */
   @Override
   public Pair<LicenseUtilization[], LicenseEntity[]> queryLicenseUtilizationsBySerialKeysForLegacy(
         String[] serialKeys) throws ManagementException {
      Pair<License[], LicenseEntity[]> licenseAndEntitesPair = queryLicensesBySerialKeysForLegacy(serialKeys);
      License[] licenses = licenseAndEntitesPair.getFirst();
      LicenseEntity[] licenseEntites = licenseAndEntitesPair.getSecond();
      LicenseUtilization[] licenseUtilizations = queryLicenseUtilizationsByLicenses(licenses);

      return new Pair<LicenseUtilization[], LicenseEntity[]>(licenseUtilizations,
            licenseEntites);
   }

   /**
    * Returns null when the asset is unlicensed or not found. An evaluation asset has no stored
    * license, so its utilization is computed from the license built into the asset view and that
    * asset's own usage only. Any other state uses the full utilization of the assigned license
    * over all its assets, cached when enabled.
    */
   @Override
   public LicenseUtilization queryLicenseUtilizationByAssetId(URI assetId)
         throws ManagementException {
      // The lookup runs through queryAssets, which validates the URI and applies the not-found
      // check; an empty result still ends in null here.
      List<AssetEntity> assetEntities = queryAssets(new URI[] { assetId });
      if (Util.isNullOrEmpty(assetEntities)) {
         return null;
      }

      AssetEntity assetEntity = assetEntities.get(0);
      Map<AssetEntity, LicenseEntity> assetEntityToAssignedLicenseEntity = _assetLicenseAssignmentResolverHelper
            .getLicenseEntitiesAssignedToAssetEntities(assetEntities);
      LicenseEntity assignedLicenseEntity = assetEntityToAssignedLicenseEntity
            .get(assetEntity);
      LicenseState assignmentState = AssetLicenseAssignmentStateUtil
            .getAssetLicenseAssignmentState(assetEntity, assignedLicenseEntity);

      LicenseUtilization utilization;

      if (assignmentState == LicenseState.unlicensed) {
         utilization = null;
      }
      else if (assignmentState == LicenseState.evaluation) {
         // assignedLicenseEntity is null in this case but since we return
         // LicenseUtilization for asset it is okay to return License instead of
         // LicenseInstance
         List<Asset> assets = _assetBuilder.buildAssetsFromAssetEntitiesAndLicenseEntities(
               assetEntities, assetEntityToAssignedLicenseEntity);
         License license = assets.get(0).getInfo().getLicense();

         Map<String, Set<CostUnitUsageEntity>> productFamilyNameToCostUnitUsageEntities = UsageUtil
               .buildProductFamilyNameToCostUnitUsageEntities(Collections
                     .singletonList(assetEntity));
         utilization = calculateLicenseUtilizationOnLicenseRead(license,
               productFamilyNameToCostUnitUsageEntities);
      }
      else {
         // For the remaining states the assigned entity id is turned back into a license URI and
         // the shared utilization path is used; one URI in yields one utilization, read at index
         // 0.
         URI licenseId = UriUtil.createLicenseUri(assignedLicenseEntity.getId());
         LicenseUtilization[] utilizations = queryLicenseUtilizations(new URI[] { licenseId });
         utilization = utilizations[0];
      }

      return utilization;
   }

   /**
    * Checks run in a fixed order: spec sanity, existence of every referenced license, then full
    * validation against the stored state before update. Only then are update entities built,
    * checked for duplicate keys, stored, and followed by cache invalidation and listener
    * notification.
    */
   @Override
   public void updateLicenses(LicenseUpdateSpec[] licenseUpdateSpecs)
         throws ManagementException {
      _licenseValidator.validateLicenseUpdateSpecsSanity(licenseUpdateSpecs);

      List<String> licenseEntityIds = MiscLicenseUtil
            .getLicenseEntityIdsFromSpecs(licenseUpdateSpecs);
      List<LicenseEntity> licenseEntitiesBeforeUpdate = _storageDaoQueryHelper
            .queryLicenseEntities(licenseEntityIds);
      Map<String, LicenseEntity> licenseEntityIdToLicenseEntityBeforeUpdate = MiscLicenseUtil
            .buildLicenseEntityIdToLicenseEntityMap(licenseEntitiesBeforeUpdate);

      // All missing ids are collected first, so a single NotFoundException names every absent
      // license instead of only the first one.
      List<String> missingLicenseEntityIds = new ArrayList<String>();

      for (String licenseEntityId : licenseEntityIds) {
         LicenseEntity licenseEntity = licenseEntityIdToLicenseEntityBeforeUpdate
               .get(licenseEntityId);
         if (licenseEntity == null) {
            missingLicenseEntityIds.add(licenseEntityId);
         }
      }

      boolean areAllLicensesFound = Util.isNullOrEmpty(missingLicenseEntityIds);
      if (!areAllLicensesFound) {
         throw new NotFoundException(
               NotFoundException.ReasonType.LICENSE_NOT_FOUND_ERROR,
               "Unable to update licenses - licenses not found",
               missingLicenseEntityIds.toArray(new String[0]));
      }

      _licenseValidator.validateLicenseUpdateSpecs(licenseUpdateSpecs,
            licenseEntityIdToLicenseEntityBeforeUpdate);

      List<LicenseEntity> licenseEntitiesForUpdate = _licenseBuilder
            .buildLicenseEntitiesForUpdate(licenseUpdateSpecs, licenseEntitiesBeforeUpdate);

      // false marks an update, which makes the duplicate check run with excludeExistingLicenses
      // set to true.
      validateNoDuplicateSerialKeysInStorage(licenseEntitiesForUpdate, false);

      storeLicenseEntitiesForUpdate(licenseEntitiesForUpdate);

      notifyLicensesUpdated(licenseEntitiesForUpdate);
   }

   /**
    * Null or empty input is rejected before any lookup. Only licenses the assignment resolver
    * reports as removable may go, and validateAllLicensesRemovable compares that subset with the
    * full list before anything is deleted.
    */
   @Override
   public void removeLicenses(URI[] licenseUris) throws ManagementException {
      if (Util.isNullOrEmpty(licenseUris)) {
         throw new InvalidIdException(InvalidIdException.ReasonType.LICENSE_ID_ERROR,
               "LicenseUris cannot be null or empty.");
      }
      UriUtil.validateLicenseUris(licenseUris);

      List<String> licensesEntityIds = IdUtil.getIdsFromUris(licenseUris);

      List<String> removableLicenseEntitiesIds = _assetLicenseAssignmentResolverHelper
            .filterRemovableLicenseEntitiesIds(licensesEntityIds);

      _licenseValidator.validateAllLicensesRemovable(licensesEntityIds,
            removableLicenseEntitiesIds);

      // The licenses are decoded before deletion, since the removal notification needs License
      // objects that can no longer be read afterwards.
      License[] licensesToRemove = null;
      try {
         licensesToRemove = queryLicensesSwallowDecodeError(licenseUris);
      }
      catch (ManagementException e) {
         // exception will be thrown from _storageDao.removeLicenses method
      }

      try {
         _storageDao.removeLicenses(licensesEntityIds);
      }
      catch (CisLicenseStorageDaoException e) {
         // A not-found failure from the DAO becomes NotFoundException naming the entity the DAO
         // reported. Any other failure is a StorageException listing all requested ids.
         if (ExceptionUtil.isNotFoundReasonType(e)) {
            throw new NotFoundException(
                  NotFoundException.ReasonType.LICENSE_NOT_FOUND_ERROR,
                  "Cannot remove license: License not found", e, e.getEntityId());
         }

         throw new StorageException("Failed to remove licenses.", e, licensesEntityIds
               .toArray(new String[0]));
      }

      // Listeners are skipped when the pre-removal query failed, even when the removal itself
      // succeeded.
      if (licensesToRemove != null) {
         notifyLicensesRemoved(licensesToRemove);
      }

   }

   /**
    * Query and decode the licenses by specified license URIs. Decoding errors
    * in the serial key of the licenses cause an exception.
    */
   License[] queryLicenses(URI[] licenseUris) throws ManagementException {
      return queryLicensesInt(licenseUris, true);
   }

   /**
    * Query and decode the licenses by specified license URIs. Decoding errors
    * in the serial key of the licenses do not cause an exception.
    */
   License[] queryLicensesSwallowDecodeError(URI[] licenseUris)
         throws ManagementException {
      return queryLicensesInt(licenseUris, false);
   }

   /**
    * Every stored license is decoded and then filtered in memory by product id, so the cost grows
    * with the total number of stored licenses, not with the number for the product.
    */
   License[] queryLicensesByProduct(String productId) throws ManagementException {
      ValidateProductUtil.validateProductId(productId);

      // decoding errors are swallowed
      License[] allLicenses = queryLicensesSwallowDecodeError(null);

      // filter the licenses to match the particular product.
      // This approach is less performant than filtering the licenses directly
      // using the repository but at the moment the filtering is done only after
      // decoding and filters licenses based on the products within the
      // decoded result.
      // TODO : Create index in the repository on product id and update the
      // repository model.
      License[] licensesForProduct = MiscLicenseUtil.filterLicensesByProduct(productId,
            allLicenses);

      if (Util.isNullOrEmpty(licensesForProduct)) {
         throw new NotFoundException(
               NotFoundException.ReasonType.PRODUCT_NOT_FOUND_ERROR,
               "Unable to find product: " + productId, productId);
      }

      return licensesForProduct;
   }

   /**
    * Decode errors are swallowed. Each resulting license then goes through the cached utilization
    * path, giving one utilization per license in the same order.
    */
   LicenseUtilization[] queryLicenseUtilizations(URI[] licenseUris)
         throws ManagementException {

      License[] licenses = queryLicensesSwallowDecodeError(licenseUris);
      LicenseUtilization[] licenseUtilizations = queryLicenseUtilizationsByLicenses(licenses);
      return licenseUtilizations;
   }

   /**
    * @param shouldThrowOnDecodeError
    *           if true then throws exception if there are any decoding errors
    *           in the serial key of the respective license.
    * @throws ManagementException
    */
   private License[] queryLicensesInt(URI[] licenseUris, boolean shouldThrowOnDecodeError)
         throws ManagementException {
      UriUtil.validateLicenseUris(licenseUris);

      List<LicenseEntity> licenseEntities = _storageDaoQueryHelper
            .queryLicenseEntitiesByUri(licenseUris);

      _licenseValidator.validateAllLicensesFound(licenseUris, licenseEntities);

      List<License> licenses = _licenseBuilder.buildLicensesFromLicenseEntities(
            licenseEntities, shouldThrowOnDecodeError);
      return licenses.toArray(new License[licenses.size()]);
   }

   /**
    * includeLicenses is false, so the licenses half of the pair is null and only products are
    * returned.
    */
   @Override
   public Product[] searchProducts(ProductSearchSpec productSearchSpec)
         throws ManagementException {
      Pair<Product[], License[]> productsAndLicenses = searchProductsInt(
            productSearchSpec, false);
      Product[] products = productsAndLicenses.getFirst();
      return products;
   }

   /**
    * The licenses are needed as well, because each product's utilization is aggregated from the
    * utilizations of the licenses filtered to that product.
    */
   @Override
   public ProductUtilization[] searchProductUtilizations(
         ProductSearchSpec productSearchSpec) throws ManagementException {
      Pair<Product[], License[]> productsAndLicenses = searchProductsInt(
            productSearchSpec, true);
      Product[] products = productsAndLicenses.getFirst();
      License[] licenses = productsAndLicenses.getSecond();

      ProductUtilization[] productUtilizations = queryProductUtilizations(products,
            licenses);
      return productUtilizations;
   }

   /**
    * A null spec and the by-ids spec both decode all licenses and derive products from them; in
    * the null case a null id filter is passed. The by-license spec takes products from that one
    * license, but when licenses are requested it still loads every license, so utilization for
    * those products counts all licenses, not only the searched one. Other subtypes reach the
    * AssertionError.
    */
   private Pair<Product[], License[]> searchProductsInt(
         ProductSearchSpec productSearchSpec, boolean includeLicenses)
         throws ManagementException {
      ValidateProductUtil.validateProductSearchSpec(productSearchSpec);

      Product[] products = null;
      License[] licenses = null;

      if (productSearchSpec == null) {
         licenses = queryLicensesSwallowDecodeError(null);
         products = MiscLicenseUtil.getProductsFromLicenses(null, licenses);
      }
      else if (productSearchSpec instanceof ProductSearchSpecByIds) {
         String[] productIds = ((ProductSearchSpecByIds) productSearchSpec)
               .getProductIds();
         licenses = queryLicensesSwallowDecodeError(null);
         products = MiscLicenseUtil.getProductsFromLicenses(productIds, licenses);
      }
      else if (productSearchSpec instanceof ProductSearchSpecByLicenseId) {
         URI licenseId = ((ProductSearchSpecByLicenseId) productSearchSpec)
               .getLicenseId();
         License[] productLicense = queryLicensesSwallowDecodeError(new URI[] { licenseId });
         products = MiscLicenseUtil.getProductsFromLicenses(null, productLicense);

         if (includeLicenses) {
            // TODO : query only the product licenses- may require changes in
            // repository model.
            licenses = queryLicensesSwallowDecodeError(null);
         }
      }
      else {
         throw new AssertionError();
      }

      // The null and by-ids branches load licenses either way. They are dropped here so callers
      // that did not ask for licenses get null.
      if (!includeLicenses) {
         licenses = null;
      }

      return new Pair<Product[], License[]>(products, licenses);
   }

   @Override
   public Asset[] searchAssets(AssetSearchSpec assetSearchSpec) throws ManagementException {
      // Validation runs before any field of the spec is read, including for a null spec.
      _assetValidator.validateAssetSearchSpec(assetSearchSpec);

      // Scope, offset, max results and the exclude-subscribed flag are copied for every spec
      // subtype. With a null spec the parameters keep their defaults, and the scope-wide query
      // below uses them.
      AssetsSearchParameters assetsSearchParameters = new AssetsSearchParameters();
      if (assetSearchSpec != null) {
         assetsSearchParameters.setScopeId(assetSearchSpec.getScopeId());
         assetsSearchParameters.setOffset(assetSearchSpec.getOffset());
         assetsSearchParameters.setMaxResults(assetSearchSpec.getMaxResults());
         assetsSearchParameters.setExcludeSubscribed(assetSearchSpec
               .getExcludeSubscribed());
      }

      List<AssetEntity> assetEntities;

      // The branches below fill at most one of these two maps. Which one is set decides how assets
      // are built; when neither is set, assignments are resolved after the query.
      Map<AssetEntity, License> assetEntityToResolvedLicense = null;
      Map<AssetEntity, LicenseEntity> assetEntityToResolvedLicenseEntity = null;

      if (assetSearchSpec == null) {
         assetEntities = _storageDaoQueryHelper
               .queryAssetsByScopeId(assetsSearchParameters);
      }
      else if (assetSearchSpec instanceof AssetSearchSpecByIds) {
         URI[] ids = ((AssetSearchSpecByIds) assetSearchSpec).getAssetIds();
         assetEntities = queryAssets(ids);
      }
      else if (assetSearchSpec instanceof AssetSearchSpecByIdentifiers) {
         AssetIdentifier[] assetIdentifiers = ((AssetSearchSpecByIdentifiers) assetSearchSpec)
               .getAssetIdentifiers();
         assetEntities = queryAssetsByIdentifiers(assetIdentifiers);
      }
      else if (assetSearchSpec instanceof AssetSearchSpecByLicenseId) {
         URI licenseId = ((AssetSearchSpecByLicenseId) assetSearchSpec).getLicenseId();
         String productFamilyName = ((AssetSearchSpecByLicenseId) assetSearchSpec)
               .getProductFamilyName();

         // The by-license query returns both the assets and their license entity, so assignments
         // need not be resolved again.
         Pair<List<AssetEntity>, Map<AssetEntity, LicenseEntity>> result = queryAssetsByLicense(
               licenseId, productFamilyName, assetsSearchParameters);
         assetEntities = result.getFirst();
         assetEntityToResolvedLicenseEntity = result.getSecond();
      }
      else if (assetSearchSpec instanceof AssetSearchSpecByProductId) {
         String productId = ((AssetSearchSpecByProductId) assetSearchSpec).getProductId();

         // The by-product query returns decoded licenses already matched to each asset.
         Pair<List<AssetEntity>, Map<AssetEntity, License>> result = queryAssetsByProduct(
               productId, assetsSearchParameters);
         assetEntities = result.getFirst();
         assetEntityToResolvedLicense = result.getSecond();
      }
      else if (assetSearchSpec instanceof AssetSearchSpecByLicenseState) {
         String licenseStateName = ((AssetSearchSpecByLicenseState) assetSearchSpec)
               .getLicenseState();
         LicenseState licenseState = AssetSearchSpecByLicenseState.LicenseState
               .valueOf(licenseStateName);
         if (licenseState == null) {
            throw new AssertionError();
         }

         // Assets are selected by the assignment state the resolver computes, with the spec's
         // paging and scope.
         assetEntities = _assetLicenseAssignmentResolverHelper
               .getAssetsWithLicenseAssignmentState(licenseState, assetsSearchParameters);
      }
      else if (assetSearchSpec instanceof AssetSearchSpecByProductFamilyNames) {
         String[] productFamilyNames = ((AssetSearchSpecByProductFamilyNames) assetSearchSpec)
               .getProductFamilyNames();
         Boolean inverseMatch = ((AssetSearchSpecByProductFamilyNames) assetSearchSpec)
               .getInverseSearch();

         assetEntities = queryAssetsByProductFamilyNames(productFamilyNames, inverseMatch,
               assetsSearchParameters);
      }
      else if (assetSearchSpec.getClass().isAssignableFrom(AssetSearchSpecImpl.class)) {
         assetEntities = _storageDaoQueryHelper
               .queryAssetsByScopeId(assetsSearchParameters);
      }
      else {
         throw new AssertionError();
      }

      List<Asset> assets;

      // A by-product search already resolved a decoded License per asset, so assets are built from
      // it directly without decoding again.
      if (assetEntityToResolvedLicense != null) {
         assets = _assetBuilder.buildAssetsFromAssetEntitiesAndLicenses(assetEntities,
               assetEntityToResolvedLicense);
      }
      else if (assetEntityToResolvedLicenseEntity != null) {
         assets = _assetBuilder.buildAssetsFromAssetEntitiesAndLicenseEntities(
               assetEntities, assetEntityToResolvedLicenseEntity);
      }
      else {
         // For every other criterion, the license each asset currently uses is looked up here
         // before the assets are built.
         assetEntityToResolvedLicenseEntity = _assetLicenseAssignmentResolverHelper
               .getLicenseEntitiesAssignedToAssetEntities(assetEntities);
         assets = _assetBuilder.buildAssetsFromAssetEntitiesAndLicenseEntities(
               assetEntities, assetEntityToResolvedLicenseEntity);
      }

      return assets.toArray(new Asset[assets.size()]);
   }

   /**
    * Ids are validated and converted only when given. With null or empty input, null goes to both
    * the query helper and the found-check.
    */
   private List<AssetEntity> queryAssets(URI[] assetIds) throws ManagementException {
      List<String> assetEntityIds = null;
      if (!Util.isNullOrEmpty(assetIds)) {
         UriUtil.validateAssetUris(assetIds);
         assetEntityIds = IdUtil.getIdsFromUris(assetIds);
      }

      List<AssetEntity> assetEntities = _storageDaoQueryHelper
            .queryAssetEntities(assetEntityIds);

      _assetValidator.validateAllAssetsFound(assetEntityIds, assetEntities);

      return assetEntities;
   }

   /**
    * Identifiers are split into two parallel arrays, so index i of both arrays belongs to the same
    * identifier.
    */
   private List<AssetEntity> queryAssetsByIdentifiers(
         AssetIdentifier[] assetIdentifiers) throws ManagementException {

      _assetValidator.validateAssetIdentifiers(assetIdentifiers);

      String[] assetInstanceIds = new String[assetIdentifiers.length];
      String[] assetScopeIds = new String[assetIdentifiers.length];
      for (int i = 0; i < assetIdentifiers.length; i++) {
         assetInstanceIds[i] = assetIdentifiers[i].getInstanceId();
         assetScopeIds[i] = assetIdentifiers[i].getScopeId();
      }

      return queryAssetsByInstanceIds(assetInstanceIds, assetScopeIds);
   }

   /**
    * Each instance and scope pair becomes one entity id through IdUtil.buildAssetId. Only the
    * instance id of each pair is checked for emptiness here.
    */
   private List<AssetEntity> queryAssetsByInstanceIds(String[] assetInstanceIds,
         String[] assetScopeIds) throws ManagementException {

      if (Util.isNullOrEmpty(assetInstanceIds)) {
         throw new InvalidIdException(InvalidIdException.ReasonType.ASSET_ID_ERROR,
               "Invalid asset instance IDs - empty.");
      }

      if (Util.isNullOrEmpty(assetScopeIds)) {
         throw new InvalidIdException(InvalidIdException.ReasonType.ASSET_ID_ERROR,
               "Invalid asset scope IDs - empty.");
      }

      // The two arrays are read in step, so a length mismatch would pair instance ids with the
      // wrong scopes.
      if (assetInstanceIds.length != assetScopeIds.length) {
         throw new InvalidIdException(InvalidIdException.ReasonType.ASSET_ID_ERROR,
               "Invalid asset instance IDs length does not match scope IDs.",
               assetInstanceIds);
      }

      // build list of unique asset entityIds
      Set<String> uniqueAssetEntityIds = new HashSet<String>();
      for (int i = 0; i < assetInstanceIds.length; i++) {
         String assetInstanceId = assetInstanceIds[i];
         String assetScopeId = assetScopeIds[i];

         if (Util.isNullOrEmpty(assetInstanceId)) {
            throw new InvalidIdException(InvalidIdException.ReasonType.ASSET_ID_ERROR,
                  "Invalid asset instance ID - empty.", assetInstanceId);
         }

         String assetEntityId = IdUtil.buildAssetId(assetInstanceId, assetScopeId);
         uniqueAssetEntityIds.add(assetEntityId);
      }

      List<String> assetEntityIds = new ArrayList<String>(uniqueAssetEntityIds);

      List<AssetEntity> assetEntities = _storageDaoQueryHelper
            .queryAssetEntities(assetEntityIds);

      _assetValidator.validateAllAssetsFound(assetEntityIds, assetEntities);

      return assetEntities;
   }

   /**
    * The license must exist in storage. Its assigned assets are resolved with the caller's search
    * parameters and optionally narrowed to one product family, and each returned asset maps to
    * that same license entity.
    */
   private Pair<List<AssetEntity>, Map<AssetEntity, LicenseEntity>> queryAssetsByLicense(
         URI licenseId, String productFamilyName,
         AssetsSearchParameters assetsSearchParameters) throws ManagementException {
      UriUtil.validateLicenseUri(licenseId);
      String licenseEntityId = IdUtil.getIdFromUri(licenseId);
      LicenseEntity licenseEntity = _storageDaoQueryHelper
            .queryLicenseEntity(licenseEntityId);

      if (licenseEntity == null) {
         throw new NotFoundException(
               NotFoundException.ReasonType.LICENSE_NOT_FOUND_ERROR,
               "Unable to find license", licenseEntityId);
      }

      Map<LicenseEntity, List<AssetEntity>> licenseEntityToAssignedAssetEntities = _assetLicenseAssignmentResolverHelper
            .getAssetEntitiesAssignedWithLicenseEntities(Arrays
                  .asList(licenseEntity), assetsSearchParameters);

      // The resolver may have no entry for the license. A null list is then returned as is,
      // together with an empty map.
      List<AssetEntity> assetEntities = licenseEntityToAssignedAssetEntities
            .get(licenseEntity);

      if (productFamilyName != null) {
         assetEntities = MiscAssetUtil.filterAssetEntitiesByProductFamilyNames(
               assetEntities, new String[] { productFamilyName });
      }

      Map<AssetEntity, LicenseEntity> assetEntityToLicenseEntity = new HashMap<AssetEntity, LicenseEntity>();
      if (assetEntities != null) {
         for (AssetEntity assetEntity : assetEntities) {
            assetEntityToLicenseEntity.put(assetEntity, licenseEntity);
         }
      }

      return new Pair<List<AssetEntity>, Map<AssetEntity, LicenseEntity>>(assetEntities,
            assetEntityToLicenseEntity);
   }

   /**
    * For each license covering the product, the assets using it are resolved one license at a time
    * and kept only if they match the product id. The caller's paging parameters are applied to
    * each license's query separately.
    */
   private Pair<List<AssetEntity>, Map<AssetEntity, License>> queryAssetsByProduct(
         String productId, AssetsSearchParameters assetsSearchParameters)
         throws ManagementException {
      ValidateProductUtil.validateProductId(productId);

      // Get all the licenses of the product.
      License[] productLicenses = queryLicensesByProduct(productId);

      List<AssetEntity> productAssetEntities = new ArrayList<AssetEntity>();
      Map<AssetEntity, License> assetEntityToResolvedLicense = new HashMap<AssetEntity, License>();

      for (License productLicense : productLicenses) {
         Map<License, List<AssetEntity>> productLicenseToAssignedLicenseEntities = _assetLicenseAssignmentResolverHelper
               .getAssetEntitiesAssignedWithLicenses(new License[] { productLicense },
                     assetsSearchParameters);

         List<AssetEntity> assetEntities = productLicenseToAssignedLicenseEntities
               .get(productLicense);

         // The map is filled before filtering because the product filter reads each asset's
         // resolved license from it. An asset returned under several licenses keeps the last one
         // put.
         if (assetEntities != null) {
            for (AssetEntity assetEntity : assetEntities) {
               assetEntityToResolvedLicense.put(assetEntity, productLicense);
            }

            List<AssetEntity> assetEntitiesForProductLicense = MiscAssetUtil
                  .filterAssetEntitiesByProductIds(assetEntities,
                        assetEntityToResolvedLicense, new HashSet<String>(Arrays
                              .asList(productId)));
            productAssetEntities.addAll(assetEntitiesForProductLicense);
         }
      }

      return new Pair<List<AssetEntity>, Map<AssetEntity, License>>(productAssetEntities,
            assetEntityToResolvedLicense);
   }

   /**
    * With inverseMatch true, the family names become every product family present among stored
    * assets minus the given ones: stored {A, B, C} with {B} given queries A and C. A null Boolean
    * counts as false.
    */
   private List<AssetEntity> queryAssetsByProductFamilyNames(
         String[] productFamilyNames, Boolean inverseMatch,
         AssetsSearchParameters assetsSearchParameters) throws ManagementException {
      if ((inverseMatch != null) && inverseMatch) {
         Set<String> allProductFamilyNamesInTheSystem = null;
         try {
            allProductFamilyNamesInTheSystem = _storageDao.getAssetsProductFamilyNames();
         }
         catch (CisLicenseStorageDaoException e) {
            throw new StorageException("Failed to retrieve product family names for assets",
                  e);
         }

         // In inverse mode, a null or empty name list leaves every stored family name, so all
         // families are queried.
         if (!Util.isNullOrEmpty(productFamilyNames)) {
            allProductFamilyNamesInTheSystem.removeAll(Arrays.asList(productFamilyNames));
         }

         productFamilyNames = allProductFamilyNamesInTheSystem
               .toArray(new String[allProductFamilyNamesInTheSystem.size()]);
      }

      List<AssetEntity> resultAssetEntities = new ArrayList<AssetEntity>();

      // One storage query per family name, with results appended in turn. An empty name list,
      // including one left empty after inverse subtraction, returns an empty list.
      if (!Util.isNullOrEmpty(productFamilyNames)) {
         for (String productFamilyName : productFamilyNames) {
            List<AssetEntity> entities = _storageDaoQueryHelper
                  .queryAssetsByProductFamilyName(productFamilyName, assetsSearchParameters);
            resultAssetEntities.addAll(entities);
         }
      }

      return resultAssetEntities;
   }

   @Override
   public String[] queryAssetScopeIds() throws ManagementException {
      Set<String> assetsScopeIds = Collections.<String> emptySet();
      try {
         assetsScopeIds = _storageDao.getAssetsScopeIds();
      }
      catch (CisLicenseStorageDaoException e) {
         throw new StorageException("Failed to retrieve scoopes of assets", e);
      }

      return assetsScopeIds.toArray(new String[0]);
   }

   /**
    * Public entry point: treated as outside the registration workflow and with
    * forceAllowEoemAssignment false.
    */
   @Override
   public void updateAssetsLicense(AssetUpdateLicenseSpec[] assetUpdateLicenseSpecs)
         throws ManagementException {
      updateAssetsLicenseInt(assetUpdateLicenseSpecs, false);
   }

   /**
    * Do not call this method from outside this service. This method is for
    * assets registration workflow only.
    */
   @Override
   public void updateAssetsLicenseInt(AssetUpdateLicenseSpec[] assetUpdateLicenseSpecs,
         boolean isPartOfAssetsRegistrationWorkflow) throws ManagementException {
      // Delegates with forceAllowEoemAssignment false, so only the registration flag is passed
      // through.
      updateAssetsLicenseInt(assetUpdateLicenseSpecs, isPartOfAssetsRegistrationWorkflow,
            false);
   }

   /**
    * Do not call this method from outside this service. This method is for
    * assets registration workflow only.
    */
   @Override
   public void updateAssetsLicenseInt(AssetUpdateLicenseSpec[] assetUpdateLicenseSpecs,
         boolean isPartOfAssetsRegistrationWorkflow, boolean forceAllowEoemAssignment)
         throws ManagementException {

      // Resolves each spec to a new license: an existing one by URI, one built from an add spec,
      // an evaluation license, or none. It then checks assignability and hard limits and computes
      // new cost-unit usage. Nothing is written until all of these checks pass; after that new
      // licenses are stored, assets are updated and the cache and listeners are told.
      _assetValidator.validateAssetsUpdateLicenseSpec(assetUpdateLicenseSpecs);

      List<String> assetEntityIds = MiscAssetUtil.getAssetEntityIds(assetUpdateLicenseSpecs);
      List<AssetEntity> assetEntities = _storageDaoQueryHelper
            .queryAssetEntities(assetEntityIds);
      Map<String, AssetEntity> assetIdToAssetEntity = MiscAssetUtil
            .buildAssetEntityIdToAssetEntityMap(assetEntities);

      // Every missing asset id is gathered, so one NotFoundException lists all of them.
      List<String> missingAssetEntityIds = new ArrayList<String>();
      for (String assetId : assetEntityIds) {
         AssetEntity assetEntity = assetIdToAssetEntity.get(assetId);
         if (assetEntity == null) {
            missingAssetEntityIds.add(assetId);
         }
      }

      boolean areAllAssetsFound = Util.isNullOrEmpty(missingAssetEntityIds);
      if (!areAllAssetsFound) {
         throw new NotFoundException(
               NotFoundException.ReasonType.ASSET_NOT_FOUND_ERROR,
               "Unable to update assets - assets not found",
               missingAssetEntityIds.toArray(new String[0]));
      }

      // check if all existing license ids exist and if not fail.
      List<URI> existingLicenseUris = MiscLicenseUtil
            .getExistingLicenseUris(assetUpdateLicenseSpecs);
      Map<URI, License> existingLicenseUriToLicense = new HashMap<URI, License>();

      // queryLicenses throws on decode errors, so an existing license whose stored key fails to
      // decode blocks the whole update.
      if (!Util.isNullOrEmpty(existingLicenseUris)) {
         License[] licenses = queryLicenses(existingLicenseUris
               .toArray(new URI[0]));

         existingLicenseUriToLicense = MiscLicenseUtil
               .buildLicenseUriToLicenseMap(Arrays.asList(licenses));
      }

      List<String> missingLicenseEntityIds = new ArrayList<String>();
      // Any requested URI without a decoded license in the map is reported by its entity id in one
      // NotFoundException.
      for (URI licenseUriId : existingLicenseUris) {
         License license = existingLicenseUriToLicense.get(licenseUriId);
         if (license == null) {
            missingLicenseEntityIds.add(IdUtil.getIdFromUri(licenseUriId));
         }
      }

      boolean areAllLicensesFound = Util.isNullOrEmpty(missingLicenseEntityIds);
      if (!areAllLicensesFound) {
         throw new NotFoundException(
               NotFoundException.ReasonType.LICENSE_NOT_FOUND_ERROR,
               "Unable to update asset's license. Licenses with Ids "
                     + missingLicenseEntityIds + " not found",
               missingLicenseEntityIds.toArray(new String[0]));
      }

      // check if new license specs decode does not have decoding errors and if
      // yes fail
      LicenseAddSpec[] addLicenseSpecs = MiscLicenseUtil
            .getNewLicenseSpecs(assetUpdateLicenseSpecs);

      // Add specs go through the same build chain as addLicenses, so an undecodable key fails here
      // before any asset or license is written.
      List<LicenseInfo> licenseInfos = _licenseBuilder
            .buildLicenseInfosFromLicenseAddSpecs(addLicenseSpecs);
      List<License> newLicenses = _licenseBuilder.buildLicensesFromLicenseInfos(licenseInfos);
      List<LicenseEntity> newLicenseEntities = _licenseBuilder
            .buildLicenseEntitiesFromLicenses(newLicenses);

      // Pairs the i-th add spec with the i-th built license, which depends on the builder keeping
      // spec order. For example, specs [s0, s1] with licenses [L0, L1] give s0 to L0 and s1 to L1;
      // if fewer licenses come back, only the leading specs are paired.
      Map<LicenseAddSpec, License> addLicenseSpecToNewLicense = new HashMap<LicenseAddSpec, License>();
      int i = 0;
      for (License license : newLicenses) {
         addLicenseSpecToNewLicense.put(addLicenseSpecs[i], license);
         i++;
      }

      // An add spec in the update specs that the index pairing left unmapped is compared with
      // every new license. If several licenses match, the last match wins.
      for (AssetUpdateLicenseSpec assetUpdateLicenseSpec : assetUpdateLicenseSpecs) {
         LicenseAddSpec licenseAddSpec = assetUpdateLicenseSpec.getLicenseAddSpec();
         if (licenseAddSpec != null
               && !addLicenseSpecToNewLicense.containsKey(licenseAddSpec)) {
            for (License license : newLicenses) {
               if (MiscLicenseUtil.areLicenseAddSpecAndLicenseSame(licenseAddSpec,
                     license)) {
                  addLicenseSpecToNewLicense.put(licenseAddSpec, license);
               }
            }
         }
      }

      Map<AssetEntity, License> assetEntityToNewLicense = determineAssetsNewLicense(
            assetUpdateLicenseSpecs, assetIdToAssetEntity,
            existingLicenseUriToLicense, addLicenseSpecToNewLicense);

      // Current assignments are read before anything changes. They feed the assignability check,
      // the license-level limit calculation and the cache invalidation of previously assigned
      // licenses.
      Map<AssetEntity, LicenseEntity> assetEntityToCurrentAssignedLicenseEntity = _assetLicenseAssignmentResolverHelper
            .getLicenseEntitiesAssignedToAssetEntities(assetEntities);

      _assetValidator.validateLicensesAssignableToAssets(assetEntityToNewLicense,
            assetEntityToCurrentAssignedLicenseEntity,
            isPartOfAssetsRegistrationWorkflow, forceAllowEoemAssignment);

      // Keyed by asset entity id and includes assets whose new license is null, so the asset
      // builder gets a usage entry for every updated asset.
      Map<String, CostUnitUsageEntity[]> assetEntityIdToNewCostUnitUsage = calculateAssetEntityCostOnAssignment(assetEntityToNewLicense);

      // assets license update will also update the asset cost unit
      // usage, which might cause violation for license limit enforcement.
      validateLicenseHardEnforcedLimits(assetEntityToCurrentAssignedLicenseEntity,
            assetEntityToNewLicense, assetEntityIdToNewCostUnitUsage);

      // The asset entities to write are built from the new licenses and the usage just computed,
      // not from the stored entities.
      List<AssetEntity> assetEntitiesForLicenseUpdate = _assetBuilder
            .buildAssetEntitiesForAssetLicenseUpdate(assetEntityToNewLicense,
                  assetEntityIdToNewCostUnitUsage);
      // The hook runs after all validation and before any storage write, so an override sees the
      // final entities.
      onPreAssignment(assetEntitiesForLicenseUpdate, assetIdToAssetEntity,
            assetEntityToNewLicense);

      // The duplicate serial key check for new keys runs as an add, after the limit checks. An
      // empty list of new entities skips the store call.
      validateNoDuplicateSerialKeysInStorage(newLicenseEntities, true);
      if (newLicenseEntities.size() > 0) {
         storeLicenseEntitiesForAdd(new ArrayList<LicenseEntity>(newLicenseEntities));
      }

      // License entities are written before the assets. If the asset update fails, the
      // StorageException lists the requested asset ids.
      try {
         _storageDao.updateAssets(assetEntitiesForLicenseUpdate);

      }
      catch (CisLicenseStorageDaoException e) {
         throw new StorageException("Failed to update assets", e, assetEntityIds
               .toArray(new String[0]));
      }

      // Notification receives the assignments from before the update, so the cached utilizations
      // of both old and new licenses are dropped.
      notifyAssetsLicenseChanged(assetEntityToCurrentAssignedLicenseEntity,
            assetEntityToNewLicense);
   }

   /**
    * Priority within each spec: an existing license URI beats an add spec, which beats
    * placeInEval. When none is set, the asset maps to null, meaning no license.
    */
   private Map<AssetEntity, License> determineAssetsNewLicense(
         AssetUpdateLicenseSpec[] assetUpdateLicenseSpecs,
         Map<String, AssetEntity> assetIdToAssetEntity,
         Map<URI, License> existingLicenseUriToLicense,
         Map<LicenseAddSpec, License> addLicenseSpecToNewLicense)
         throws ManagementException {

      Map<AssetEntity, License> assetEntityToNewLicense = new HashMap<AssetEntity, License>();

      for (AssetUpdateLicenseSpec updateSpec : assetUpdateLicenseSpecs) {
         String assetId = IdUtil.getIdFromUri(updateSpec.getAssetId());
         AssetEntity assetEntity = assetIdToAssetEntity.get(assetId);

         URI licenseUri = updateSpec.getLicenseId();
         LicenseAddSpec licenseAddSpec = updateSpec.getLicenseAddSpec();
         boolean placeInEval = updateSpec.isPlaceInEval();

         License newLicense = null;
         if (licenseUri != null) {
            newLicense = existingLicenseUriToLicense.get(licenseUri);
         }
         else if (licenseAddSpec != null) {
            newLicense = addLicenseSpecToNewLicense.get(licenseAddSpec);
         }
         else if (placeInEval) {
            // Evaluation needs eval info on the stored asset. The eval license is built from that
            // info, not read from storage.
            EvalInfoEntity evalInfoEntity = assetEntity.getEvalInfo();
            if (evalInfoEntity == null) {
               throw new EvalNotAllowedException(
                     "No evaluation information found. "
                           + ExceptionUtil.dumpAssetEntityForExceptionMsg(assetEntity),
                     assetEntity.getId());
            }

            newLicense = _licenseBuilder
                  .buildEvalLicenseFromEvalInfoEntity(evalInfoEntity);
         }
         else {
            newLicense = null;
         }

         // An asset named in several specs keeps the entry from the last spec.
         assetEntityToNewLicense.put(assetEntity, newLicense);
      }

      return assetEntityToNewLicense;
   }

   @Override
   public void unregisterAssets(URI[] assetIds) throws ManagementException {
      // Null or empty input is rejected before any storage access.
      if (Util.isNullOrEmpty(assetIds)) {
         throw new InvalidIdException(InvalidIdException.ReasonType.ASSET_ID_ERROR,
               "AssetIds should not be null or empty");
      }

      UriUtil.validateAssetUris(assetIds);
      
      // Asset entities are read before removal, so the licenses they used can still be resolved
      // after the DAO deletes them and those cached utilizations can be dropped.
      List<AssetEntity> assetEntitiesToRemove = _storageDaoQueryHelper.queryAssetEntities(IdUtil.getIdsFromUris(assetIds));
      
      List<String> assetEntityIds = IdUtil.getIdsFromUris(assetIds);
      try {
         _storageDao.removeAssets(assetEntityIds);
      }
      catch (CisLicenseStorageDaoException e) {
         // A not-found failure becomes NotFoundException naming the entity reported by the DAO.
         // Other failures list all requested ids.
         if (ExceptionUtil.isNotFoundReasonType(e)) {
            throw new NotFoundException(
                  NotFoundException.ReasonType.ASSET_NOT_FOUND_ERROR,
                  "Cannot unregister asset: Asset not found", e, e.getEntityId());
         }

         throw new StorageException("Failed to unregister assets", e, assetEntityIds
               .toArray(new String[0]));
      }
      
      Map<AssetEntity, LicenseEntity> assetEntityToLicenseEntity = _assetLicenseAssignmentResolverHelper.getLicenseEntitiesAssignedToAssetEntities(assetEntitiesToRemove);
      notifyAssetsRemoved(assetEntityToLicenseEntity.values());
   }

   @Override
   public void unregisterAssetsByScopeIds(String[] scopeIds) throws ManagementException {
      // A null or empty scope list returns without a storage call.
      if (Util.isNullOrEmpty(scopeIds)) {
         return;
      }

      // Repeated scope ids are removed before the DAO call; the error path still reports the ids
      // as given.
      Set<String> uniqueScopeIds = new HashSet<String>(Arrays.asList(scopeIds));

      try {
         _storageDao.removeAssetsByScopeIds(uniqueScopeIds);
      }
      catch (CisLicenseStorageDaoException e) {
         throw new StorageException("Failed to unregister assets by scope Ids", e,
               scopeIds);
      }
   }

   @Override
   public URI registerAsset(AssetRegisterSpec assetRegisterSpec)
         throws ManagementException {
      // Sanity validation runs before handleAssetVersion, which clears the version on the spec for
      // one product family.
      _assetValidator.validateAssetRegisterSpecSanity(assetRegisterSpec);
      handleAssetVersion(assetRegisterSpec);
      
      // An eval request that fails only with LicenseExpiredException registers the asset
      // unlicensed and logs a warning. Any other exception from the eval validation aborts the
      // registration.
      boolean placeInEval = false;
      if (assetRegisterSpec.getEval() != null) {
         try {
            _assetValidator.validateEvalLicenseAssignable(assetRegisterSpec);
            placeInEval = true;
         }
         catch (LicenseExpiredException e) {
            if (_log.isWarnEnabled()) {
               _log.warn("Registering the asset as unlicensed. Reason: " + e.getMessage());
            }
         }
      }

      AssetEntity assetEntity = _assetBuilder.buildAssetEntityForAdd(assetRegisterSpec,
            placeInEval);

      // add license descriptions
      List<LicenseDescriptionEntity> descriptionEntities = _licenseBuilder
            .buildLicenseDescriptionEntitiesFromAddSpecs(assetRegisterSpec
                  .getLicenseDescriptions());

      // The asset is added before its license descriptions, and both writes share one catch. A
      // failure in either is reported against the asset id, as already-exists when the DAO gives
      // that reason.
      try {
         _storageDao.addAsset(assetEntity);
         if(!Util.isNullOrEmpty(descriptionEntities)) {
            _storageDao.addLicenseDescriptions(descriptionEntities, true);
         }
      }
      catch (CisLicenseStorageDaoException e) {
         if (ExceptionUtil.isAlreadyExistsReasonType(e)) {
            throw new AssetAlreadyExistsException("Asset already exists: "
                  + assetEntity.getId(), e, assetEntity.getId());
         }

         throw new StorageException("Unable to add asset: " + assetEntity.getId(), e,
               assetEntity.getId());
      }

      // The returned URI is built from the id the asset builder assigned to the new entity.
      URI assetId = UriUtil.createAssetUri(assetEntity.getId());
      return assetId;
   }

   @Override
   public void updateAsset(URI assetId, AssetUpdateSpec assetUpdateSpec)
         throws ManagementException {
      // The URI is validated first, then spec sanity, and only then is the asset read. A missing
      // asset gives NotFoundException with the id taken from the URI.
      UriUtil.validateAssetUri(assetId);

      _assetValidator.validateAssetUpdateSpecSanity(assetUpdateSpec);

      // get the asset from repository
      AssetEntity originalAssetEntity = _storageDaoQueryHelper.queryAssetEntity(assetId);
      if (originalAssetEntity == null) {
         throw new NotFoundException(
               NotFoundException.ReasonType.ASSET_NOT_FOUND_ERROR,
               "Cannot update asset. Asset not found: " + assetId, DefaultUriSchemeUtil
                     .getId(assetId));
      }
      
      // The product family used to decide on clearing the version comes from the stored asset, not
      // from the spec.
      handleAssetVersion(assetUpdateSpec, MiscAssetUtil.getProductFamily(originalAssetEntity));

      // determine the license that is applicable to the asset (not within any
      // repository request context - it could have been updated)
      // determine the asset's license information
      Map<AssetEntity, LicenseEntity> assetEntityToAssignedLicenseEntity = _assetLicenseAssignmentResolverHelper
            .getLicenseEntitiesAssignedToAssetEntities(Arrays.asList(originalAssetEntity));
      LicenseEntity licenseEntityAssignedToAsset = assetEntityToAssignedLicenseEntity
            .get(originalAssetEntity);

      LicenseDescriptionAddSpec[] licenseDescriptions = assetUpdateSpec
            .getLicenseDescriptions();

      // this method should be careful while building a dummy asset info and
      // licenseInfo when license is empty or unlicensed.
      LicenseInfo assetLicenseInfo = _assetBuilder.buildAssetEntityLicenseInfo(
            originalAssetEntity, licenseEntityAssignedToAsset, licenseDescriptions);

      // Validation sees license info built from the current assignment plus the spec's license
      // descriptions, so descriptions in the spec count before they are stored.
      _assetValidator.validateAssetUpdateSpec(assetUpdateSpec, originalAssetEntity,
            assetLicenseInfo);

      // The update entity is built from the stored asset, the spec and the currently assigned
      // license entity.
      AssetEntity assetEntityForUpdate = _assetBuilder.buildAssetEntityForUpdate(
            originalAssetEntity, assetUpdateSpec, licenseEntityAssignedToAsset);
      // during updating the asset, the in evaluation state of asset entity
      // should not be overwritten by assetUpdateSpec
      assetEntityForUpdate.setInEvaluation(originalAssetEntity.isInEvaluation());

      List<LicenseDescriptionEntity> descriptionEntities = _licenseBuilder
            .buildLicenseDescriptionEntitiesFromAddSpecs(assetUpdateSpec
                  .getLicenseDescriptions());

      try {
         // Descriptions are written before the asset. A failure in either write is reported as an
         // asset update failure.
         if (!Util.isNullOrEmpty(descriptionEntities)) {
            _storageDao.addLicenseDescriptions(descriptionEntities, true);
         }

         _storageDao.updateAssets(Arrays.asList(assetEntityForUpdate));
      }
      catch (CisLicenseStorageDaoException e) {
         throw new StorageException("Unable to update asset: " + assetId, e,
               DefaultUriSchemeUtil.getId(assetId));
      }

      notifyAssetUpdated(assetId);

      // when the asset's usage has changed, the usage of its license has
      // changed as well, so the cached utilization of that license is stale
      LicenseState assetLicenseAssignmentState = AssetLicenseAssignmentStateUtil
            .getAssetLicenseAssignmentState(originalAssetEntity,
                  licenseEntityAssignedToAsset);

      // The state is computed from the original entity and the license it had. A cost-unit usage
      // change on an asset that is not unlicensed drops that license's cached utilization;
      // listeners are not told of it.
      if (isAssetLicenseUsageUpdated(assetUpdateSpec, assetLicenseAssignmentState)) {
         notifyLicenseUpdated(licenseEntityAssignedToAsset);
      }
   }

   @Override
   public LicenseDescription[] queryLicenseDescriptions() throws ManagementException {
      List<LicenseDescriptionEntity> licenseDescEntities;
      try {
         // All stored descriptions are read, with no filter.
         licenseDescEntities = _storageDao.getLicenseDescriptions();
      }
      catch (CisLicenseStorageDaoException e) {
         throw new StorageException("Failed to query all license descriptions", e);
      }

      List<LicenseDescription> licenseDescriptions = _licenseBuilder
            .buildLicenseDescriptionsFromEntities(licenseDescEntities);
      return licenseDescriptions.toArray(new LicenseDescription[0]);
   }

   @Override
   public void addLicenseDescriptions(LicenseDescriptionAddSpec[] licenseDescriptions)
         throws ManagementException {
      // After validation, an empty build result returns without calling storage.
      _licenseValidator.validateLicenseDescriptions(licenseDescriptions);

      List<LicenseDescriptionEntity> descriptionEntities = _licenseBuilder
            .buildLicenseDescriptionEntitiesFromAddSpecs(licenseDescriptions);

      if (Util.isNullOrEmpty(descriptionEntities)) {
         return;
      }

      try {
         _storageDao.addLicenseDescriptions(descriptionEntities, true);
      }
      catch (CisLicenseStorageDaoException e) {
         throw new StorageException("Unable to add license descriptions", e);
      }
   }

   @Override
   public void removeLicenseDescriptions(URI[] descriptionIds)
         throws ManagementException {

      // Null or empty ids skip validation and reach the DAO as null. On a non-not-found failure
      // the error then lists no ids.
      if (!Util.isNullOrEmpty(descriptionIds)) {
         UriUtil.validateLicenseDescriptionUris(descriptionIds);
      }

      List<String> descriptionEntityIds = null;
      if (!Util.isNullOrEmpty(descriptionIds)) {
         descriptionEntityIds = IdUtil.getIdsFromUris(descriptionIds);
      }

      try {
         _storageDao.removeLicenseDescriptions(descriptionEntityIds);
      }
      catch (CisLicenseStorageDaoException e) {
         if (ExceptionUtil.isNotFoundReasonType(e)) {
            throw new NotFoundException(
                  NotFoundException.ReasonType.LICENSE_DESCRIPTION_NOT_FOUND,
                  "License description not found: " + e.getEntityId(), e, e.getEntityId());
         }

         throw new StorageException("Failed to remove license descriptions", e,
               Util.isNullOrEmpty(descriptionEntityIds) ? new String[0]
                     : descriptionEntityIds.toArray(new String[0]));
      }

   }

   /**
    * Extension point for subclasses that does nothing here. It receives the asset entities about
    * to be written, the originals by id and the new license for each original entity.
    */
   protected void onPreAssignment(List<AssetEntity> assetEntitiesForUpdate,
         Map<String, AssetEntity> assetIdToOriginalAssetEntity,
         Map<AssetEntity, License> originalAssetEntityToNewLicense) {

      // do nothing
   }

   /**
    * Cache invalidation runs first, on the caller's map as given. Listener handling follows and
    * may add implicitly licensed assets to that map.
    */
   private void notifyAssetsLicenseChanged(
         Map<AssetEntity, LicenseEntity> assetEntityToPreviousAssignedLicenseEntity,
         Map<AssetEntity, License> assetEntityToNewAssignedLicense)
         throws StorageException {
      invalidateCache(assetEntityToPreviousAssignedLicenseEntity,
            assetEntityToNewAssignedLicense);
      if (_listeners != null) {
         if (_storageDaoQueryHelper instanceof SubscriptionCisLicenseStorageDaoQueryHelper) {
            // Up to 100 assets go to listeners, and the explicitly changed assets count first.
            // With 30 changed assets, up to 70 implicitly licensed assets are added; with 100 or
            // more, none are looked up.
            int maximumNumberOfImplicitlyLicensedAssetsToRetrieve = 100
                  - assetEntityToNewAssignedLicense.size();
            if (maximumNumberOfImplicitlyLicensedAssetsToRetrieve > 0) {

               Map<AssetEntity, License> subscribedAssetEntityToSubscriptionLicense = getImplicitlyLicensedAssetsForLicenses(
                     assetEntityToNewAssignedLicense,
                     maximumNumberOfImplicitlyLicensedAssetsToRetrieve);
               // This adds entries to the caller's map after invalidateCache already ran on it, so
               // it does not change which cache entries were dropped.
               assetEntityToNewAssignedLicense
                     .putAll(subscribedAssetEntityToSubscriptionLicense);
            }
         }

         // The map and the limit 100 are passed to Util.getSubsetFromMap, and every listener
         // receives the same resulting map.
         Map<AssetEntity, License> assetEntityToLicense = Util
               .getSubsetFromMap(assetEntityToNewAssignedLicense,
                     100);
         for (ManagementListener listener : _listeners) {
            listener.handleAssetsLicenseChanged(assetEntityToLicense);
         }
      }
   }

   /**
    * Does nothing while the cache is off. Previous license entities are turned into URIs and
    * invalidated, and each non-null new license is invalidated by its own id.
    */
   private void invalidateCache(
         Map<AssetEntity, LicenseEntity> assetEntityToPreviousAssignedLicenseEntity,
         Map<AssetEntity, License> assetEntityToNewAssignedLicense) {
      if (_licenseUriToUtilizatonCache != null) {
         for (LicenseEntity previousLicenseEntity : assetEntityToPreviousAssignedLicenseEntity
               .values()) {
            if (previousLicenseEntity != null) {
               URI licenseUri = UriUtil.createLicenseUri(previousLicenseEntity.getId());
               _licenseUriToUtilizatonCache.invalidate(licenseUri);
            }
         }

         for (Entry<AssetEntity, License> assetEntityToNewLicense : assetEntityToNewAssignedLicense
               .entrySet()) {
            License newLicense = assetEntityToNewLicense.getValue();
            if (newLicense != null) {
               _licenseUriToUtilizatonCache.invalidate(newLicense.getId());

               // A subscription license also invalidates the explicit licenses of assets
               // subscribed to its product families in the same scope as the asset, since those
               // utilizations may change with it.
               if (CloudSubscriptionUtil.isSubscriptionLicense(newLicense)) {
                  Set<String> subscriptionProductFamilies = RestrictionUtil
                        .getProductFamilyNames(newLicense);
                  String scopeId = assetEntityToNewLicense.getKey().getScopeId();
                  Set<URI> licenseIds = _subscriptionLicenseHelper
                        .getExplicitLicenseIdsOfSubscribedAssets(
                              subscriptionProductFamilies, scopeId);
                  licenseIds.forEach(uri -> _licenseUriToUtilizatonCache.invalidate(uri));
               }
            }
         }
      }
   }

   /**
    * Walks the new assignments and, for each subscription license, collects the other assets using
    * it until the budget is spent. Non-subscription licenses contribute nothing.
    */
   private Map<AssetEntity, License> getImplicitlyLicensedAssetsForLicenses(
         Map<AssetEntity, License> assetEntityToNewLicense,
         int maximumNumberOfImplicitlyLicensedAssetsToRetrieve)
               throws StorageException {
      Map<AssetEntity, License> allAssetEntitiesToSubscriptionLicense = new HashMap<>();
      int numberOfAssetsToRetrieve = maximumNumberOfImplicitlyLicensedAssetsToRetrieve;
      for (Entry<AssetEntity, License> entry : assetEntityToNewLicense.entrySet()) {
         License newLicense = entry.getValue();
         if (CloudSubscriptionUtil.isSubscriptionLicense(newLicense)) {
            AssetEntity vcAssetEntity = entry.getKey();

            // Request one more asset than the limit, as the assets may include
            // the asset itself, which is skipped.
            AssetsSearchParameters assetsSearchParameters = new AssetsSearchParameters();
            // With a budget of 100, asking for 101 still leaves 100 other assets when the
            // subscribing asset appears in the results.
            assetsSearchParameters.setMaxResults(101);
            Map<License, List<AssetEntity>> subscriptionLicenseToAssetEntities = _assetLicenseAssignmentResolverHelper
                  .getAssetEntitiesAssignedWithLicenses(new License[] { newLicense },
                        assetsSearchParameters);

            Map<AssetEntity, License> assetEntityToSubscriptionLicense = buildAssetEntitiesToLicense(
                  subscriptionLicenseToAssetEntities, vcAssetEntity.getId(),
                  numberOfAssetsToRetrieve);
            allAssetEntitiesToSubscriptionLicense.putAll(assetEntityToSubscriptionLicense);

            // The budget drops by the number of assets actually collected for this license.
            numberOfAssetsToRetrieve -= assetEntityToSubscriptionLicense.size();
         }
         // The check runs after every entry, including non-subscription ones. For example, with a
         // budget of 70, a first subscription license yielding 70 assets ends the loop.
         if (numberOfAssetsToRetrieve == 0) {
            break;
         }
      }

      return allAssetEntitiesToSubscriptionLicense;
   }

   /**
    * Maps every asset using the license to that license, skipping the asset whose id equals
    * vcAssetId, and stops once the map holds the requested number of entries.
    */
   private Map<AssetEntity, License> buildAssetEntitiesToLicense(
         Map<License, List<AssetEntity>> newLicensesToAssetEntities, String vcAssetId,
         int maxNumberOfAssetEntitiesToBuild) {
      Map<AssetEntity, License> assetEntityToSubscriptionLicense = new HashMap<>();
      boolean isMaxNumberOfAssetsReached = false;
      for (Entry<License, List<AssetEntity>> entry : newLicensesToAssetEntities
            .entrySet()) {
         License license = entry.getKey();
         List<AssetEntity> assetEntities = entry.getValue();
         for (AssetEntity assetEntity : assetEntities) {
            boolean isVcAsset = assetEntity.getId().equals(vcAssetId);
            if(!isVcAsset) {
               assetEntityToSubscriptionLicense.put(assetEntity, license);
            }

            // The size is checked after each asset, including the skipped one. With a maximum of 2
            // and assets [vc, a, b, c], the result is {a, b}.
            if (assetEntityToSubscriptionLicense.size() == maxNumberOfAssetEntitiesToBuild) {
               isMaxNumberOfAssetsReached = true;
               break;
            }
         }

         if (isMaxNumberOfAssetsReached) {
            break;
         }
      }
      return assetEntityToSubscriptionLicense;
   }
   
   /**
    * Every listener receives the same array of added licenses.
    */
   private void notifyLicensesAdded(License[] licenses) {
      if (_listeners != null) {
         for (ManagementListener listener : _listeners) {
            // TODO: Think about what to pass to the listeners in this case. We
            // should report at least the number of added licenses and changes in
            // the LicenseInfo.
            listener.handleLicensesAdded(licenses);
         }
      }
   }

   private void notifyLicensesRemoved(License[] licenses) {
      if (_listeners != null) {
         for (ManagementListener listener : _listeners) {
            listener.handleLicensesRemoved(licenses);
         }
      }
   }

   /**
    * Drops each updated license's cached utilization, then tells listeners that licenses changed
    * without passing which ones.
    */
   private void notifyLicensesUpdated(List<LicenseEntity> licenseEntitiesForUpdate) {
      if (_licenseUriToUtilizatonCache != null) {
         for (LicenseEntity licenseEntity : licenseEntitiesForUpdate) {
            if (licenseEntity != null) {
               URI licenseUri = UriUtil.createLicenseUri(licenseEntity.getId());
               _licenseUriToUtilizatonCache.invalidate(licenseUri);
            }
         }
      }
      if (_listeners != null) {
         for (ManagementListener listener : _listeners) {
            listener.handleLicensesUpdated();
         }
      }
   }

   /**
    * Only the cache is touched; a null entity, as for an unlicensed asset, does nothing.
    */
   private void notifyLicenseUpdated(LicenseEntity licenseEntity) {
      if ((_licenseUriToUtilizatonCache != null) && (licenseEntity != null)) {
         URI licenseUri = UriUtil.createLicenseUri(licenseEntity.getId());
         _licenseUriToUtilizatonCache.invalidate(licenseUri);
      }
   }

   private void notifyAssetUpdated(URI assetId) {
      // TODO: notify listeners
   }
   
   /**
    * Drops cached utilizations of the licenses the removed assets used. Null entries, from assets
    * with no license, are skipped.
    */
   private void notifyAssetsRemoved(Collection<LicenseEntity> removedAssetsLicenseEntities) {
      if (_licenseUriToUtilizatonCache != null && !Util.isNullOrEmpty(removedAssetsLicenseEntities)) {
         for (LicenseEntity singleRemovedAssetLicenseEntity : removedAssetsLicenseEntities) {
            if (singleRemovedAssetLicenseEntity != null) {
               URI licenseUri = UriUtil.createLicenseUri(singleRemovedAssetLicenseEntity.getId());
               _licenseUriToUtilizatonCache.invalidate(licenseUri);
            }
         }
      }
   }

   /**
    * The asset-level check runs first, then the license-level check. Either throws
    * LicenseLimitExceededException and stops the assignment before anything is stored.
    */
   private void validateLicenseHardEnforcedLimits(
         Map<AssetEntity, LicenseEntity> assetEntityToCurrentAssignedLicenseEntity,
         Map<AssetEntity, License> assetEntityToNewLicense,
         Map<String, CostUnitUsageEntity[]> assetEntityIdToNewCostUnitUsage)
         throws ManagementException {

      if (_licenseLimitEnforcer == null) {
         return;
      }

      validateLicenseHardEnforcedLimitsForAsset(
            assetEntityToCurrentAssignedLicenseEntity, assetEntityToNewLicense,
            assetEntityIdToNewCostUnitUsage);
      validateLicenseHardEnforcedLimitsForLicense(
            assetEntityToCurrentAssignedLicenseEntity, assetEntityToNewLicense,
            assetEntityIdToNewCostUnitUsage);
   }

   /**
    * For each asset with a new license, builds a utilization from that asset alone using its new
    * usage and hands all of them to the enforcer. Assets moving to no license are skipped.
    */
   private void validateLicenseHardEnforcedLimitsForAsset(
         Map<AssetEntity, LicenseEntity> assetEntityToCurrentAssignedLicenseEntity,
         Map<AssetEntity, License> assetEntityToNewLicense,
         Map<String, CostUnitUsageEntity[]> assetEntityIdToNewCostUnitUsage)
         throws ManagementException {

      if (_licenseLimitEnforcer == null) {
         return;
      }

      try {
         Map<AssetEntity, LicenseUtilization> assetEntityToAssetLicenseUtilization = new HashMap<>();
         for (AssetEntity assetEntity : assetEntityToNewLicense.keySet()) {
            License license = assetEntityToNewLicense.get(assetEntity);
            if (license == null) {
               continue;
            }

            // clone the entity with the new cost unit usage as the AssetEntity
            // has not changed yet.
            AssetEntity updatedAssetEntity = AssetBuilderImpl
                  .cloneAssetEntity(assetEntity);
            updatedAssetEntity.setCostUnitUsage(assetEntityIdToNewCostUnitUsage
                  .get(assetEntity.getId()));

            Map<String, Set<CostUnitUsageEntity>> productFamilyNameToCostUnitUsageEntities = UsageUtil
                  .buildProductFamilyNameToCostUnitUsageEntities(Collections
                        .singletonList(updatedAssetEntity));
            LicenseUtilization assetLicenseUtilization = calculateLicenseUtilizationOnLicenseRead(
                  license, productFamilyNameToCostUnitUsageEntities);
            assetEntityToAssetLicenseUtilization.put(assetEntity,
                  assetLicenseUtilization);
         }

         _licenseLimitEnforcer.checkHardEnforcedLicenseLimitsForAssets(
               assetEntityToAssetLicenseUtilization);
      }
      catch (LicenseLimitEnforcementException e) {
         LicenseLimitExceededException licenseLimitExceededException = convertToLicenseLimitExceededException(
               e, assetEntityToNewLicense);
         throw licenseLimitExceededException;
      }
   }

   /**
    * Builds one projected utilization per distinct new license that the enforcer wants checked,
    * then lets the enforcer judge them together with the new assignments.
    */
   private void validateLicenseHardEnforcedLimitsForLicense(
         Map<AssetEntity, LicenseEntity> assetEntityToCurrentAssignedLicenseEntity,
         Map<AssetEntity, License> assetEntityToNewLicense,
         Map<String, CostUnitUsageEntity[]> assetEntityIdToNewCostUnitUsage)
         throws ManagementException {

      if (_licenseLimitEnforcer == null) {
         return;
      }

      // Assets sharing a license collapse to one check for that License, and null, meaning no new
      // license, is removed.
      Set<License> licenses = new HashSet<>(assetEntityToNewLicense.values());
      licenses.remove(null);

      List<LicenseUtilization> newLicenseUtilizations = new ArrayList<>();

      for (License license : licenses) {
         if (!_licenseLimitEnforcer.shouldCheckLicenseLimits(license, true)) {
            continue;
         }

         // The current utilization may come from the cache, so it reflects usage before this
         // update.
         LicenseUtilization[] currentLicenseUtilizations = queryLicenseUtilizationsByLicenses(
               new License[] { license });
         LicenseUtilization currentLicenseUtilization = null;
         if (!Util.isNullOrEmpty(currentLicenseUtilizations)) {
            currentLicenseUtilization = currentLicenseUtilizations[0];
         }

         // UsageUtil derives the projected usage from the current utilization, the old and new
         // assignments and each asset's new usage.
         ProductUsage[] newLicenseProductUsage = UsageUtil
               .determineLicenseCostUnitUsageOnAssetLicenseUpdate(license,
                     currentLicenseUtilization,
                     assetEntityToCurrentAssignedLicenseEntity, assetEntityToNewLicense,
                     assetEntityIdToNewCostUnitUsage);

         // true marks the projected utilization as assigned.
         newLicenseUtilizations.add(_licenseBuilder.buildLicenseUtilization(license,
               newLicenseProductUsage, true));
      }

      try {
         _licenseLimitEnforcer.checkHardEnforcedLicenseLimitsForLicenses(
               assetEntityToNewLicense,
               newLicenseUtilizations
                     .toArray(new LicenseUtilization[newLicenseUtilizations.size()]));
      }
      catch (LicenseLimitEnforcementException e) {
         LicenseLimitExceededException licenseLimitExceededException = convertToLicenseLimitExceededException(
               e, assetEntityToNewLicense);
         throw licenseLimitExceededException;
      }
   }

   /**
    * Groups violated asset ids by license name. Violations [(L1, [a1]), (L2, [a2]), (L1, [a3])]
    * give L1 to [a1, a3] and L2 to [a2].
    */
   private static LicenseLimitExceededException convertToLicenseLimitExceededException(
         LicenseLimitEnforcementException e,
         Map<AssetEntity, License> assetEntityToNewLicense) {

      Map<String, List<String>> licenseNameToAssetIds = new HashMap<>();

      for (ExceededLicenseLimitCostUnitDetails hardEnforcedLimitViolation : e
            .getLimitViolations()) {
         String licenseName = hardEnforcedLimitViolation.getLicenseName();
         List<String> assetIds = licenseNameToAssetIds.get(licenseName);
         if (assetIds == null) {
            assetIds = new ArrayList<>();
            licenseNameToAssetIds.put(licenseName, assetIds);
         }
         assetIds.addAll(hardEnforcedLimitViolation.getAssetIds());
      }

      return new LicenseLimitExceededException(
            "License assignment cannot be completed due to not enough license capacity.",
            e, licenseNameToAssetIds);
   }

   /**
    * Computes each asset's cost-unit usage under its new license, keyed by asset entity id. Assets
    * moving to no license get an entry too.
    */
   private Map<String, CostUnitUsageEntity[]> calculateAssetEntityCostOnAssignment(
         Map<AssetEntity, License> assetEntityToNewLicense) throws ManagementException {
      Map<String, CostUnitUsageEntity[]> result = new HashMap<>();

      for (AssetEntity assetEntity : assetEntityToNewLicense.keySet()) {
         License newLicense = assetEntityToNewLicense.get(assetEntity);
         CostUnitUsageEntity[] usage = UsageUtil
               .determineAssetCostUnitUsageOnAssetLicenseUpdate(assetEntity,
                     newLicense);
         result.put(assetEntity.getId(), usage);
      }
      return result;
   }

   /**
    * Read-through cache: a hit returns the stored utilization, and a miss computes it from the
    * usage of all assets of the license and stores it when caching is on. Results follow the input
    * order.
    */
   private LicenseUtilization[] queryLicenseUtilizationsByLicenses(License[] licenses)
         throws ManagementException {
      List<LicenseUtilization> licenseUtilizations = new ArrayList<LicenseUtilization>();

      for (License license : licenses) {
         LicenseUtilization licenseUtilization = null;

         if (_licenseUriToUtilizatonCache != null) {
            licenseUtilization = _licenseUriToUtilizatonCache.get(license.getId());
         }

         if (licenseUtilization == null) {
            // AssetsSearchParameters.EMPTY is passed, so no paging limits which assets' usage is
            // counted.
            Map<License, Map<String, Set<CostUnitUsageEntity>>> licenseToProductFamilyNameToCostUnitUsages = _assetLicenseAssignmentResolverHelper
                  .getLicenseToProductAndCostUnitUsagesByLicenses(
                        new License[] { license }, AssetsSearchParameters.EMPTY);

            Map<String, Set<CostUnitUsageEntity>> productFamilyNameToCostUnitUsages = licenseToProductFamilyNameToCostUnitUsages
                  .get(license);

            licenseUtilization = calculateLicenseUtilizationOnLicenseRead(license,
                  productFamilyNameToCostUnitUsages);

            if (_licenseUriToUtilizatonCache != null) {
               _licenseUriToUtilizatonCache
                     .put(license.getId(), licenseUtilization);
            }
         }

         licenseUtilizations.add(licenseUtilization);
      }

      return licenseUtilizations.toArray(new LicenseUtilization[0]);
   }

   /**
    * A license counts as assigned when any product family usage was found for it; a null or empty
    * usage map yields an unassigned utilization.
    */
   private LicenseUtilization calculateLicenseUtilizationOnLicenseRead(
         License license,
         Map<String, Set<CostUnitUsageEntity>> productFamilyNameToCostUnitUsages) {
      ProductUsage[] productUsages = UsageUtil.determineLicenseCostUnitUsageOnLicenseRead(
            license, productFamilyNameToCostUnitUsages);
      boolean isAssigned = !Util.isNullOrEmpty(productFamilyNameToCostUnitUsages);
      LicenseUtilization licenseUtilization = _licenseBuilder.buildLicenseUtilization(
            license, productUsages, isAssigned);
      return licenseUtilization;
   }

   private ProductUtilization[] queryProductUtilizations(Product[] products,
         License[] productsLicenses) throws ManagementException {
      // With no products, no license utilizations are computed.
      if (Util.isNullOrEmpty(products)) {
         return new ProductUtilization[0];
      }

      LicenseUtilization[] productsLicenseUtilizations = queryLicenseUtilizationsByLicenses(productsLicenses);

      List<ProductUtilization> productUtilizations = new ArrayList<ProductUtilization>();

      for (Product product : products) {
         // The utilizations of all given licenses are computed once and then filtered per product,
         // so a license covering several products counts toward each of them.
         LicenseUtilization[] licenseUtilziationsForProduct = MiscLicenseUtil
               .filterLicenseUtilizationsByProduct(product.getId(),
                     productsLicenseUtilizations);
         ProductUtilization productUtilization = UsageUtil
               .determineProductUtilizationOnProductRead(product,
                     licenseUtilziationsForProduct);
         productUtilizations.add(productUtilization);
      }

      return productUtilizations.toArray(new ProductUtilization[productUtilizations
            .size()]);
   }

   /**
    * Returns an empty list without a storage call for empty input. An already-exists failure names
    * the entity the DAO reported; other failures list every id in the batch.
    */
   private List<String> storeLicenseEntitiesForAdd(
         List<LicenseEntity> licenseEntitiesForAdd) throws ManagementException {
      if (Util.isNullOrEmpty(licenseEntitiesForAdd)) {
         return Collections.emptyList();
      }

      List<String> addedLicenseIds = null;
      try {
         addedLicenseIds = _storageDao.addLicenses(licenseEntitiesForAdd);
         return addedLicenseIds;
      }
      catch (CisLicenseStorageDaoException e) {
         List<String> licenseIds = MiscLicenseUtil
               .getLicenseEntityIdsFromLicenseEntities(licenseEntitiesForAdd
                     .toArray(new LicenseEntity[0]));

         if (ExceptionUtil.isAlreadyExistsReasonType(e)) {
            throw new LicenseAlreadyExistsException(
                  "Failed to add licenses - licenses already exist", e, e.getEntityId());
         }

         throw new StorageException("Failed to add licenses", e, licenseIds
               .toArray(new String[0]));
      }
   }

   /**
    * Empty input does nothing. A not-found failure names the entity the DAO reported; other
    * failures list every id in the batch.
    */
   private void storeLicenseEntitiesForUpdate(
         List<LicenseEntity> licenseEntitiesForUpdate) throws ManagementException {
      if (Util.isNullOrEmpty(licenseEntitiesForUpdate)) {
         return;
      }

      try {
         _storageDao.updateLicenses(licenseEntitiesForUpdate);
         return;
      }
      catch (CisLicenseStorageDaoException e) {
         List<String> licenseIds = MiscLicenseUtil
               .getLicenseEntityIdsFromLicenseEntities(licenseEntitiesForUpdate
                     .toArray(new LicenseEntity[licenseEntitiesForUpdate.size()]));

         if (ExceptionUtil.isNotFoundReasonType(e)) {
            throw new NotFoundException(
                  NotFoundException.ReasonType.LICENSE_NOT_FOUND_ERROR,
                  "Unable to find license", e, e.getEntityId());
         }

         throw new StorageException("Failed to update licenses.", e, licenseIds
               .toArray(new String[0]));
      }
   }

   /**
    * Compares the candidate entities with every stored license. For an update,
    * excludeExistingLicenses is true, and any duplicates found are reported masked in the message
    * and unmasked in the exception's id list.
    */
   private void validateNoDuplicateSerialKeysInStorage(
         Collection<LicenseEntity> licenseEntitiesForUpdate, boolean isAdd)
         throws ManagementException {

      List<LicenseEntity> repositoryLicenses;
      boolean excludeExistingLicenses;

      try {
         // All stored licenses are loaded, so the cost of this check grows with the size of the
         // repository.
         repositoryLicenses = _storageDao.getLicenses(null);
         excludeExistingLicenses = !isAdd;
      }
      catch (CisLicenseStorageDaoException e) {
         throw new StorageException("Failed to get all licenses", e);
      }

      List<String> alreadyExistingSerialKeys = MiscLicenseUtil.getDuplicateSerialKeys(
            repositoryLicenses, licenseEntitiesForUpdate, excludeExistingLicenses);
      if (!Util.isNullOrEmpty(alreadyExistingSerialKeys)) {
         String maskedSerialKeys = LicenseUtil.maskSerialKeys(alreadyExistingSerialKeys);
         throw new SerialKeysAlreadyExistException(String.format(
               "Serial keys: %1$s already exist in the repository", maskedSerialKeys),
               alreadyExistingSerialKeys
                     .toArray(new String[alreadyExistingSerialKeys.size()]));
      }
   }

   /**
    * Unlicensed assets never count as a usage change. Otherwise any non-empty cost-unit usage in
    * the spec counts, even if the values equal the stored ones.
    */
   private boolean isAssetLicenseUsageUpdated(AssetUpdateSpec assetUpdateSpec,
         LicenseState assetLicenseAssignmentState) {
      if (LicenseState.unlicensed.equals(assetLicenseAssignmentState)) {
         // unlicensed assets have no license usage
         return false;
      }
      
      boolean isUsageUpdated = !Util.isNullOrEmpty(assetUpdateSpec.getCostUnitsUsage());

      return isUsageUpdated;
   }
   
   /**
    * Clears the version on the caller's spec object itself, so later steps see no version.
    */
   private static void handleAssetVersion(AssetRegisterSpec assetRegisterSpec) {
      if (isEsx40ProductFamily(assetRegisterSpec.getProductFamily())) {
         assetRegisterSpec.setVersion(null);
      }
   }
   
   private static void handleAssetVersion(
         AssetUpdateSpec assetUpdateSpec, ProductFamily productFamily) {
      if (isEsx40ProductFamily(productFamily)) {
         assetUpdateSpec.setVersion(null);
      }
   }
   
   /**
    * Calling equals on the string literals means a null name or version simply gives false.
    */
   private static boolean isEsx40ProductFamily(ProductFamily productFamily) {
      return "VMware ESX Server".equals(productFamily.getName())
            && "4.0".equals(productFamily.getVersion());
   }

}
