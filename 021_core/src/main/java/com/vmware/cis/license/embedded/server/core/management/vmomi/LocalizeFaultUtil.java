/*
 * Turns a ManagementException raised by the license management code into a LocalizableMessage and
 * attaches it to the fault that goes back to the caller. localizeFault is the only public entry:
 * it has createLocalizableMessage pick a builder by the exception's runtime type, then hands the
 * result to EvdatixUtil. Each builder chooses a key under cis.license.error.management and, for
 * most keys, a table of name/value argument pairs passed to EvdatixUtil.buildLocalizableMessage.
 * Argument values go through shared helpers: single strings pass through emptyForNull, string
 * arrays are encoded by EvdatixUtil, dates become ISO text or "permanent", and serial keys are
 * masked unless isLicenseAdmin is true. The class keeps no state, so its static methods have no
 * required call order.
 */
package com.vmware.cis.license.embedded.server.core.management.vmomi;

import static com.vmware.cis.license.common.misc.Util.emptyForNull;

import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.embedded.server.core.management.exception.AlreadyExistsException;
import com.vmware.cis.license.embedded.server.core.management.exception.AlreadyExistsException.AssetAlreadyExistsException;
import com.vmware.cis.license.embedded.server.core.management.exception.AlreadyExistsException.LicenseAlreadyExistsException;
import com.vmware.cis.license.embedded.server.core.management.exception.AlreadyExistsException.SerialKeysAlreadyExistException;
import com.vmware.cis.license.embedded.server.core.management.exception.AssetUpdateNotAllowedException;
import com.vmware.cis.license.embedded.server.core.management.exception.AssetUpdateNotAllowedException.EvalNotAllowedException;
import com.vmware.cis.license.embedded.server.core.management.exception.AssetUpdateNotAllowedException.FeatureNotAllowedException;
import com.vmware.cis.license.embedded.server.core.management.exception.AssetUpdateNotAllowedException.VersionNotAllowedException;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSerialKeyException;
import com.vmware.cis.license.embedded.server.core.management.exception.ExportDataException;
import com.vmware.cis.license.embedded.server.core.management.exception.ImportDataException;
import com.vmware.cis.license.embedded.server.core.management.exception.ImportDataException.CorruptedDataException;
import com.vmware.cis.license.embedded.server.core.management.exception.ImportDataException.TamperedDataException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidIdException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidAssetRegisterSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidAssetSearchSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidAssetUpdateLicenseSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidAssetUpdateSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidEvalSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidEvalUpdateSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidLicenseAddSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidLicenseDescriptionAddSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidLicenseSearchSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidLicenseUpdateSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidProductSearchSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseAssignmentException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseAssignmentException.LicenseDowngradeException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseAssignmentException.LicenseExpiredException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseAssignmentException.LicenseIncompatibleException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseAssignmentException.LicenseLimitExceededException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseRemovalNotAllowedException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseRemovalNotAllowedException.LicenseAssignedException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseUpdateNotAllowedException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseUpdateNotAllowedException.IncompatibleSerialKeysException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseUpdateNotAllowedException.InvalidExpirationDateException;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.embedded.server.core.management.exception.MyVMwareSyncPreviewException;
import com.vmware.cis.license.embedded.server.core.management.exception.NotFoundException;
import com.vmware.cis.license.embedded.server.core.management.exception.StorageException;
import com.vmware.cis.license.embedded.server.core.misc.LicenseUtil;
import com.vmware.vim.binding.cis.license.fault.DataImportFault;
import com.vmware.vim.binding.impl.vmodl.LocalizableMessageImpl;
import com.vmware.vim.binding.vmodl.LocalizableMessage;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Sets LocalizableMessage on EVDATIX Faults thrown by the server.
 */
public class LocalizeFaultUtil {
   /**
    * Called when a Fault was thrown by the server.
    *
    * @param fault The fault thrown by the server.
    * @param originalError Underlying error
    * @param isLicenseAdmin Indicates if the authorized user has 'LicenseAdmin' privilege
    */
   public static void localizeFault(Exception fault, ManagementException originalError,
         boolean isLicenseAdmin) {
      // The message is built from originalError, not from fault, so the text depends only on the
      // management exception type and its data; isLicenseAdmin only decides whether serial keys
      // appear masked.
      LocalizableMessage localizableMessage =
            createLocalizableMessage(originalError, isLicenseAdmin);
      // Whatever createLocalizableMessage returned is passed on as is, including null when no
      // branch there matched.
      EvdatixUtil.setEvdatixFaultLocalizeMessage(fault, localizableMessage);
   }

   /**
    * Dispatches on the runtime type with an if/else chain, so the first matching instanceof wins;
    * an exception that is an instance of two listed types gets the earlier branch's message. Any
    * other ManagementException subtype leaves the result null.
    */
   private static LocalizableMessage createLocalizableMessage(ManagementException e,
         boolean isLicenseAdmin) {
      LocalizableMessage localizableMessage = null;

      // Only the builders for already-exists, decode and update-not-allowed errors take
      // isLicenseAdmin, because those are the three paths that can put serial keys into the
      // message.
      if (e instanceof AlreadyExistsException) {
         localizableMessage = createAlreadyExistsLocalizableMessage(
               (AlreadyExistsException) e, isLicenseAdmin);
      } else if (e instanceof AssetUpdateNotAllowedException) {
         localizableMessage = createAssetUpdateNotAllowedLocalizableMessage(
               (AssetUpdateNotAllowedException) e);
      } else if (e instanceof DecodeSerialKeyException) {
         localizableMessage = createDecodeSerialKeyLocalizableMessage(
               (DecodeSerialKeyException) e, isLicenseAdmin);
      } else if (e instanceof ExportDataException) {
         localizableMessage = createDataExportLocalizableMessage((ExportDataException) e);
      } else if (e instanceof ImportDataException) {
         // The builder is called by its name as declared below.
         localizableMessage = createDataImportLozalizableMessage((ImportDataException) e);
      } else if (e instanceof InvalidIdException) {
         localizableMessage = createInvalidIdLocalizableMessage((InvalidIdException) e);
      } else if (e instanceof InvalidSpecException) {
         localizableMessage = createInvalidSpecLocalizableMessage((InvalidSpecException) e);
      } else if (e instanceof LicenseAssignmentException) {
         localizableMessage = createLicenseAssignmentLocalizableMessage(
               (LicenseAssignmentException) e);
      } else if (e instanceof LicenseRemovalNotAllowedException) {
         localizableMessage = createLicenseRemovalNotAllowedLocalizableMessage(
                (LicenseRemovalNotAllowedException) e);
      } else if (e instanceof LicenseUpdateNotAllowedException) {
         localizableMessage = createLicenseUpdateNotAllowedLocalizableMessage(
               (LicenseUpdateNotAllowedException) e, isLicenseAdmin);
      } else if (e instanceof NotFoundException) {
         localizableMessage = createNotFoundLocalizableMessage((NotFoundException) e);
      } else if (e instanceof MyVMwareSyncPreviewException) {
         localizableMessage = createMyVMwareSyncPreviewLocalizableMessage(
               (MyVMwareSyncPreviewException) e);
      } else if (e instanceof StorageException) {
         localizableMessage = createStorageLocalizableMessage((StorageException) e);
      }

      return localizableMessage;
   }

   /**
    * Picks one of four keys from the exception's reason type and always passes the offending ids
    * under the argument name "invalidIds".
    */
   private static LocalizableMessage
         createInvalidIdLocalizableMessage(InvalidIdException e) {
      String messageKey = null;
      // Reason types are enum constants compared with ==; a reason type outside these four leaves
      // messageKey null, and that null key is still handed to buildLocalizableMessage.
      if (e.getReasonType() == InvalidIdException.ReasonType.ASSET_ID_ERROR) {
         messageKey = "cis.license.error.management.InvalidAssetId";
      } else if (e.getReasonType() == InvalidIdException.ReasonType.LICENSE_ID_ERROR) {
         messageKey = "cis.license.error.management.InvalidLicenseId";
      } else if (e.getReasonType() == InvalidIdException.ReasonType.LICENSE_DESCRIPTION_ID_ERROR) {
         messageKey = "cis.license.error.management.InvalidLicenseDescriptionId";
      } else if (e.getReasonType() == InvalidIdException.ReasonType.PRODUCT_ID_ERROR) {
         messageKey = "cis.license.error.management.InvalidProductId";
      }
      // The argument table is an array of rows, each row a two-element {name, value} pair; here
      // there is one row, with the id array encoded into a single string by createMessageArgValue.
      LocalizableMessage localizableMessage =
            EvdatixUtil.buildLocalizableMessage(
                  messageKey,
                  new String[][] {
                      { "invalidIds",
                       createMessageArgValue(e.getEntityIds()) } });

      return localizableMessage;
   }

   /**
    * Maps each InvalidSpecException subtype to its own key; these messages carry no arguments, so
    * the null table is passed.
    */
   private static LocalizableMessage createInvalidSpecLocalizableMessage(
         InvalidSpecException e) {
      String messageKey = null;

      // Eval add specs map to the key ending in InvalidEvalAddSpec, not InvalidEvalSpec, so the
      // key and the class name differ here.
      if (e instanceof InvalidLicenseAddSpecException) {
         messageKey = "cis.license.error.management.InvalidLicenseAddSpec";
      } else if (e instanceof InvalidLicenseUpdateSpecException) {
         messageKey = "cis.license.error.management.InvalidLicenseUpdateSpec";
      } else if (e instanceof InvalidAssetRegisterSpecException) {
         messageKey = "cis.license.error.management.InvalidAssetRegisterSpec";
      } else if (e instanceof InvalidAssetUpdateSpecException) {
         messageKey = "cis.license.error.management.InvalidAssetUpdateSpec";
      } else if (e instanceof InvalidAssetUpdateLicenseSpecException) {
         messageKey = "cis.license.error.management.InvalidAssetUpdateLicenseSpec";
      } else if (e instanceof InvalidLicenseDescriptionAddSpecException) {
         messageKey = "cis.license.error.management.InvalidLicenseDescriptionAddSpec";
      } else if (e instanceof InvalidEvalSpecException) {
         messageKey = "cis.license.error.management.InvalidEvalAddSpec";
      } else if (e instanceof InvalidEvalUpdateSpecException) {
         messageKey = "cis.license.error.management.InvalidEvalUpdateSpec";
      } else if (e instanceof InvalidLicenseSearchSpecException) {
         messageKey = "cis.license.error.management.InvalidLicenseSearchSpec";
      } else if (e instanceof InvalidAssetSearchSpecException) {
         messageKey = "cis.license.error.management.InvalidAssetSearchSpec";
      } else if (e instanceof InvalidProductSearchSpecException) {
         messageKey = "cis.license.error.management.InvalidProductSearchSpec";
      } else {
         // Unlike the assert(false) branches elsewhere, this throw happens whether or not JVM
         // assertions are enabled, so an unlisted spec subtype aborts localization with an
         // AssertionError.
         throw new AssertionError("Unknown InvalidSpecException: " + e.getClass());
      }

      // The explicit (String[][]) cast makes null go to the overload of buildLocalizableMessage
      // that takes the argument table.
      LocalizableMessage localizableMessage =
            EvdatixUtil.buildLocalizableMessage(messageKey, (String[][]) null);
      return localizableMessage;
   }

   /**
    * Every branch passes the asset id through emptyForNull; the feature branch adds the encoded
    * feature id array and the version branch adds the version string.
    */
   private static LocalizableMessage createAssetUpdateNotAllowedLocalizableMessage(
         AssetUpdateNotAllowedException e) {
      LocalizableMessage localizableMessage = null;
      // The eval branch reads getAssetId straight from the base type, while the other two cast
      // first to reach their own getters.
      if (e instanceof EvalNotAllowedException) {
         localizableMessage =
               EvdatixUtil.buildLocalizableMessage(
                     "cis.license.error.management.EvalNotAllowed",
                     new String[][] { { "assetId",
                         emptyForNull(e.getAssetId()) } });
      } else if (e instanceof FeatureNotAllowedException) {
         FeatureNotAllowedException ex = (FeatureNotAllowedException) e;
         localizableMessage =
               EvdatixUtil.buildLocalizableMessage(
                     "cis.license.error.management.FeatureNotAllowed",
                     new String[][] {
                         { "assetId",
                          emptyForNull(ex.getAssetId()) },
                         { "featureIds",
                          createMessageArgValue(ex.getFeatureIds()) } });
      } else if (e instanceof VersionNotAllowedException) {
         VersionNotAllowedException ex = (VersionNotAllowedException) e;
         localizableMessage =
               EvdatixUtil.buildLocalizableMessage(
                     "cis.license.error.management.VersionNotAllowed",
                     new String[][] {
                         { "assetId",
                          emptyForNull(ex.getAssetId()) },
                         { "version",
                          emptyForNull(ex.getVersion()) } });
      } else {
         // assert(false) only throws when JVM assertions are enabled; otherwise control falls
         // through and the method returns the initial null.
         assert(false);
      }
      return localizableMessage;
   }

   /**
    * A license that is still assigned is reported with the InvalidLicenseId key and its ids under
    * "invalidIds", the same key and argument name that createInvalidIdLocalizableMessage uses for
    * LICENSE_ID_ERROR.
    */
   private static LocalizableMessage createLicenseRemovalNotAllowedLocalizableMessage(
         LicenseRemovalNotAllowedException e) {
      LocalizableMessage localizableMessage = null;
      if (e instanceof LicenseAssignedException) {
         LicenseAssignedException ex = (LicenseAssignedException) e;
         localizableMessage =
             EvdatixUtil.buildLocalizableMessage(
                   "cis.license.error.management.InvalidLicenseId",
                   new String[][] {
                       { "invalidIds",
                        createMessageArgValue(ex.getLicenseIds()) } });
      } else {
         // With assertions disabled, any other removal subtype yields a null message.
         assert(false);
      }
      return localizableMessage;
   }

   /**
    * Both branches pass the license id; the serial-key branch masks both key arrays with the same
    * isLicenseAdmin flag, so old and new keys are shown in the same form.
    */
   private static LocalizableMessage createLicenseUpdateNotAllowedLocalizableMessage(
         LicenseUpdateNotAllowedException e, boolean isLicenseAdmin) {
      LocalizableMessage localizableMessage = null;
      // Masking happens before encoding: maskSerialKeysIfNecessary returns an array, and
      // createMessageArgValue(String[]) then turns it into one argument string.
      if (e instanceof IncompatibleSerialKeysException) {
         IncompatibleSerialKeysException ex = (IncompatibleSerialKeysException) e;
         localizableMessage =
               EvdatixUtil.buildLocalizableMessage(
                     "cis.license.error.management.IncompatibleSerialKeys",
                     new String[][] {
                         { "licenseId",
                          emptyForNull(ex.getLicenseId()) },
                          { "oldSerialKeys",
                             createMessageArgValue(maskSerialKeysIfNecessary(
                                 ex.getOldSerialKeys(), isLicenseAdmin)) },
                          { "newSerialKeys",
                             createMessageArgValue(maskSerialKeysIfNecessary(
                                 ex.getNewSerialKeys(), isLicenseAdmin)) } });
      } else if (e instanceof InvalidExpirationDateException) {
         // The old and new dates go through the Date overload of createMessageArgValue, so a null
         // date on either side appears as "permanent" rather than a formatted date.
         InvalidExpirationDateException ex = (InvalidExpirationDateException) e;
         localizableMessage =
               EvdatixUtil.buildLocalizableMessage(
                     "cis.license.error.management.InvalidExpirationDate",
                     new String[][] {
                         { "licenseId",
                          emptyForNull(ex.getLicenseId()) },
                         { "oldDate",
                          createMessageArgValue(ex.getOldDate()) },
                      { "newDate",
                             createMessageArgValue(ex.getNewDate()) } });
      } else {
         assert(false);
      }
      return localizableMessage;
   }

   /**
    * Same shape as createInvalidIdLocalizableMessage: one of four keys by reason type, with the
    * entity ids encoded under "missingIds".
    */
   private static LocalizableMessage createNotFoundLocalizableMessage(
         NotFoundException e) {
      String messageKey = null;
      // A reason type outside these four leaves messageKey null, which is then passed as the key.
      if (e.getReasonType() == NotFoundException.ReasonType.ASSET_NOT_FOUND_ERROR) {
         messageKey = "cis.license.error.management.AssetNotFound";
      } else if (e.getReasonType() == NotFoundException.ReasonType.LICENSE_NOT_FOUND_ERROR) {
         messageKey = "cis.license.error.management.LicenseNotFound";
      } else if (e.getReasonType() == NotFoundException.ReasonType.LICENSE_DESCRIPTION_NOT_FOUND) {
         messageKey = "cis.license.error.management.LicenseDescriptionNotFound";
      } else if (e.getReasonType() == NotFoundException.ReasonType.PRODUCT_NOT_FOUND_ERROR) {
         messageKey = "cis.license.error.management.ProductNotFound";
      }

      LocalizableMessage localizableMessage =
            EvdatixUtil.buildLocalizableMessage(messageKey,
                  new String[][] {{"missingIds",
                      createMessageArgValue(e.getEntityIds())}});
      return localizableMessage;
   }

   /**
    * Each branch sets a key and a string array of ids; the shared call at the end builds the
    * message, so every key gets the ids under the single argument name "existingIds".
    */
   private static LocalizableMessage createAlreadyExistsLocalizableMessage(
         AlreadyExistsException e, boolean isLicenseAdmin) {
      LocalizableMessage localizableMessage = null;

      String messageKey = null;
      // Stays null if the assert(false) branch is reached with assertions disabled; then both the
      // key and the array passed on are null.
      String[] existingIds = null;
      if (e instanceof AssetAlreadyExistsException) {
         messageKey = "cis.license.error.management.AssetAlreadyExists";
         existingIds = ((AssetAlreadyExistsException) e).getAssetIds();
      } else if (e instanceof LicenseAlreadyExistsException) {
         messageKey = "cis.license.error.management.LicenseAlreadyExists";
         existingIds = ((LicenseAlreadyExistsException) e).getLicenseIds();
      } else if (e instanceof SerialKeysAlreadyExistException) {
         messageKey = "cis.license.error.management.SerialKeysAlreadyExists";
         // Serial keys are masked here before they are stored in existingIds, so for a caller
         // without admin rights the argument list carries masked keys.
         existingIds = maskSerialKeysIfNecessary(
            ((SerialKeysAlreadyExistException) e).getSerialKeys(), isLicenseAdmin);
      } else {
         assert(false);
      }

      // Built once for all three subtypes, after the branch has filled in messageKey and
      // existingIds.
      localizableMessage =
            EvdatixUtil.buildLocalizableMessage(messageKey,
                  new String[][] {
                      { "existingIds",
                          createMessageArgValue(existingIds) } });
      return localizableMessage;
   }

   /**
    * The first three branches send fields of the specific subtype; the limit branch uses the base
    * class's license-name map; any other subtype gets a fixed key with no arguments.
    */
   private static LocalizableMessage createLicenseAssignmentLocalizableMessage(
         LicenseAssignmentException e) {
      LocalizableMessage localizableMessage = null;
      if (e instanceof LicenseDowngradeException) {
         LicenseDowngradeException ex = (LicenseDowngradeException) e;
          localizableMessage =
               EvdatixUtil.buildLocalizableMessage(
                     "cis.license.error.management.LicenseDowngrade",
                     new String[][] {
                         { "assetId",
                          emptyForNull(ex.getAssetId()) },
                       { "featureIds",
                             createMessageArgValue(ex.getFeatureIds()) } });
      } else if (e instanceof LicenseExpiredException) {
         LicenseExpiredException ex = (LicenseExpiredException) e;
          // The expiration date uses the Date overload, so a null date becomes "permanent", for
          // example "permanent" instead of an ISO date for a license that never expires.
          localizableMessage =
               EvdatixUtil.buildLocalizableMessage(
                     "cis.license.error.management.LicenseExpired",
                     new String[][] {
                         { "assetId",
                          emptyForNull(ex.getAssetId()) },
                       { "licenseName",
                             emptyForNull(ex.getLicenseName()) },
                       { "expirationDate",
                          createMessageArgValue(ex.getExpirationDate()) } });
      } else if (e instanceof LicenseIncompatibleException) {
         LicenseIncompatibleException ex = (LicenseIncompatibleException) e;
         localizableMessage =
               EvdatixUtil.buildLocalizableMessage(
                     "cis.license.error.management.LicenseIncompatible",
                     new String[][] {
                         { "assetId",
                          emptyForNull(ex.getAssetId()) },
                         { "licenseName",
                         emptyForNull(ex.getLicenseName()) },
                         { "assetVersion",
                          emptyForNull(ex.getAssetVersion()) },
                         { "productName",
                          emptyForNull(ex.getProductName()) },
                         { "productVersion",
                          emptyForNull(ex.getProductVersion()) } });
      } else if (e instanceof LicenseLimitExceededException) {
         // getLicenseNameToAssetIds is called on the base type, so the map comes from
         // LicenseAssignmentException itself rather than a subtype getter.
         Map<String, List<String>> licenseNameToAssetIdsMap = e.getLicenseNameToAssetIds();
         // Only the map's keys are passed; the asset id lists are not part of the message even
         // though the argument is named "licenseNameToAssetIds". The key order is the map's
         // iteration order, and an empty map gives an empty array.
         String[] licenseNames = licenseNameToAssetIdsMap.keySet().toArray(new String[0]);
          localizableMessage =
               EvdatixUtil.buildLocalizableMessage(
                     "cis.license.error.management.LicenseLimitExceeded",
                     new String[][] {
                         { "licenseNameToAssetIds",
                          createMessageArgValue(licenseNames) } });
      } else {
         // Other assignment errors get the generic assignment message key.
         localizableMessage = new LocalizableMessageImpl();
         // This message is built directly rather than through EvdatixUtil, so it has a key and no
         // arguments.
         localizableMessage.setKey("cis.license.error.management.LicenseAssignment");
      }
      return localizableMessage;
   }

   /**
    * All of the exception's serial keys go into the "serialKeys" argument, masked first when
    * isLicenseAdmin is false.
    */
   private static LocalizableMessage createDecodeSerialKeyLocalizableMessage(
      DecodeSerialKeyException e, boolean isLicenseAdmin) {

      LocalizableMessage localizableMessage =
          EvdatixUtil.buildLocalizableMessage(
                "cis.license.error.management.DecodeSerialKey",
                new String[][] {
                    { "serialKeys",
                        createMessageArgValue(maskSerialKeysIfNecessary(
                            e.getSerialKeys(), isLicenseAdmin)) } });
      return localizableMessage;
   }

   /**
    * Export failures have one fixed key and no arguments; nothing from the exception is read.
    */
   private static LocalizableMessage createDataExportLocalizableMessage(
         ExportDataException e) {
      LocalizableMessage localizableMessage =
            EvdatixUtil.buildLocalizableMessage(
                  "cis.license.error.management.ExportData",
                  (String[][]) null);
      return localizableMessage;
   }

   /**
    * The single "reason" argument is the name of a DataImportFault.ReasonType constant, for
    * example "dataCorruptedError" for a CorruptedDataException.
    */
   private static LocalizableMessage createDataImportLozalizableMessage(
         ImportDataException e) {
      String reason = null;

      // Corrupted and tampered data get their own reason names; every other ImportDataException,
      // including the base class itself, falls back to the "other" constant.
      if (e instanceof CorruptedDataException) {
         reason = DataImportFault.ReasonType.dataCorruptedError.name();
      } else if (e instanceof TamperedDataException) {
         reason = DataImportFault.ReasonType.dataTamperedError.name();
      } else {
         reason = DataImportFault.ReasonType.other.name();
      }

      // The key is the same for all import failures; only the reason argument tells them apart.
      LocalizableMessage localizableMessage =
            EvdatixUtil.buildLocalizableMessage(
                  "cis.license.error.management.ImportData",
                  new String[][] {
                      { "reason",
                       reason } });
      return localizableMessage;
   }

   /**
    * Chooses one of three argument-free keys by reason type.
    */
   private static LocalizableMessage createMyVMwareSyncPreviewLocalizableMessage(
         MyVMwareSyncPreviewException e) {
      LocalizableMessage resultLocalizableMessage = null;
      // The constant is the receiver of equals, so a null reason type compares false instead of
      // throwing NullPointerException and ends in the else branch.
      if (MyVMwareSyncPreviewException.ReasonType.INVALID_ARGUMENT.equals(e.getReasonType())) {
         resultLocalizableMessage =
               EvdatixUtil.buildLocalizableMessage(
                     "cis.license.error.management.MyVMwareSyncPreviewInvalidArgument",
                     (String[][]) null);
      } else if (MyVMwareSyncPreviewException.ReasonType.REPORT_ERROR.equals(e.getReasonType())) {
         resultLocalizableMessage =
               EvdatixUtil.buildLocalizableMessage(
                     "cis.license.error.management.MyVMwareSyncPreviewReportError",
                     (String[][]) null);
      } else if (MyVMwareSyncPreviewException.ReasonType.OTHER.equals(e.getReasonType())) {
         resultLocalizableMessage =
               EvdatixUtil.buildLocalizableMessage(
                     "cis.license.error.management.MyVMwareSyncPreviewOther",
                     (String[][]) null);
      } else {
         // Reached for a null reason type or any reason type beyond the three above; it throws
         // even when JVM assertions are disabled.
         final String message = "Unknown MyVMwareSyncPreviewException: " + e.getClass();
         throw new AssertionError(message);
      }
      return resultLocalizableMessage;
   }

   /**
    * Storage failures report the affected entity ids, encoded into the "entityIds" argument.
    */
   private static LocalizableMessage
      createStorageLocalizableMessage(StorageException e) {
      LocalizableMessage localizableMessage =
          EvdatixUtil.buildLocalizableMessage(
                "cis.license.error.management.Storage",
                new String[][] {{"entityIds",
                      createMessageArgValue(e.getEntityIds())}});
      return localizableMessage;
   }

   /**
    * Joins several values into the single string that a message argument can hold, using
    * EvdatixUtil's encoding so each value stays separate; callers choose this overload or the Date
    * one by the static type of their argument.
    */
   private static String createMessageArgValue(String[] multiValue) {
      return EvdatixUtil.encodeMultiValueForLocalizeMessageArgument(multiValue);
   }

   /**
    * Dates use ISO format through DateUtil, so the text is the same no matter where the fault is
    * handled.
    */
   private static String createMessageArgValue(Date date) {
      // A null date stands for a permanent license
      String dateStr = date != null ? DateUtil.formatISODate(date) : "permanent";
      return dateStr;
   }

   /**
    * Returns either the masked array from LicenseUtil or the caller's own array, unchanged when
    * isLicenseAdmin is true.
    */
   private static String[] maskSerialKeysIfNecessary(String[] serialKeys, boolean isLicenseAdmin) {
      // Callers without the LicenseAdmin privilege never see raw serial keys in a fault message;
      // for them, every serial-key argument in this class passes through here.
      if (!isLicenseAdmin) {
         return LicenseUtil.maskSerialKeys(serialKeys);
      }
      return serialKeys;
   }
}
