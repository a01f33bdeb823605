/*
 * A checked exception for license storage failures that carries a ReasonType, letting callers tell
 * duplicate, missing and invalid-attribute errors apart from other failures.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage;

public class LicenseStorageException extends Exception {
   private static final long serialVersionUID = 1L;

   public enum ReasonType {
      ALREADY_EXISTS,
      NOT_FOUND,
      INVALID_ATTRIBUTE,
      OTHER;
   }

   /**
    * Both constructors that take no reason delegate with OTHER, so getReasonType never returns
    * null for exceptions built through them.
    */
   public LicenseStorageException(Throwable cause) {
      this(ReasonType.OTHER, cause);
   }

   public LicenseStorageException(String message) {
      this(ReasonType.OTHER, message);
   }

   public LicenseStorageException(ReasonType reasonType, Throwable cause) {
      super(cause);
      _reasonType = reasonType;
   }

   public LicenseStorageException(ReasonType reasonType, String message) {
      super(message);
      _reasonType = reasonType;
   }

   public LicenseStorageException(ReasonType reasonType, String message, Throwable cause) {
      super(message, cause);
      _reasonType = reasonType;
   }

   public ReasonType getReasonType() {
      return _reasonType;
   }

   private ReasonType _reasonType;
}
