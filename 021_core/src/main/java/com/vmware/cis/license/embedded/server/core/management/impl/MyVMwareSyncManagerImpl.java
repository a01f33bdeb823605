/*
 * Connects license management to a MyVMware sync client. A preview checks an uploaded report,
 * loads every inventory license, and passes both to the client together with two callbacks. The
 * first callback decodes serial keys and the second keeps only licenses that no asset uses. The
 * client's result is then converted to the binding type. Performing a sync applies additions,
 * updates and removals through the system manager in that order, then stores the counts, the
 * current time and the sync context through the storage DAO, and queryLastMyVMwareSyncInfo reads
 * that record back.
 */
package com.vmware.cis.license.embedded.server.core.management.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.MyVMwareSyncManager;
import com.vmware.cis.license.embedded.server.core.management.SystemManager;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDao;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoException;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.MyVMwareSyncContextEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.MyVMwareSyncInfoEntity;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.embedded.server.core.management.exception.MyVMwareSyncPreviewException;
import com.vmware.cis.license.embedded.server.core.management.exception.StorageException;
import com.vmware.cis.license.embedded.server.core.management.helpers.MyVMwareSyncBuilderUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.MyVMwareSyncValidator;
import com.vmware.cis.license.embedded.server.core.management.helpers.impl.LicenseValidatorImpl;
import com.vmware.cis.license.embedded.server.core.management.helpers.impl.MyVMwareSyncValidatorImpl;
import com.vmware.license.myvmware.client.sync.internal.inventoryreport.LicenseInventoryReportParseException;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseId;
import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.MyVMwareLicenseReport;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncContext;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncInfo;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncPreviewResult;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncSpec;
import com.vmware.vim.binding.cis.license.management.SerialKeyLicenseAddSpec;
import com.vmware.vim.binding.impl.cis.license.management.AssetSearchSpecByLicenseIdImpl;
import com.vmware.vim.binding.impl.cis.license.management.MyVMwareSyncPreviewResultImpl;
import com.vmware.vim.binding.impl.cis.license.management.SerialKeyLicenseAddSpecImpl;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class implements MyVMwareSync.
 */
public class MyVMwareSyncManagerImpl implements MyVMwareSyncManager {
   private static final Log _log = LogFactory.getLog(MyVMwareSyncManagerImpl.class);
   /**
    * Both flags are fixed to true and passed to a new client on every preview, so no caller can
    * change them.
    */
   private static final boolean DEFAULT_SHOULD_DECOMPRESS_REPORT = true;
   private static final boolean DEFAULT_SHOULD_COMPRESS_INACTIVE_REPORT = true;

   private final SystemManager _systemManager;
   private final CisLicenseStorageDao _storageDao;
   private final MyVMwareSyncValidator _myVMwareSyncValidator;
   private final boolean _shouldDecompressReport;
   private final boolean _shouldCompressInactiveReport;

   public MyVMwareSyncManagerImpl(SystemManager systemManager, CisLicenseStorageDao storageDao) {
      _systemManager = systemManager;
      _storageDao = storageDao;
      // The validator is created here and not passed in, so every instance validates reports and
      // specs with the same implementation.
      _myVMwareSyncValidator = new MyVMwareSyncValidatorImpl(new LicenseValidatorImpl(null));
      _shouldDecompressReport = DEFAULT_SHOULD_DECOMPRESS_REPORT;
      _shouldCompressInactiveReport = DEFAULT_SHOULD_COMPRESS_INACTIVE_REPORT;
   }

   @Override
   public MyVMwareSyncPreviewResult previewMyVMwareSync(MyVMwareLicenseReport myVMwareLicenseReport)
         throws ManagementException {
      // Validate the parameters
      _myVMwareSyncValidator.validateMyVmwareReport(myVMwareLicenseReport);
      // A new client is built for each preview, so no client state carries over between calls. The
      // fully qualified name is needed because the client class has the same simple name as this
      // class.
      com.vmware.license.myvmware.client.sync.internal.impl.MyVMwareSyncManagerImpl myVMwareSyncClient = new com.vmware.license.myvmware.client.sync.internal.impl.MyVMwareSyncManagerImpl(
            _shouldDecompressReport, _shouldCompressInactiveReport);
      // Query All Inventory Licenses
      License[] inventoryLicenses = queryAllInventoryLicenses();
      // Preview MyVMware Sync
      try {
         // During the preview, the client calls back into the two inner callbacks, which use this
         // manager's system manager for decoding keys and searching assets.
         com.vmware.license.myvmware.client.sync.internal.MyVMwareSyncPreviewResult myVMwareSyncPreviewResult = myVMwareSyncClient
               .previewMyVMwareSync(myVMwareLicenseReport.getData().asArray(), inventoryLicenses,
                     new PreviewLicensesCallbackImpl(), new FilterUnassignedLicensesCallbackImpl());
         return convertToMyVMwareSyncPreviewResult(myVMwareSyncPreviewResult);
      }
      catch (LicenseInventoryReportParseException e) {
         // Only report parse failures become a REPORT_ERROR preview exception.
         // ManagementExceptions from validation or the inventory query propagate unchanged.
         throw new MyVMwareSyncPreviewException(MyVMwareSyncPreviewException.ReasonType.REPORT_ERROR,
               "Failed to parse MyVMware license report", e);
      }
   }

   @Override
   public MyVMwareSyncInfo performMyVMwareSync(MyVMwareSyncSpec myVMwareSyncSpec)
         throws ManagementException {
      // Validate the parameters
      _myVMwareSyncValidator.validateMyVMwareSyncSpec(myVMwareSyncSpec);
      // Each count stays zero when its list is null or empty, and in that case the system manager
      // is not called for that step.
      int licensesAddedTotal = 0;
      // Add licenses
      if (!Util.isNullOrEmpty(myVMwareSyncSpec.getLicensesToAdd())) {
         // The added count is the length of the array that addLicenses returns. The update and
         // remove counts are the lengths of the arrays given in the spec.
         License[] licensesAdded = _systemManager.addLicenses(myVMwareSyncSpec.getLicensesToAdd());
         licensesAddedTotal = licensesAdded.length;
      }
      int licensesUpdatedTotal = 0;
      // Update licenses
      if (!Util.isNullOrEmpty(myVMwareSyncSpec.getLicensesToUpdate())) {
         _systemManager.updateLicenses(myVMwareSyncSpec.getLicensesToUpdate());
         licensesUpdatedTotal = myVMwareSyncSpec.getLicensesToUpdate().length;
      }
      int licensesRemovedTotal = 0;
      // Remove licenses
      if (!Util.isNullOrEmpty(myVMwareSyncSpec.getLicensesToRemove())) {
         _systemManager.removeLicenses(myVMwareSyncSpec.getLicensesToRemove());
         licensesRemovedTotal = myVMwareSyncSpec.getLicensesToRemove().length;
      }
      // Add MyVMware Sync Info
      MyVMwareSyncInfo myVMwareSyncInfo = addOrUpdateMyVMwareSyncInfo(licensesAddedTotal,
            licensesUpdatedTotal,
            licensesRemovedTotal,
            // Add the latest MyVMware Sync Context into MyVMwareSyncInfo
            myVMwareSyncSpec.getMyVMwareSyncContext());
      return myVMwareSyncInfo;
   }

   @Override
   public MyVMwareSyncInfo queryLastMyVMwareSyncInfo() throws ManagementException {
      MyVMwareSyncInfoEntity myVMwareSyncInfoEntity;
      try {
         myVMwareSyncInfoEntity = _storageDao.getMyVMwareSyncInfoEntity();
      }
      catch (CisLicenseStorageDaoException e) {
         throw new StorageException("Failed to query MyVMware sync info", e);
      }
      // When the DAO has no entity, callers get null and not an exception.
      if (myVMwareSyncInfoEntity == null) {
         return null;
      }

      return MyVMwareSyncBuilderUtil.buildMyVMwareSyncInfoFromMyVMwareSyncInfoEntity(myVMwareSyncInfoEntity);
   }

   /**
    * Queries all the licenses from the inventory.
    * 
    * @return Array of All Licenses
    */
   private License[] queryAllInventoryLicenses() throws ManagementException {
      // A null filter fetches all the licenses
      return _systemManager.searchLicenses(null);
   }

   /**
    * Adds or updates information about last performed my vmware sync operation .
    */
   private MyVMwareSyncInfo addOrUpdateMyVMwareSyncInfo(int licensesAddedTotal,
         int licensesUpdatedTotal,
         int licensesRemovedTotal,
         MyVMwareSyncContext myVMwareSyncContext)
      throws ManagementException {
      // The context entity stays null when the spec carries no sync context, and the null is
      // stored with the rest of the entity.
      MyVMwareSyncContextEntity myVMwareSyncContextEntity = null;

      if (myVMwareSyncContext != null) {
         myVMwareSyncContextEntity = MyVMwareSyncBuilderUtil
            .buildMyVMwareSyncContextEntityFromMyVMwareSyncContext(myVMwareSyncContext);
      }

      // The timestamp is taken after all license changes have been made, so it marks when the sync
      // finished and not when it started.
      Date inventorySyncTimestamp = new Date();

      MyVMwareSyncInfoEntity myVMwareSyncInfoEntity = new MyVMwareSyncInfoEntity(
         licensesAddedTotal, licensesUpdatedTotal, licensesRemovedTotal, inventorySyncTimestamp, myVMwareSyncContextEntity);

      try {
         _storageDao.addOrUpdateMyVMwareSyncInfoEntity(myVMwareSyncInfoEntity);
      }
      catch (CisLicenseStorageDaoException err) {
         throw new StorageException("Failed to store MyVMware sync info", err);
      }

      // The returned info is built from the entity handed to the DAO, not read back from storage.
      return MyVMwareSyncBuilderUtil.buildMyVMwareSyncInfoFromMyVMwareSyncInfoEntity(myVMwareSyncInfoEntity);

   }

   /**
    * Converts {@link com.vmware.license.myvmware.client.sync.internal.MyVMwareSyncPreviewResult} to
    * {@link MyVMwareSyncPreviewResult}.
    * 
    * @param myVMwareSyncPreviewResult
    *           {@link com.vmware.license.myvmware.client.sync.internal.MyVMwareSyncPreviewResult} to convert
    * 
    * @return Converted result {@link MyVMwareSyncPreviewResult}
    */
   private static MyVMwareSyncPreviewResult convertToMyVMwareSyncPreviewResult(
         com.vmware.license.myvmware.client.sync.internal.MyVMwareSyncPreviewResult myVMwareSyncPreviewResult) {
      // Every field is copied as it is except the parse result code, which is turned into
      // error-type names.
      MyVMwareSyncPreviewResult result = new MyVMwareSyncPreviewResultImpl();
      result.setInventoryLicensesTotal(myVMwareSyncPreviewResult.inventoryLicensesTotal);
      result.setMatchedLicenses(myVMwareSyncPreviewResult.matchedLicenses);
      result.setNewLicenses(myVMwareSyncPreviewResult.newLicenses);
      result.setInactiveLicensesReport(myVMwareSyncPreviewResult.inactiveLicensesReport);
      result.setUpgradedLicensesReport(myVMwareSyncPreviewResult.upgradedLicensesReport);
      result.setMyVMwareReportErrors(convertReportParseResultCodeToMyVMwareReportErrors(myVMwareSyncPreviewResult.myVMwareReportParseResultCode));
      result.setInactiveUnassignedLicenses(myVMwareSyncPreviewResult.inactiveUnassignedLicenses);

      return result;
   }

   /**
    * Converts 'My VMware Report Parse Result Code' int value ('0' means no errors) to list of fields
    * {@link MyVMwareSyncPreviewResult.MyVMwareReportErrorTypes}.
    * 
    * @param reportParseResultCode
    *           Code of errors during report parsing
    * 
    * @return Array of parse errors types.
    */
   private static String[] convertReportParseResultCodeToMyVMwareReportErrors(
         int reportParseResultCode) {
      // No Errors
      if (reportParseResultCode == 0)
         return new String[]{};

      // Only the two lowest bits are read. For example, code 1 gives invalidDateError, code 2
      // gives invalidNumberError and code 3 gives both. Code 4 is nonzero but still yields an
      // empty array.
      List<String> myVMwareReportErrors = new ArrayList<String>();

      int bitMask = 1;
      // Verify whether first bit is set
      if ((reportParseResultCode & bitMask) != 0) {
         myVMwareReportErrors.add(MyVMwareSyncPreviewResult.MyVMwareReportErrorTypes.invalidDateError.name());
      }

      bitMask <<= 1;
      // Verify whether second bit is set
      if ((reportParseResultCode & bitMask) != 0) {
         myVMwareReportErrors.add(MyVMwareSyncPreviewResult.MyVMwareReportErrorTypes.invalidNumberError.name());
      }

      return myVMwareReportErrors.toArray(new String[myVMwareReportErrors.size()]);
   }

   /**
    * Preview Licenses Callback implementation
    */
   private class PreviewLicensesCallbackImpl
         implements com.vmware.license.myvmware.client.sync.internal.MyVMwareSyncManager.PreviewLicensesCallback {

      @Override
      public LicenseInfo[] previewLicenses(String[] serialKeys) {
         // Keys that fail to decode are skipped, so the result can be shorter than serialKeys and
         // its positions need not match the input keys.
         List<LicenseInfo> licenseInfos = new ArrayList<LicenseInfo>();

         for (String serialKey : serialKeys) {
            // Build a new SerialKeyLicenseAddSpec
            SerialKeyLicenseAddSpec licenseAddSpec = buildLicenseAddSpec(serialKey);

            try {
               // Keys are previewed one at a time so that one bad key does not fail the others.
               // Only the first element of each single-spec result is used.
               LicenseInfo licenseInfo = _systemManager.previewLicenses(new LicenseAddSpec[]{
                  licenseAddSpec
               })[0];

               licenseInfos.add(licenseInfo);
            }
            catch (ManagementException e) {
               if (_log.isWarnEnabled()) {
                  _log.warn("Failed to decode serial key: " + licenseAddSpec.getSerialKeys()[0],
                        e);
               }
            }
         }

         return licenseInfos.toArray(new LicenseInfo[licenseInfos.size()]);
      }

      /**
       * Builds {@link LicenseAddSpec} instance from given serial key
       */
      private SerialKeyLicenseAddSpec buildLicenseAddSpec(String serialKey) {
         // The serial key is passed both as the first constructor argument and as the only entry
         // in the key array.
         SerialKeyLicenseAddSpec skLicenseAddSpec = new SerialKeyLicenseAddSpecImpl(
               serialKey, new String[]{
                  serialKey
               });
         return skLicenseAddSpec;
      }
   }

   /**
    * Filter Unassigned Licenses Callback implementation
    */
   private class FilterUnassignedLicensesCallbackImpl
         implements com.vmware.license.myvmware.client.sync.internal.MyVMwareSyncManager.FilterUnassignedLicensesCallback {

      @Override
      public License[] filterUnassignedLicenses(License[] licenses) {
         // A null or empty input yields an empty array, never null.
         if (Util.isNullOrEmpty(licenses))
            return new License[]{};

         List<License> unassignedLicenses = new ArrayList<License>();
         for (License license : licenses) {

            // One asset search is run per license, so the cost grows with the number of licenses
            // the client passes in.
            if (!isLicenseAssigned(license.getId())) {
               unassignedLicenses.add(license);
            }
         }

         return unassignedLicenses.toArray(new License[unassignedLicenses.size()]);
      }

      /**
       * Checks if a given inventory license is assigned to any assets.
       * 
       * @return a flag indicating if the license is assigned to any assets or not.
       */
      private boolean isLicenseAssigned(URI licenseId) {
         AssetSearchSpecByLicenseId assetSearchSpec = new AssetSearchSpecByLicenseIdImpl();
         assetSearchSpec.setLicenseId(licenseId);

         // This starts as true so that a failed asset search counts the license as assigned, which
         // keeps it out of the unassigned list.
         boolean isLicenseAssigned = true;
         try {
            Asset[] assets = _systemManager.searchAssets(assetSearchSpec);
            // A license is assigned when the search returns at least one asset. A null or empty
            // result means it is unassigned.
            isLicenseAssigned = !Util.isNullOrEmpty(assets);
         }
         catch (ManagementException me) {
            if (_log.isWarnEnabled()) {
               _log.warn(String.format(
                     "Failed to retrieve assets for license %s. Assuming license is assigned.",
                     licenseId), me);
            }
         }

         return isLicenseAssigned;
      }
   }
}
