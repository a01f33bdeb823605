/*
 * Serves only as a container for AssetPropertyEntryImpl, the bean for the property-entry type
 * declared in LicenseAssetPropertyService. The outer class has no members of its own, so code
 * refers to the bean as LicenseAssetPropertyService_Impl.AssetPropertyEntryImpl. The nested bean
 * stores each value without validation, so every getter returns whatever the last matching setter
 * wrote, or the Java default (0, false or null) if that setter was never called.
 */
package com.vmware.cis.license.embedded.server.core.reporting.data.impl;

import com.vmware.cis.license.embedded.server.core.reporting.data.LicenseAssetPropertyService;

/**
 * Holder of the bean implementations of the data types of {@link LicenseAssetPropertyService}.
 */
public class LicenseAssetPropertyService_Impl {

   /**
    * Bean of {@link LicenseAssetPropertyService.AssetPropertyEntry}.
    */
   public static class AssetPropertyEntryImpl implements LicenseAssetPropertyService.AssetPropertyEntry {
      private static final long serialVersionUID = 1L;

      /**
       * _id is separate from _assetId below; both are longs and read 0 until set.
       */
      private long _id;
      private long _assetId;
      /**
       * _assetKey is a String kept next to the numeric _assetId, and nothing here ties the two
       * together or keeps them consistent.
       */
      private String _assetKey;
      private String _propertyType;
      private String _value;
      private long _createTimestamp;
      /**
       * _active and _deleteTimestamp are independent: setting one never changes the other, so
       * callers must keep them consistent themselves.
       */
      private boolean _active;
      private long _deleteTimestamp;

      @Override
      public long getId() {
         return _id;
      }

      @Override
      public void setId(long id) {
         _id = id;
      }

      @Override
      public long getAssetId() {
         return _assetId;
      }

      @Override
      public void setAssetId(long assetId) {
         _assetId = assetId;
      }

      @Override
      public String getAssetKey() {
         return _assetKey;
      }

      @Override
      public void setAssetKey(String assetKey) {
         _assetKey = assetKey;
      }

      @Override
      public String getPropertyType() {
         return _propertyType;
      }

      @Override
      public void setPropertyType(String propertyType) {
         _propertyType = propertyType;
      }

      @Override
      public String getValue() {
         return _value;
      }

      @Override
      public void setValue(String value) {
         _value = value;
      }

      @Override
      public long getCreateTimestamp() {
         return _createTimestamp;
      }

      @Override
      public void setCreateTimestamp(long createTimestamp) {
         _createTimestamp = createTimestamp;
      }

      @Override
      public boolean isActive() {
         return _active;
      }

      @Override
      public void setActive(boolean active) {
         _active = active;
      }

      @Override
      public long getDeleteTimestamp() {
         return _deleteTimestamp;
      }

      @Override
      public void setDeleteTimestamp(long deleteTimestamp) {
         _deleteTimestamp = deleteTimestamp;
      }
   }
}
