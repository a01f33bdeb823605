package com.vmware.cis.license.embedded.server.core.management.exception;

/**
 * Thrown when previewing a My VMware sync fails, e.g. when there are errors
 * in the preview report.
 */
public class MyVMwareSyncPreviewException extends ManagementException {

   private static final long serialVersionUID = 1L;

   /**
    * Lets callers tell failure kinds apart without parsing the message.
    */
   public static enum ReasonType {
      INVALID_ARGUMENT,
      REPORT_ERROR,
      OTHER
   }

   /**
    * Not checked, so it is null if null was passed.
    */
   private ReasonType _reasonType;

   public MyVMwareSyncPreviewException(ReasonType reasonType, String message) {
      super(message);
      _reasonType = reasonType;
   }

   public MyVMwareSyncPreviewException(ReasonType reasonType,
         String message, Throwable cause) {
      super(message, cause);
      _reasonType = reasonType;
   }

   public ReasonType getReasonType() {
      return _reasonType;
   }
}
