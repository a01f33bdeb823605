/*
 * Turns license serial keys into decoded license data by matching them against dormant license
 * files (DLFs) supplied by a DlfProvider. Every public entry point first normalizes keys with
 * validateAndFormatLicenseKey, then fetches DLFs from the provider and decodes each key against
 * them through a caching factory. If no DLF matches and retry is enabled, it refreshes the
 * provider once and tries that key again. The list path collects all matching DLFs per key, tying
 * secondary DLFs to the hash of the first matching primary; the product-specific path returns only
 * the first match. Any decode failure other than "file not found" aborts the whole call.
 */
package com.vmware.cis.license.embedded.server.core.dlf.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoder;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoderException;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoderException.ReasonType;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataFactory;
import com.vmware.cis.license.embedded.server.core.dlf.DlfProvider;
import com.vmware.cis.license.embedded.server.core.dlf.DlfProviderException;
import com.vmware.cis.license.embedded.server.core.dlf.impl.processors.LimitValueEvaluator;
import com.vmware.cis.license.embedded.server.core.misc.LicenseUtil;
import com.vmware.licensecheck.DormantLicense;
import com.vmware.licensecheck.SerialNumChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DlfLicenseDataDecoderImpl implements DlfLicenseDataDecoder {

   private static Log _log = LogFactory.getLog(DlfLicenseDataDecoderImpl.class.getName());
   private final DlfLicenseDataFactory _dlfLicenseDataFactory;
   /**
    * Defaults to true; when false, a LICENSE_FILE_NOT_FOUND result propagates to the caller
    * without the provider being refreshed.
    */
   private boolean _shouldRetryOnLicenseFileNotFound = true;

   /**
    * Uses a fresh LimitValueEvaluator, which the factory passes on to its cost unit and
    * entitlement processors.
    */
   public DlfLicenseDataDecoderImpl() {
      this(new LimitValueEvaluator());
   }

   public DlfLicenseDataDecoderImpl(LimitValueEvaluator limitValueEvaluator) {
      // All decoding goes through this caching wrapper around the plain factory, so both decode
      // paths share whatever it holds.
      _dlfLicenseDataFactory = new CacheDlfLicenseDataFactoryImpl(
            new DlfLicenseDataFactoryImpl(limitValueEvaluator));
   }

   public void setShouldRetryOnLicenseFileNotFound(boolean shouldRetryOnLicenseFileNotFound) {
      if (_log.isDebugEnabled()) {
         _log.debug("shouldRetryOnLicenseFileNotFound is set to " + shouldRetryOnLicenseFileNotFound);
      }
      _shouldRetryOnLicenseFileNotFound = shouldRetryOnLicenseFileNotFound;
   }

   @Override
   public List<DlfLicenseData> decodeLicense(String serialKey, DlfProvider dlfProvider)
         throws DlfLicenseDataDecoderException {
      // The list overload formats each key again and keys its result map by that form, so the
      // lookup below uses this formatted key rather than the caller's raw input.
      serialKey = validateAndFormatLicenseKey(serialKey);

      List<String> serialKeys = new ArrayList<String>();
      serialKeys.add(serialKey);
      Map<String, List<DlfLicenseData>> result = decodeLicense(serialKeys, dlfProvider);
      return result.get(serialKey);
   }

   @Override
   public Map<String, List<DlfLicenseData>> decodeLicense(List<String> serialKeys, DlfProvider dlfProvider)
         throws DlfLicenseDataDecoderException {
      // A null or empty list is rejected as INVALID_LICENSE_KEY before the provider is contacted.
      if (Util.isNullOrEmpty(serialKeys)) {
         throw new DlfLicenseDataDecoderException(
               ReasonType.INVALID_LICENSE_KEY, "Expect non-empty serial keys list.");
      }

      // Every key is validated up front, so one null or empty key fails the call before any DLF is
      // read.
      List<String> formatedKeys = new ArrayList<String>();
      for(String serialKey : serialKeys) {
         formatedKeys.add(validateAndFormatLicenseKey(serialKey));
      }

      return decodeLicenseWithRetry(formatedKeys, dlfProvider);
   }

   @Override
   public DlfLicenseData decodeLicense(String serialKey, String productName, String productVersion,
         String fileVersion, DlfProvider dlfProvider) throws DlfLicenseDataDecoderException {
      serialKey = validateAndFormatLicenseKey(serialKey);

      // All three product fields are required because they select the DLFs through the provider,
      // and fileVersion is also handed on as the failover file version.
      if (Util.isNullOrEmpty(productName)) {
         throw new DlfLicenseDataDecoderException(
               ReasonType.INVALID_LICENSE_KEY, "Expect non-empty product name.");
      }

      if (Util.isNullOrEmpty(productVersion)) {
         throw new DlfLicenseDataDecoderException(
               ReasonType.INVALID_LICENSE_KEY, "Expect non-empty product version.");
      }

      if (Util.isNullOrEmpty(fileVersion)) {
         throw new DlfLicenseDataDecoderException(
               ReasonType.INVALID_LICENSE_KEY, "Expect non-empty file version.");
      }

      return decodeLicenseWithRetry(serialKey, productName, productVersion, fileVersion, dlfProvider);
   }

   private Map<String, List<DlfLicenseData>> decodeLicenseWithRetry(
         List<String> serialKeys, DlfProvider dlfProvider) throws DlfLicenseDataDecoderException {
      // The DLF list is fetched once and shared by all keys; a refresh triggered by one key
      // replaces it for every key after it.
      List<DormantLicense> dlfs = getAllDlfs(dlfProvider);

      HashMap<String, List<DlfLicenseData>> serialKeyToLicenseData
            = new HashMap<String, List<DlfLicenseData>>();
      for(String serialKey : serialKeys) {
         List<DlfLicenseData> licensesData;
         try {
            licensesData = decodeLicenseAllMatches(serialKey, dlfs);
         } catch (DlfLicenseDataDecoderException e) {
            if (_shouldRetryOnLicenseFileNotFound && isLicenseFileNotFoundReasonType(e)) {
               // The retry happens once per key; if the second attempt still finds no file, its
               // exception propagates and the results for earlier keys are discarded.
               dlfProvider.refresh();

               dlfs = getAllDlfs(dlfProvider);
               licensesData = decodeLicenseAllMatches(serialKey, dlfs);
            } else {
               throw e;
            }
         }

         // Duplicate formatted keys are decoded again and overwrite the same map entry.
         serialKeyToLicenseData.put(serialKey, licensesData);
      }

      return serialKeyToLicenseData;
   }

   private DlfLicenseData decodeLicenseWithRetry(String serialKey, String productName,
         String productVersion, String fileVersion, DlfProvider dlfProvider)
         throws DlfLicenseDataDecoderException {
      // The provider narrows the DLFs to the given product, version and file version before any
      // decoding starts.
      List<DormantLicense> dlfs = getDlfs(dlfProvider, productName, productVersion, fileVersion);

      DlfLicenseData licenseData;
      try {
         licenseData = decodeLicenseFirstMatch(serialKey, dlfs, fileVersion);
      } catch (DlfLicenseDataDecoderException e) {
         if (_shouldRetryOnLicenseFileNotFound && isLicenseFileNotFoundReasonType(e)) {
            dlfProvider.refresh();

            dlfs = getDlfs(dlfProvider, productName, productVersion, fileVersion);
            licenseData = decodeLicenseFirstMatch(serialKey, dlfs, fileVersion);
         } else {
            throw e;
         }
      }

      return licenseData;
   }

   /**
    * Works in two passes. In the first pass, only primary DLFs (null hash2) are tried, and the
    * first one that decodes fixes serialKeyHash; later primaries are decoded only if their hash
    * equals it. In the second pass, only secondaries are tried, and each is kept if its hash or
    * hash2 equals serialKeyHash. Example: primaries P1 (hash A, no match), P2 (hash B, match) and
    * P3 (hash C) give serialKeyHash B, and P3 is skipped; a secondary with hash2 B is tried, while
    * one with hashes X/Y is skipped.
    */
   private List<DlfLicenseData> decodeLicenseAllMatches(String serialKey, List<DormantLicense> dlfs)
         throws DlfLicenseDataDecoderException {
      ArrayList<DlfLicenseData> res = new ArrayList<DlfLicenseData>();
      String serialKeyHash = null;

      // decode primary
      for (DormantLicense dlf : dlfs) {
         if (dlf.getHash2() != null) {
            continue; // skip secondary DLFs during primary lookup
         }
         if (serialKeyHash != null && !serialKeyHash.equals(dlf.getHash())) {
            continue;
         }
         DlfLicenseData licenseData = decode(serialKey, dlf, null);
         if (licenseData != null) {
            if (serialKeyHash == null) {
               serialKeyHash = dlf.getHash();
            }
            res.add(licenseData);
         }
      }

      // decode secondary
      for (DormantLicense dlf : dlfs) {
         if (dlf.getHash2() == null) {
            continue; // skip primary DLFs during 2nd round of secondary lookup
         }
         // If no primary matched, serialKeyHash stays null and every secondary is tried.
         if (
               (serialKeyHash != null
                && !serialKeyHash.equals(dlf.getHash())
                && !serialKeyHash.equals(dlf.getHash2())
               ) // does not match serial/hash1, and serial/hash2
         )
         {
            continue;
         }

         DlfLicenseData licenseData = decode(serialKey, dlf, null);
         if (licenseData != null) {
            res.add(licenseData);
         }
      }
      // An empty result raises LICENSE_FILE_NOT_FOUND, the exact reason the retry logic reacts to;
      // only the masked key is logged.
      if (res.size() == 0) {
         if (_log.isWarnEnabled()) {
            _log.warn(
                  String.format("License file not found for serial key: %1$s",
                  LicenseUtil.maskLicenseKey(serialKey)));
         }
         throw new DlfLicenseDataDecoderException(ReasonType.LICENSE_FILE_NOT_FOUND,
               "License file not found for serial key.");
      }

      return res;
   }

   /**
    * Returns the first DLF in provider order that decodes; the rest are not tried.
    */
   private DlfLicenseData decodeLicenseFirstMatch(String serialKey, List<DormantLicense> dlfs,
         String dlfFileVersion) throws DlfLicenseDataDecoderException {
      DlfLicenseData result = null;
      for (DormantLicense dlf : dlfs) {
         DlfLicenseData licenseData = decode(serialKey, dlf, dlfFileVersion);
         if (licenseData != null) {
            result = licenseData;
            break;
         }
      }

      if (result == null) {
         if (_log.isWarnEnabled()) {
            _log.warn(
                  String.format("License file not found for serial key: %1$s",
                  LicenseUtil.maskLicenseKey(serialKey)));
         }
         throw new DlfLicenseDataDecoderException(ReasonType.LICENSE_FILE_NOT_FOUND,
               "License file not found for serial key.");
      }

      return result;
   }

   private DlfLicenseData decode(
         String serialKey, DormantLicense dlf, String dlfFileVersion) throws DlfLicenseDataDecoderException {
      try {
         DlfLicenseData licenseData = _dlfLicenseDataFactory.buildDlfLicenseData(
               serialKey, dlf, dlfFileVersion);
         return licenseData;
      } catch (DlfLicenseDataDecoderException lde) {
         // LICENSE_FILE_NOT_FOUND here only means this particular DLF does not fit the key, so it
         // becomes null and the loops move on to the next file.
         if (lde.getReasonType() == ReasonType.LICENSE_FILE_NOT_FOUND) {
            return null;
         }

         if (_log.isWarnEnabled()) {
            _log.warn(
                  String.format(
                     "Unable to decode serial key: %1$s",
                     LicenseUtil.maskLicenseKey(serialKey)),
                  lde);
         }

         // Any other reason is logged with the masked key and rethrown, ending the search across
         // the remaining DLFs.
         throw lde;
      }
   }

   /**
    * Public and static, so callers can normalize a key the same way before comparing it with
    * decoded keys; a null or empty key raises INVALID_LICENSE_KEY.
    */
   public static String validateAndFormatLicenseKey(String serialKey)
         throws DlfLicenseDataDecoderException {
      if (Util.isNullOrEmpty(serialKey)) {
         throw new DlfLicenseDataDecoderException(
               ReasonType.INVALID_LICENSE_KEY, "Expect non-empty serial key.");
      }
      serialKey = SerialNumChecker.formatSerial(serialKey);
      return serialKey;
   }

   private static List<DormantLicense> getAllDlfs(DlfProvider dlfProvider) throws DlfLicenseDataDecoderException {
      try {
         return dlfProvider.getDlfs();
      } catch (DlfProviderException e) {
         // Provider failures are wrapped so callers only ever see decoder exceptions.
         throw new DlfLicenseDataDecoderException(e);
      }
   }

   private static List<DormantLicense> getDlfs(DlfProvider dlfProvider,
         String productName, String productVersion, String fileVersion) throws DlfLicenseDataDecoderException {
      try {
         return dlfProvider.getDlfs(productName, productVersion, fileVersion);
      } catch (DlfProviderException e1) {
         throw new DlfLicenseDataDecoderException(e1);
      }
   }

   private boolean isLicenseFileNotFoundReasonType(DlfLicenseDataDecoderException e) {
      // Calling equals on the constant means a null reason type simply yields false.
      return ReasonType.LICENSE_FILE_NOT_FOUND.equals(e.getReasonType());
   }
}
