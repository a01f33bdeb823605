package com.vmware.cis.license.embedded.server.core.management.exception;

/**
 * Management exception that is related to asset updates that are not allowed.
 */
public abstract class AssetUpdateNotAllowedException extends ManagementException {
   /**
    * This class is abstract. The nested types tell which kind of asset update was refused, and all
    * of them carry the asset ID.
    */
   private static final long serialVersionUID = 1L;

   private String _assetId;

   /**
    * The asset ID is stored as given, with no null check.
    */
   public AssetUpdateNotAllowedException(String msg, String assetId) {
      super(msg);
      _assetId = assetId;
   }

   /**
    * Returns the ID of the asset.
    */
   public String getAssetId() {
      return _assetId;
   }

   /**
    * Exception thrown when the eval update of the asset is not allowed.
    */
   public static class EvalNotAllowedException extends AssetUpdateNotAllowedException {
      private static final long serialVersionUID = 1L;

      /**
       * This type carries only the message and the asset ID.
       */
      public EvalNotAllowedException(String msg, String assetId) {
         super(msg, assetId);
      }
   }

   /**
    * Exception thrown when the asset update to new version is not allowed.
    */
   public static class VersionNotAllowedException extends AssetUpdateNotAllowedException {
      private static final long serialVersionUID = 1L;

      private String _version;

      /**
       * The version is stored as given and may be null.
       */
      public VersionNotAllowedException(String msg, String assetId, String version) {
         super(msg, assetId);
         _version = version;
      }

      /**
       * Returns the version to which an update is attempted.
       */
      public String getVersion() {
         return _version;
      }
   }

   /**
    * Exception thrown when the asset update to add the feature is not allowed.
    */
   public static class FeatureNotAllowedException extends AssetUpdateNotAllowedException {
      private static final long serialVersionUID = 1L;

      private String[] _featureIds;

      /**
       * The feature IDs array is kept uncopied, and getFeatureIds returns that same array.
       */
      public FeatureNotAllowedException(String msg, String assetId, String... featureIds) {
         super(msg, assetId);
         _featureIds = featureIds;
      }

      /**
       * Returns the IDs of the features to add.
       */
      public String[] getFeatureIds() {
         return _featureIds;
      }
   }

}
