package com.vmware.cis.license.embedded.server.core.management.exception;

/**
 * Management exception related to duplicates among request keys (serial keys, asset ids, etc).
 */
public abstract class AlreadyExistsException extends ManagementException {
   /**
    * This class is abstract, so callers throw one of the nested types, each of which records the
    * duplicate keys or IDs.
    */
   private static final long serialVersionUID = 1L;

   public AlreadyExistsException(String msg) {
      super(msg);
   }

   public AlreadyExistsException(String msg, Throwable cause) {
      super(msg, cause);
   }

   /**
    * Exception thrown if the given serial keys already exist in the CIS.
    */
   public static class SerialKeysAlreadyExistException extends AlreadyExistsException {
      private static final long serialVersionUID = 1L;

      private String[] _serialKeys;

      /**
       * The varargs array is stored as passed, without a copy. Passing no keys stores an empty
       * array, not null.
       */
      public SerialKeysAlreadyExistException(String msg, String... serialKeys) {
         super(msg);
         this._serialKeys = serialKeys;
      }

      /**
       * Returns the serial keys that already exist in the CIS.
       */
      public String[] getSerialKeys() {
         // Returns the stored array itself, so changes made by a caller are visible to later
         // readers.
         return _serialKeys;
      }
   }

   /**
    * Exception thrown if the license already exists.
    */
   public static class LicenseAlreadyExistsException extends AlreadyExistsException {
      private static final long serialVersionUID = 1L;

      private String[] _licenseIds;

      public LicenseAlreadyExistsException(String msg, String... licenseIds) {
         super(msg);
         this._licenseIds = licenseIds;
      }

      /**
       * The IDs come last as varargs, so the cause has to be passed before them.
       */
      public LicenseAlreadyExistsException(String msg, Throwable cause, String... licenseIds) {
         super(msg, cause);
         this._licenseIds = licenseIds;
      }

      /**
       * Returns the license IDs that already exist in the CIS.
       */
      public String[] getLicenseIds() {
         return _licenseIds;
      }
   }

   /**
    * Exception thrown when the asset tries to register with an id that already exists
    */
   public static class AssetAlreadyExistsException extends AlreadyExistsException {
      private static final long serialVersionUID = 1L;

      private String[] _assetIds;

      public AssetAlreadyExistsException(String msg, String... assetIds) {
         super(msg);
         this._assetIds = assetIds;
      }

      /**
       * As with licenses, this overload keeps the cause and stores the IDs array without copying
       * it.
       */
      public AssetAlreadyExistsException(String msg, Throwable cause, String... assetIds) {
         super(msg, cause);
         this._assetIds = assetIds;
      }

      /**
       * Returns the asset IDs that already exist in the CIS.
       */
      public String[] getAssetIds() {
         return _assetIds;
      }
   }

}
