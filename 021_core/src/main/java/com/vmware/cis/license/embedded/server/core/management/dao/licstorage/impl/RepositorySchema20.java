/*
 * Lists the attribute names and values of the 2.0 layout of the license repository as String
 * constants. Compared with RepositorySchema10, asset attributes carry an Asset prefix, the
 * description id gets its own name, property attributes are added and there is no label object
 * class.
 */
package com.vmware.cis.license.embedded.server.core.management.dao.licstorage.impl;

public class RepositorySchema20 {
   public static final String LICENSE_ID_ATTR = "LicenseId";

   public static final String LICENSE_NAME_ATTR = "LicenseName";

   public static final String LICENSE_TYPE_ATTR = "LicenseType";

   /**
    * New in 2.0, together with the description and asset property attributes further down.
    */
   public static final String LICENSE_PROPERTIES_ATTR = "LicenseProperties";

   public static final String LICENSE_TYPE_SK_VALUE = "SerialKeyLicense";

   public static final String SK_LICENSE_SERIAL_KEYS_ATTR = "LicenseSerialKeys";

   /**
    * Now distinct from ASSET_ID_ATTR, unlike the shared "Id" of schema 1.0.
    */
   public static final String LICENSE_DESCRIPTION_ID_ATTR = "LicenseDescriptionId";

   public static final String LICENSE_DESCRIPTION_TYPE_ATTR = "LicenseDescriptionType";

   public static final String LICENSE_DESCRIPTION_TYPE_SK_VALUE = "SerialKeyLicenseDescription";

   public static final String SK_LICENSE_DESCRIPTION_NAME_ATTR = "LicenseDescriptionName";

   public static final String SK_LICENSE_DESCRIPTION_CONTENT_ATTR = "LicenseDescriptionContent";

   public static final String SK_LICENSE_DESCRIPTION_PROPERTIES_ATTR = "LicenseDescriptionProperties";

   public static final String ASSET_ID_ATTR = "AssetId";

   public static final String ASSET_INSTANCE_ID_ATTR = "AssetInstanceId";

   public static final String ASSET_SCOPE_ID_ATTR = "AssetScopeId";

   public static final String ASSET_OWNER_ID_ATTR = "AssetOwnerId";

   public static final String ASSET_NAME_ATTR = "AssetName";

   public static final String ASSET_VERSION_ATTR = "AssetVersion";

   public static final String ASSET_PRODUCT_NAME_ATTR = "AssetProductName";

   public static final String ASSET_PRODUCT_VERSION_ATTR = "AssetProductVersion";

   public static final String ASSET_EVAL_EXPIRY_ATTR = "AssetEvalExpiry";

   public static final String ASSET_EVAL_TYPE_ATTR = "AssetEvalType";

   public static final String ASSET_EVAL_TYPE_SK_VALUE = "SerialKeyEvalType";

   public static final String SK_ASSET_EVAL_SERIAL_KEY_ATTR = "AssetEvalSerialKey";

   /**
    * Differs from LICENSE_ID_ATTR here, whereas schema 1.0 uses "LicenseId" for both.
    */
   public static final String ASSET_LICENSE_ID_ATTR = "AssetLicenseId";

   /**
    * Keeps the same string as ASSET_IS_IN_EVAL_ATTR in RepositorySchema10; only the constant name
    * marks it deprecated.
    */
   public static final String DEPRECATED_ASSET_IS_IN_EVAL_ATTR = "AssetIsInEvaluation";

   public static final String ASSET_COST_UNIT_USAGE_ATTR = "AssetCostUnitUsageList";

   public static final String ASSET_FEATURES_INUSE_ATTR = "AssetFeaturesInUseList";

   public static final String ASSET_PROPERTIES_ATTR = "AssetPropertiesList";

   public static final String LICENSE_OBJECT_CLASS_VALUE = "LicenseEntity";

   public static final String LICENSE_DESCRIPTION_OBJECT_CLASS_VALUE = "LicenseDescriptionEntity";

   public static final String ASSET_OBJECT_CLASS_VALUE = "AssetEntity";

   /**
    * Carries neither the _ATTR nor the _VALUE suffix the other constants use, so nothing in this
    * class fixes whether it is an attribute name or a stored value.
    */
   public static final String EVAL_LICENSE_ID = "EvaluationLicenseId";
   
}
