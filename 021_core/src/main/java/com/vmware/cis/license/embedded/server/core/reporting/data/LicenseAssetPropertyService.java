/*
 * Declares a managed object type that adds no methods of its own to ManagedObject and carries two
 * nested types: AssetPropertyEntry, which records one property of an asset, and the PropertyType
 * enum, which names property kinds. Each entry holds its own numeric id, the owning asset's
 * numeric id, an optional asset key, a property type and value, and a create timestamp paired with
 * an active flag and a delete timestamp.
 */
package com.vmware.cis.license.embedded.server.core.reporting.data;

import com.vmware.vim.binding.cis.license.version.version1;
import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Managed object for the asset properties.
 */
@versionClass(version1.class)
@managed
@wsdlName("CisLicenseAccountingLicenseAssetPropertyService")
public interface LicenseAssetPropertyService extends ManagedObject {
   /**
    * Data class holding a single asset property.
    */
   @versionClass(version1.class)
   @data
   @wsdlName("CisLicenseAccountingLicenseAssetPropertyServiceAssetPropertyEntry")
   @propertyOrder({ "id", "assetId", "assetKey", "propertyType", "value", "createTimestamp", "active", "deleteTimestamp"})
   public interface AssetPropertyEntry extends DynamicData {
      @versionClass(version1.class)
      public abstract long getId();
      @versionClass(version1.class)
      public abstract void setId(long id);

      // The asset id here is a long, unlike the String asset id of AssetSnapshot, so the two
      // cannot be used in place of each other without conversion.
      @versionClass(version1.class)
      public abstract long getAssetId();
      @versionClass(version1.class)
      public abstract void setAssetId(long assetId);

      @optional
      @versionClass(version1.class)
      public abstract String getAssetKey();
      @optional
      @versionClass(version1.class)
      public abstract void setAssetKey(String assetKey);

      // The property type is held as a String rather than as the PropertyType enum, so nothing in
      // this type limits it to the enum's constants.
      @versionClass(version1.class)
      public abstract String getPropertyType();
      @versionClass(version1.class)
      public abstract void setPropertyType(String propertyType);

      @versionClass(version1.class)
      public abstract String getValue();
      @versionClass(version1.class)
      public abstract void setValue(String value);

      @versionClass(version1.class)
      public abstract long getCreateTimestamp();
      @versionClass(version1.class)
      public abstract void setCreateTimestamp(long createTimestamp);

      // The active flag and the delete timestamp are separate primitives, so a deleteTimestamp
      // value is present on every entry, even one that is still active.
      @versionClass(version1.class)
      public abstract boolean isActive();
      @versionClass(version1.class)
      public abstract void setActive(boolean active);

      @versionClass(version1.class)
      public abstract long getDeleteTimestamp();
      @versionClass(version1.class)
      public abstract void setDeleteTimestamp(long deleteTimestamp);
   }

   /**
    * Simple enumeration specifying the different type of properties.
    */
   @versionClass(version1.class)
   @wsdlName("CisLicenseAccountingLicenseAssetPropertyServicePropertyType")
   public enum PropertyType {
      MAC,
      ABT
   }

}
