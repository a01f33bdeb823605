/*
 * Holds the attribute names, type-marker values and object-class values that identify license,
 * license description, license label and asset entries in the 1.0 layout of the license
 * repository. Every member is a compile-time String constant, so code that reads or writes
 * repository entries can use them in place of literals.
 */
package com.vmware.cis.license.embedded.server.core.management.dao.licstorage.impl;

/**
 * Class that captures the attribute names used in the CIS LICENSE repository schema 1.0.
 * All the fields for this class are public and final.
 */
public class RepositorySchema10 {
   public static final String LICENSE_ID_ATTR = "LicenseId";

   public static final String LICENSE_NAME_ATTR = "LicenseName";

   public static final String LICENSE_TYPE_ATTR = "LicenseType";

   /**
    * A value rather than an attribute name: stored under LICENSE_TYPE_ATTR to mark a license as a
    * serial key license.
    */
   public static final String LICENSE_TYPE_SK_VALUE = "SerialKeyLicense";

   public static final String SK_LICENSE_SERIAL_KEYS_ATTR = "LicenseSerialKeys";

   /**
    * Same string as ASSET_ID_ATTR, so in this layout a description entry and an asset entry are
    * not told apart by the name of their id attribute; their object class values differ instead.
    */
   public static final String LICENSE_DESCRIPTION_ID_ATTR = "Id";

   public static final String LICENSE_DESCRIPTION_TYPE_ATTR = "LicenseDescriptionType";

   public static final String LICENSE_DESCRIPTION_TYPE_SK_VALUE = "SerialKeyLicenseDescription";

   public static final String SK_LICENSE_DESCRIPTION_NAME_ATTR = "LicenseDescriptionName";

   public static final String SK_LICENSE_DESCRIPTION_CONTENT_ATTR = "LicenseDescriptionContent";

   public static final String LICENSE_LABEL_SERIAL_KEY_ATTR = "LicenseSerialKey";

   public static final String LICENSE_LABEL_KEY_ATTR = "LicenseLabelKey";

   public static final String LICENSE_LABEL_VALUE_ATTR = "LicenseLabelValue";

   public static final String ASSET_ID_ATTR = "Id";

   public static final String ASSET_INSTANCE_ID_ATTR = "InstanceId";

   public static final String ASSET_SCOPE_ID_ATTR = "ScopeId";

   public static final String ASSET_OWNER_ID_ATTR = "OwnerServiceId";

   public static final String ASSET_NAME_ATTR = "Name";

   public static final String ASSET_VERSION_ATTR = "Version";

   public static final String ASSET_PRODUCT_NAME_ATTR = "ProductName";

   public static final String ASSET_PRODUCT_VERSION_ATTR = "ProductVersion";

   public static final String ASSET_EVAL_EXPIRY_ATTR = "EvalExpiry";

   public static final String ASSET_EVAL_TYPE_ATTR = "EvalType";

   public static final String ASSET_EVAL_TYPE_SK_VALUE = "SerialKeyEvalType";

   public static final String SK_ASSET_EVAL_SERIAL_KEY_ATTR = "EvalSerialKey";

   /**
    * Same string as LICENSE_ID_ATTR, so an asset entry uses exactly the attribute name a license
    * entry uses for its own id.
    */
   public static final String ASSET_LICENSE_ID_ATTR = "LicenseId";

   public static final String ASSET_IS_IN_EVAL_ATTR = "AssetIsInEvaluation";

   public static final String ASSET_COST_UNIT_USAGE_ATTR = "CostUnitUsageList";

   public static final String ASSET_FEATURES_INUSE_ATTR = "FeaturesInUseList";

   /**
    * The four *_OBJECT_CLASS_VALUE constants from here on name entity kinds, not attributes.
    */
   public static final String LICENSE_OBJECT_CLASS_VALUE = "LicenseEntity";

   public static final String LICENSE_DESCRIPTION_OBJECT_CLASS_VALUE = "LicenseDescriptionEntity";

   public static final String LICENSE_LABEL_OBJECT_CLASS_VALUE = "LicenseLabelEntity";

   public static final String ASSET_OBJECT_CLASS_VALUE = "AssetEntity";
}
