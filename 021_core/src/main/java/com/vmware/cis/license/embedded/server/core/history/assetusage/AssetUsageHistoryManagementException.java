/*
 * Checked exception for failures in the asset usage history manager, with two nested subclasses,
 * TamperedDataException and CorruptedDataException. Callers can catch either kind of bad stored
 * data separately or handle every failure through the base type. Each subclass offers the message
 * and message-with-cause constructors but no cause-only form.
 */
package com.vmware.cis.license.embedded.server.core.history.assetusage;

/**
 * Thrown by asset usage history manager methods.
 */
public class AssetUsageHistoryManagementException extends Exception {

   private static final long serialVersionUID = 1L;

   public AssetUsageHistoryManagementException(String message) {
      super(message);
   }

   public AssetUsageHistoryManagementException(String message, Throwable cause) {
      super(message, cause);
   }

   public AssetUsageHistoryManagementException(Throwable cause) {
      super(cause);
   }

   public static class TamperedDataException extends AssetUsageHistoryManagementException {

      private static final long serialVersionUID = 1L;

      public TamperedDataException(String message) {
         super(message);
      }

      public TamperedDataException(String message, Throwable cause) {
         super(message, cause);
      }
   }

   public static class CorruptedDataException extends AssetUsageHistoryManagementException {

      private static final long serialVersionUID = 1L;

      public CorruptedDataException(String message) {
         super(message);
      }

      public CorruptedDataException(String message, Throwable cause) {
         super(message, cause);
      }

   }
}
