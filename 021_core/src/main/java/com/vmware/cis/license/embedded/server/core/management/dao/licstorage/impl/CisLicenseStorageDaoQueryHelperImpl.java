/*
 * Wraps a CisLicenseStorageDao so that callers query assets, licenses, features in use and cost
 * unit usage through one helper, turning each CisLicenseStorageDaoException from a DAO call into a
 * StorageException whose message names the ids, state or names that were asked for. Most methods
 * pass straight through to one DAO call. The URI variants first reduce the URI to an id, and the
 * single-entity lookups call the list versions with a one-element list and take the only result.
 * queryLicenseEntitiesByAssets joins two lookups: it gathers the distinct license ids of the given
 * assets, loads those licenses in one call and maps each asset to its license.
 */
package com.vmware.cis.license.embedded.server.core.management.dao.licstorage.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.common.AssetsSearchParameters;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDao;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoException;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoQueryHelper;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CostUnitUsageEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.exception.StorageException;
import com.vmware.cis.license.embedded.server.core.management.helpers.IdUtil;
import com.vmware.cis.license.embedded.server.core.misc.DefaultUriSchemeUtil;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseState;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Default implementation of the default CIS License Storage Dao helper interface
 */
public class CisLicenseStorageDaoQueryHelperImpl implements CisLicenseStorageDaoQueryHelper {
   /**
    * Every query is delegated to this DAO; it is set once in the constructor and is protected so
    * subclasses can make their own DAO calls.
    */
   protected final CisLicenseStorageDao _licenseStorageDao;

   public CisLicenseStorageDaoQueryHelperImpl(CisLicenseStorageDao licenseStorageDao) {
      _licenseStorageDao = licenseStorageDao;
   }

   @Override
   public List<AssetEntity> queryAssetEntities(List<String> assetIds) throws StorageException {
      try {
         return _licenseStorageDao.getAssets(assetIds);
      } catch (CisLicenseStorageDaoException exception) {
         // For a null or empty id list the message carries no ids; otherwise the ids go both into
         // the message and, as an array, into the exception.
         if (Util.isNullOrEmpty(assetIds)) {
            throw new StorageException("Unable to retrieve all assets", exception);
         }

         throw new StorageException(String.format("Unable to retrieve assets with Ids %s", assetIds),
                                    exception,
                                    assetIds.toArray(new String[0]));
      }
   }

   @Override
   public List<AssetEntity> queryAssetsByLicenseState(AssetSearchSpecByLicenseState.LicenseState licenseState, AssetsSearchParameters assetsSearchParameters) throws StorageException {
      try {
         return _licenseStorageDao.getAssetsByLicenseState(licenseState, assetsSearchParameters);
      } catch (CisLicenseStorageDaoException exception) {
         // The state's name() is read while building the message, so a null state raises
         // NullPointerException here instead of StorageException.
         throw new StorageException(String.format("Unable to retrieve assets with license state %s",
               licenseState.name()), exception);
      }
   }

   @Override
   public AssetEntity queryAssetEntity(URI assetId) throws StorageException {
      // The URI is reduced to its id and the string overload is reused, so both overloads share
      // one lookup and one failure path.
      String assetIdFromUri = DefaultUriSchemeUtil.getId(assetId);
      return queryAssetEntity(assetIdFromUri);
   }

   @Override
   public AssetEntity queryAssetEntity(String assetId) throws StorageException {
      // Arrays.asList with one id gives a one-element list, so a DAO failure reports that single
      // id; a null or empty result means no such asset and yields null.
      List<AssetEntity> assetEntities = queryAssetEntities(Arrays.asList(assetId));
      if (Util.isNullOrEmpty(assetEntities)) {
         return null;
      }

      // Checked only when assertions are enabled; otherwise, if the DAO returned several assets,
      // the first one is returned.
      assert assetEntities.size() == 1;

      return assetEntities.get(0);
   }

   @Override
   public List<AssetEntity> queryAssetsByLicenseId(String licenseId, AssetsSearchParameters assetsSearchParameters)
      throws StorageException {
      try {
         return _licenseStorageDao.getAssetsByLicenseId(licenseId, assetsSearchParameters);
      } catch (CisLicenseStorageDaoException exception) {
         throw new StorageException(String.format("Unable to retrieve assets by license Id %s",
                                                  licenseId),
                                    exception,
                                    licenseId);
      }
   }

   @Override
   public List<AssetEntity> queryAssetsByLicenseUri(URI licenseUri, AssetsSearchParameters assetsSearchParameters)
      throws StorageException {
      // Unlike queryAssetsByLicenseId, the id comes from IdUtil.getIdFromUri; after that both
      // methods make the same DAO call and raise the same error.
      String licenseId = IdUtil.getIdFromUri(licenseUri);

      try {
         return _licenseStorageDao.getAssetsByLicenseId(licenseId, assetsSearchParameters);
      } catch (CisLicenseStorageDaoException exception) {
         throw new StorageException(String.format("Unable to retrieve assets by license Id %s",
                                                  licenseId),
                                    exception,
                                    licenseId);
      }
   }

   @Override
   public List<AssetEntity> queryAssetsByScopeId(AssetsSearchParameters assetsSearchParameters)
      throws StorageException {
      try {
         return _licenseStorageDao.getAssetsByScopeId(assetsSearchParameters);
      } catch (CisLicenseStorageDaoException exception) {
         // The scope id for the message is read from the search parameters, since the scope is
         // passed only inside them.
         throw new StorageException(String.format("Unable to retrieve assets by scope Id %s",
                                                  assetsSearchParameters.getScopeId()),
                                    exception);
      }
   }

   @Override
   public List<AssetEntity> queryAssetsByProductFamilyName(String productFamilyName, AssetsSearchParameters assetsSearchParameters)
      throws StorageException {
      try {
         return _licenseStorageDao.getAssetsByProductFamilyName(productFamilyName, assetsSearchParameters);
      } catch (CisLicenseStorageDaoException exception) {
         throw new StorageException(String.format("Unable to retrieve assets by product family name %s",
               productFamilyName), exception);
      }
   }

   @Override
   public List<String> queryAssetsIdsForProductFamilyNames(Collection<String> productFamilyNames,
         AssetsSearchParameters assetsSearchParameters) throws StorageException {
      try {
         return _licenseStorageDao.getAssetsIdsForProductFamilyNames(productFamilyNames, assetsSearchParameters);
      } catch (CisLicenseStorageDaoException exception) {
         // The collection is formatted through its own toString, so the message lists the names as
         // that collection prints them.
         throw new StorageException(String.format("Unable to retrieve assets by product family names %s",
               productFamilyNames), exception);
      }
   }

   @Override
   public Map<String, Set<String>> queryAssetProductFamilyNameToScopeIdsByLicenseId(String licenseEntityId)
         throws StorageException {
      try {
         return _licenseStorageDao.getAssetProductFamilyNameToScopeIdsByLicenseId(licenseEntityId);
      } catch (CisLicenseStorageDaoException exception) {
         throw new StorageException(String.format(
               "Unable to retrieve assets ids to scope and product family name by license ID %s",
               licenseEntityId), exception);
      }
   }

   @Override
   public LicenseEntity queryLicenseEntity(String licenseId) throws StorageException {
      List<LicenseEntity> licenses;

      try {
         // The single id is wrapped in a one-element list and the list lookup of the DAO is used;
         // a failure reports that id.
         licenses = _licenseStorageDao.getLicenses(Arrays.asList(licenseId));
      } catch (CisLicenseStorageDaoException exception) {
         throw new StorageException(String.format("Unable to retrieve license with Id %s", licenseId),
                                    exception,
                                    licenseId);
      }

      if (Util.isNullOrEmpty(licenses)) {
         return null;
      }

      // As with assets, this holds only when assertions are enabled; otherwise the first of
      // several results is returned.
      assert licenses.size() == 1;

      LicenseEntity licenseEntity = licenses.get(0);
      return licenseEntity;
   }

   @Override
   public List<LicenseEntity> queryLicenseEntities(List<String> licenseIds) throws StorageException {

      try {
         List<LicenseEntity> licenses = _licenseStorageDao.getLicenses(licenseIds);
         return licenses;
      } catch (CisLicenseStorageDaoException exception) {
         // Same message rule as for assets: a null or empty id list gives a generic message,
         // otherwise the ids are named and attached.
         if (Util.isNullOrEmpty(licenseIds)) {
            throw new StorageException("Unable to retrieve all licenses", exception);
         }

         throw new StorageException(String.format("Unable to retrieve licenses with Ids %s", licenseIds),
                                    exception,
                                    licenseIds.toArray(new String[0]));
      }
   }

   @Override
   public Map<AssetEntity, LicenseEntity> queryLicenseEntitiesByAssets(List<AssetEntity> assetEntities)
      throws StorageException {

      //Retrieve license entities
      Set<String> licenseIds = new HashSet<String>();
      // Ids are collected into a set so each license is requested once even when many assets share
      // it; assets with a null or empty license id are skipped.
      for (AssetEntity assetEntity : assetEntities) {
         String licenseId = assetEntity.getLicenseId();
         if (!Util.isNullOrEmpty(licenseId)) {
            licenseIds.add(licenseId);
         }
      }

      List<LicenseEntity> licenseEntities;

      // When no asset has a license id the DAO is not called; the empty list that follows leaves
      // every asset mapped to null.
      if (Util.isNullOrEmpty(licenseIds)) {
         licenseEntities = new ArrayList<LicenseEntity>();
      } else {
         licenseEntities = queryLicenseEntities(new ArrayList<String>(licenseIds));
      }

      //Prepare to map license entities to license ids
      Map<String, LicenseEntity> licenseIdToLicenseEntity = new HashMap<String, LicenseEntity>(licenseEntities.size());
      // Indexes the loaded licenses by id so each asset needs only a map lookup; a license the DAO
      // did not return is simply absent.
      for (LicenseEntity licenseEntity : licenseEntities) {
         licenseIdToLicenseEntity.put(licenseEntity.getId(), licenseEntity);
      }

      Map<AssetEntity, LicenseEntity> assetEntityToLicenseEntity =
         new HashMap<AssetEntity, LicenseEntity>(assetEntities.size());
      for (AssetEntity assetEntity : assetEntities) {
         // Assets without a license id, or whose license was not found, map to null; e.g. assets A
         // (L1), B (L1) and C (none) give one DAO call for [L1], mapping A and B to L1 and C to
         // null.
         LicenseEntity licenseEntity = licenseIdToLicenseEntity.get(assetEntity.getLicenseId());

         // The result is keyed by AssetEntity, so assets equal under its equals method collapse
         // into one entry.
         assetEntityToLicenseEntity.put(assetEntity, licenseEntity);
      }
      return assetEntityToLicenseEntity;
   }

   @Override
   public List<LicenseEntity> queryLicenseEntitiesByUri(URI[] licenseUris) throws StorageException {
      // Every URI is turned into an id first; from then on this follows queryLicenseEntities,
      // including its error messages.
      List<String> licenseIds = IdUtil.getIdsFromUris(licenseUris);
      return queryLicenseEntities(licenseIds);
   }

   @Override
   public List<LicenseEntity> queryLicenseEntitiesByType(String licenseType) throws StorageException {
      try {
         List<LicenseEntity> licenses = _licenseStorageDao.getLicenseEntitiesByType(licenseType);
         return licenses;
      } catch (CisLicenseStorageDaoException exception) {
         throw new StorageException(String.format("Unable to retrieve licenses for type %s", licenseType), exception);
      }
   }

   @Override
   public Map<String, Set<String>> queryAssetsFeaturesInUseByProductFamilyNames(Set<String> productFamilyNames,
         String scopeId) throws StorageException {
      try {
         Map<String, Set<String>> productFamilyNameToFeaturesInUse =
            _licenseStorageDao.getProductFamilyNameToFeaturesInUse(productFamilyNames, scopeId);
         return productFamilyNameToFeaturesInUse;
      } catch (CisLicenseStorageDaoException exception) {
         // The message names the product family names as printed by the set's toString; the scope
         // id is not included.
         throw new StorageException(
            String.format(
               "Unable to retrieve Features In Use for product family names %s",
               productFamilyNames.toString()),
            exception);
      }
   }

   @Override
   public Map<String, Set<CostUnitUsageEntity>> queryProductFamilyNameToCostUnitUsageEntitiesByLicense(URI licenseId)
         throws StorageException {
      try {
         // The URI is reduced to an id for the DAO call, but the error message keeps the full URI.
         return _licenseStorageDao.getProductFamilyNameToCostUnitUsages(IdUtil.getIdFromUri(licenseId));
      } catch (CisLicenseStorageDaoException exception) {
         throw new StorageException(
               String.format("Unable to retrieve Product family name to Cost unit usage entities by "
                     + "specified license id %s",
                     licenseId),
               exception);
      }
   }

   @Override
   public Set<String> queryLicenseIdsOfAssetsByProductFamilyNames(Set<String> productFamilyNames,
         AssetsSearchParameters assetsSearchParameters) throws StorageException {
      try {
         return _licenseStorageDao.getLicenseIdsOfAssetsForProductFamilyNames(productFamilyNames, assetsSearchParameters);
      } catch (CisLicenseStorageDaoException e) {
         // String.join lists the names separated by commas, in the set's iteration order.
         throw new StorageException(
            String.format("Unable to retrieve license ids of assets for the product family names: %s",
               String.join(",", productFamilyNames)), e);
      }
   }
}
