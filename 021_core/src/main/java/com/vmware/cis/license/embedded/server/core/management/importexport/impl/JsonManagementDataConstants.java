/*
 * Holds the fixed positions of the four top-level elements of the exported JSON array and the
 * string keys used inside them. The serializer builds the array by inserting at these indexes and
 * the deserializer reads each element back by the same index, so both sides depend on these values
 * matching. The vmw- prefixed strings are JSON field names.
 */
package com.vmware.cis.license.embedded.server.core.management.importexport.impl;

public class JsonManagementDataConstants {
  //
  // constants used in data array creation
  // DO NOT CHANGE ANYTHING IN THIS FILE WITHOUT KEEPING IN MIND the order of data arrays in json
  // file
  // and correct it if needed.
  //
  // order of data arrays in json file
  public static final int DATA_PROPERTIES_NODE_INDEX = 0;
  /**
   * Indexes must stay consecutive from 0, because the serializer inserts elements in order with
   * ArrayList.add(index, value), which throws IndexOutOfBoundsException when an index is larger
   * than the list's current size.
   */
  public static final int DATA_LICENSES_NODE_INDEX = 1;
  public static final int DATA_ASSETS_NODE_INDEX = 2;
  public static final int DATA_LICENSE_DESCRIPTIONS_NODE_INDEX = 3;

  /**
   * Equals the number of index constants above; the serializer uses it only as the list's initial
   * capacity, so a mismatch alters no output.
   */
  public static final int DATA_ELEMENTS_COUNT = 4;

  public static final String ASSET_ID = "vmw-AssetId";
  public static final String ASSET_NAME = "vmw-AssetName";
  public static final String ASSET_INSTANCE_ID = "vmw-AssetInstanceId";
  public static final String ASSET_VERSION = "vmw-AssetVersion";
  public static final String ASSET_SCOPE_ID = "vmw-AssetScopeId";
  public static final String ASSET_OWNER_ID = "vmw-AssetOwnerId";
  public static final String ASSET_PRODUCT_FAMILY_NAME = "vmw-AssetProductFamilyName";
  public static final String ASSET_PRODUCT_FAMILY_VERSION = "vmw-AssetProductFamilyVersion";
  public static final String ASSET_EVAL_SERIAL_KEY = "vmw-AssetEvalSerialKey";
  public static final String ASSET_EVAL_EXPIRATION = "vmw-AssetEvalExpiration";
  public static final String ASSET_LICENSE_ID = "vmw-AssetLicenseId";
  public static final String ASSET_IS_IN_EVALUATION = "vmw-AssetIsInEvaluation";
  public static final String ASSET_FEATURES_IN_USE = "vmw-AssetFeaturesInUse";
  public static final String ASSET_COST_UNIT_USAGE = "vmw-AssetCostUnitUsage";
  public static final String ASSET_PROPERTIES = "vmw-AssetProperties";

  public static final String LICENSE_FILE_ID = "vmw-LicenseFileId";
  public static final String LICENSE_FILE_NAME = "vmw-LicenseFileName";
  public static final String LICENSE_FILE_CONTENT = "vmw-LicenseFileContent";
  public static final String LICENSE_FILE_PROPERTIES = "vmw-LicenseFileProperties";

  public static final String LICENSE_ID = "vmw-LicenseId";
  public static final String LICENSE_NAME = "vmw-LicenseName";
  public static final String LICENSE_SERIAL_KEYS = "vmw-LicenseSerialKeys";
  public static final String LICENSE_PROPERTIES = "vmw-LicenseProperties";
  public static final String LICENSE_PRODUCT_DETAILS = "vmw-LicenseProductDetails";

  /**
   * DATA_VERSION and DATA_TIMESTAMP are keys inside the object stored under DATA_PROPERTIES, which
   * the serializer writes as the only key of element 0, e.g.
   * {"vmw-LicensingManagementDataProperties": {"vmw-DataVersion": ..., "vmw-DataTimestamp": ...}}.
   */
  public static final String DATA_VERSION = "vmw-DataVersion";
  public static final String DATA_TIMESTAMP = "vmw-DataTimestamp";
  public static final String DATA_PROPERTIES = "vmw-LicensingManagementDataProperties";
}
