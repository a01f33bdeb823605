package com.vmware.cis.license.embedded.server.core.management.exception;

/**
 * Thrown when the placed license removal request fails on
 * pre-checks.
 */
public abstract class LicenseRemovalNotAllowedException extends
      ManagementException {
   private static final long serialVersionUID = 1L;

   /**
    * Varargs array kept as given: empty when no ids are passed, and shared with the caller if an
    * array is passed directly.
    */
   private String[] _licenseIds;

   public LicenseRemovalNotAllowedException(String message,
         String... licenseIds) {
      super(message);
      _licenseIds = licenseIds;
   }

   public LicenseRemovalNotAllowedException(String message,
         Throwable cause, String... licenseIds) {
      super(message, cause);
      _licenseIds = licenseIds;
   }

   /**
    * Returns the stored array itself, not a copy.
    */
   public String[] getLicenseIds() {
      return _licenseIds;
   }

   /**
    * Thrown when the placed license removal request on licenses, which are
    * already assigned to assets.
    */
   public static class LicenseAssignedException extends
         LicenseRemovalNotAllowedException {
      private static final long serialVersionUID = 1L;

      public LicenseAssignedException(String message, String... licenseIds) {
         super(message, licenseIds);
      }

      public LicenseAssignedException(String message,
            Throwable cause, String... licenseIds) {
         super(message, cause, licenseIds);
      }
   }
}
