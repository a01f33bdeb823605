/*
 * Implements the older license storage DAO interface on top of the CIS management layer. Each call
 * becomes one or more SystemManager, AssetManager or CisLicenseStorageDao operations, with CisUtil
 * converting the objects in both directions. Licenses map to serial-key CIS licenses, entities map
 * to CIS assets, and license files map to serial-key license description entities. License labels
 * have no direct counterpart, so they are kept as string properties on the stored serial-key
 * license entity, under keys built from the license key and the label key. Entity methods first
 * resolve the asset by its identification and then apply license assignment and asset updates as
 * separate calls. Management and storage errors are rethrown as LicenseStorageException, keeping
 * NOT_FOUND and ALREADY_EXISTS where they can be recognized.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.impl;

import com.vmware.cis.license.common.domain.CloudSubscriptionUtil;
import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.AssetManager;
import com.vmware.cis.license.embedded.server.core.management.SystemManager;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDao;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoException;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.EvalInfoEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseDescriptionEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyEvalInfoEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyLicenseDescriptionEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyLicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.exception.AlreadyExistsException;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.embedded.server.core.management.exception.NotFoundException;
import com.vmware.cis.license.embedded.server.core.management.helpers.IdUtil;
import com.vmware.cis.license.embedded.server.core.misc.DefaultUriSchemeUtil;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.License;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntityIdentification;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseFile;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseStorageDao;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseStorageException;
import com.vmware.licensecheck.SerialNumChecker;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.AssetIdentifier;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseUtilization;
import com.vmware.vim.binding.cis.license.SerialKeyLicenseInfo;
import com.vmware.vim.binding.cis.license.management.AssetRegisterSpec;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpec;
import com.vmware.vim.binding.cis.license.management.AssetUpdateLicenseSpec;
import com.vmware.vim.binding.cis.license.management.AssetUpdateSpec;
import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.SerialKeyLicenseAddSpec;
import com.vmware.vim.binding.impl.cis.license.management.AssetSearchSpecByIdentifiersImpl;
import com.vmware.vim.binding.impl.cis.license.management.AssetSearchSpecImpl;
import com.vmware.vim.binding.vim.KeyValue;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no state besides the four collaborators set in the constructor; all label data lives in
 * the stored license entities, so instances can be shared between callers without sharing any
 * label cache.
 */
public class CisWrapperLicenseStorageDaoImpl implements LicenseStorageDao {
   /**
    * Label property keys have the form prefix + license key + separator + label key; for license
    * key K1 and label owner this gives label-K1|owner.
    */
   private static final String                   LICENSE_KEY_LABEL_KEY_PREFIX    = "label-";
   /**
    * The separator closes the per-license prefix, so the prefix label-K1| matches labels of K1 but
    * not those of K10, whose keys start with label-K10|.
    */
   private static final String                   LICENSE_KEY_LABEL_KEY_SEPARATOR = "|";

   /**
    * Used directly for label properties on stored licenses, for license description entities and
    * for reading the eval info of stored assets.
    */
   private CisLicenseStorageDao _cisLicenseStorageDao;
   /**
    * Adds, queries and removes licenses, searches assets and assigns licenses to assets.
    */
   private SystemManager                                       _systemManager;
   /**
    * Registers, reads, updates and unregisters single assets by their URI.
    */
   private AssetManager                                        _assetManager;
   /**
    * Maps the old scope strings to CIS scopes and is handed to the CisUtil conversions of entities
    * and identifications.
    */
   private ScopeResolver _scopeResolver;

   public CisWrapperLicenseStorageDaoImpl(CisLicenseStorageDao licenseStorageDao,
                                          SystemManager systemManager,
                                          AssetManager assetManager,
                                          ScopeResolver scopeResolver)
   {
      _cisLicenseStorageDao = licenseStorageDao;
      _systemManager = systemManager;
      _assetManager = assetManager;
      _scopeResolver = scopeResolver;
   }

   /**
    * Validates the license, adds it through the system manager and only then stores its labels.
    * The order matters because updateLicenseLabel fails with NOT_FOUND for a key that is not
    * stored yet. A capacity of zero passes the checks; only a negative total is rejected.
    */
   @Override
   public void addLicense(License license) throws LicenseStorageException {
      // Check input arguments
      if (license == null) {
         throw new LicenseStorageException(LicenseStorageException.ReasonType.INVALID_ATTRIBUTE,
                 "Invalid license");
      }
      if (Util.isNullOrEmpty(license.getLicenseKey())) {
         throw new LicenseStorageException(LicenseStorageException.ReasonType.INVALID_ATTRIBUTE,
                 "Invalid license key - empty");
      }
      if (license.getLicenseTotal() < 0) {
         throw new LicenseStorageException(LicenseStorageException.ReasonType.INVALID_ATTRIBUTE,
                 "Invalid license capacity: " + license.getLicenseTotal());
      }

      // Label property keys below are built from the formatted key, not the raw input, so later
      // lookups must use the same formatted form to find them.
      String serialKey = license.getLicenseKey();
      serialKey = SerialNumChecker.formatSerial(serialKey);

      // A formatted key equal to this constant returns before any storage call, and the input
      // license keeps its labels untouched.
      if (serialKey.equals("00000-00000-00000-00000-00000")) {
         // Nothing to do :-)
         return;
      }

      // Get license key index from the license label with key "LicenseKeyIndex"
      String index = null;
      KeyValue[] labels = license.getLabels();
      // Only a label array with exactly one entry keyed LicenseKeyIndex is treated as an index.
      // With two labels, even if one of them is LicenseKeyIndex, both are stored as ordinary
      // labels and no index is passed on.
      if (labels != null && labels.length == 1 && "LicenseKeyIndex".equals(labels[0].getKey())) {
         index = labels[0].getValue();
         // Set the labels to null, so license labels are not transfered to the CIS license
         labels = null;
      }

      // Create a new SerialKeyLicenseAddSpec from the DAO license, so DAO layer may add a license
      SerialKeyLicenseAddSpec licenseAddSpec = CisUtil.createCisSkLicenseAddSpecFromDaoLicense(
              license, index);

      // Add the license
      try {
         // The single spec is wrapped in an array; a ManagementException is mapped by
         // convertToLicenseStorageException, so a duplicate license surfaces as ALREADY_EXISTS
         // rather than OTHER.
         _systemManager.addLicenses(new LicenseAddSpec[] { licenseAddSpec });
      } catch (ManagementException e) {
         throw convertToLicenseStorageException(e);
      }

      // Add the labels
      if (labels != null) {
         // Each label goes through updateLicenseLabel, so a label with a null or empty value
         // becomes a removal instead of a write, and every label costs one storage read and one
         // storage update.
         for (int i = 0; i < labels.length; i++) {
            updateLicenseLabel(serialKey, labels[i].getKey(), labels[i].getValue());
         }
      }

      // Update the output DAO license labels to be exactly the same as the input
      license.setLabels(labels);
   }

   /**
    * Fetches utilizations and their stored license entities in one call, then converts each
    * serial-key entry into a DAO license carrying its usage and labels. Entries with any other
    * info type are left out, so the result can be shorter than the utilization array.
    */
   @Override
   public License[] getLicenses(String[] licenseKeys) throws LicenseStorageException {
      // Query CIS for serial key licenses
      Pair<LicenseUtilization[], LicenseEntity[]> pair = null;
      LicenseUtilization[] cisLicenseUtilizations = null;
      LicenseEntity[] cisDaoLicenseEntities = null;
      try {
         // The two arrays of the pair are read as parallel: the entity at index i belongs to the
         // utilization at index i.
         pair = _systemManager.queryLicenseUtilizationsBySerialKeysForLegacy(licenseKeys);
         cisLicenseUtilizations = pair.getFirst();
         cisDaoLicenseEntities = pair.getSecond();
      } catch (ManagementException e) {
         throw convertToLicenseStorageException(e);
      }

      // Create DAO licenses from the CIS licenses
      List<License> daoLicenses = new ArrayList<License>();
      int i = 0;
      for (LicenseUtilization cisLicenseUtilization : cisLicenseUtilizations) {
         // Get the cisLicense part
         com.vmware.vim.binding.cis.license.License cisLicense = cisLicenseUtilization.getLicense();
         LicenseInfo cisLicenseInfo = cisLicense.getInfo();
         // A null entity at this index yields an empty label array from extractLicenseLabels
         // rather than an error.
         LicenseEntity cisDaoLicense = cisDaoLicenseEntities[i];

         // Create DAO license
         // for the time being the CIS layer deals only with serial key licenses
         if (cisLicenseInfo instanceof SerialKeyLicenseInfo) {
            SerialKeyLicenseInfo cisSkLicenseInfo = (SerialKeyLicenseInfo) cisLicenseInfo;

            License daoLicense = CisUtil.createDaoLicenseFromCisSkLicenseInfo(cisSkLicenseInfo,
                                                                              cisLicenseUtilization.getUsage());
            // Add the licensed entity labels
            KeyValue[] labels = extractLicenseLabels(cisDaoLicense, daoLicense.getLicenseKey());
            daoLicense.setLabels(labels);

            // Add the DAO license
            daoLicenses.add(daoLicense);
         }

         // The index also advances for skipped non-serial-key entries, which keeps it aligned with
         // the entity array.
         ++i;
      }

      // Build the output
      return daoLicenses.toArray(new License[daoLicenses.size()]);
   }

   /**
    * Looks up every CIS license matching the key and removes all of them in a single call. Unlike
    * removeLicenseLabel, a key with no match is an error here.
    */
   @Override
   public void removeLicense(String licenseKey) throws LicenseStorageException {
      // Check input arguments
      if (Util.isNullOrEmpty(licenseKey)) {
         throw new LicenseStorageException(LicenseStorageException.ReasonType.INVALID_ATTRIBUTE,
                 "Invalid license key");
      }

      // Get corresponding CIS licenses
      com.vmware.vim.binding.cis.license.License[] cisLicenses;
      try {
         cisLicenses = _systemManager.queryLicensesBySerialKeys(new String[] { licenseKey });
      } catch (ManagementException e) {
         throw convertToLicenseStorageException(e);
      }
      // If not found, fail
      if (Util.isNullOrEmpty(cisLicenses)) {
         // The null cause is cast to Throwable to select that constructor overload over the one
         // taking a message.
         throw new LicenseStorageException(LicenseStorageException.ReasonType.NOT_FOUND, (Throwable) null);
      }

      // Remove the licenses
      URI[] cisLicenseUriIds = getCisLicenseUriIds(cisLicenses);
      try {
         // Removes by the URIs collected from the query, in the same order as the query returned
         // them.
         _systemManager.removeLicenses(cisLicenseUriIds);
      } catch (ManagementException e) {
         throw convertToLicenseStorageException(e);
      }
   }

   /**
    * Stores a label as the property label-<licenseKey>|<labelKey> on the stored serial-key license
    * entity and writes the entity back; an existing property with the same key is replaced. A null
    * or empty value is treated as a request to delete the label.
    */
   @Override
   public void updateLicenseLabel(String licenseKey, String labelKey, String labelValue)
         throws LicenseStorageException {
      // Check input arguments
      if (Util.isNullOrEmpty(licenseKey)) {
         throw new LicenseStorageException(LicenseStorageException.ReasonType.INVALID_ATTRIBUTE,
                 "Invalid license key");
      }
      if (Util.isNullOrEmpty(labelKey)) {
         throw new LicenseStorageException(LicenseStorageException.ReasonType.INVALID_ATTRIBUTE,
                 "Invalid label key");
      }

      // If label value is null or empty, delete the label property instead
      if (Util.isNullOrEmpty(labelValue)) {
         // Deleting goes through removeLicenseLabel, which returns quietly for a missing license,
         // while a non-empty value for a missing license ends in NOT_FOUND below.
         removeLicenseLabel(licenseKey, labelKey);
         return;
      }

      // Get CIS DAO serial key license by its serial key
      SerialKeyLicenseEntity cisDaoLicenseByLicenseKey = getCisDaoLicenseByLicenseKey(licenseKey);
      if (cisDaoLicenseByLicenseKey == null) {
         throw new LicenseStorageException(LicenseStorageException.ReasonType.NOT_FOUND,
                 "License key " + licenseKey + " is missing");
      }

      // Update the internal CIS DAO license with the new label
      // Build label property key
      String propLabelKey = buildLabelPropertyKey(licenseKey, labelKey);
      // Example: license key K1, label owner and value x give the pair (label-K1|owner, x).
      Pair<String, String> newProperty = new Pair(propLabelKey, labelValue);
      // Add or modify property in the internal CIS DAO license
      List<Pair<String, String>> properties = cisDaoLicenseByLicenseKey.getProperties();
      // Edits the property list returned by the entity in place, before the entity itself is
      // passed to updateLicenses.
      addOrModifyProperty(properties, newProperty);

      try {
         // Storage errors go through the cause-only constructor, unlike management errors, which
         // are mapped by convertToLicenseStorageException.
         _cisLicenseStorageDao.updateLicenses(Arrays.asList(cisDaoLicenseByLicenseKey));
      } catch (CisLicenseStorageDaoException e) {
         throw new LicenseStorageException(e);
      }
   }

   /**
    * Rebuilds KeyValue labels from the properties whose key starts with label-<licenseKey>|,
    * stripping that prefix from each. Example: for K1 the prefix label-K1| is 9 characters long,
    * so property label-K1|owner yields label owner, while a bare label-K1| yields an empty key and
    * is skipped.
    */
   private static KeyValue[] extractLicenseLabels(LicenseEntity cisDaoLicense, String licenseKey) {
      List<KeyValue> result = new ArrayList<KeyValue>();

      if (cisDaoLicense == null) {
         // A missing stored entity means the license has no labels, not that the call failed.
         return new KeyValue[0];
      }

      // Collect all properties with a given key prefix
      String propLabelKeyPrefix = buildLabelPropertyKeyPrefix(licenseKey);
      int prefixLen = propLabelKeyPrefix.length();
      List<Pair<String, String>> properties = cisDaoLicense.getProperties();
      List<Pair<String, String>> foundProperties = getPropertiesByPrefix(
              properties, propLabelKeyPrefix);

      // Transform those properties to KeyValue objects
      for (Pair<String, String> property : foundProperties) {
         // Compute the extracted labelKey
         String labelKey = property.getFirst();
         // The length check avoids substring on a key no longer than the prefix; such a key maps
         // to an empty label key, which is dropped just below.
         labelKey = (labelKey.length() > prefixLen) ? labelKey.substring(prefixLen) : "";
         if (labelKey.length() == 0) {
            continue;
         }
         // Get label value as is
         String labelValue = property.getSecond();
         // Create the corresponding KeyValue object
         KeyValue licenseLabel = new KeyValue();
         licenseLabel.setKey(labelKey);
         licenseLabel.setValue(labelValue);
         result.add(licenseLabel);
      }

      return result.toArray(new KeyValue[result.size()]);
   }

   /**
    * Deletes one label property. Neither a missing license nor a missing label is an error, and
    * storage is written only when a property was actually removed.
    */
   @Override
   public void removeLicenseLabel(String licenseKey, String labelKey)
         throws LicenseStorageException {
      // Check input arguments
      if (Util.isNullOrEmpty(licenseKey)) {
         throw new LicenseStorageException(LicenseStorageException.ReasonType.INVALID_ATTRIBUTE,
                 "Invalid license key");
      }
      if (Util.isNullOrEmpty(labelKey)) {
         throw new LicenseStorageException(LicenseStorageException.ReasonType.INVALID_ATTRIBUTE,
                 "Invalid label key");
      }

      // Get CIS DAO serial key license by its serial key
      SerialKeyLicenseEntity cisDaoLicenseByLicenseKey = getCisDaoLicenseByLicenseKey(licenseKey);
      if (cisDaoLicenseByLicenseKey == null) {
         return;
      }

      // Update the internal CIS DAO license by removing the label property
      // Build label property key
      String propLabelKey = buildLabelPropertyKey(licenseKey, labelKey);
      // Remove property from the internal CIS DAO license
      List<Pair<String, String>> properties = cisDaoLicenseByLicenseKey.getProperties();
      // Only the first property with exactly this key is removed; see removeProperty.
      boolean isRemoved = removeProperty(properties, propLabelKey);

      // If a property is removed, update the internal CIS DAO license
      if (isRemoved) {
         try {
            _cisLicenseStorageDao.updateLicenses(Arrays.asList(cisDaoLicenseByLicenseKey));
         } catch (CisLicenseStorageDaoException e) {
            throw new LicenseStorageException(e);
         }
      }
   }


   // ---------------------------------- Entity ----------------------------------


   @Override
   public void addEntity(com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity entity)
         throws LicenseStorageException {
      // Check input arguments
      String entityId = entity.getEntityIdentification().getEntityId();
      // The id check runs before anything else. Then the asset is registered, read back, given a
      // license unless it is a subscribed asset, and finally given a usage update when the cost is
      // positive.
      if (!IdUtil.isWellFormattedAssetInstanceId(entityId)) {
         throw new LicenseStorageException(LicenseStorageException.ReasonType.INVALID_ATTRIBUTE,
                 "Invalid entity id: " + entityId);
      }

      try {
         // Register an asset
         AssetRegisterSpec assetRegisterSpec = CisUtil.createCisAssetRegisterSpecFromDaoLicenseEntity(
                 entity, _scopeResolver);
         // registerAsset returns the new asset's URI, which every later step of this method uses.
         URI assetId = _assetManager.registerAsset(assetRegisterSpec);
         // The asset is read back so the subscription check looks at the registered asset rather
         // than at the input entity.
         Asset registeredAsset = _assetManager.queryAsset(assetId);
         // Assign license to registered asset, if it is not a subscribed one
         if (!CloudSubscriptionUtil.isSubscribedAsset(registeredAsset)) {
            // Passes true for the registration workflow flag and does not force EOEM assignment;
            // the entity's license key is resolved to a CIS license inside updateAssetLicenseInt.
            updateAssetLicenseInt(assetId, entity, true, false /* forceAllowEoemAssignment */);
         }
         // A cost of zero or less skips the usage update entirely.
         if (entity.getLicenseCost() > 0) {
            // Update asset usage with the input cost
            AssetUpdateSpec assetUpdateSpec = CisUtil.createCisAssetUpdateSpecForUsageFromNewDaoLicenseEntity(entity);
            // The inner catch maps the error the same way as the outer catch, so both paths
            // produce the same kind of exception.
            try {
               _assetManager.updateAsset(assetId, assetUpdateSpec);
            } catch (ManagementException e) {
               throw convertToLicenseStorageException(e);
            }
         }
      } catch (ManagementException e) {
         throw convertToLicenseStorageException(e);
      }
   }

   /**
    * Resolves the asset by identification and updates its properties from the entity. Features in
    * use are always included and cost only when shouldUpdateEntityCost is set; this method makes
    * no license assignment call.
    */
   @Override
   public void updateEntity(com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity entity,
                            boolean shouldUpdateEntityCost) throws LicenseStorageException {
      // Check input arguments
      LicenseEntityIdentification entityIdentification = entity.getEntityIdentification();
      if (!IdUtil.isWellFormattedAssetInstanceId(entityIdentification.getEntityId())) {
         throw new LicenseStorageException(LicenseStorageException.ReasonType.INVALID_ATTRIBUTE,
                 "Invalid entity id: "  + entityIdentification.getEntityId());
      }

      // Get CIS asset corresponding to the input entity
      Asset asset = queryAssetByEntityIdentification(entityIdentification);
      // queryAssetByEntityIdentification returns null rather than throwing when nothing matches,
      // so NOT_FOUND is raised here.
      if (asset == null) {
         throw new LicenseStorageException(LicenseStorageException.ReasonType.NOT_FOUND,
                 "License entity not found with entity id: " + entityIdentification.getEntityId());
      }

      // Update the asset properties with the input entity
      // Features in use must be updated only when they are specified for update
      updateAssetInt(asset, entity, true, shouldUpdateEntityCost);
   }

   /**
    * Overload that delegates with forceAllowEoemAssignment set to false.
    */
   @Override
   public void updateEntityLicense(com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity entity,
                                   boolean shouldUpdateEntityDisplayName, boolean isPartOfEntityRegistrationWorkflow)
            throws LicenseStorageException {
      updateEntityLicense(entity, shouldUpdateEntityDisplayName, isPartOfEntityRegistrationWorkflow, false);
   }

   /**
    * Assigns the license first and renames the asset only afterwards, and only when requested, so
    * an assignment that throws leaves the name unchanged.
    */
   @Override
   public void updateEntityLicense(com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity entity,
                                   boolean shouldUpdateEntityDisplayName, boolean isPartOfEntityRegistrationWorkflow,
                                   boolean forceAllowEoemAssignment) throws LicenseStorageException {
      // Check input arguments
      LicenseEntityIdentification entityIdentification = entity.getEntityIdentification();
      if (!IdUtil.isWellFormattedAssetInstanceId(entityIdentification.getEntityId())) {
         throw new LicenseStorageException(LicenseStorageException.ReasonType.INVALID_ATTRIBUTE,
                 "Invalid entity id: "  + entityIdentification.getEntityId());
      }

      // Get CIS asset corresponding to the input entity
      Asset asset = queryAssetByEntityIdentification(entityIdentification);
      if (asset == null) {
         throw new LicenseStorageException(LicenseStorageException.ReasonType.NOT_FOUND,
                 "License entity not found with entity id: " + entityIdentification.getEntityId());
      }

      // Update the asset properties with the input entity
      updateAssetLicenseInt(asset.getId(), entity, isPartOfEntityRegistrationWorkflow, forceAllowEoemAssignment);
      // The simplified entity carries only the identification and the name, and both update flags
      // are false, so features in use and cost are left out of this update.
      if (shouldUpdateEntityDisplayName) {
         // Create simplified entity for update with the same identity plus name
         com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity licenseEntityForUpdate =
                 new com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity();
         licenseEntityForUpdate.setEntityIdentification(entityIdentification);
         licenseEntityForUpdate.setEntityName(entity.getEntityName());
         // Do not update features in use and cost
         updateAssetInt(asset, licenseEntityForUpdate, false, false);
      }
   }

   /**
    * Assigns a license given directly by its CIS URI, without the serial-key lookup that the
    * entity-based overloads perform.
    */
   @Override
   public void updateEntityLicense(URI licenseId,
                                   com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity licenseEntity,
                                   boolean isPartOfEntityRegistrationWorkflow)
         throws LicenseStorageException {
      // Check input arguments
      LicenseEntityIdentification entityIdentification = licenseEntity.getEntityIdentification();
      if (!IdUtil.isWellFormattedAssetInstanceId(entityIdentification.getEntityId())) {
         throw new LicenseStorageException(LicenseStorageException.ReasonType.INVALID_ATTRIBUTE,
                 "Invalid entity id: " + entityIdentification.getEntityId());
      }

      // Get CIS asset corresponding to the input entity
      Asset asset = queryAssetByEntityIdentification(entityIdentification);
      if (asset == null) {
         throw new LicenseStorageException(LicenseStorageException.ReasonType.NOT_FOUND,
                 "License entity not found with entity id: " + entityIdentification.getEntityId());
      }

      // Update asset with license id
      updateAssetLicenseWithCisLicenseId(asset.getId(), licenseId, isPartOfEntityRegistrationWorkflow);
   }

   /**
    * Searches assets by identification or by scope, as decided in queryAssets, and converts each
    * one with its eval key; every conversion adds one more storage read.
    */
   @Override
   public com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity[] getLicenseEntities(
                                             LicenseEntityIdentification[] entityIdentifications,
                                             String scope,
                                             Integer maxResults,
                                             boolean throwIfMissing)
      throws LicenseStorageException
   {
      // Query CIS assets
      Asset[] assets = queryAssets(entityIdentifications, scope, maxResults, throwIfMissing);

      // Convert assets to entities
      return convertAssetsToLicenseEntities(assets);
   }

   /**
    * Removing an entity that has no asset does nothing, so repeated calls for the same entity
    * succeed.
    */
   @Override
   public void removeEntity(LicenseEntityIdentification entityIdentification) throws LicenseStorageException {
      // Check input arguments
      if (!IdUtil.isWellFormattedAssetInstanceId(entityIdentification.getEntityId())) {
         throw new LicenseStorageException(LicenseStorageException.ReasonType.INVALID_ATTRIBUTE,
                 "Invalid entity id: "  + entityIdentification.getEntityId());
      }

      // Get CIS asset corresponding to the input entity
      Asset asset = queryAssetByEntityIdentification(entityIdentification);
      // Remove entry if it exists
      if (asset != null) {
         try {
            _assetManager.unregisterAsset(asset.getId());
         } catch (ManagementException e) {
            throw convertToLicenseStorageException(e);
         }
      }
   }


   // ---------------------------------- LicenseFile ----------------------------------


   @Override
   public void addLicenseFiles(LicenseFile[] licenseFiles, boolean overwrite)
      throws LicenseStorageException
   {
      // Create a list of CIS serial key license description entities
      List<LicenseDescriptionEntity> licenseDescriptors = new ArrayList<LicenseDescriptionEntity>();
      // Converts every file before any storage call, then adds them all in one call; an empty
      // array passes an empty list.
      for (LicenseFile licenseFile : licenseFiles) {
         SerialKeyLicenseDescriptionEntity serialKeyLicenseDescriptionEntity = CisUtil
                 .createCisSerialKeyLicenseDescriptionEntityFromDaoLicenseFile(licenseFile);
         licenseDescriptors.add(serialKeyLicenseDescriptionEntity);
      }
      // Add the license files
      try {
         _cisLicenseStorageDao.addLicenseDescriptions(licenseDescriptors, overwrite);
      } catch (CisLicenseStorageDaoException e) {
         // ALREADY_EXISTS keeps its own reason only when overwrite is off; with overwrite on, or
         // for any other reason, the storage error is wrapped through the cause-only constructor.
         if (!overwrite &&
             e.getReasonType() == CisLicenseStorageDaoException.ReasonType.ALREADY_EXISTS) {
            String msg;
            // With a single file the message names it; with several files a generic message is
            // used.
            if (licenseFiles.length == 1) {
               msg = String.format("LicenseFile name: %s already exists", licenseFiles[0].getName());
            } else {
               msg = "Some of the license files already exist";
            }
            throw new LicenseStorageException(
                    LicenseStorageException.ReasonType.ALREADY_EXISTS, msg, e);
         }
         throw new LicenseStorageException(e);
      }
   }

   @Override
   public LicenseFile[] getLicenseFiles() throws LicenseStorageException {
      // Reads all license descriptions and converts each to a DAO license file. A single
      // description of another type aborts the whole call with IllegalArgumentException instead of
      // being skipped.
      List<LicenseFile> licenseFiles = new ArrayList<LicenseFile>();
      // Get the CIS license description entities
      List<LicenseDescriptionEntity> licenseDescriptions = null;
      try {
         licenseDescriptions = _cisLicenseStorageDao.getLicenseDescriptions();
      } catch (CisLicenseStorageDaoException e) {
         throw new LicenseStorageException(e);
      }
      // Extract DAO license file from each CIS license description entity
      for (LicenseDescriptionEntity licenseDescriptionEntity : licenseDescriptions) {
         if (!(licenseDescriptionEntity instanceof SerialKeyLicenseDescriptionEntity)) {
            throw new IllegalArgumentException("Non SerialKeyLicenseDescriptionEntity is not supported.");
         }
         SerialKeyLicenseDescriptionEntity skLicenseDescriptionEntity =
                 (SerialKeyLicenseDescriptionEntity) licenseDescriptionEntity;
         LicenseFile licenseFile = CisUtil
                 .createDaoLicenseFileFromCisSerialKeyLicenseDescriptionEntity(skLicenseDescriptionEntity);
         licenseFiles.add(licenseFile);
      }

      // Return the result as an array
      return licenseFiles.toArray(new LicenseFile[] {});
   }

   /**
    * Returns the URI of the license assigned to the entity's asset, or null when the asset has no
    * license; a missing asset is NOT_FOUND.
    */
   @Override
   public URI getEntityCisLicenseId(com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity licenseEntity)
         throws LicenseStorageException {
      URI licenseId = null;

      // Check input arguments
      LicenseEntityIdentification entityIdentification = licenseEntity.getEntityIdentification();
      if (!IdUtil.isWellFormattedAssetInstanceId(entityIdentification.getEntityId())) {
         throw new LicenseStorageException(LicenseStorageException.ReasonType.INVALID_ATTRIBUTE,
                 "Invalid entity id: "  + entityIdentification.getEntityId());
      }

      // Get CIS asset corresponding to the input entity
      Asset asset = queryAssetByEntityIdentification(entityIdentification);
      if (asset == null) {
         throw new LicenseStorageException(LicenseStorageException.ReasonType.NOT_FOUND,
                 "License entity not found with entity id: " + entityIdentification.getEntityId());
      }

      // Get license id from the asset
      com.vmware.vim.binding.cis.license.License assetLicense = asset.getInfo().getLicense();
      if (assetLicense != null) {
         licenseId = assetLicense.getId();
      }

      return licenseId;
   }


   // ---------------------------------- Misc ----------------------------------


   private void updateAssetLicenseInt(URI assetId,
                                      com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity licenseEntityForUpdate,
                                      boolean isPartOfEntityRegistrationWorkflow,
                                      boolean forceAllowEoemAssignment)
           throws LicenseStorageException
   {
      // Query CIS license using serial key
      URI cisLicenseUriId = null;
      // Resolves the entity's serial key to a CIS license URI and asks the system manager to
      // assign it. A null or empty key, or the constant key compared here, skips the lookup, and
      // an unknown key leaves the URI null; in both cases the spec is still built, with a null
      // license id.
      String licenseKey = licenseEntityForUpdate.getLicenseKey();
      if ((licenseKey != null) && !licenseKey.equals("00000-00000-00000-00000-00000") && licenseKey.length() != 0) {
         com.vmware.vim.binding.cis.license.License cisLicense = queryCisLicense(licenseKey);
         if (cisLicense != null) {
            cisLicenseUriId = cisLicense.getId();
         }
      }

      // Build the asset license update spec
      AssetUpdateLicenseSpec assetUpdateLicenseSpec = CisUtil
              .createCisAssetUpdateLicenseSpecFromDaoLicenseEntity(licenseEntityForUpdate, assetId,
                                                                   cisLicenseUriId);

      // Update asset license if specification is available
      if (assetUpdateLicenseSpec != null) {
         try {
            // Both flags are passed through unchanged; the registration workflow flag is true when
            // this is called from addEntity.
            _systemManager.updateAssetsLicenseInt(new AssetUpdateLicenseSpec[] {assetUpdateLicenseSpec},
                                                  isPartOfEntityRegistrationWorkflow, forceAllowEoemAssignment);
         } catch (ManagementException e) {
            throw convertToLicenseStorageException(e);
         }
      }
   }

   /**
    * Same flow as updateAssetLicenseInt, but the license URI is already known, and the
    * updateAssetsLicenseInt overload used here takes no EOEM flag.
    */
   private void updateAssetLicenseWithCisLicenseId(URI assetId, URI licenseId,
                                                   boolean isPartOfEntityRegistrationWorkflow)
           throws LicenseStorageException {

      // Build the asset license update spec
      AssetUpdateLicenseSpec assetUpdateLicenseSpec = CisUtil
              .createCisAssetUpdateLicenseSpecForCisLicenseId(assetId, licenseId);

      // Update asset license by license id if specification is available
      if (assetUpdateLicenseSpec != null) {
         try {
            _systemManager.updateAssetsLicenseInt(new AssetUpdateLicenseSpec[] {assetUpdateLicenseSpec},
               isPartOfEntityRegistrationWorkflow);
         } catch (ManagementException e) {
            throw convertToLicenseStorageException(e);
         }
      }
   }

   /**
    * Builds an update spec from the entity and the current asset. The two flags decide whether
    * features in use and cost go into it, and a null spec means no call is made.
    */
   private void updateAssetInt(Asset asset,
                               com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity licenseEntityForUpdate,
                               boolean shouldUpdateFeaturesInUse,
                               boolean shouldUpdateEntityCost)
         throws LicenseStorageException {
      // Build the asset update spec
      AssetUpdateSpec assetUpdateSpec = CisUtil.createCisAssetUpdateSpecFromDaoLicenseEntity(
              licenseEntityForUpdate, asset, shouldUpdateFeaturesInUse, shouldUpdateEntityCost);

      // Update asset if specification is available
      if (assetUpdateSpec != null) {
         try {
            _assetManager.updateAsset(asset.getId(), assetUpdateSpec);
         } catch (ManagementException e) {
            throw convertToLicenseStorageException(e);
         }
      }
   }

   /**
    * Converts the assets one by one, so the output has the same length and order as the input; a
    * failure on any asset aborts the whole conversion.
    */
   private com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity[] convertAssetsToLicenseEntities(Asset[] assets)
      throws LicenseStorageException
   {
      com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity[] licenseEntities =
              new com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity[assets.length];
      for (int i = 0; i < assets.length; ++i) {
         licenseEntities[i] = convertAssetToLicenseEntity(assets[i]);
      }

      return licenseEntities;
   }

   /**
    * Combines the CisUtil conversion with the eval key, which is read separately from storage.
    */
   private com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity convertAssetToLicenseEntity(Asset asset)
         throws LicenseStorageException {
      com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity entity =
              CisUtil.convertCisAssetToDaoLicenseEntity(asset, _scopeResolver);

      // Get eval key
      String evalLicenseKey = queryEvalLicenseKeyForAsset(asset);
      entity.setEvalLicenseKey(evalLicenseKey);

      return entity;
   }

   /**
    * Strips the asset URI down to its storage id, reads the stored asset entity and returns its
    * eval serial key, or null when the asset has no eval info.
    */
   private String queryEvalLicenseKeyForAsset(Asset asset) throws LicenseStorageException {
      String evalLicenseKey = null;

      // Get corresponding CIS DAO asset
      String assetId = DefaultUriSchemeUtil.getId(asset.getId());
      List<AssetEntity> assets = null;
      try {
         assets = _cisLicenseStorageDao.getAssets(Arrays.asList(assetId));
      } catch (CisLicenseStorageDaoException e) {
         throw new LicenseStorageException(e);
      }
      // An asset returned by the management layer but absent from storage is treated as an illegal
      // argument, not as a storage exception.
      if (Util.isNullOrEmpty(assets)) {
         throw new IllegalArgumentException(String.format("Asset with id: %s could not be found in dao storage.",
                                                          assetId));
      }
      // Only the first entity is read, since the lookup is by a single id.
      AssetEntity assetEntity = assets.get(0);

      // Get eval key
      EvalInfoEntity evalInfo = assetEntity.getEvalInfo();
      if (evalInfo != null) {
         // Only serial-key eval info is understood; any other kind aborts the conversion of the
         // asset.
         if (!(evalInfo instanceof SerialKeyEvalInfoEntity)) {
            throw new IllegalArgumentException(String.format("Non SerialKeyEvalInfoEntity is not supported: %s", evalInfo.toString()));

         }
         evalLicenseKey = ((SerialKeyEvalInfoEntity) evalInfo).getSerialKey();
      }

      return evalLicenseKey;
   }

   /**
    * @param throwIfMissing Semantic: If {@code true}, throw an error, if a requested asset is not found;
    *                       If {@code false}, ignore the error
    */
   private Asset[] queryAssets(LicenseEntityIdentification[] entityIdentifications,
                               String scope,
                               Integer maxResults,
                               boolean throwIfMissing)
      throws LicenseStorageException
   {
      // With identifications, the search is by identifiers and scope is not used. With null or
      // empty identifications, all assets in the resolved scope are searched, subscribed ones
      // included.
      Asset[] assets = null;
      AssetSearchSpec searchSpec = null;
      if (!Util.isNullOrEmpty(entityIdentifications)) {
         // Convert all entityIdentifications to assetIdentifiers
         AssetIdentifier[] assetIdentifiers = new AssetIdentifier[entityIdentifications.length];
         for (int i = 0; i < entityIdentifications.length; i++) {
            AssetIdentifier assetIdentifier = CisUtil.convertDaoLicenseEntityIdentificationToCisAssetIdentifier(
                    entityIdentifications[i], _scopeResolver);
            assetIdentifiers[i] = assetIdentifier;
         }

         // Prepare assetSearchSpecByIdentifiers from assetIdentifier array
         AssetSearchSpecByIdentifiersImpl assetSearchSpecByIdentifiers = new AssetSearchSpecByIdentifiersImpl();
         assetSearchSpecByIdentifiers.setAssetIdentifiers(assetIdentifiers);
         searchSpec = assetSearchSpecByIdentifiers;
      } else {
         AssetSearchSpecImpl assetSearchSpec = new AssetSearchSpecImpl();
         assetSearchSpec.setScopeId(_scopeResolver.getCisScope(scope));
         assetSearchSpec.setExcludeSubscribed(false);
         searchSpec = assetSearchSpec;
      }
      // maxResults applies to both kinds of search; a null value is passed through as it is.
      searchSpec.setMaxResults(maxResults);

      try {
         assets = _systemManager.searchAssets(searchSpec);
      } catch (ManagementException e) {
         // Only NotFoundException can be suppressed, and only when throwIfMissing is false; the
         // null result is then turned into an empty array below.
         if (e instanceof NotFoundException) {
            // No asset found with the input entity, no problem
            if (throwIfMissing) {
               throw convertToLicenseStorageException(e);
            }
            assets = null;
         } else {
            throw convertToLicenseStorageException(e);
         }
      }
      // Callers always get a non-null array, even if searchAssets itself returned null.
      if (assets == null) {
         assets = new Asset[0];
      }
      return assets;
   }

   /**
    * Searches with no scope, no limit and throwIfMissing false, so a missing asset comes back as
    * null instead of an exception; only the first match is returned.
    */
   private Asset queryAssetByEntityIdentification(LicenseEntityIdentification entityIdentification)
      throws LicenseStorageException
   {
      Asset[] assets = queryAssets(new LicenseEntityIdentification[] {entityIdentification},
                                   null, null, false);
      Asset asset = null;
      if ((assets != null) && (assets.length > 0)) {
         asset = assets[0];
      }

      return asset;
   }

   /**
    * Returns the first CIS license matching the key, or null when the returned array is empty.
    */
   private com.vmware.vim.binding.cis.license.License queryCisLicense(String licenseKey)
         throws LicenseStorageException {

      com.vmware.vim.binding.cis.license.License[] licenses = null;
      try {
         licenses = _systemManager.queryLicensesBySerialKeys(new String[] { licenseKey });
      } catch (ManagementException e) {
         throw convertToLicenseStorageException(e);
      }
      return (licenses.length != 0) ? licenses[0] : null;
   }

   /**
    * Reads directly from storage, because the label properties live on the stored serial-key
    * license entity; returns the first match or null.
    */
   private SerialKeyLicenseEntity getCisDaoLicenseByLicenseKey(String licenseKey)
      throws LicenseStorageException
   {
      List<SerialKeyLicenseEntity> cisDaoLicenses = null;
      try {
         cisDaoLicenses = _cisLicenseStorageDao.getLicensesBySerialKeys(new String[] { licenseKey });
      } catch (CisLicenseStorageDaoException e) {
         throw new LicenseStorageException(e);
      }
      SerialKeyLicenseEntity cisDaoLicense = null;
      if ((cisDaoLicenses != null) && (cisDaoLicenses.size() > 0)) {
         cisDaoLicense = cisDaoLicenses.get(0);
      }
      return cisDaoLicense;
   }

   /**
    * Maps NotFoundException to NOT_FOUND and the asset, license and serial-key already-exists
    * variants to ALREADY_EXISTS; every other management error becomes OTHER. The original
    * exception is kept as the cause.
    */
   private static LicenseStorageException convertToLicenseStorageException(
           ManagementException e) {

      LicenseStorageException.ReasonType reason = LicenseStorageException.ReasonType.OTHER;
      if (e instanceof NotFoundException) {
         reason = LicenseStorageException.ReasonType.NOT_FOUND;
      } else if (e instanceof AlreadyExistsException.AssetAlreadyExistsException
              || e instanceof AlreadyExistsException.LicenseAlreadyExistsException
              || e instanceof AlreadyExistsException.SerialKeysAlreadyExistException) {
         reason = LicenseStorageException.ReasonType.ALREADY_EXISTS;
      }
      return new LicenseStorageException(reason, e);
   }

   /**
    * Keeps the input order, so uris[i] is the URI of cisLicenses[i].
    */
   private static URI[] getCisLicenseUriIds(com.vmware.vim.binding.cis.license.License[] cisLicenses) {
      URI[] uris = new URI[cisLicenses.length];
      for (int i = 0; i < cisLicenses.length; i++) {
         uris[i] = cisLicenses[i].getId();
      }
      return uris;
   }

   // Returns: 'label-' + licenseKey + '|' + labelKey
   private static String buildLabelPropertyKey(String licenseKey, String labelKey) {
      String propLabelKey = LICENSE_KEY_LABEL_KEY_PREFIX + licenseKey + LICENSE_KEY_LABEL_KEY_SEPARATOR +
                            labelKey;
      return propLabelKey;
   }

   // Returns: 'label-' + licenseKey + '|'
   private static String buildLabelPropertyKeyPrefix(String licenseKey) {
      String propLabelKeyPrefix = LICENSE_KEY_LABEL_KEY_PREFIX + licenseKey +
                                  LICENSE_KEY_LABEL_KEY_SEPARATOR;
      return propLabelKeyPrefix;
   }

   // Returns a list of properties that their first string matches a given prefix
   private static List<Pair<String, String>> getPropertiesByPrefix(
           List<Pair<String, String>> properties, String prefixForFirst)
   {
      // A null or empty list gives an empty, modifiable list rather than null, so callers can
      // iterate without a check.
      ArrayList<Pair<String, String>> found = new ArrayList<Pair<String, String>>();
      if (Util.isNullOrEmpty(properties)) {
         return found;
      }

      for (Pair<String, String> property : properties) {
         String first = property.getFirst();
         // Keys are compared with startsWith and are case-sensitive.
         if (first.startsWith(prefixForFirst)) {
            found.add(property);
         }
      }

      return found;
   }

   // Adds new property or replace the property with same string first value
   private static void addOrModifyProperty(List<Pair<String, String>> properties,
                                           Pair<String, String> newProperty)
   {
      boolean found = false;
      // Check if property already exists
      for (int i = 0; i < properties.size(); i++) {
         // The loop does not stop at the first match, so every entry with the same key is replaced
         // by the new pair; the pair is appended only when no entry matches.
         Pair<String, String> property = properties.get(i);
         // Compare first strings
         if (property.getFirst().equals(newProperty.getFirst())) {
            // Replace the existing property with the new one
            properties.set(i, newProperty);
            found = true;
         }
      }
      // If not found, append to the end of the list
      if (!found) {
         properties.add(newProperty);
      }
   }

   // Removes a property with given key. Returns true if found and removed
   private static boolean removeProperty(List<Pair<String, String>> properties, String matchFirst) {
      boolean found = false;
      // Check if property exists
      for (int i = 0; i < properties.size(); i++) {
         Pair<String, String> property = properties.get(i);
         // Compare first strings
         if (property.getFirst().equals(matchFirst)) {
            found = true;
            // Remove property
            properties.remove(i);
            // The loop stops after one removal because remove(i) shifts later entries left; any
            // further entries with the same key stay in the list.
            break;
         }
      }
      return found;
   }
}
