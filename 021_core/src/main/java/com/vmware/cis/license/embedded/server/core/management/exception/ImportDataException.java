package com.vmware.cis.license.embedded.server.core.management.exception;

/**
 * Exception thrown when the import CIS workflow fails.
 */
public class ImportDataException extends ManagementException {

   /**
    * Catching this base type covers every import failure. Catching the nested types tells tampered
    * data apart from corrupted data.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Constructs the exception.
    */
   public ImportDataException(String msg) {
      super(msg);
   }

   /**
    * Constructs the exception with cause.
    */
   public ImportDataException(String msg, Throwable cause) {
      super(msg, cause);
   }

   /**
    * Exception thrown when the import CIS data is tampered.
    */
   public static class TamperedDataException extends ImportDataException {

      /**
       * This type extends ImportDataException, so a catch for it must come before any catch for
       * the base type.
       */
      private static final long serialVersionUID = 1L;

      /**
       * Constructs the exception.
       */
      public TamperedDataException(String msg) {
         super(msg);
      }

      /**
       * Constructs the exception with cause.
       */
      public TamperedDataException(String msg, Throwable cause) {
         super(msg, cause);
      }
   }

   /**
    * Exception thrown when import CIS data is corrupted.
    */
   public static class CorruptedDataException extends ImportDataException {

      /**
       * This type adds no fields; only its class distinguishes it from TamperedDataException.
       */
      private static final long serialVersionUID = 1L;

      /**
       * Constructs the exception.
       */
      public CorruptedDataException(String msg) {
         super(msg);
      }

      /**
       * Constructs the exception with cause.
       */
      public CorruptedDataException(String msg, Throwable cause) {
         super(msg, cause);
      }
   }
}
