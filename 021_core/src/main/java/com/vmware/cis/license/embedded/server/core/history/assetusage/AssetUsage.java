/*
 * Mutable holder for one asset's licensed usage at a single moment: the product, the asset's
 * identity and properties, a nested License describing the assigned license, and one Usage per
 * cost unit. AssetUsageBuilder fills it from an Asset, and AssetUsageHistorySnapshot groups these
 * objects under a timestamp. There is no validation or defaulting, so any field that is never set
 * stays null, 0 or false. Setters keep the array references they are given, so later changes to
 * those arrays by the caller show through the getters.
 */
package com.vmware.cis.license.embedded.server.core.history.assetusage;

import com.vmware.vim.binding.vmodl.KeyAnyValue;

public class AssetUsage {

   private String _productId;
   private String _productName;
   private License _license;
   private String _assetId;
   private String _assetScopeId;
   private String _assetName;
   /**
    * Taken directly from the asset's info by the builder, so it may be null when the asset reports
    * no properties.
    */
   private KeyAnyValue[] _assetProperties;
   /**
    * The builder always sets an array here, possibly empty, for example when the license is
    * neither serial-key nor subscription.
    */
   private Usage[] _usages;

   public String getProductId() {
      return _productId;
   }

   public void setProductId(String productId) {
      _productId = productId;
   }

   public String getProductName() {
      return _productName;
   }

   public void setProductName(String productName) {
      _productName = productName;
   }

   public License getLicense() {
      return _license;
   }

   public void setLicense(License license) {
      _license = license;
   }

   public String getAssetId() {
      return _assetId;
   }

   public void setAssetId(String assetId) {
      _assetId = assetId;
   }

   public String getAssetName() {
      return _assetName;
   }

   public void setAssetName(String assetName) {
      _assetName = assetName;
   }

   public String getAssetScopeId() {
      return _assetScopeId;
   }

   public void setAssetScopeId(String assetScopeId) {
      _assetScopeId = assetScopeId;
   }

   public KeyAnyValue[] getAssetProperties() {
      return _assetProperties;
   }

   public void setAssetProperties(KeyAnyValue[] assetProperties) {
      _assetProperties = assetProperties;
   }

   public void setUsages(Usage[] usages) {
      _usages = usages;
   }

   public Usage[] getUsages() {
      return _usages;
   }

   public static class License {
      private String _licenseId;
      private String _licenseName;
      /**
       * Milliseconds since the epoch, taken from the license's expiration Calendar; the builder
       * stores 0 when the license has no expiration date.
       */
      private long _licenseExpirationTimestamp;
      /**
       * The builder sets this to false when there is no expiration date, so a 0 timestamp never
       * reads as expired.
       */
      private boolean _isLicenseExpired;
      /**
       * Filled only for serial-key licenses; for subscription licenses it stays null.
       */
      private String[] _serialKeys;
      /**
       * Filled only for subscription licenses, together with the SID below; serial-key licenses
       * leave both null.
       */
      private String _eaNumber;
      private String _sid;

      public String getLicenseId() {
         return _licenseId;
      }

      public void setLicenseId(String licenseId) {
         _licenseId = licenseId;
      }

      public String getLicenseName() {
         return _licenseName;
      }

      public void setLicenseName(String licenseName) {
         _licenseName = licenseName;
      }

      public long getLicenseExpirationTimestamp() {
         return _licenseExpirationTimestamp;
      }

      public void setLicenseExpirationTimestamp(long licenseExpirationTimestamp) {
         _licenseExpirationTimestamp = licenseExpirationTimestamp;
      }

      public boolean isLicenseExpired() {
         return _isLicenseExpired;
      }

      public void setLicenseExpired(boolean isExpired) {
         _isLicenseExpired = isExpired;
      }

      public String[] getSerialKeys() {
         return _serialKeys;
      }

      public void setSerialKeys(String[] serialKeys) {
         _serialKeys = serialKeys;
      }

      public String getEANumber() {
         return _eaNumber;
      }

      public void setEANumber(String eaNumber) {
         _eaNumber = eaNumber;
      }

      public String getSID() {
         return _sid;
      }

      public void setSID(String sid) {
         _sid = sid;
      }
   }

   public static class Usage {

      private String _costUnitId;
      private long _costUnitUsage;
      /**
       * A value of 0 is paired with the unlimited flag below rather than meaning no capacity;
       * subscription usages and serial-key limits of 0 are both stored this way.
       */
      private long _costUnitCapacity;
      private boolean _isCostUnitCapacityUnlimited;

      public String getCostUnitId() {
         return _costUnitId;
      }

      public void setCostUnitId(String costUnitId) {
         _costUnitId = costUnitId;
      }

      public long getCostUnitCapacity() {
         return _costUnitCapacity;
      }

      public void setCostUnitCapacity(long costUnitCapacity) {
         _costUnitCapacity = costUnitCapacity;
      }

      public boolean isCostUnitCapacityUnlimited() {
         return _isCostUnitCapacityUnlimited;
      }

      public void setUnlimitedCostUnitCapacity(boolean isCostUnitCapacityUnlimited) {
         _isCostUnitCapacityUnlimited = isCostUnitCapacityUnlimited;
      }

      public long getCostUnitUsage() {
         return _costUnitUsage;
      }

      public void setCostUnitUsage(long costUnitUsage) {
         _costUnitUsage = costUnitUsage;
      }
   }
}
