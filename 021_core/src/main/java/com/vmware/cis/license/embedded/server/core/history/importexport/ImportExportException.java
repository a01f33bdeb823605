package com.vmware.cis.license.embedded.server.core.history.importexport;

/**
* Exception which is used to report errors during LicensedUsage history
* serialization and deserialization.
*/
public class ImportExportException extends Exception {
   private static final long serialVersionUID = 1L;

   /**
    * Callers read this through getReasonType to tell tampered input apart from every other import
    * or export failure.
    */
   public enum ReasonType {

      /**
       * Indicates that data is being tampered.
       */
      DATA_TAMPERED,

      /**
       * Indicates other error reasons.
       */
      OTHER
   }

   /**
    * Creates exception with cause and reason type set to
    * ReasonType.OTHER.
    *
    * @param cause
    */
   public ImportExportException(Throwable cause) {
      // This constructor and the other two without a ReasonType parameter default to OTHER;
      // DATA_TAMPERED has to be passed explicitly.
      this(ReasonType.OTHER, cause);
   }

   /**
    * Creates exception with a message and reason type set to
    * ReasonType.OTHER.
    *
    * @param message
    */
   public ImportExportException(String message) {
      this(ReasonType.OTHER, message);
   }

   /**
    * Creates exception with a message, cause and reason type set to
    * ReasonType.OTHER.
    *
    * @param message
    * @param cause
    */
   public ImportExportException(String message, Throwable cause) {
      this(ReasonType.OTHER, message, cause);
   }

   /**
    * Creates exception with a cause.
    *
    * @param reasonType
    * @param cause
    */
   public ImportExportException(ReasonType reasonType, Throwable cause) {
      super(cause);
      this._reasonType = reasonType;
   }

   /**
    * Creates exception with a message.
    *
    * @param reasonType
    * @param message
    */
   public ImportExportException(ReasonType reasonType, String message) {
      super(message);
      this._reasonType = reasonType;
   }

   /**
    * Creates exception with a message and cause.
    *
    * @param reasonType
    * @param message
    * @param cause
    */
   public ImportExportException(
         ReasonType reasonType,
         String message,
         Throwable cause) {
      super(message, cause);
      this._reasonType = reasonType;
   }

   /**
    * Gets exception reason
    *
    */
   public ReasonType getReasonType() {
      // Returns whatever the constructor received, so it is null if a caller passed a null reason
      // type.
      return this._reasonType;
   }

   // Members

   private final ReasonType _reasonType;
}
