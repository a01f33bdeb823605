package com.vmware.cis.license.vpx.server.core.oldmanagement;

import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntityIdentification;

/**
 * Abstract, so a concrete subclass is always thrown. Catching this type catches every failure
 * declared by LicenseAssignmentManager.
 */
public abstract class LicenseAssignmentManagerException extends Exception {
   /**
    * Exception is Serializable, so each class here declares its own serialVersionUID to keep its
    * serialized form stable.
    */
   private static final long serialVersionUID = 1L;

   public LicenseAssignmentManagerException() {
      super();
   }
   public LicenseAssignmentManagerException(Throwable t) {
      super(t);
   }

   public LicenseAssignmentManagerException(String message) {
      super(message);
   }

   public LicenseAssignmentManagerException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Invalid argument exception
    *
    * A parameter to a method is not valid.
    */
   public static class InvalidArgument extends LicenseAssignmentManagerException {
      private static final long serialVersionUID = 1L;

      /**
       * Callers tell invalid-argument cases apart by this reason. The offending input travels
       * separately in the argument value.
       */
      public enum ReasonType {
         LICENSE_KEY_NOT_ASSIGNABLE,
         ENTITY_ID_ERROR,
         USAGE_ARG_ERROR,
         DLF_INVALID_NAME,
         DLF_INVALID_CONTENT,
         DLF_INVALID_PROPERTIES
      }

      /** Reason for error */
      private ReasonType _reasonType;
      /** The value of the argument that was in error */
      private String _argumentValue;

      /**
       * Unlike AlreadyExists, this exception never carries a cause.
       */
      public InvalidArgument(ReasonType reasonType, String argumentValue, String message) {
         super(message);
         _reasonType = reasonType;
         _argumentValue = argumentValue;
      }

      /**
       * Returns whatever was passed in, with no null check.
       */
      public ReasonType getReasonType() {
         return _reasonType;
      }

      public String getArgumentValue() {
         return _argumentValue;
      }
   }

   /**
    * Exceptions for when something already exists in the server
    */
   public static class AlreadyExists extends LicenseAssignmentManagerException {
      private static final long serialVersionUID = 1L;

      public enum ReasonType {
         ENTITY_ALREADY_EXISTS_ERROR,
         DLF_ALREADY_EXISTS;
      }

      /** Reason for error */
      private ReasonType _reasonType;

      /** The value of the argument that caused the exception */
      private String _argumentValue;

      public AlreadyExists(ReasonType reasonType, String argumentValue, String message) {
         super(message);
         _reasonType = reasonType;
         _argumentValue = argumentValue;
      }

      /**
       * The only reason-typed exception here that can also keep an underlying cause.
       */
      public AlreadyExists(ReasonType reasonType, String argumentValue, String message,
            Throwable cause) {
         super(message, cause);
         _reasonType = reasonType;
         _argumentValue = argumentValue;
      }

      public ReasonType getReasonType() {
         return _reasonType;
      }

      public String getArgumentValue() {
         return _argumentValue;
      }
   }

   /**
    * Exceptions for when something is not found in the server
    */
   public static class NotFound extends LicenseAssignmentManagerException {
      private static final long serialVersionUID = 1L;

      public enum ReasonType {
         ENTITY_NOT_FOUND_ERROR,
         NO_REGISTERED_ASSETS; /* The VC does not have registered assets */
      }

      /** Reason for error */
      private ReasonType _reasonType;

      /** The value of the argument that caused the exception */
      private String _argumentValue;

      /**
       * Only a message is kept, with no cause.
       */
      public NotFound(ReasonType reasonType, String argumentValue, String message) {
         super(message);
         _reasonType = reasonType;
         _argumentValue = argumentValue;
      }

      public ReasonType getReasonType() {
         return _reasonType;
      }

      public String getArgumentValue() {
         return _argumentValue;
      }
   }

   /**
    * For when there is a problem in the storage
    */
   public static class StorageException extends LicenseAssignmentManagerException {
      private static final long serialVersionUID = 1L;

      /**
       * Always built with both a message and the underlying storage error.
       */
      public StorageException(String message, Throwable cause) {
         super(message, cause);
      }
   }

   /**
    * For when there are not enough licenses to perform an assignment
    */
   public static abstract class NotEnoughLicenses extends LicenseAssignmentManagerException {
      /**
       * Subclasses name the specific shortfall. Every one carries the entity id, display name,
       * edition and edition key of the entity being assigned.
       */
      private static final long serialVersionUID = 1L;

      /** The entity to be assigned */
      private LicenseEntityIdentification _entityIdentification;

      /** The entity's display name */
      private String _displayName;

      /** The entity's edition */
      private String _edition;

      /** The entity's edition key */
      private String _editionKey;

      public NotEnoughLicenses(
            LicenseEntityIdentification entityIdentification, String displayName, String edition,
            String editionKey, String message) {
         super(message);
         _entityIdentification = entityIdentification;
         _displayName = displayName;
         _edition = edition;
         _editionKey = editionKey;
      }

      public LicenseEntityIdentification getEntityIdentification() {
         return _entityIdentification;
      }

      public String getDisplayName() {
         return _displayName;
      }

      public String getEdition() {
         return _edition;
      }

      public String getEditionKey() {
         return _editionKey;
      }
   }

   public static class NotEnoughLicensesFeatureUnavailable extends NotEnoughLicenses {
      private static final long serialVersionUID = 1L;

      /** Feature to assign */
      private String _feature;

      /**
       * Adds the name of the feature that no license could cover.
       */
      public NotEnoughLicensesFeatureUnavailable(
            LicenseEntityIdentification entityIdentification, String displayName, String edition,
            String editionKey, String feature, String message) {
         super(entityIdentification, displayName, edition, editionKey, message);
         _feature = feature;
      }

      public String getFeature() {
         return _feature;
      }
   }

   public static class NotEnoughLicensesLicenseKeyExpired extends NotEnoughLicenses {
      private static final long serialVersionUID = 1L;

      /**
       * Adds no fields; the subclass itself tells callers that the key has expired.
       */
      public NotEnoughLicensesLicenseKeyExpired(
            LicenseEntityIdentification entityIdentification, String displayName, String edition,
            String editionKey, String message) {
         super(entityIdentification, displayName, edition, editionKey, message);
      }
   }

   public static class NotEnoughLicensesEvalUnsupported extends NotEnoughLicenses {
      private static final long serialVersionUID = 1L;

      /**
       * Adds no fields; the subclass itself is the reason.
       */
      public NotEnoughLicensesEvalUnsupported(
            LicenseEntityIdentification entityIdentification, String displayName, String edition,
            String editionKey, String message) {
         super(entityIdentification, displayName, edition, editionKey, message);
      }
   }

   public static class NotEnoughLicensesLicenseLimitExceeded extends NotEnoughLicenses {
      private static final long serialVersionUID = 1L;

      /**
       * The cost unit of the license key that is being exceeded.
       */
      private String _costUnit;

      /**
       * The additional cost of this entity.
       */
      private int _licenseCost;

      /**
       * The consumed licenses (License limit).
       */
      private int _licenseTotal;

      /**
       * Cost and total are both counted in costUnit. The total is the license limit and the cost
       * is what this entity would add to it.
       */
      public NotEnoughLicensesLicenseLimitExceeded(
            LicenseEntityIdentification entityIdentification, String displayName, String edition,
            String editionKey, String costUnit, int licenseCost, int licenseTotal, String message) {
         super(entityIdentification, displayName, edition, editionKey, message);
         _costUnit = costUnit;
         _licenseCost = licenseCost;
         _licenseTotal = licenseTotal;
      }

      public String getCostUnit() {
         return _costUnit;
      }

      public int getLicenseCost() {
         return _licenseCost;
      }

      public int getLicenseTotal() {
         return _licenseTotal;
      }
   }

   /**
    * For when a license assign cannot be performed
    */
   public static abstract class LicenseAssignmentFailed extends LicenseAssignmentManagerException {
      /**
       * A separate hierarchy from NotEnoughLicenses despite having the same four fields. Catching
       * one does not catch the other.
       */
      private static final long serialVersionUID = 1L;

      /** The entity to be assigned */
      private LicenseEntityIdentification _entityIdentification;

      /** The display name of the entity to assign */
      private String _displayName;

      /** The edition of the entity to assign */
      private String _edition;

      /** The edition key of the entity to assign */
      private String _editionKey;

      public LicenseAssignmentFailed(
            LicenseEntityIdentification entityIdentification, String displayName, String edition,
            String editionKey, String message) {
         super(message);
         _entityIdentification = entityIdentification;
         _displayName = displayName;
         _edition = edition;
         _editionKey = editionKey;
      }

      public LicenseEntityIdentification getEntityIdentification() {
         return _entityIdentification;
      }

      public String getDisplayName() {
         return _displayName;
      }

      public String getEdition() {
         return _edition;
      }

      public String getEditionKey() {
         return _editionKey;
      }
   }

   /**
    * For when the requested edition key string corresponds to a different edition/product
    * than what the VC corresponds to.
    */
   public static class LicenseAssignmentFailedKeyEntityMismatch
         extends LicenseAssignmentFailed {
      private static final long serialVersionUID = 1L;

      /** The entity's requested edition name and version */
      private String _entityLicenseProdName;
      private String _entityLicenseProdVersion;

      /** The entity that will be assigned's edition name and version */
      private String _prodName;
      private String _prodVersion;

      /**
       * Keeps both product name/version pairs so the caller can show which products did not match.
       */
      public LicenseAssignmentFailedKeyEntityMismatch(
            LicenseEntityIdentification entityIdentification, String displayName, String edition,
            String editionKey, String entityLicenseProdName, String entityLicenseProdVersion,
            String prodName, String prodVersion, String message) {
         super(entityIdentification, displayName, edition, editionKey, message);
         _entityLicenseProdName = entityLicenseProdName;
         _entityLicenseProdVersion = entityLicenseProdVersion;
         _prodName = prodName;
         _prodVersion = prodVersion;
      }

      public String getEntityLicenseProdName() {
         return _entityLicenseProdName;
      }

      public String getEntityLicenseProdVersion() {
         return _entityLicenseProdVersion;
      }

      public String getProdName() {
         return _prodName;
      }

      public String getProdVersion() {
         return _prodVersion;
      }
   }

   public static class LicenseAssignmentFailedDowngradeDisallowed
         extends LicenseAssignmentFailed {
      private static final long serialVersionUID = 1L;

      /** The new edition */
      private String _newEdition;

      /** The new edition key */
      private String _newEditionKey;

      /** The features that must be turned off during a downgrade */
      private String[] _conflictingFeatures;

      /**
       * The inherited edition and edition key describe the current edition. The new ones describe
       * the target edition.
       */
      public LicenseAssignmentFailedDowngradeDisallowed(
            LicenseEntityIdentification entityIdentification, String displayName, String edition,
            String editionKey, String newEdition, String newEditionKey,
            String[] conflictingFeatures, String message) {
         super(entityIdentification, displayName, edition, editionKey, message);
         _newEdition = newEdition;
         _newEditionKey = newEditionKey;
         // The array is stored as passed, not copied, so later changes by the caller show through
         // the getter.
         _conflictingFeatures = conflictingFeatures;
      }

      public String getNewEdition() {
         return _newEdition;
      }

      public String getNewEditionKey() {
         return _newEditionKey;
      }

      /**
       * Returns the stored array itself.
       */
      public String[] getConflictingFeatures() {
         return _conflictingFeatures;
      }
   }

   public static class LicenseAssignmentFailedOther extends LicenseAssignmentFailed {
      private static final long serialVersionUID = 1L;

      /**
       * Concrete catch-all for assignment failures that have no more specific subclass.
       */
      public LicenseAssignmentFailedOther(
            LicenseEntityIdentification entityIdentification, String displayName, String edition,
            String editionKey, String message) {
         super(entityIdentification, displayName, edition, editionKey, message);
      }
   }
}
