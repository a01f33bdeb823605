/*
 * Names the JSON layout of a stored asset usage history snapshot, shared by the serializer and the
 * deserializers so that written and read documents agree. The top level is a two-element array:
 * index 0 holds a data-properties object and index 1 the list of asset usage entries. The string
 * constants are the field names used inside those two elements.
 */
package com.vmware.cis.license.embedded.server.core.history.assetusage.impl;

public class JsonAssetUsageDataConstants {
   
   // Data json elements indices:
   public static final int DATA_PROPERTIES_NODE_INDEX = 0;
   /**
    * The serializer inserts elements at these indices into a list sized DATA_ELEMENTS_COUNT, so
    * index 0 has to be filled before index 1.
    */
   public static final int DATA_ASSET_USAGE_SNAPSHOTS_NODE_INDEX = 1;
   public static final int DATA_ELEMENTS_COUNT = 2;
   
   // AssetUsage json node fields:
   public static final String PRODUCT_ID = "vmw-ProductId";
   public static final String PRODUCT_NAME = "vmw-ProductName";
   
   public static final String LICENSE_ID = "vmw-LicenseId";
   public static final String LICENSE_NAME = "vmw-LicenseName";
   public static final String LICENSE_EXPIRATION_TIMESTAMP = "vmw-LicenseExpTimestamp";
   public static final String LICENSE_IS_EXPIRED = "vmw-LicenseIsExpired";
   public static final String LICENSE_SERIAL_KEYS = "vmw-LicenseSerialKeys";
   /**
    * Read by the second asset usage deserializer. When this field is present, it and LICENSE_SID
    * are read instead of LICENSE_SERIAL_KEYS.
    */
   public static final String LICENSE_EA_NUMBER = "vmw-LicenseEntitlementAccount";
   public static final String LICENSE_SID = "vmw-LicenseServiceId";
   
   public static final String ASSET_ID = "vmw-AssetId";
   public static final String ASSET_NAME = "vmw-AssetName";
   public static final String ASSET_SCOPE_ID = "vmw-AssetScopeId";
   public static final String ASSET_PROPERTIES = "vmw-AssetProperties";
   
   /**
    * Holds an array of per-cost-unit objects. When it is absent, the single cost unit fields are
    * read directly from the entry.
    */
   public static final String USAGES = "vmw-Usages";

   public static final String COST_UNIT_ID = "vmw-CostUnitId";
   public static final String COST_UNIT_CAPACITY = "vmw-CostUnitCapacity";
   public static final String COST_UNIT_CAPACITY_IS_UNLIMITED = "vmw-CostUnitCapacityIsUnlimited";
   public static final String COST_UNIT_USAGE = "vmw-CostUnitUsage";
   
   public static final String TIMESTAMP = "vmw-Timestamp";

   // Data Properties json fields:
   public static final String DATA_TIMESTAMP = "vmw-DataTimestamp";
   /**
    * Key of the object at index 0. Its inner DATA_TIMESTAMP value gives the snapshot time in
    * milliseconds.
    */
   public static final String DATA_PROPERTIES = "vmw-LicensingHistoryDataProperties";

}
