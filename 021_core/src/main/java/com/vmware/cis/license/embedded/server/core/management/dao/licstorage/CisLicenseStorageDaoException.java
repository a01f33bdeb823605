/*
 * Checked exception thrown by the storage DAO layer, carrying a ReasonType and an optional entity
 * id that callers read through getReasonType and getEntityId. Constructors that take no reason
 * type delegate to one that does, with OTHER. The entity id stays null unless a constructor with
 * an entityId parameter is used.
 */
package com.vmware.cis.license.embedded.server.core.management.dao.licstorage;

/**
 * Base class for exceptions thrown from DAO layer.
 */
public class CisLicenseStorageDaoException extends Exception {
   private static final long serialVersionUID = 1L;

   // Provides additional details for exception
   private ReasonType _reasonType;

   // Identifier of entity related to exception(if applicable)
   private String _entityId;

   /** Enumeration of specifiers for different type of issues */
   public static enum ReasonType {
      ALREADY_EXISTS,
      NOT_FOUND,
      INVALID_ATTRIBUTE,
      OTHER
   }

   /**
    * Both single-argument constructors fix the reason to OTHER, so for them getReasonType is never
    * null and getEntityId is always null.
    */
   public CisLicenseStorageDaoException(Throwable cause) {
      this(ReasonType.OTHER, cause);
   }

   public CisLicenseStorageDaoException(String message) {
      this(ReasonType.OTHER, message);
   }

   /**
    * A null reasonType passed here or to the other overloads is stored as given; only the
    * delegating constructors supply OTHER.
    */
   public CisLicenseStorageDaoException(ReasonType reasonType, Throwable cause) {
      super(cause);
      _reasonType = reasonType;
   }

   public CisLicenseStorageDaoException(ReasonType reasonType, Throwable cause,
         String entityId) {
      super(cause);
      _reasonType = reasonType;
      _entityId = entityId;
   }

   public CisLicenseStorageDaoException(ReasonType reasonType, String message) {
      super(message);
      _reasonType = reasonType;
   }

   public CisLicenseStorageDaoException(ReasonType reasonType, String message,
         String entityId) {
      super(message);
      _reasonType = reasonType;
      _entityId = entityId;
   }

   public CisLicenseStorageDaoException(ReasonType reasonType, String message,
         Throwable cause, String entityId) {
      super(message, cause);
      _reasonType = reasonType;
      _entityId = entityId;
   }

   public CisLicenseStorageDaoException(ReasonType reasonType, String message, Throwable cause) {
      super(message, cause);
      _reasonType = reasonType;
   }

   public ReasonType getReasonType() {
      return _reasonType;
   }

   /**
    * Returns null unless the exception was built through one of the three constructors taking an
    * entityId.
    */
   public String getEntityId() {
      return _entityId;
   }
}
