package com.vmware.cis.license.vpx.server.core.oldmanagement;

/**
 * The LicenseConstants is a set of constants used for licensing.
 */
public interface LicenseConstants {
    //
    // # The following section is for constants for
    // # license configuration and license decoding.
    // # Constants for "License Info" and property
    // # keys of "License Info"
    // #
    static final String EVALUATION_LICENSE_KEY = "00000-00000-00000-00000-00000";

    /**
     * Edition keys and display names for the evaluation and unlicensed states. The unlicensed
     * edition key and its name are the same string, so a comparison against either gives the same
     * result.
     */
    static final String EVALUATION_EDITION_KEY = "eval";
    static final String EVALUATION_NAME = "Product Evaluation";
    static final String UNLICENSED_EDITION_KEY = "Unlicensed";
    static final String UNLICENSED_NAME = "Unlicensed";
    /**
     * The keys below look up values in a LicenseInfo property list. LicenseInfoUtil reads them
     * with findFirstValue, so only the first entry with a given key counts unless
     * getLicenseProperties is used.
     */
    static final String LIC_INFO_PROP_RESTRICTIONS = "encodedRestrictions";
    static final String LIC_INFO_PROP_PRODUCT_NAME = "ProductName";
    static final String LIC_INFO_PROP_PRODUCT_VERSION = "ProductVersion";
    static final String LIC_INFO_PROP_FILE_VERSION = "FileVersion";
    static final String LIC_INFO_PROP_LICENSE_INFO = "LicenseInfo";
    static final String LIC_INFO_PROP_ADDON = "addon";
    static final String LIC_INFO_PROP_FEATURE = "feature";
    static final String LIC_INFO_PROP_NE = "ne";
    static final String LIC_INFO_PROP_SE = "se";
    static final String LIC_INFO_PROP_NONASSIGNABLE = "nonassignable";
    static final String LIC_INFO_PROP_DISCLAIMER = "disclaimer";
    static final String LIC_INFO_PROP_MAX_RAM_PER_CPU = "maxRamPerCpu";
    static final String LIC_INFO_PROP_MIN_RAM_PER_CPU = "minRamPerCpu";
    static final String LIC_INFO_PROP_VRAM = "vram";
    static final String LIC_INFO_PROP_MAX_VRAM = "maxVRAM";
    static final String LIC_INFO_PROP_MAX_HOST = "maxHOST";
    static final String LIC_INFO_PROP_PER_VM_VRAM_CAP = "vmVRAMCap";
    static final String LIC_INFO_PROP_ALLOWED_HOST_EDITIONS = "allowedHostEditions";
    static final String LIC_INFO_PROP_DISALLOWED_HOST_EDITIONS = "disallowedHostEditions";

    /**
     * String property for LicenseManager.LicenseInfo indicating whether the
     * license is part of a suite license. This is optional.
     */
    static final String LIC_INFO_PROP_SUITE_LICENSE_INFO = "SuiteLicenseInfo";
    /**
     * The suiteLicense property holds one of the three values below. SuiteLicenseUtil treats any
     * non-empty value as suite membership, but only "primary" counts as a primary license;
     * "primaryExtended" does not.
     */
    static final String LIC_INFO_PROP_SUITE_LICENSE = "suiteLicense";
    static final String SUITE_LICENSE_PRIMARY_VALUE = "primary";
    static final String SUITE_LICENSE_PRIMARY_EXTENDED_VALUE = "primaryExtended";
    static final String SUITE_LICENSE_SECONDARY_VALUE = "secondary";

    // To indicate this license is actually a subscription versionized license.
    static final String LIC_INFO_PROP_SUBSCRIPTION = "subscription";

    // the prefix "eoem" means embedded OEM
    static final String LIC_INFO_PROP_EOEM = "eoem";
    /**
     * LicenseInfoUtil only checks that the eoem property is present with a non-null value.
     * eoemData is a separate key, and its presence alone does not mark a license as embedded OEM
     * there.
     */
    static final String LIC_INFO_PROP_EOEM_DATA = "eoemData";

    static final String LIC_INFO_PROP_LC_ERROR = "lc_error";
    static final String LIC_INFO_PROP_DIAGNOSTIC = "diagnostic";
    static final String LIC_INFO_PROP_LOCALIZED_DIAGNOSTIC = "localizedDiagnostic";
    static final String LIC_INFO_PROP_LOCALIZED = "Localized";

    //
    // # Constants for "License Assignment" and keys for
    // # properties of "License Entity"
    // #
    static final String LIC_ASSIG_PROP_ENTITY_COST = "entityCost";
    /**
     * The product name, product version and file version keys use the same strings as the
     * license-info keys. This lets getProductVersion read the same key from the assigned license
     * first and from the assignment second.
     */
    static final String LIC_ASSIG_PROP_COST_UNIT = "CostUnit";
    static final String LIC_ASSIG_PROP_PRODUCT_NAME = "ProductName";
    static final String LIC_ASSIG_PROP_PRODUCT_VERSION = "ProductVersion";
    static final String LIC_ASSIG_PROP_FILE_VERSION = "FileVersion";
    static final String LIC_ASSIG_PROP_ENTITY_EVALUATION = "Evaluation";
    static final String LIC_ASSIG_PROP_ENTITY_EVALUATION_KEY = "EvaluationKey";
    /**
     * Same string as LIC_ASSIG_PROP_ENTITY_INUSE_FEATURES, so either constant finds the same
     * entry.
     */
    static final String LIC_ASSIG_PROP_INUSE_FEATURES = "inUseFeatures";

    /**
     * an optional property for a license assignment
     */
    static final String LIC_ASSIG_PROP_LICENSE_KEY = "licenseKey";

    /**
     * an optional property for a license assignment, it records the original
     * invalid license's key
     */
    static final String LIC_ASSIG_PROP_LICENSE_KEY_IF_INVALID = "licenseKeyIfInvalid";

    //
    // The following section is for properties for license entities.
    //

    /**
     * an optional property for a license entity to show friendly name for users
     * instead unique MOID in VirtualCenter
     */
    static final String LIC_ASSIG_PROP_ENTITY_DISPLAY_NAME = "EntityDisplayName";

    /**
     * the property name for the entity expiration date in the additional
     * properties of license entity
     */
    static final String LIC_ASSIG_PROP_ENTITY_EVAL_EXPIRY_DATE = "EvalExpiryDate";

    /**
     * the property name for evaluation license key the additional properties of
     * license entity
     */
    static final String LIC_ASSIG_PROP_ENTITY_EVAL_KEY = "EvalKey";

    /**
     * the property name for the evaluation info for the default host
     */
    static final String LIC_ASSIG_PROP_ENTITY_EVAL_INFO = "EvalInfo";

    /**
     * special field of LicenseEntity used to pass information about used set of
     * features from data types.
     */
    static final String LIC_ASSIG_PROP_ENTITY_INUSE_FEATURES = "inUseFeatures";
    static final String LIC_ASSIG_PROP_UPDATE_FEATURE_IN_USE = "updateFeatureInUse";

    /**
     * the property name for the license expiration date in the additional
     * properties of license
     */
    static final String PROP_EXPIRATION_DATE = "expirationDate";

    /**
     * Per product, license expiration in number of hours.
     */
    static final String PROP_EXPIRATION_HOURS = "expirationHours";

    /**
     * Minutes for expiration hours in case of overflows
     */
    static final String PROP_EXPIRATION_MINUTES = "expirationMinutes";

    /**
     * Name of the label for index of the license assigned to an entity
     */
    static final String LICENSE_KEY_INDEX_LABEL_KEY = "LicenseKeyIndex";
}
