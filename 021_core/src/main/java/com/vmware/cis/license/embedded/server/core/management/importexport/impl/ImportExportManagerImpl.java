/*
 * Moves licenses, assets and license descriptions between the CisLicenseStorageDao and a
 * serialized ManagementData blob. Export validates the spec and reads assets for the optional
 * scope, plus licenses and descriptions. When a scope is given it narrows the licenses to those
 * the assets reference, then wraps everything with version "6.0" and the current time and
 * serializes it. Import validates and deserializes, optionally keeps only assets of the given
 * scope, and logs serial-key clashes with stored licenses. It then adds descriptions, licenses and
 * assets in that order. Each direction fails until the matching serializer or deserializer setter
 * has been called.
 */
package com.vmware.cis.license.embedded.server.core.management.importexport.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.cis.license.common.serialization.Deserializer;
import com.vmware.cis.license.common.serialization.SerializeException;
import com.vmware.cis.license.common.serialization.Serializer;
import com.vmware.cis.license.embedded.server.common.AssetsSearchParameters;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDao;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoException;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseDescriptionEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.exception.ExceptionUtil;
import com.vmware.cis.license.embedded.server.core.management.exception.ExportDataException;
import com.vmware.cis.license.embedded.server.core.management.exception.ImportDataException;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.embedded.server.core.management.exception.StorageException;
import com.vmware.cis.license.embedded.server.core.management.helpers.MiscAssetUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.MiscLicenseUtil;
import com.vmware.cis.license.embedded.server.core.management.importexport.ImportExportManager;
import com.vmware.cis.license.embedded.server.core.management.importexport.ImportExportValidator;
import com.vmware.cis.license.embedded.server.core.management.importexport.ManagementImportExportData;
import com.vmware.cis.license.embedded.server.core.misc.LicenseUtil;
import com.vmware.vim.binding.cis.license.management.ManagementData;
import com.vmware.vim.binding.cis.license.management.ManagementDataExportSpec;
import com.vmware.vim.binding.cis.license.management.ManagementDataImportSpec;
import com.vmware.vim.binding.cis.license.management.ScopedManagementDataExportSpec;
import com.vmware.vim.binding.cis.license.management.ScopedManagementDataImportSpec;
import com.vmware.vim.binding.impl.cis.license.management.ManagementDataImpl;
import com.vmware.vim.binding.impl.vmodl.BinaryImpl;
import com.vmware.vim.binding.vmodl.Binary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImportExportManagerImpl implements ImportExportManager {
   private static final Log _log = LogFactory.getLog(ImportExportManagerImpl.class);

   /**
    * Every read and write of license data goes through this DAO, which is fixed at construction.
    */
   private final CisLicenseStorageDao _storageDao;
   /**
    * Created in the constructor and final, so callers cannot substitute other spec checks.
    */
   private final ImportExportValidator _importExportValidator;
   /**
    * Left null by the constructor; serializeManagementData throws ExportDataException while it is
    * unset.
    */
   private Serializer<ManagementImportExportData> _managementDataSerializer;
   /**
    * Likewise null until set; deserializeManagementData throws ImportDataException while it is
    * unset.
    */
   private Deserializer<ManagementImportExportData> _managementDataDeserializer;

   public ImportExportManagerImpl(CisLicenseStorageDao licenseStorageDao) {
      _storageDao = licenseStorageDao;
      _importExportValidator = new ImportExportValidatorImpl();
   }

   public void setManagementDataSerializer(
         Serializer<ManagementImportExportData> managementDataSerializer) {
      _managementDataSerializer = managementDataSerializer;
      if(_log.isInfoEnabled()) {
         _log.info("Management data serializer is set");
      }
   }

   public void setManagementDataDeserializer(
         Deserializer<ManagementImportExportData> managementDataDeserializer) {
      _managementDataDeserializer = managementDataDeserializer;
      if(_log.isInfoEnabled()) {
         _log.info("Management data deserializer is set");
      }
   }

   @Override
   public ManagementData exportManagementData(ManagementDataExportSpec exportSpec) throws ManagementException {
      // Validation must run first: it rejects any non-null export spec that is not scoped, which
      // makes the cast below hold.
      _importExportValidator.validateManagementDataExportSpecSanity(exportSpec);

      // A null spec passes validation and leaves scopeId null, so the license narrowing below is
      // skipped.
      String scopeId = null;
      if(exportSpec != null) {
         scopeId = ((ScopedManagementDataExportSpec) exportSpec).getScopeId();
      }
      List<AssetEntity> assetEntities;
      List<LicenseEntity> licenseEntities;
      List<LicenseDescriptionEntity> licenseDescriptionEntities;
      try {
         AssetsSearchParameters assetsSearchParameters = new AssetsSearchParameters();
         assetsSearchParameters.setScopeId(scopeId);
         assetEntities = _storageDao.getAssetsByScopeId(assetsSearchParameters);
         licenseEntities = _storageDao.getLicenses(null);
         licenseDescriptionEntities = _storageDao.getLicenseDescriptions();
      } catch (CisLicenseStorageDaoException e) {
         throw new StorageException("Error while retrieving all entities from the storage", e);
      }
      // Only licenses are narrowed; every license description is still exported. If the scoped
      // assets yield license id L1 while storage holds L1 and L2, only L1 goes into the payload.
      if(scopeId != null) {
         licenseEntities = filterLicenseEntitiesByAssignedAssetEntities(licenseEntities, assetEntities);
      }
      // The timestamp is taken at export time, not read from storage.
      String managementDataVersion = "6.0";
      Date managementDataTimestamp = new Date();

      byte[] serializedManagementData = serializeManagementData(managementDataVersion,
         managementDataTimestamp, licenseEntities, assetEntities, licenseDescriptionEntities);
      // The serialized bytes travel inside a vmodl Binary so they can be returned as
      // ManagementData and later fed back through an import spec.
      Binary binaryData = new BinaryImpl(serializedManagementData);

      return new ManagementDataImpl(binaryData);
   }

   @Override
   public void importManagementData(ManagementDataImportSpec importSpec) throws ManagementException {
      // After this check the spec, its data, its Binary and a non-empty byte array are all
      // present, so the call chain below cannot hit null.
      _importExportValidator.validateManagementDataImportSpecSanity(importSpec);

      ManagementImportExportData managementData = deserializeManagementData
         (importSpec.getData().getBinaryData().asArray());
      String scopeId = null;
      // Unscoped import specs are valid, so instanceof is used here instead of the unconditional
      // cast in the export path.
      if(importSpec instanceof ScopedManagementDataImportSpec) {
         scopeId = ((ScopedManagementDataImportSpec) importSpec).getScopeId();
      }

      // The payload must carry all three maps non-null, since values() is called on each of them
      // below.
      List<AssetEntity> assetEntities = new ArrayList<AssetEntity>
         (managementData.getAssetIdToAssetEntity().values());

      // Scope filtering applies to assets only; every license and license description in the
      // payload is still imported.
      if(scopeId != null) {
         assetEntities = MiscAssetUtil.filterAssetEntitiesByScopeId(assetEntities, scopeId);
      }

      // Clashing serial keys are only logged and the import goes on, though a failed storage read
      // inside this check aborts it.
      validateLicensesNoDuplicateSerialKeysInStorage(managementData.getLicenseIdToLicenseEntity());

      // Descriptions are added first, then licenses, then assets. Nothing undoes earlier adds, so
      // a StorageException from a later step leaves the entities already added in storage.
      addLicenseDescriptionEntitiesToStorage(new ArrayList<LicenseDescriptionEntity>
         (managementData.getLicenseDescIdToLicenseDescription().values()));
      addLicenseEntitiesToStorage(new ArrayList<LicenseEntity>
         (managementData.getLicenseIdToLicenseEntity().values()));
      addAssetEntitiesToStorage(assetEntities);
   }

   private byte[] serializeManagementData(String managementDataVersion, Date managementDataTimestamp,
         List<LicenseEntity> licenseEntities, List<AssetEntity> assetEntities,
         List<LicenseDescriptionEntity> licenseDescriptionEntities) throws ExportDataException {
      // An unset serializer is reported as a generic export failure before any map is built.
      if(_managementDataSerializer == null) {
         throw new ExportDataException("Failed to export data");
      }

      // The entity lists are turned into id-keyed maps, the form ManagementImportExportData holds
      // and the import path reads back through values().
      Map<String, LicenseEntity> licenseIdToLicenseEntity =
            MiscLicenseUtil.buildLicenseEntityIdToLicenseEntityMap(licenseEntities);
      Map<String, AssetEntity> assetIdToAssetEntity =
            MiscAssetUtil.buildAssetEntityIdToAssetEntityMap(assetEntities);
      Map<String, LicenseDescriptionEntity> licenseDescIdToLicenseDescription =
            MiscLicenseUtil.buildLicenseDescIdToLicenseDescriptionEntityMap(licenseDescriptionEntities);
      ManagementImportExportData managementData = new ManagementImportExportData(managementDataVersion,
            managementDataTimestamp, licenseIdToLicenseEntity, assetIdToAssetEntity, licenseDescIdToLicenseDescription);

      byte[] serializedData = null;
      try {
         serializedData = _managementDataSerializer.serializeData(managementData);
      } catch (SerializeException e) {
         throw new ExportDataException(e.getMessage(), e);
      }
      return serializedData;
   }

   private ManagementImportExportData deserializeManagementData(byte[] data)
      throws ImportDataException {

      if(_managementDataDeserializer == null) {
         throw new ImportDataException("Failed to import data");
      }

      ManagementImportExportData managementData;
      try {
         managementData = _managementDataDeserializer.deserializeData(data);
      } catch (DeserializeException e) {
         // Deserialization failures are mapped to import exceptions that keep the tampered or
         // corrupted distinction.
         throw createImportDataException(e);
      }
      return managementData;
   }

   /**
    * Adds descriptions one per DAO call with the flag set to true. Any DAO error aborts the import
    * and reports the id of the description that failed; unlike licenses and assets, an
    * already-exists error is not skipped here.
    */
   private void addLicenseDescriptionEntitiesToStorage(List<LicenseDescriptionEntity> licenseDescriptionEntities)
         throws ManagementException {
      for (LicenseDescriptionEntity licenseDescriptionEntity : licenseDescriptionEntities) {
         try {
            _storageDao.addLicenseDescriptions(Arrays.asList(licenseDescriptionEntity), true);
         } catch (CisLicenseStorageDaoException e) {
            throw new StorageException("Failed to add license description entity to storage", e,
                  licenseDescriptionEntity.getId());
         }
      }
   }

   /**
    * Adds one license per call so that an already-exists failure skips only that license. Any
    * other DAO error aborts with the license id attached.
    */
   private void addLicenseEntitiesToStorage(List<LicenseEntity> licenseEntities)
         throws ManagementException {
      for (LicenseEntity licenseEntity : licenseEntities) {
         try {
            _storageDao.addLicenses(Arrays.asList(licenseEntity));
         } catch (CisLicenseStorageDaoException e) {
            if(ExceptionUtil.isAlreadyExistsReasonType(e)) {
               if(_log.isInfoEnabled()) {
                  _log.info(String.format("License with id %s already exists in storage, skipping add operation.",
                        licenseEntity.getId()));
               }
               continue;
            }
            throw new StorageException("Failed to add license entity to storage", e,
                  licenseEntity.getId());
         }
      }
   }

   /**
    * Follows the same skip rule as licenses: an asset already in storage is logged and passed
    * over, while any other DAO error stops the remaining assets.
    */
   private void addAssetEntitiesToStorage(List<AssetEntity> assetEntities)
         throws ManagementException {
      for (AssetEntity assetEntity : assetEntities) {
         try {
            _storageDao.addAsset(assetEntity);
         } catch (CisLicenseStorageDaoException e) {
            if(ExceptionUtil.isAlreadyExistsReasonType(e)) {
               if(_log.isInfoEnabled()) {
                  _log.info(String.format("Asset with id %s already exists in storage, skipping add operation.",
                        assetEntity.getId()));
               }
               continue;
            }
            throw new StorageException("Failed to add asset entity to storage", e,
                  assetEntity.getId());
         }
      }
   }

   /**
    * Reads stored licenses with getLicenses(null), drops those whose ids also appear in the
    * import, and reports the remaining stored licenses that share serial keys with imported ones.
    * Example: storage has L1 with key A and L2 with key B, and the import has L1 with key A and L3
    * with key B. L1 is excluded, so only L2 with key B is logged.
    */
   private void validateLicensesNoDuplicateSerialKeysInStorage(Map<String, LicenseEntity> licenseIdToLicenseEntity)
         throws ManagementException {

      // A null or empty import map needs no storage read at all.
      if(Util.isNullOrEmpty(licenseIdToLicenseEntity)) {
         return;
      }

      List<LicenseEntity> repositoryLicenses;
      try {
         repositoryLicenses = _storageDao.getLicenses(null);
      } catch (CisLicenseStorageDaoException e) {
         throw new StorageException("Failed to get all licenses", e);
      }

      List<LicenseEntity> uniqueRepositoryLicenses =
            excludeLicenseEntities(repositoryLicenses, licenseIdToLicenseEntity.keySet());

      Map<String, List<String>> licenseIdToDuplicateSerialKeys =
            getDuplicateSerialKeys(uniqueRepositoryLicenses, licenseIdToLicenseEntity.values());

      if(!Util.isNullOrEmpty(licenseIdToDuplicateSerialKeys) && _log.isWarnEnabled()) {
         _log.warn(String.format("The following repository licenses have serial keys which are present in the import data: %s.",
               buildMaskedLicenseSerialKeysString(licenseIdToDuplicateSerialKeys)));
      }
   }

   /**
    * Null or empty input gives an empty list. An empty exclusion set returns the input list itself
    * rather than a copy, so changing the result changes the caller's list.
    */
   private static List<LicenseEntity> excludeLicenseEntities(List<LicenseEntity>
         licenseEntities, Collection<String> licenseIdsToExclude) {

      if (Util.isNullOrEmpty(licenseEntities)) {
         return Collections.emptyList();
      }
      if (Util.isNullOrEmpty(licenseIdsToExclude)) {
         return licenseEntities;
      }

      List<LicenseEntity> resultEntities = new ArrayList<LicenseEntity>();
      for (LicenseEntity licenseEntity : licenseEntities) {
         if (!licenseIdsToExclude.contains(licenseEntity.getId())) {
            resultEntities.add(licenseEntity);
         }
      }
      return resultEntities;
   }

   /**
    * Result keys are ids from the first collection only. Each of its licenses is compared alone
    * against the whole second collection, and only those with at least one shared serial key get
    * an entry. If either collection is empty, the result is an empty map.
    */
   private static Map<String, List<String>> getDuplicateSerialKeys(Collection<LicenseEntity> licenseEntities1,
         Collection<LicenseEntity> licenseEntities2) {

      if (Util.isNullOrEmpty(licenseEntities1) || Util.isNullOrEmpty(licenseEntities2)) {
         return Collections.emptyMap();
      }

      Map<String, List<String>> licenseIdToDuplicateSerialKeys = new HashMap<String, List<String>>();
      List<String> duplicateSerialKeys;
      for (LicenseEntity licenseEntity : licenseEntities1) {
         duplicateSerialKeys = MiscLicenseUtil.getDuplicateSerialKeys(licenseEntities2,
               Arrays.asList(licenseEntity));
         if (!Util.isNullOrEmpty(duplicateSerialKeys)) {
            licenseIdToDuplicateSerialKeys.put(licenseEntity.getId(), duplicateSerialKeys);
         }
      }
      return licenseIdToDuplicateSerialKeys;
   }

   /**
    * Keys are masked before they reach the log. Each entry yields text such as "license id : L2,
    * serial keys : <masked keys>; ", and the trailing separator is left in place.
    */
   private static String buildMaskedLicenseSerialKeysString(Map<String, List<String>>
         licenseIdToSerialKeys) {
      StringBuilder maskedSerialKeysAsString = new StringBuilder();
      for (Map.Entry<String, List<String>> entry : licenseIdToSerialKeys.entrySet()) {
         List<String> serialKeys = entry.getValue();
         String[] maskedSerialKeys =
               LicenseUtil.maskSerialKeys(serialKeys.toArray(new String[serialKeys.size()]));
         String commaSeparatedMaskedSerialKeys = LicenseUtil.commaSeparateKeys(Arrays.asList(maskedSerialKeys));
         maskedSerialKeysAsString.append("license id : " + entry.getKey() + ", ");
         maskedSerialKeysAsString.append("serial keys : " + commaSeparatedMaskedSerialKeys + "; ");
      }
      return maskedSerialKeysAsString.toString();
   }

   /**
    * Tampered and corrupted failures keep their specific subtypes so callers can tell them apart;
    * any other DeserializeException becomes a plain ImportDataException. Message and cause are
    * carried over in every case.
    */
   private static ImportDataException createImportDataException(DeserializeException e) {
      ImportDataException exception;
      if (e instanceof DeserializeException.TamperedDataException) {
         exception = new ImportDataException.TamperedDataException(e.getMessage(), e);
      } else if (e instanceof DeserializeException.CorruptedDataException) {
         exception = new ImportDataException.CorruptedDataException(e.getMessage(), e);
      } else {
         exception = new ImportDataException(e.getMessage(), e);
      }
      return exception;
   }

   /**
    * Keeps only the licenses whose ids MiscLicenseUtil gathers from the given assets, so licenses
    * no asset names are left out of a scoped export.
    */
   private static List<LicenseEntity> filterLicenseEntitiesByAssignedAssetEntities
      (List<LicenseEntity> licenseEntities, List<AssetEntity> assetEntities) {
      List<String> assignedLicenseIds =
            MiscLicenseUtil.getAssignedLicenseEntityIdsFromAssetEntities(assetEntities);
      return MiscLicenseUtil.getLicenseEntitiesByIds(assignedLicenseIds, licenseEntities);
   }
}
