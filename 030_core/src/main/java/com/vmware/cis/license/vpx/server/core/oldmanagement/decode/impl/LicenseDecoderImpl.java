package com.vmware.cis.license.vpx.server.core.oldmanagement.decode.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.misc.VersionUtil;
import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoder;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoderException;
import com.vmware.cis.license.embedded.server.core.dlf.DlfProvider;
import com.vmware.cis.license.vpx.server.core.oldmanagement.SuiteLicenseUtil;
import com.vmware.cis.license.vpx.server.core.oldmanagement.decode.LicenseDecoder;
import com.vmware.cis.license.vpx.server.core.oldmanagement.decode.LicenseInfoFactory;
import com.vmware.cis.license.vpx.server.core.oldmanagement.impl.LicenseInfoErrorUtil;
import com.vmware.licensecheck.SerialNumChecker;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.vim.LicenseManager.LicenseInfo;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Turns license keys into LicenseInfo objects using the DLF decoder. The public methods never pass
 * on DlfLicenseDataDecoderException: they log it and return or fill an error LicenseInfo instead.
 */
public class LicenseDecoderImpl implements LicenseDecoder {
   private static Log _log =
      LogFactory.getLog(LicenseDecoderImpl.class.getName());

   //=========================================================================
   // Instance variables
   //=========================================================================

   private final DlfLicenseDataDecoder _dlfLicenseDataDecoder;

   private final DlfProvider _dlfProvider;

   private final LicenseInfoFactory _licenseInfoFactory;

   //=========================================================================
   // Constructor
   //=========================================================================
   public LicenseDecoderImpl(DlfLicenseDataDecoder dlfLicenseDataDecoder,
                             DlfProvider dlfProvider) {
      _dlfLicenseDataDecoder = dlfLicenseDataDecoder;
      _dlfProvider = dlfProvider;
      // The factory is created here rather than passed in, so every instance uses
      // LicenseInfoFactoryImpl.
      _licenseInfoFactory = new LicenseInfoFactoryImpl();
   }

   //=========================================================================
   // LicenseDecoder interface methods
   //=========================================================================

   @Override
   public LicenseInfo decodeLicense(String licenseKey) {
      LicenseInfo res;
      try {
         res = decodeLicenseThrowOnError(licenseKey);
      } catch (DlfLicenseDataDecoderException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e);
         }
         res = LicenseInfoErrorUtil.createLicenseInfoErrorFromException(e);
      }
      return res;
   }

   /**
    * Works on the given object in place. On failure, error fields are written into that same
    * object rather than into a new one.
    */
   @Override
   public void fillLicenseInfoEnumAll(LicenseInfo license) {
      try {
         fillLicenseInfoEnumAllThrowOnError(license);
      } catch (DlfLicenseDataDecoderException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e);
         }
         LicenseInfoErrorUtil.fillLicenseInfoErrorFromException(e, license);
      }
   }

   /**
    * With product info, a non-evaluation key decodes to a leaf info, and suite grouping is not
    * applied, unlike the single-argument overload.
    */
   @Override
   public LicenseInfo decodeLicense(String licenseKey,
                                    String productName,
                                    String productVersion,
                                    String fileVersion,
                                    Calendar evalExpiry,
                                    String entityEvalKey) {
      LicenseInfo res;
      try {
         res = decodeLicenseThrowOnError(licenseKey, productName, productVersion, fileVersion, evalExpiry, entityEvalKey);
      } catch (DlfLicenseDataDecoderException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e);
         }
         res = LicenseInfoErrorUtil.createLicenseInfoErrorFromException(e);
      }
      return res;
   }

   /**
    * Never reads a caller license key. The result comes from entityEvalKey when it decodes,
    * otherwise from a generic evaluation info.
    */
   @Override
   public LicenseInfo decodeEvalLicense(String productName,
                                        String productVersion,
                                        String fileVersion,
                                        Calendar evalExpiry,
                                        String entityEvalKey) {
      LicenseInfo res;
      try {
         res = decodeEvalLicenseThrowOnError(productName, productVersion, fileVersion, evalExpiry, entityEvalKey);
      } catch (DlfLicenseDataDecoderException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e);
         }
         res = LicenseInfoErrorUtil.createLicenseInfoErrorFromException(e);
      }
      return res;
   }

   @Override
   public LicenseInfo decodeUnlicensedLicense(String licenseKey) {
      // Never calls the decoder, so it cannot fail and nothing is logged.
      LicenseInfo res = _licenseInfoFactory.createUnlicensedLicenseInfo(licenseKey);

      return res;
   }

   //=========================================================================
   // Private methods
   //=========================================================================
   private LicenseInfo decodeLicenseThrowOnError(String licenseKey) throws DlfLicenseDataDecoderException {

      // Null or empty keys are rejected with INVALID_LICENSE_KEY before any comparison. The
      // comparison below uses the formatted key.
      licenseKey = validateAndFormatLicenseKey(licenseKey);
      LicenseInfo res;
      if (licenseKey.equals("00000-00000-00000-00000-00000")) {
         // No entity key and no expiry are passed, so this always yields the generic evaluation
         // info.
         res = decodeEvalLicenseKey(null, null, null, null, null);
      } else {
         // Non-leaf info with no product filter: the entry with the highest file version among all
         // decoded entries is used.
         res = decodeLicenseKey(licenseKey, null, null, null, false);

         // This is a feature license, check if it is part of a suite.
         // If so get the suite license that the feature one belongs to.
         if (SuiteLicenseUtil.isLicensePartOfSuite(res)) {
            // The suite result replaces the feature result, and the key is decoded a second time
            // to collect every product in the suite.
            res = decodeSuiteLicense(licenseKey);
         }
      }

      return res;
   }

   /**
    * Fill the passed license info object with leaf license infos corresponding to the provided license key.
    * It will fail fast and throw exception.
    * @param license
    */
   private void fillLicenseInfoEnumAllThrowOnError(LicenseInfo license) throws DlfLicenseDataDecoderException {
      if (license == null) {
         throw new DlfLicenseDataDecoderException("Empty license argument.");
      }

      String licenseKey = license.getLicenseKey();
      licenseKey = validateAndFormatLicenseKey(licenseKey);

      // We do not add leaf license infos for evals at the moment.
      if (licenseKey.equals("00000-00000-00000-00000-00000"))
         return;

      // Remove any old LicenseInfo properties
      KeyAnyValue[] properties = license.getProperties();
      // Old "LicenseInfo" entries are removed before decoding. Repeated calls therefore do not
      // pile up duplicates, and a decode failure leaves the object without them, with error data
      // filled in.
      properties = EvdatixUtil.removeKeyValue("LicenseInfo", properties);
      license.setProperties(properties);

      List<DlfLicenseData> licensesData = _dlfLicenseDataDecoder.decodeLicense(licenseKey, _dlfProvider);

      // Add a leaf license info for each decoded license data.
      ArrayList<KeyAnyValue> addProps = new ArrayList<KeyAnyValue>();
      for (DlfLicenseData licenseData : licensesData) {
         LicenseInfo licenseInfo = _licenseInfoFactory.createLeafLicenseInfo(licenseData);
         // Every decoded entry adds its own property under the same "LicenseInfo" key, so the key
         // repeats once per entry.
         EvdatixUtil.addKeyValue("LicenseInfo", licenseInfo, addProps);
      }

      license.setProperties(EvdatixUtil.mergeKeyValues(addProps, license.getProperties()));
   }

   private LicenseInfo decodeLicenseThrowOnError(String licenseKey,
                                                 String productName,
                                                 String productVersion,
                                                 String fileVersion,
                                                 Calendar evalExpiry,
                                                 String entityEvalKey) throws DlfLicenseDataDecoderException {

     licenseKey = validateAndFormatLicenseKey(licenseKey);
     LicenseInfo res;
     if (licenseKey.equals("00000-00000-00000-00000-00000")) {
       res = decodeEvalLicenseKey(entityEvalKey, productName, productVersion, fileVersion, evalExpiry);
     } else {
       // true selects createLeafLicenseInfo, so the product info given here is never grouped into
       // a suite.
       res = decodeLicenseKey(licenseKey, productName, productVersion, fileVersion, true);
     }
     return res;
  }

   private LicenseInfo decodeEvalLicenseThrowOnError(String productName,
                                                     String productVersion,
                                                     String fileVersion,
                                                     Calendar evalExpiry,
                                                     String entityEvalKey) throws DlfLicenseDataDecoderException {

      LicenseInfo res = decodeEvalLicenseKey(entityEvalKey, productName, productVersion, fileVersion, evalExpiry);
      return res;
   }

   private String validateAndFormatLicenseKey(String licenseKey) throws DlfLicenseDataDecoderException {
      if (Util.isNullOrEmpty(licenseKey)) {
         throw new DlfLicenseDataDecoderException(DlfLicenseDataDecoderException.ReasonType.INVALID_LICENSE_KEY,
                                                  "Expect non-empty license key.");
      }
      licenseKey = SerialNumChecker.formatSerial(licenseKey);
      return licenseKey;
   }

   private LicenseInfo decodeLicenseKey(String licenseKey,
                                        String productName,
                                        String productVersion,
                                        String fileVersion,
                                        boolean isLeafLicenseInfo) throws DlfLicenseDataDecoderException {

      DlfLicenseData licenseData = getDlfLicenseData(licenseKey, productName, productVersion, fileVersion);

      LicenseInfo licenseInfo = null;

      if (isLeafLicenseInfo) {
         licenseInfo = _licenseInfoFactory.createLeafLicenseInfo(licenseData);
      } else {
         licenseInfo = _licenseInfoFactory.createLicenseInfo(licenseData);
      }

      return licenseInfo;
   }

   private LicenseInfo decodeEvalLicenseKey(String evalLicenseKey,
                                            String productName,
                                            String productVersion,
                                            String fileVersion,
                                            Calendar evalExpiry) throws DlfLicenseDataDecoderException {

      LicenseInfo res = null;
      // A null or empty entity key skips decoding completely and goes straight to the generic
      // evaluation info.
      boolean hasEntityEvalKey = !Util.isNullOrEmpty(evalLicenseKey);
      if (hasEntityEvalKey) {
         DlfLicenseData licenseData = getDlfLicenseData(evalLicenseKey, productName, productVersion, fileVersion);
         res = _licenseInfoFactory.createEvalLicenseInfo(licenseData, evalExpiry);
      }
      // either no evalLicenseKey was passed or it didn't yield a license key
      if (res == null || Util.isNullOrEmpty(res.getLicenseKey())) {
         res = _licenseInfoFactory.createEvalLicenseInfo(null, evalExpiry);
      }

      return res;
   }

   /**
    * Get DlfLicenseData object containing the license data from the license key and parameters
    * @param licenseKey
    * @param productName
    * @param productVersion
    * @param fileVersion
    * @return DlfLicenseData
    * @throws DlfLicenseDataDecoderException
    */
   private DlfLicenseData getDlfLicenseData(String licenseKey,
                                            String productName,
                                            String productVersion,
                                            String fileVersion) throws DlfLicenseDataDecoderException {
      DlfLicenseData licenseData;
      // The direct decode runs only when all three values are given. If any one is missing, the
      // full list is decoded and filtered by whichever values are present.
      if (!Util.isNullOrEmpty(productName) &&
          !Util.isNullOrEmpty(productVersion) &&
          !Util.isNullOrEmpty(fileVersion)) {

         // Use the alternative decoding method of DlfLicenseDataDecoder because there is enough information
         // provided by the caller (product name, version and file version).
         licenseData = _dlfLicenseDataDecoder.decodeLicense(licenseKey, productName, productVersion, fileVersion, _dlfProvider);

      } else {
         // The user provided information about the product name, version and/or file version is not
         // enough, the decoder has to extract the missing part and return a list of available license data.
         List<DlfLicenseData> licensesData = _dlfLicenseDataDecoder.decodeLicense(licenseKey, _dlfProvider);

         // Keep only the matching/compatible license for the provided product info
         licenseData = findLicenseDataMatch(licensesData, productName, productVersion, fileVersion);
         if (licenseData == null) {
            // This should never happen because either the decode method throws exception or licenseData is not null.
            throw new AssertionError("LicenseData should be not empty.");
         }
      }
      return licenseData;
   }

   /**
    * Find the most proper DlfLicenseData for the input argument.
    * @param licensesData Input list
    * @param productName  input product name
    * @param productVersion input product version
    * @param fileVersion  input file version
    * @return the proper DlfLicenseData
    * @throws DlfLicenseDataDecoderException if no license data matches
    */
   private DlfLicenseData findLicenseDataMatch(List<DlfLicenseData> licensesData,
                                               String productName,
                                               String productVersion,
                                               String fileVersion) throws DlfLicenseDataDecoderException {
      // There are cases where a single licensed product/feature may have more than one DlfLicenseData object associated.
      // In these cases we have to make sure that the correct license data is selected.
      // For example we have input productName, productVer and fileVer, and three license data objects that have the
      // the same productName and productVersion , but different fileVer.
      // In this case the license with the largest fileVer is returned.

      List<DlfLicenseData> matchLicensesData = new ArrayList<DlfLicenseData>();

      // An empty or null filter value accepts every entry, so with no product info every decoded
      // entry matches and the one with the highest file version is picked.
      for (DlfLicenseData licenseData : licensesData) {
         // Add the current dlfLicenseData to a separate list if it matches the product requirements.
         if (isLicenseDataMatch(licenseData, productName, productVersion, fileVersion)) {
            matchLicensesData.add(licenseData);
         }
      }

      if (matchLicensesData.size() == 0) {
         if (_log.isWarnEnabled()) {
            _log.warn(String.format("No license matches product name: %1$s, product version: %2$s, " +
                  "file version: %3$s, license key: %4$s", productName, productVersion, fileVersion,
                  licensesData.get(0).getSerialKey()));
         }
         throw new DlfLicenseDataDecoderException(
            DlfLicenseDataDecoderException.ReasonType.LICENSE_FILE_NOT_FOUND,
            "No license matches.");
      }

      // The list is non-empty at this point, so the result is never null.
      return findDlfLicenseDataWithMaxFileVersion(matchLicensesData);
   }

   /**
    * Check if the input DLF data matches the product name, product version and/or
    * file version specified. assume the licenseData is not null
    */
   private boolean isLicenseDataMatch(DlfLicenseData licenseData,
                                      String productName,
                                      String productVersion,
                                      String fileVersion) {

      // Matching is exact and case-sensitive. A null field in the license data never equals a
      // non-empty filter value.
      if (!Util.isNullOrEmpty(productName) && !productName.equals(licenseData.getProductName())) {
         return false;
      }
      if (!Util.isNullOrEmpty(productVersion) && !productVersion.equals(licenseData.getProductVersion())) {
         return false;
      }
      if (!Util.isNullOrEmpty(fileVersion) && !fileVersion.equals(licenseData.getFileVersion())) {
         return false;
      }
      return true;
   }

   /**
    * Given a list of license data objects (DlfLicenseData) find and return
    * the one that has the maximum file version.
    */
   private DlfLicenseData findDlfLicenseDataWithMaxFileVersion(List<DlfLicenseData> licensesData)
   {
      // An empty list gives null. The callers here always pass a non-empty list: one that has
      // already been checked, or a group that holds at least one entry.
      if (licensesData.size() == 0) {
         return null;
      }
      // Starts from the first entry, so the loop compares it with itself once. That has no effect.
      DlfLicenseData maxDlfLicenseData = licensesData.get(0);
      //Get the item that has the greatest programVer
      for (DlfLicenseData licenseData : licensesData) {
         String maxFileVersion = maxDlfLicenseData.getFileVersion();
         String fileVersion = licenseData.getFileVersion();
         // Replaces the current best only when compareVersions is negative, so on a tie the
         // earlier entry wins. For file versions "1.0", "2.0", "2.0", the first "2.0" entry is
         // returned.
         if (VersionUtil.compareVersions(maxFileVersion, fileVersion) < 0) {
            maxDlfLicenseData = licenseData;
         }
      }
      return maxDlfLicenseData;
   }

   //=========================================================================
   // Suite license methods
   //=========================================================================

   /**
    * Decode license key and create the resulting license information.
    * The created license information contains a summary (suite) license for all the descrete products/features that
    * the suite license decodes to.
    * @param licenseKey suite license key.
    */
   private LicenseInfo decodeSuiteLicense(String licenseKey) throws DlfLicenseDataDecoderException {
      // The key is validated and formatted again, so this method can also be called with a key
      // that has not been formatted.
      licenseKey = validateAndFormatLicenseKey(licenseKey);
      List<DlfLicenseData> licenseDatas = _dlfLicenseDataDecoder.decodeLicense(licenseKey, _dlfProvider);

      Map<String, List<DlfLicenseData>> productToLicenseDatas = new HashMap<String, List<DlfLicenseData>>();
      // Create multi-Map like data structure that contains list of data objects for each product.
      for (DlfLicenseData licenseData : licenseDatas) {
         // Groups entries by name and version. Product "X" with version "6.0" gives the key
         // "X-6.0". A null name or version becomes the text "null" through string concatenation.
         String product = licenseData.getProductName() + "-" + licenseData.getProductVersion();
         List<DlfLicenseData> licenseDatasForProduct = productToLicenseDatas.get(product);
         if (licenseDatasForProduct == null) {
            licenseDatasForProduct = new ArrayList<DlfLicenseData>();
            productToLicenseDatas.put(product, licenseDatasForProduct);
         }
         licenseDatasForProduct.add(licenseData);
      }

      // Pick a one leaf license info for each product in the suite and compose a result license info object.
      LicenseInfo primaryProductLicenseInfo = null;
      List<KeyAnyValue> secondaryProductsLicenseInfo = new ArrayList<KeyAnyValue>();

      // For each product (suite license feature included)
      for (String product : productToLicenseDatas.keySet()) {
         //TODO: for the moment we select the data that has the max file version.
         // Think if this is the correct approach.
         List<DlfLicenseData> productLicenseDatas = productToLicenseDatas.get(product);
         DlfLicenseData productLicenseData = findDlfLicenseDataWithMaxFileVersion(productLicenseDatas);

         LicenseInfo licenseInfo = _licenseInfoFactory.createLeafLicenseInfo(productLicenseData);
         assert (licenseInfo != null);

         assert (SuiteLicenseUtil.isLicensePartOfSuite(licenseInfo));

         boolean isPrimaryLicenseFromSuite = SuiteLicenseUtil.isPrimaryLicenseFromSuite(licenseInfo);
         if (isPrimaryLicenseFromSuite) {
            // Asserts run only with -ea. Without them, a later primary entry replaces an earlier
            // one without notice.
            assert (primaryProductLicenseInfo == null);
            primaryProductLicenseInfo = _licenseInfoFactory.createLicenseInfo(productLicenseData);
         } else {
            KeyAnyValue property = new KeyAnyValueImpl();
            property.setKey("SuiteLicenseInfo");
            property.setValue(licenseInfo);
            secondaryProductsLicenseInfo.add(property);
         }
      }

      // For suite license key only the primary product should be set as edition and name.
      // All other license info tags should be stored as properties
      LicenseInfo result;
      if (primaryProductLicenseInfo != null) {
         KeyAnyValue[] properties = primaryProductLicenseInfo.getProperties();
         assert (properties != null);
         // Old SuiteLicenseInfo entries are removed first, so the result holds only the
         // secondaries found by this decode.
         properties = EvdatixUtil.removeKeyValue("SuiteLicenseInfo", properties);
         primaryProductLicenseInfo.setProperties(EvdatixUtil.mergeKeyValues(secondaryProductsLicenseInfo, properties));
         result = primaryProductLicenseInfo;
      } else {
         // When no product in the suite is primary, an error info built from a fixed result code
         // is returned instead of an exception being thrown.
         result =
            LicenseInfoErrorUtil.createLicenseInfoErrorFromResultCode(5);
      }

      return result;
   }

}
