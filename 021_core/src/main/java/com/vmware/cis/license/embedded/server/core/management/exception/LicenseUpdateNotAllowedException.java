package com.vmware.cis.license.embedded.server.core.management.exception;

import java.util.Date;

/**
 * Thrown when the license(s) which should be updated on the
 * basis of license id's, fails in pre-checks.
 */
public abstract class LicenseUpdateNotAllowedException extends ManagementException {
   private static final long serialVersionUID = 1L;

   private String _licenseId;

   /**
    * Id of the license whose update failed the pre-checks.
    */
   public LicenseUpdateNotAllowedException(String message, String licenseId) {
      super(message);
      _licenseId = licenseId;
   }

   public String getLicenseId() {
      return _licenseId;
   }

   /**
    * Thrown when the license(s), which should be updated contains serial keys, which
    * are not part of the already existing license(s), to whose the new serial keys
    * are tried to be assigned.
    */
   public static class IncompatibleSerialKeysException extends LicenseUpdateNotAllowedException {
      private static final long serialVersionUID = 1L;

      /**
       * These fields hold the arrays passed as oldSerialKeys and newSerialKeys, stored and
       * returned without copying.
       */
      private String[] _oldSerialKeys;
      private String[] _newSerialKeys;

      public IncompatibleSerialKeysException(String message, String licenseId,
            String[] oldSerialKeys, String[] newSerialKeys) {
         super(message, licenseId);
         _oldSerialKeys = oldSerialKeys;
         _newSerialKeys = newSerialKeys;
      }

      public String[] getOldSerialKeys() {
         return _oldSerialKeys;
      }

      public String[] getNewSerialKeys() {
         return _newSerialKeys;
      }
   }

   /**
    * Thrown when the license(s), which should be updated contains expiration date, which
    * are older than the expiration date of the already existing license(s), to whose the new serial keys
    * are tried to be assigned.
    */
   public static class InvalidExpirationDateException extends LicenseUpdateNotAllowedException {
      private static final long serialVersionUID = 1L;

      /**
       * Date is mutable and stored by reference, so later changes to the passed objects are
       * visible through the getters.
       */
      private Date _oldDate;
      private Date _newDate;

      public InvalidExpirationDateException(String message, String licenseId, Date oldDate,
            Date newDate) {
         super(message, licenseId);
         _oldDate = oldDate;
         _newDate = newDate;
      }

      public Date getOldDate() {
         return _oldDate;
      }

      public Date getNewDate() {
         return _newDate;
      }
   }
}
