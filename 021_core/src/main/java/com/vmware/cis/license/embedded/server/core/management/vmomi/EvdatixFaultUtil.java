/*
 * Turns a ManagementException into the matching binding fault object, which the caller can then
 * throw. createFault chooses a builder by the exception's runtime type. Each builder reads
 * subclass or reason data from the exception to pick the fault's reason string or id list.
 * Invalid-argument faults name the offending parameter from parameterNames: the first entry for
 * id-style errors and the last for spec-style errors. Once the fault is built, createFault copies
 * the exception's message onto it through EvdatixUtil and returns it typed as a plain Exception.
 */
package com.vmware.cis.license.embedded.server.core.management.vmomi;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.embedded.server.core.management.exception.AlreadyExistsException;
import com.vmware.cis.license.embedded.server.core.management.exception.AssetUpdateNotAllowedException;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSerialKeyException;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSubscriptionException;
import com.vmware.cis.license.embedded.server.core.management.exception.ExportDataException;
import com.vmware.cis.license.embedded.server.core.management.exception.ImportDataException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidIdException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseAssignmentException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseRemovalNotAllowedException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseUpdateNotAllowedException;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.embedded.server.core.management.exception.MyVMwareSyncPreviewException;
import com.vmware.cis.license.embedded.server.core.management.exception.NotFoundException;
import com.vmware.cis.license.embedded.server.core.management.exception.StorageException;
import com.vmware.vim.binding.cis.license.fault.AlreadyExistsFault;
import com.vmware.vim.binding.cis.license.fault.AssignmentFault;
import com.vmware.vim.binding.cis.license.fault.DataExportFault;
import com.vmware.vim.binding.cis.license.fault.DataImportFault;
import com.vmware.vim.binding.cis.license.fault.ManagementFault;
import com.vmware.vim.binding.cis.license.fault.MyVMwareSyncPreviewFault;
import com.vmware.vim.binding.cis.license.fault.NotFoundFault;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;

/**
 * Util that converts Management exceptions to EVDATIX faults
 */
public class EvdatixFaultUtil {

   /**
    * Creates a EVDATIX fault for a management error
    */
   public static Exception createFault(ManagementException ex,
                                       String[] parameterNames) {
      // Stays null only if no branch below matches; the final else flags that case only when
      // assertions are enabled.
      Object fault = null;

      // The branches test the runtime type in order and the first match wins, so if one listed
      // exception class extends another, the order of these checks decides which fault is built.
      if (ex instanceof AlreadyExistsException) {
         fault = createAlreadyExistsFault((AlreadyExistsException)ex);
      }
      else if (ex instanceof AssetUpdateNotAllowedException) {
         // A refused asset update has no fault of its own; it is reported as a bad argument naming
         // the spec parameter, the last entry of parameterNames.
         fault = createInvalidArgumentFault((AssetUpdateNotAllowedException)ex,
                                             parameterNames);
      }
      else if (ex instanceof DecodeSerialKeyException) {
         // Serial key and subscription decoding failures both become a ManagementFault with reason
         // decoderError, so only the attached message tells them apart.
         fault = createManagementFault((DecodeSerialKeyException)ex);
      }
      else if (ex instanceof DecodeSubscriptionException) {
         fault = createManagementFault((DecodeSubscriptionException)ex);
      }
      else if (ex instanceof ExportDataException) {
         fault = createDataExportFault((ExportDataException)ex);
      }
      else if (ex instanceof ImportDataException) {
         fault = createDataImportFault((ImportDataException)ex);
      }
      else if (ex instanceof InvalidIdException) {
         // A bad id names the id parameter, the first entry, e.g. {"licenseId", "spec"} gives
         // "licenseId".
         fault = createInvalidArgumentFault((InvalidIdException)ex,
                                             parameterNames);
      }
      else if (ex instanceof InvalidSpecException) {
         fault = createInvalidArgumentFault((InvalidSpecException)ex,
                                             parameterNames);
      }
      else if (ex instanceof LicenseAssignmentException) {
         fault = createAssignmentFault((LicenseAssignmentException)ex);
      }
      else if (ex instanceof LicenseRemovalNotAllowedException) {
         // Refused removal points at the id parameter (first entry), while refused update below
         // points at the spec parameter (last entry).
         fault = createInvalidArgumentFault(
             (LicenseRemovalNotAllowedException)ex, parameterNames);
      }
      else if (ex instanceof LicenseUpdateNotAllowedException) {
         fault = createInvalidArgumentFault(
             (LicenseUpdateNotAllowedException) ex, parameterNames);
      }
      else if (ex instanceof NotFoundException) {
         fault = createNotFoundFault((NotFoundException)ex);
      }
      else if (ex instanceof StorageException) {
         // Storage failures share ManagementFault with the decode errors but carry reason
         // storageError.
         fault = createManagementFault((StorageException)ex);
      }
      else if (ex instanceof MyVMwareSyncPreviewException) {
         MyVMwareSyncPreviewException e = (MyVMwareSyncPreviewException) ex;

         // Equals is called on the constant, so a null reason type is not an error here; it and
         // every reason other than INVALID_ARGUMENT go to the sync preview fault.
         if (MyVMwareSyncPreviewException.ReasonType.INVALID_ARGUMENT.equals(e.getReasonType())) {
            fault = createInvalidArgumentFault(e, parameterNames);
         }
         else {
            fault = createMyVMwareSyncPreviewFault(e);
         }
      }
      else {
         assert (false);
      }

      // Checked only when assertions are enabled; in a normal run nothing verifies the type before
      // the casts below.
      assert (fault instanceof MethodFault || fault instanceof RuntimeFault);

      // The builders pass only reason names or ids to the fault constructors; the exception's own
      // text reaches the fault only through this call.
      EvdatixUtil.setEvdatixFaultMessage((Exception)fault, ex.getMessage());
      return (Exception)fault;
   }

   private static InvalidArgument createInvalidArgumentFault(
      InvalidIdException ex, String[] parameterNames)
   {
      // For {"licenseId", "spec"} the property is "licenseId"; a null or empty array gives a fault
      // with a null property name.
      String invalidProperty = getIdParameterName(parameterNames);

      InvalidArgument fault = new InvalidArgument(invalidProperty);
      return fault;
   }

   private static InvalidArgument createInvalidArgumentFault(
      InvalidSpecException ex, String[] parameterNames)
   {
      // Uses the last parameter, e.g. {"licenseId", "spec"} gives "spec".
      String invalidProperty = getSpecParameterName(parameterNames);

      InvalidArgument fault = new InvalidArgument(invalidProperty);
      return fault;
   }

   private static InvalidArgument createInvalidArgumentFault(
      AssetUpdateNotAllowedException ex, String[] parameterNames)
   {
      String invalidProperty = getSpecParameterName(parameterNames);

      InvalidArgument fault = new InvalidArgument(invalidProperty);
      return fault;
   }

   private static InvalidArgument createInvalidArgumentFault(
       LicenseUpdateNotAllowedException ex, String[] parameterNames)
   {
      String invalidProperty = getSpecParameterName(parameterNames);

      InvalidArgument fault = new InvalidArgument(invalidProperty);
      return fault;
   }

   private static InvalidArgument createInvalidArgumentFault(
      LicenseRemovalNotAllowedException ex, String[] parameterNames)
   {
      String invalidProperty = getIdParameterName(parameterNames);

      InvalidArgument fault = new InvalidArgument(invalidProperty);
      return fault;
   }

   private static InvalidArgument createInvalidArgumentFault(
             MyVMwareSyncPreviewException ex,
             String[] parameterNames)
   {
      // Same first-entry rule as getIdParameterName, written out inline.
      String invalidProperty = Util.isNullOrEmpty(parameterNames)
            ? null
            : parameterNames[0];

      InvalidArgument fault = new InvalidArgument(invalidProperty);
      return fault;
   }

   private static MyVMwareSyncPreviewFault createMyVMwareSyncPreviewFault(
             MyVMwareSyncPreviewException ex)
   {
      String reason = null;

      // REPORT_ERROR maps to invalidReport; every other reason, including null, maps to other. The
      // fault receives the enum constant's name string, not the constant itself.
      if (MyVMwareSyncPreviewException.ReasonType.REPORT_ERROR.equals(ex.getReasonType())) {
         reason = MyVMwareSyncPreviewFault.ReasonType.invalidReport.name();
      }
      else {
         reason = MyVMwareSyncPreviewFault.ReasonType.other.name();
      }

      MyVMwareSyncPreviewFault fault = new MyVMwareSyncPreviewFault(reason);
      return fault;
   }

   private static NotFoundFault createNotFoundFault(NotFoundException ex) {
      // Passes the exception's entity ids straight to the fault constructor, with no message or
      // reason.
      NotFoundFault fault = new NotFoundFault(ex.getEntityIds());
      return fault;
   }

   private static AlreadyExistsFault createAlreadyExistsFault(
      AlreadyExistsException ex)
   {
      // Each AlreadyExists subtype keeps its ids under a different getter. A subtype not listed
      // leaves this null, so with assertions disabled the fault is built with no ids.
      String[] existingIds = null;

      if (ex instanceof AlreadyExistsException.AssetAlreadyExistsException) {
         existingIds = ((AlreadyExistsException.AssetAlreadyExistsException) ex).getAssetIds();
      }
      else if (ex instanceof AlreadyExistsException.LicenseAlreadyExistsException) {
         existingIds = ((AlreadyExistsException.LicenseAlreadyExistsException) ex).getLicenseIds();
      }
      else if (ex instanceof AlreadyExistsException.SerialKeysAlreadyExistException) {
         existingIds = ((AlreadyExistsException.SerialKeysAlreadyExistException) ex).getSerialKeys();
      }
      else {
         assert (false);
      }

      AlreadyExistsFault fault = new AlreadyExistsFault(existingIds);
      return fault;
   }

   private static AssignmentFault createAssignmentFault(
      LicenseAssignmentException ex)
   {
      String reason = null;

      // The reason is the enum constant's name, e.g. a LicenseExpiredException yields
      // "licenseExpiredError". The base class and any subclass not listed fall through to "other".
      if (ex instanceof LicenseAssignmentException.LicenseDowngradeException) {
         reason = AssignmentFault.ReasonType.invalidLicenseDowngradeError.name();
      }
      else if (ex instanceof LicenseAssignmentException.LicenseExpiredException) {
         reason = AssignmentFault.ReasonType.licenseExpiredError.name();
      }
      else if (ex instanceof LicenseAssignmentException.LicenseIncompatibleException) {
         reason = AssignmentFault.ReasonType.licenseIncompatibleError.name();
      }
      else if (ex instanceof LicenseAssignmentException.LicenseLimitExceededException) {
         reason = AssignmentFault.ReasonType.licenseLimitExceededError.name();
      }
      else {
         reason = AssignmentFault.ReasonType.other.name();
      }

      AssignmentFault fault = new AssignmentFault(reason);
      return fault;
   }

   private static DataExportFault createDataExportFault(
      ExportDataException ex)
   {
      // Nothing from the exception is copied; only the message that createFault attaches later
      // distinguishes one export failure from another.
      DataExportFault fault = new DataExportFault();
      return fault;
   }

   private static DataImportFault createDataImportFault(
      ImportDataException ex)
   {
      String reason = null;

      // Only the corrupted and tampered subclasses get specific reasons; the base
      // ImportDataException and any other subclass become "other".
      if (ex instanceof ImportDataException.CorruptedDataException) {
         reason = DataImportFault.ReasonType.dataCorruptedError.name();
      }
      else if (ex instanceof ImportDataException.TamperedDataException) {
         reason = DataImportFault.ReasonType.dataTamperedError.name();
      }
      else {
         reason = DataImportFault.ReasonType.other.name();
      }

      DataImportFault fault = new DataImportFault(reason);
      return fault;
   }

   private static ManagementFault createManagementFault(
      DecodeSerialKeyException ex)
   {
      ManagementFault fault =
         new ManagementFault(ManagementFault.ReasonType.decoderError.name());
      return fault;
   }

   private static ManagementFault createManagementFault(
      DecodeSubscriptionException ex)
   {
      ManagementFault fault =
         new ManagementFault(ManagementFault.ReasonType.decoderError.name());
      return fault;
   }

   private static ManagementFault createManagementFault(
      StorageException ex)
   {
      ManagementFault fault =
         new ManagementFault(ManagementFault.ReasonType.storageError.name());
      return fault;
   }

   /**
    * The id is taken to be the first declared parameter. Returns null when the array is null or
    * empty.
    */
   private static String getIdParameterName(String[] parameterNames) {
      final String firstParameter =
         !Util.isNullOrEmpty(parameterNames) ? parameterNames[0] : null;
      return firstParameter;
   }

   private static String getSpecParameterName(String[] parameterNames) {
      // The -1 stands for the empty case and is never used as an index, because the same emptiness
      // check guards the read below. Example: {"id", "spec"} gives index 1 and "spec"; a
      // one-element array gives its only entry, the same result as getIdParameterName.
      final int lastParamIndex = Util.isNullOrEmpty(parameterNames)
            ? -1
            : parameterNames.length - 1;
      final String specParameterName =
         !Util.isNullOrEmpty(parameterNames)
            ? parameterNames[lastParamIndex]
            : null;
      return specParameterName;
   }

}
