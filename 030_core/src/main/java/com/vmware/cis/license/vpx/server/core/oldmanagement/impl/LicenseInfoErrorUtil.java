/*
 * Turns license-decoding failures or numeric result codes into error-marked
 * LicenseManager.LicenseInfo objects, and reads that mark back. An exception is mapped by walking
 * its cause chain to a DlfLicenseDataDecoderException and turning its reason type into a numeric
 * code, while a result code is used as given. Both paths look up the key and English message in
 * one shared table and end in fillErrorLicenseInfo, which blanks the info's identifying fields and
 * stores lc_error, localizedDiagnostic and diagnostic properties. licenseInfoHasError and
 * getLicenseInfoError treat any info carrying an lc_error property as an error.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.impl;

import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoderException;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.impl.vmodl.LocalizableMessageImpl;
import com.vmware.vim.binding.vim.LicenseManager;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.LocalizableMessage;

import java.util.ArrayList;

/**
 * Creates appropriate LicenseInfo objects according to the errors produced by license validation
 * logic.
 */

public class LicenseInfoErrorUtil {

   // VC localized message
   public static final String LIC_INFO_LOCALIZABLE_DECODE_ERROR =
                  "com.vmware.vim.vc.license.error.decode";

   // Equivalent of lc_error enum.

   public static final int LC_ERROR_INVALID_LICENSE_CODE = 1;
   /**
    * The mapping methods below repeat these codes, keys and messages as literals, so a change here
    * alone does not change the LicenseInfo that is produced.
    */
   public static final String LC_ERROR_INVALID_LICENSE = "invalidLicense";
   public static final String LC_ERROR_INVALID_LICENSE_MSG =
                  "Invalid serial number";

   public static final int LC_ERROR_EXCLUDED_LICENSE_CODE = 23;
   public static final String LC_ERROR_EXCLUDED_LICENSE = "excludedLicense";
   public static final String LC_ERROR_EXCLUDED_LICENSE_MSG =
                  "License is excluded";

   public static final int LC_ERROR_LICENSE_EXPIRED_CODE = 2;
   public static final String LC_ERROR_LICENSE_EXPIRED = "licenseExpired";
   public static final String LC_ERROR_LICENSE_EXPIRED_MSG = "License has Expired";

   public static final int LC_ERROR_LICENSE_FILE_NOT_FOUND_CODE = 5;
   public static final String LC_ERROR_LICENSE_FILE_NOT_FOUND =
                  "licenseFileNotFound";
   public static final String LC_ERROR_LICENSE_FILE_NOT_FOUND_MSG =
                  "License is not valid for this product";

   public static final int LC_ERROR_LICENSE_INCOMPATIBLE_CODE = 4;
   public static final String LC_ERROR_LICENSE_INCOMPATIBLE =
                  "licenseIncompatible";
   public static final String LC_ERROR_LICENSE_INCOMPATIBLE_MSG =
                  "License is not compatible with this product";

   /**
    * Fallback for an exception with no recognised reason and for any result code outside the
    * table.
    */
   public static final int LC_ERROR_UNKNOWN_CODE = -1;
   public static final String LC_ERROR_UNKNOWN = "unknownError";
   public static final String LC_ERROR_UNKNOWN_MSG =
                  "No description for lc_error code";

   /**
    * Generates a license info from an exception
    */
   public static LicenseManager.LicenseInfo createLicenseInfoErrorFromException(Exception e) {
      LicenseManager.LicenseInfo res = new LicenseManager.LicenseInfo();
      // The fresh info has no prior properties, so only the error properties and blanked fields
      // end up in it.
      fillLicenseInfoErrorFromException(e, res);
      return res;
   }

   /**
    * Generates a license info from the error code
    *
    * @param lcErrorResultCode Error code to be turned into a license error.
    * @return license info filled with the license error.
    */
   public static LicenseManager.LicenseInfo createLicenseInfoErrorFromResultCode(
                  int lcErrorResultCode) {
      LicenseManager.LicenseInfo res = new LicenseManager.LicenseInfo();
      // Code 23 gives key excludedLicense and message "License is excluded"; an unmapped code such
      // as 7 keeps 7 as lc_error but gets the unknownError key and message.
      fillLicenseInfoErrorFromResultCode(lcErrorResultCode, res);
      return res;
   }

   /**
    * Generates a license info from an exception
    *
    * @param e Exception (expected DlfLicenseDataDecoderException) that is thrown while
    *        license decoding.
    * @param license output license info to be filled with the license error.
    */
   public static void fillLicenseInfoErrorFromException(
                  Exception e,
                  LicenseManager.LicenseInfo license) {
      // The assert only runs with assertions enabled; otherwise a null license fails at the first
      // setter in fillErrorLicenseInfo.
      assert license != null;

      // The array holds code, key and message in that order, and the casts below depend on it.
      Object[] errorKeyMsgPair = parseExceptionToErrorKeyMsgPair(e);
      Integer errorCode = (Integer) errorKeyMsgPair[0];
      String errorKey = (String) errorKeyMsgPair[1];
      String errorMsg = (String) errorKeyMsgPair[2];
      fillErrorLicenseInfo(license, errorCode, errorKey, errorMsg);
   }

   /**
    * Generates a license info from the error code
    *
    * @param lcErrorResultCode - Error code. This error code is deciphered into user readable
    *           message and its keys.
    * @param license output license info to be filled with the license error.
    */
   private static void fillLicenseInfoErrorFromResultCode(
                  int lcErrorResultCode,
                  LicenseManager.LicenseInfo license) {
      assert license != null;

      Integer errorCode = Integer.valueOf(lcErrorResultCode);
      // Unlike the exception path, the caller's code is kept even when the table does not know it.
      Object[] errorKeyMsgPair = extractErrorKeyAndMessage(errorCode.intValue());
      String errorKey = (String) errorKeyMsgPair[0];
      String errorMsg = (String) errorKeyMsgPair[1];
      fillErrorLicenseInfo(license, errorCode, errorKey, errorMsg);
   }

   private static void fillErrorLicenseInfo(
                  LicenseManager.LicenseInfo license,
                  Integer errorCode,
                  String errorKey,
                  String errorMsg) {
      assert license != null;

      // Clear the properties so that we don't try to merge an existing one in
      license.setProperties(new KeyAnyValue[0]);

      // Clear out fields which might cause us problems
      license.setLicenseKey("");
      // Blanking these keeps values from a previously decoded license from surviving next to the
      // error.
      license.setEditionKey("");
      license.setName("");
      license.setTotal(0);
      license.setCostUnit("");

      ArrayList<KeyAnyValue> errorProps = buildErrorProps(errorCode, errorKey, errorMsg);
      // Properties were set to an empty array above, so the merge combines the error properties
      // with nothing left over from before.
      license.setProperties(EvdatixUtil.mergeKeyValues(errorProps, license.getProperties()));
   }

   private static ArrayList<KeyAnyValue> buildErrorProps(Integer errorCode, String errorKey, String errorMsg) {
      ArrayList<KeyAnyValue> props = new ArrayList<KeyAnyValue>();
      // getLicenseInfoError looks up this key, so this property is what marks the info as an
      // error.
      EvdatixUtil.addKeyValue("lc_error", errorCode, props);
      // A VC defined localizable message
      LocalizableMessage localizableMessage = createLocalizableMessage(errorKey);

      // The localizable message carries the decode-error key with the error key as its diagnostic
      // argument, while the plain diagnostic entry holds the English text.
      EvdatixUtil.addKeyValue("localizedDiagnostic", localizableMessage, props);

      EvdatixUtil.addKeyValue("diagnostic", errorMsg, props);
      return props;
   }

   private static Object[] parseExceptionToErrorKeyMsgPair(Exception e) {
      // These defaults stand when no decoder exception is found.
      int errorCode = -1;
      String errorKey = "unknownError";
      String errorMsg = "No description for lc_error code";

      // Null when neither e nor any of its causes is a decoder exception, leaving the code at -1.
      DlfLicenseDataDecoderException lde = extractDlfLicenseDataDecoderException(e);
      if (lde != null) {
         // A reason type not tested below also leaves the code at -1.
         DlfLicenseDataDecoderException.ReasonType reason = lde.getReasonType();
         if (reason == DlfLicenseDataDecoderException.ReasonType.INVALID_LICENSE_KEY) {
            errorCode = 1;
         } else if (reason == DlfLicenseDataDecoderException.ReasonType.LICENSE_EXCLUDED) {
            errorCode = 23;
         } else if (reason == DlfLicenseDataDecoderException.ReasonType.LICENSE_EXPIRED) {
            errorCode = 2;
         } else if (reason == DlfLicenseDataDecoderException.ReasonType.LICENSE_FILE_NOT_FOUND) {
            errorCode = 5;
         } else if (reason == DlfLicenseDataDecoderException.ReasonType.LICENSE_INCOMPATIBLE) {
            errorCode = 4;
         }
      }
      // The key and message come from the same table as the result-code path, so LICENSE_EXPIRED
      // becomes code 2, key licenseExpired and "License has Expired" either way.
      Object[] errorKeyAndMessage = extractErrorKeyAndMessage(errorCode);
      errorKey = (String) errorKeyAndMessage[0];
      errorMsg = (String) errorKeyAndMessage[1];

      // The int code is autoboxed to Integer, which fillLicenseInfoErrorFromException casts back.
      return new Object[] { errorCode, errorKey, errorMsg };
   }

   private static Object[] extractErrorKeyAndMessage(int errorCode) {
      String errorKey = "unknownError";
      String errorMsg = "No description for lc_error code";

      // Any code not matched here, including -1, keeps the unknownError key and message.
      if (errorCode == 1) {
         errorKey = "invalidLicense";
         errorMsg = "Invalid serial number";
      } else if (errorCode == 23) {
         errorKey = "excludedLicense";
         errorMsg = "License is excluded";
      } else if (errorCode == 2) {
         errorKey = "licenseExpired";
         errorMsg = "License has Expired";
      } else if (errorCode == 5) {
         errorKey = "licenseFileNotFound";
         errorMsg = "License is not valid for this product";
      } else if (errorCode == 4) {
         errorKey = "licenseIncompatible";
         errorMsg = "License is not compatible with this product";
      }
      return new Object[] { errorKey, errorMsg };
   }

   /**
    * Find the Dlf exception in the exception chain.
    */
   private static DlfLicenseDataDecoderException extractDlfLicenseDataDecoderException(Throwable t) {
      // A null argument fails this test and then throws on getCause, so callers must pass a
      // non-null exception.
      if (t instanceof DlfLicenseDataDecoderException) {
         return (DlfLicenseDataDecoderException) t;
      }

      Throwable cause = t.getCause();

      // A chain ends when getCause returns null, which ends the search without a match.
      if (cause == null) {
         return null;
      }

      return extractDlfLicenseDataDecoderException(cause);
   }

   private static LocalizableMessage createLocalizableMessage(String errorKey) {
      LocalizableMessage localizableMessage = new LocalizableMessageImpl();
      // Every decode error shares this one message key; only the diagnostic argument differs
      // between errors.
      localizableMessage.setKey(LIC_INFO_LOCALIZABLE_DECODE_ERROR);
      KeyAnyValue diagnostic = new KeyAnyValueImpl();
      diagnostic.setKey("diagnostic");
      diagnostic.setValue(errorKey);
      KeyAnyValue[] arg = { diagnostic };
      localizableMessage.setArg(arg);
      return localizableMessage;
   }

   /**
    * Checks whether the license info is for an error
    */
   public static boolean licenseInfoHasError(LicenseManager.LicenseInfo licenseInfo) {
      assert licenseInfo != null;

      // Any stored lc_error counts, including -1 for unknown errors.
      Integer lcError = getLicenseInfoError(licenseInfo);
      return lcError != null;
   }

   /**
    * Fetches the lc_error value from the license info.
    */
   public static Integer getLicenseInfoError(LicenseManager.LicenseInfo licenseInfo) {
      assert licenseInfo != null;

      // The cast expects the Integer stored by buildErrorProps; a missing key yields null, which
      // means no error.
      Integer lcError = (Integer) EvdatixUtil.findFirstValue("lc_error", licenseInfo.getProperties());

      return lcError;
   }
}
