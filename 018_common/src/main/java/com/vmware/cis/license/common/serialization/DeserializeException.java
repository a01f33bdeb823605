package com.vmware.cis.license.common.serialization;

public class DeserializeException extends Exception {
   private static final long serialVersionUID = 1L;

   public DeserializeException(String message) {
      super(message);
   }

   public DeserializeException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * The data cannot be read: it is malformed or not in the expected format.
    */
   public static class CorruptedDataException extends DeserializeException {
      private static final long serialVersionUID = 1L;

      public CorruptedDataException(String message, Throwable cause) {
         super(message, cause);
      }
   }

   /**
    * The data was changed after it was written: its integrity check failed.
    */
   public static class TamperedDataException extends DeserializeException {
      private static final long serialVersionUID = 1L;

      public TamperedDataException(String message, Throwable cause) {
         super(message, cause);
      }
   }
}
