/*
 * Defines the exceptions raised when assigning a license to an asset fails, each carrying a map
 * from license name to the asset IDs involved. The base constructors either take that map from the
 * caller or start with an empty HashMap. The expired, incompatible and downgrade subclasses use
 * the empty map, put exactly one license with one asset into it, and read it back through getters
 * that assume that single entry. The capacity subclass passes the caller's map through unchanged,
 * so it can name several licenses and assets.
 */
package com.vmware.cis.license.embedded.server.core.management.exception;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Thrown when a license needs to be assigned to an asset, but there's an error
 * during the assignment.
 */
public class LicenseAssignmentException extends ManagementException {
   private static final long serialVersionUID = 1L;

   /**
    * Holds the map handed in, not a copy; the getter returns this same instance, so changes made
    * by callers or subclasses show up in it.
    */
   private Map<String, List<String>> _licenseNameToAssetIds;

   public LicenseAssignmentException(String message) {
      // The map must be a mutable empty HashMap because the single-asset subclasses call this
      // constructor and then put their entry into it.
      this(message, new HashMap<String, List<String>>());
   }

   public LicenseAssignmentException(String message,
         Map<String, List<String>> licenseNameToAssetIds) {
      super(message);
      _licenseNameToAssetIds = licenseNameToAssetIds;
   }

   public LicenseAssignmentException(String message, Throwable cause) {
      this(message, cause, new HashMap<String, List<String>>());
   }

   public LicenseAssignmentException(String message, Throwable cause,
         Map<String, List<String>> licenseNameToAssetIds) {
      super(message, cause);
      _licenseNameToAssetIds = licenseNameToAssetIds;
   }

   /**
    * Returns mapping of license name to list of assets IDs for this operation.
    */
   public Map<String, List<String>> getLicenseNameToAssetIds() {
      return _licenseNameToAssetIds;
   }

   /**
    * Thrown when trying to assign an evaluation license, but it has already
    * expired.
    */
   public static class LicenseExpiredException extends
         LicenseAssignmentException {
      private static final long serialVersionUID = 1L;

      private Date _expirationDate;

      public LicenseExpiredException(String message, String licenseName,
            String assetId, Date expirationDate) {
         super(message);
         // Arrays.asList gives a fixed-size one-element list, so for licenseName "L1" and assetId
         // "A1" the map becomes {L1=[A1]} and that list cannot grow later.
         getLicenseNameToAssetIds().put(licenseName, Arrays.asList(assetId));
         _expirationDate = expirationDate;
      }

      public String getLicenseName() {
         // The assert only runs with assertions enabled; without it, an empty map makes next()
         // throw NoSuchElementException, and a map with several entries returns whichever key the
         // HashMap iterates first.
         assert getLicenseNameToAssetIds().size() == 1;
         return getLicenseNameToAssetIds().keySet().iterator().next();
      }

      public String getAssetId() {
         assert getLicenseNameToAssetIds().size() == 1;
         // Checks that the single list holds exactly one asset ID, which the constructor's
         // one-element list guarantees unless the map was changed afterwards.
         assert getLicenseNameToAssetIds().values().iterator().next().size() == 1;
         return getLicenseNameToAssetIds().values()
               .iterator()
               .next()
               .get(0);
      }

      public Date getExpirationDate() {
         return _expirationDate;
      }
   }

   /**
    * Thrown when the license is incompatible with the product or version of
    * the asset.
    */
   public static class LicenseIncompatibleException extends
         LicenseAssignmentException {
      private static final long serialVersionUID = 1L;

      private String _productName;
      private String _productVersion;
      private String _assetVersion;

      public LicenseIncompatibleException(String message, String licenseName,
            String assetId, String productName, String productVersion,
            String assetVersion) {
         super(message);
         getLicenseNameToAssetIds().put(licenseName, Arrays.asList(assetId));
         _productName = productName;
         _productVersion = productVersion;
         _assetVersion = assetVersion;
      }

      public String getLicenseName() {
         assert getLicenseNameToAssetIds().size() == 1;
         return getLicenseNameToAssetIds().keySet().iterator().next();
      }

      public String getAssetId() {
         assert getLicenseNameToAssetIds().size() == 1;
         assert getLicenseNameToAssetIds().values().iterator().next().size() == 1;
         return getLicenseNameToAssetIds().values()
               .iterator()
               .next()
               .get(0);
      }

      public String getProductName() {
         return _productName;
      }

      public String getProductVersion() {
         return _productVersion;
      }

      public String getAssetVersion() {
         return _assetVersion;
      }
   }
   /**
    * Thrown when there's an attempt to downgrade a license to a product version
    * that has more restrictions.
    */
   public static class LicenseDowngradeException extends
         LicenseAssignmentException {
      private static final long serialVersionUID = 1L;

      private String[] _featureIds;

      public LicenseDowngradeException(String message, String licenseName,
            String assetId, String... featureIds) {
         super(message);
         getLicenseNameToAssetIds().put(licenseName, Arrays.asList(assetId));
         // Stores the varargs array itself; when no feature IDs are passed it is an empty array,
         // not null.
         _featureIds = featureIds;
      }

      public String getLicenseName() {
         assert getLicenseNameToAssetIds().size() == 1;
         return getLicenseNameToAssetIds().keySet().iterator().next();
      }

      public String getAssetId() {
         assert getLicenseNameToAssetIds().size() == 1;
         assert getLicenseNameToAssetIds().values().iterator().next().size() == 1;
         return getLicenseNameToAssetIds().values()
               .iterator()
               .next()
               .get(0);
      }

      public String[] getFeatureIds() {
         return _featureIds;
      }
   }

   /**
    * Thrown when the capacity of the license would be exceeded after
    * an assign license operation.
    */
   public static class LicenseLimitExceededException extends
         LicenseAssignmentException {
      private static final long serialVersionUID = 1L;

      public LicenseLimitExceededException(String message,
            Map<String, List<String>> licenseNameToAssetIds) {
         // The caller's map is kept as given, so it may list several licenses, each with several
         // assets; unlike the other subclasses, this one has no single-license getters.
         super(message, licenseNameToAssetIds);
      }

      public LicenseLimitExceededException(String message, Throwable cause,
            Map<String, List<String>> licenseNameToAssetIds) {
         super(message, cause, licenseNameToAssetIds);
      }
   }
}
