/*
 * Manages stored license keys: adding, removing, listing, decoding and labelling them through a
 * storage DAO and a decoder given at construction. Each public method wraps a package-private
 * ThrowOnError counterpart, catches LicenseKeyManagerException and logs it with the key masked. It
 * then either returns an error LicenseInfo or drops the failure. Keys pass through
 * SerialNumChecker.formatSerial before decoding or storage access. Decoded infos get enum data
 * filled and usage set to zero, and stored licenses then overlay their recorded usage and labels.
 * Stored entries for the evaluation key constant are skipped in listings, where that key's info is
 * decoded separately and placed first.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.embedded.server.core.misc.LicenseUtil;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseKeyManager;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseKeyManagerException;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.License;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseStorageDao;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseStorageException;
import com.vmware.cis.license.vpx.server.core.oldmanagement.decode.LicenseDecoder;
import com.vmware.licensecheck.SerialNumChecker;
import com.vmware.vim.binding.vim.KeyValue;
import com.vmware.vim.binding.vim.LicenseManager.LicenseInfo;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LicenseKeyManagerImpl implements LicenseKeyManager
{
   private static Log _log = LogFactory.getLog(LicenseKeyManagerImpl.class.getName());

   // Licensing data access object
   private final LicenseStorageDao _licenseStorageDao;

   // License decoder
   private final LicenseDecoder _licenseDecoder;

   public LicenseKeyManagerImpl(LicenseStorageDao licenseStorageDao, LicenseDecoder licenseDecoder)
   {
      _licenseStorageDao = licenseStorageDao;
      _licenseDecoder    = licenseDecoder;
   }

   /**
    * Does not throw on a LicenseKeyManagerException. The failure is logged with the key masked and
    * turned into an error LicenseInfo, so callers must check the returned info for an error
    * instead of catching.
    */
   @Override
   public LicenseInfo addLicense(String theOriginalLicenseKey,
                                 KeyValue[] theOriginalLabels)
   {
      LicenseInfo added_license_info;
      try {
         added_license_info =
            addLicenseThrowOnError(theOriginalLicenseKey,
                                      theOriginalLabels);
      } catch (LicenseKeyManagerException e) {
         if (_log.isErrorEnabled()) {
            _log.error("Unable to add license "+LicenseUtil.maskLicenseKey(theOriginalLicenseKey)+" : ", e);
         }

         added_license_info = LicenseInfoErrorUtil.createLicenseInfoErrorFromException(e);
      }

      return added_license_info;
   }

   /**
    * Failures are only logged, so the caller gets no sign that removal failed.
    */
   @Override
   public void removeLicense(String theOriginalLicenseKey)
   {
      try {
         removeLicenseThrowOnError(theOriginalLicenseKey);
      } catch (LicenseKeyManagerException e) {
         if (_log.isErrorEnabled()) {
            _log.error("Unable to remove license "+LicenseUtil.maskLicenseKey(theOriginalLicenseKey)+" : ", e);
         }
      }
   }

   /**
    * On failure the result is a one-element array holding an error info, so callers should check
    * each element for an error rather than rely on the array length.
    */
   @Override
   public LicenseInfo[] getLicenses(String[] theOriginalLicenseKeys)
   {
      LicenseInfo[] license_infos;

      try {
         license_infos = getLicensesThrowOnError(theOriginalLicenseKeys);
      } catch (LicenseKeyManagerException e) {
         if (_log.isErrorEnabled()) {
            _log.error("Unable to get licenses for keys: ", e);
         }

         license_infos = new LicenseInfo[] {LicenseInfoErrorUtil.createLicenseInfoErrorFromException(e)};
      }

      return license_infos;
   }

   /**
    * Decodes the key and, only if that succeeds, looks it up through getLicenses so that a stored
    * license's usage and labels replace the bare decode. If the lookup is null or empty, or its
    * first entry has an error, the decoded info with usage 0 is returned. For the evaluation key
    * constant the lookup's first entry is the separately decoded evaluation info.
    */
   @Override
   public LicenseInfo decodeLicense(String theOriginalLicenseKey)
   {
      LicenseInfo decodedLicenseInfo = decodeLicenseInfoNoThrow(theOriginalLicenseKey);

      if (!LicenseInfoErrorUtil.licenseInfoHasError(decodedLicenseInfo))
      {
         LicenseInfo[] inventoryLicenseInfos = getLicenses(new String[]{theOriginalLicenseKey});

         if (!Util.isNullOrEmpty(inventoryLicenseInfos))
         {
            LicenseInfo inventoryLicenseInfo = inventoryLicenseInfos[0];
            if (!LicenseInfoErrorUtil.licenseInfoHasError(inventoryLicenseInfo))
            {
               decodedLicenseInfo = inventoryLicenseInfo;
            }
         }
      }

      return decodedLicenseInfo;
   }

   @Override
   public void updateLicenseLabel(String licenseKey, String labelKey, String labelValue)
   {
           // As in removeLicense, a storage failure is logged and not reported to the caller.
           try {
         updateLicenseLabelThrowOnError(licenseKey, labelKey, labelValue);
      } catch (LicenseKeyManagerException e) {
         if (_log.isErrorEnabled()) {
            _log.error(String.format("Unable to update license label for license %s, label key %s: ",
                         LicenseUtil.maskLicenseKey(licenseKey), labelKey), e);
         }
      }
   }

   @Override
   public void removeLicenseLabel(String licenseKey, String labelKey)
   {
      try {
         removeLicenseLabelThrowOnError(licenseKey, labelKey);
      } catch (LicenseKeyManagerException e) {
         if (_log.isErrorEnabled()) {
            _log.error(String.format("Unable to remove license label for license %s, label key %s: ",
                        LicenseUtil.maskLicenseKey(licenseKey), labelKey), e);
         }
      }
   }

   /**
    * Throws for a null or empty key, or for a storage failure other than ALREADY_EXISTS. A key the
    * decoder reports as an error is not stored; its error info is returned after a warning.
    */
   LicenseInfo addLicenseThrowOnError(String theOriginalLicenseKey,
                                      KeyValue[] theOriginalLabels)
   throws LicenseKeyManagerException
   {
      String licenseKey = theOriginalLicenseKey;

      if (Util.isNullOrEmpty(licenseKey)) {
         throw new LicenseKeyManagerException("Expect non-empty license key.");
      }

      licenseKey = SerialNumChecker.formatSerial(licenseKey);
      // This also formats the key and sets usage to 0 on a successful decode.
      LicenseInfo licenseInfo = decodeLicenseInfoThrowOnError(licenseKey);

      if (LicenseInfoErrorUtil.licenseInfoHasError(licenseInfo)) {
         if (_log.isWarnEnabled()) {
            _log.warn(String.format(
               "Failed to decode License key: %1$s, error: %2$d",
               LicenseUtil.maskLicenseKey(licenseKey),
               LicenseInfoErrorUtil.getLicenseInfoError(licenseInfo)));
         }
      } else {
         try {
            License storageLicense = convertLicenseInfoToStorageLicenseForWrite(licenseInfo, theOriginalLabels);

            _licenseStorageDao.addLicense(storageLicense);

            // The returned info carries the labels just written. On ALREADY_EXISTS this line is
            // skipped, so the info keeps whatever labels decoding produced.
            licenseInfo.setLabels(storageLicense.getLabels());
         } catch (LicenseStorageException e) {
            // A duplicate key counts as success with a warning; any other storage failure becomes
            // STORAGE_ERROR.
            if (e.getReasonType() != LicenseStorageException.ReasonType.ALREADY_EXISTS) {
               throw new LicenseKeyManagerException(
                   LicenseKeyManagerException.ReasonType.STORAGE_ERROR,
                                                    "Failed to add license key.", e);
            }

            if (_log.isWarnEnabled()) {
               _log.warn(String.format(
                   "License key already added, storage msg: %1$s", e.getMessage()));
            }
         }
      }

      return licenseInfo;
   }

   /**
    * Decoding here only produces a warning. Removal from storage goes ahead even when the decoder
    * reports an error for the key.
    */
   void removeLicenseThrowOnError(String theOriginalLicenseKey)
   throws LicenseKeyManagerException
   {
      String licenseKey = theOriginalLicenseKey;

      if (Util.isNullOrEmpty(licenseKey)) {
         throw new LicenseKeyManagerException("Expect non-empty license key.");
      }

      licenseKey = SerialNumChecker.formatSerial(licenseKey);

      LicenseInfo licenseInfo = decodeLicenseInfoThrowOnError(licenseKey);

      if (LicenseInfoErrorUtil.licenseInfoHasError(licenseInfo)) {
         if (_log.isWarnEnabled()) {
            _log.warn(String.format(
               "Failed to decode License key: %1$s, error: %2$d",
               LicenseUtil.maskLicenseKey(licenseKey),
               LicenseInfoErrorUtil.getLicenseInfoError(licenseInfo)));
         }
      }

      try {
         _licenseStorageDao.removeLicense(licenseKey);
      } catch (LicenseStorageException e) {
         // NOT_FOUND is tolerated, so removing an absent key ends with just a warning.
         if (e.getReasonType() != LicenseStorageException.ReasonType.NOT_FOUND) {
            throw new LicenseKeyManagerException(LicenseKeyManagerException.ReasonType.STORAGE_ERROR, "Failed to remove license key.", e);
         }

         if (_log.isWarnEnabled()) {
            _log.warn(String.format(
               "License key already removed, storage msg: %1$s", e.getMessage()));
         }
      }
   }

   /**
    * Example: keys {K, evaluation constant} make checkForEvalKey true, so storage is queried for
    * {formatted K} and the result is [eval info, K info]. Keys {K} go through formatLicenseKeys
    * and add no eval info. A null or empty array keeps hasEvalKey true and is passed to storage as
    * is.
    */
   LicenseInfo[] getLicensesThrowOnError(String[] theOriginalLicenseKeys)
      throws LicenseKeyManagerException
   {
      License[] licenses = null;
      String[] licenseKeys = theOriginalLicenseKeys;

      // Starts true because null or empty input takes the first branch, which must include the
      // evaluation info.
      boolean hasEvalKey = true;
      if (Util.isNullOrEmpty(licenseKeys) || checkForEvalKey(licenseKeys)) {
         // Null/empty keys list means all VC managed keys
         // Eval license should be retrieved separately
         licenseKeys = extractAndFormatWithoutEvalKey(licenseKeys);
      } else {
         hasEvalKey = false;
         licenseKeys = formatLicenseKeys(licenseKeys);
      }

      try {
         licenses = _licenseStorageDao.getLicenses(licenseKeys);
      } catch (LicenseStorageException e) {
         throw new LicenseKeyManagerException(LicenseKeyManagerException.ReasonType.STORAGE_ERROR,
                                                    "Failed to get licenses.", e);
      }

      List<LicenseInfo> result = new ArrayList<LicenseInfo>();

      if (hasEvalKey)
      {
         // Evaluation license is returned when requested explicitly or when all keys are requested
         LicenseInfo evalInfo = _licenseDecoder.decodeEvalLicense(null, null, null, null, null);
         result.add(evalInfo);
      }

      if (licenses != null && licenses.length != 0) {
         for (int i = 0; i < licenses.length; i++) {
            String licenseKey = licenses[i].getLicenseKey();
            // Skipped because the evaluation info, when wanted, was already added above from
            // decodeEvalLicense.
            if (!licenseKey.equals("00000-00000-00000-00000-00000")) {
               // A license that fails to decode becomes an error entry in the list instead of
               // aborting the whole call.
               LicenseInfo info = decodeInventoryLicenseNoThrow(licenses[i]);
               result.add(info);
            }
         }
      }

      return result.toArray(new LicenseInfo[result.size()]);
   }

   /**
    * The key is formatted and handed to storage without being decoded first; any storage failure
    * becomes STORAGE_ERROR.
    */
   void updateLicenseLabelThrowOnError(String theOriginalLicenseKey,
                                       String theLabelKey,
                                       String theLabelValue)
   throws LicenseKeyManagerException
   {
      String licenseKey = SerialNumChecker.formatSerial(theOriginalLicenseKey);

      try {
         _licenseStorageDao.updateLicenseLabel(licenseKey, theLabelKey, theLabelValue);
      } catch (LicenseStorageException e) {
         throw new LicenseKeyManagerException(
             LicenseKeyManagerException.ReasonType.STORAGE_ERROR,
                                               "Failed to update license label.", e);
      }
   }

   /**
    * Same pattern as the label update: format, call storage, and wrap any storage failure as
    * STORAGE_ERROR.
    */
   void removeLicenseLabelThrowOnError(String theOriginalLicenseKey, String theLabelKey)
   throws LicenseKeyManagerException
   {
      String licenseKey = SerialNumChecker.formatSerial(theOriginalLicenseKey);

      try {
         _licenseStorageDao.removeLicenseLabel(licenseKey, theLabelKey);
      } catch (LicenseStorageException e) {
         throw new LicenseKeyManagerException(LicenseKeyManagerException.ReasonType.STORAGE_ERROR, "Failed to remove license label.", e);
      }
   }

   /**
    * Usage and labels are copied from the stored record only when decoding succeeds, replacing the
    * zero usage set during decoding. An error info is returned unchanged.
    */
   LicenseInfo decodeInventoryLicenseNoThrow(License license)
   {

      LicenseInfo info = decodeLicenseInfoNoThrow(license.getLicenseKey());

      if (!LicenseInfoErrorUtil.licenseInfoHasError(info))
      {
         info.setUsed(license.getUsage());
         info.setLabels(license.getLabels());
      }

      return info;
   }

   /**
    * Base decode used by every path: reject null or empty, format, decode, and on success fill
    * enum data and reset usage to 0. A decoder-reported error is returned inside the info, not
    * thrown; only the empty-key check throws here.
    */
   LicenseInfo decodeLicenseInfoThrowOnError(String theOriginalLicenseKey)
   throws LicenseKeyManagerException
   {
      String licenseKey = theOriginalLicenseKey;

      if (Util.isNullOrEmpty(licenseKey)) {
         throw new LicenseKeyManagerException("Expect non-empty license key.");
      }

      licenseKey = SerialNumChecker.formatSerial(licenseKey);

      LicenseInfo res = _licenseDecoder.decodeLicense(licenseKey);

      if (!LicenseInfoErrorUtil.licenseInfoHasError(res)) {
         _licenseDecoder.fillLicenseInfoEnumAll(res);
         res.setUsed(0);
      }

      return res;
   }

   /**
    * Turns the empty-key exception into an error LicenseInfo, so callers handle both failure kinds
    * by checking the returned info.
    */
   private LicenseInfo decodeLicenseInfoNoThrow(String licenseKey)
   {
      LicenseInfo info = null;

      try {
         info = decodeLicenseInfoThrowOnError(licenseKey);
      } catch (LicenseKeyManagerException e) {
         if (_log.isErrorEnabled()) {
            _log.error("Unable to decode license "+LicenseUtil.maskLicenseKey(licenseKey)+" : ", e);
            _log.error(e);
         }

         info = LicenseInfoErrorUtil.createLicenseInfoErrorFromException(e);
      }

      return info;
   }
   /**
    * Builds the storage record from the decoded info: its key, the first ProductName and
    * ProductVersion property values, the total and the caller's labels. Usage is not set here.
    */
   static License convertLicenseInfoToStorageLicenseForWrite(
      LicenseInfo licInfo, KeyValue[] labels)
   {
      License license = new License();
      license.setLicenseKey(licInfo.getLicenseKey());

      KeyAnyValue[] props = licInfo.getProperties();

      // Get the product name and product version from license properties.
      String value = (String) EvdatixUtil.findFirstValue("ProductName", props);
      license.setProductName(value);
      value = (String) EvdatixUtil.findFirstValue("ProductVersion", props);
      license.setProductVersion(value);

      license.setLicenseTotal(licInfo.getTotal());
      license.setLabels(labels);
      return license;
   }

   /**
    * Formats each key and drops every occurrence of the evaluation constant; null or empty input
    * is returned unchanged. Example: {a, evaluation constant, b} gives {formatted a, formatted b}.
    */
   private String[] extractAndFormatWithoutEvalKey(String[] licenseKeys)
   {
      if (Util.isNullOrEmpty(licenseKeys)) {
         return licenseKeys;
      }

      List<String> result = new ArrayList<String>();

      for (String licenseKey : licenseKeys)
      {
         licenseKey = SerialNumChecker.formatSerial(licenseKey);
         if (!"00000-00000-00000-00000-00000".equals(licenseKey)) {
            result.add(licenseKey);
         }
      }

      return result.toArray(new String[result.size()]);
   }

   /**
    * Formats in place, so the caller's array itself now holds formatted keys and is returned. Null
    * or empty input is returned as is.
    */
   private String[] formatLicenseKeys(String[] licenseKeys)
   {
      String[] formattedLicenseKeys = licenseKeys;
      if (Util.isNullOrEmpty(formattedLicenseKeys)) {
         return licenseKeys;
      }

      for (int i = 0; i < formattedLicenseKeys.length; i++)
      {
         formattedLicenseKeys[i] = SerialNumChecker.formatSerial(formattedLicenseKeys[i]);
      }

      return formattedLicenseKeys;
   }

   /**
    * Each key goes through formatSerial before comparison, the same step
    * extractAndFormatWithoutEvalKey uses, so both agree on which entries are the evaluation key.
    * Null or empty input gives false, and the loop stops at the first match.
    */
   private boolean checkForEvalKey(String[] licenseKeys)
   {
      if (Util.isNullOrEmpty(licenseKeys)) {
         return false;
      }

      boolean hasEvalKey = false;

      for (String key : licenseKeys)
      {
         key = SerialNumChecker.formatSerial(key);
         if ("00000-00000-00000-00000-00000".equals(key)) {
            hasEvalKey = true;
            break;
         }
      }

      return hasEvalKey;
   }
}
