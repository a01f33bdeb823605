/*
 * Holds the string constants shared by DLF parsing code: attribute keys read from dormant license
 * data, the allowed suite license values, short codes naming attribute value types, and a lookup
 * table from legacy product family names to product names. The table is a static map filled once
 * by the class's static initializer, so its entries are present before any code can read the
 * field.
 */
package com.vmware.cis.license.embedded.server.core.dlf;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines constants used for DLF file processing.
 */
public class DlfConstants {
    //
    // Attribute names used in dormant license files
    //
    public static final String ATTR_FILE_VERSION = "FileVersion";
    public static final String ATTR_ENTITLEMENT = "entitlement";
    public static final String ATTR_COST_UNIT = "costUnit";
    public static final String ATTR_CAPACITY_TYPE = "capacityType";
    public static final String ATTR_ENABLE = "enable";
    public static final String ATTR_DESC = "desc";
    public static final String ATTR_DATA_EXPORT = "dataExport";
    public static final String ATTR_SUBSCRIPTION = "subscription";
    public static final String ATTR_EOEM = "eoem";
    public static final String ATTR_SUITE_LICENSE = "suiteLicense";
    /**
     * Values expected for the suiteLicense attribute; primary is a prefix of primaryExtended, so
     * only an exact comparison tells the two apart.
     */
    public static final String SUITE_LICENSE_PRIMARY_VALUE = "primary";
    public static final String SUITE_LICENSE_PRIMARY_EXTENDED_VALUE = "primaryExtended";
    public static final String SUITE_LICENSE_SECONDARY_VALUE = "secondary";
    public static final String ATTR_SUITE_DESC = "suiteDesc";
    public static final String ATTR_ALLOWED_HOST_EDITIONS = "allowedHostEditions";
    public static final String ATTR_DISALLOWED_HOST_EDITIONS = "disallowedHostEditions";
    /**
     * The attribute key and its display name differ only in the case of the first letter
     * (MaxRamPerCpu versus maxRamPerCpu), and the MinRamPerCpu pair below works the same way, so
     * the two must not be swapped in case-sensitive lookups.
     */
    public static final String ATTR_MAX_RAM_PER_CPU = "MaxRamPerCpu";
    public static final String MAX_RAM_PER_CPU_DISPLAY = "maxRamPerCpu";
    public static final String ATTR_MIN_RAM_PER_CPU = "MinRamPerCpu";
    public static final String MIN_RAM_PER_CPU_DISPLAY = "minRamPerCpu";
    public static final String ATTR_MAX_HOST = "maxHOST";
    public static final String ATTR_MAX_VRAM = "maxVRAM";
    public static final String ATTR_VRAM = "vram";
    public static final String ATTR_NE = "ne";
    public static final String ATTR_SE = "se";
    public static final String ATTR_NONASSIGNABLE = "nonassignable";
    public static final String ATTR_PER_VM_VRAM_CAP = "vmVRAMCap";
    /**
     * Type codes are case-sensitive: the 64-bit integer code is ld while the double code is the
     * upper-case L.
     */
    public static final String DLF_ATR_TYPE_INT32        = "d";
    public static final String DLF_ATR_TYPE_INT64        = "ld";
    public static final String DLF_ATR_TYPE_STRING       = "s";
    public static final String DLF_ATR_TYPE_FLOAT        = "f";
    public static final String DLF_ATR_TYPE_DOUBLE       = "L";
    public static final String DLF_ATR_TYPE_MEMORY       = "m";
    public static final String ENCRYPT_KEY = "ENCRYPT_KEY_PLACEHOLDER";
    /**
     * Separator with a space on each side; joining names X and Y with it yields X for Y.
     */
    public static final String PRODUCT_SUITE_NAME_CONCATENATOR = " for ";
    /**
     * Keys are matched with String.equals, so a lookup needs the exact spelling and case of a
     * legacy family name, and get returns null when the name is not in the table.
     */
    public static final Map<String, String> LEGACY_PRODUCT_FAMILY_NAME_TO_PRODUCT_NAME =
            new HashMap<String, String>();
    static {
        LEGACY_PRODUCT_FAMILY_NAME_TO_PRODUCT_NAME.put("VMware vCenter Operations", "vCenter Operations");
        LEGACY_PRODUCT_FAMILY_NAME_TO_PRODUCT_NAME.put("VMware vCenter Configuration Manager",
                "vCenter Configuration Manager");
        LEGACY_PRODUCT_FAMILY_NAME_TO_PRODUCT_NAME.put("VMware vCloud Connector", "vCloud Connector");
        // Values are not always the key minus its leading word: this entry and some later ones
        // spell the product differently, so stripping a prefix cannot replace the table.
        LEGACY_PRODUCT_FAMILY_NAME_TO_PRODUCT_NAME.put("VMware ChargeBack Manager", "vCenter Chargeback");
        LEGACY_PRODUCT_FAMILY_NAME_TO_PRODUCT_NAME.put("VMware vFabric Application Director",
                "vFabric Application Director");
        LEGACY_PRODUCT_FAMILY_NAME_TO_PRODUCT_NAME.put("VMware vCenter Infrastructure Navigator",
                "vCenter Infrastructure Navigator");
        LEGACY_PRODUCT_FAMILY_NAME_TO_PRODUCT_NAME.put("VMware vFabric Hyperic", "vFabric Hyperic");
        // Key and value are identical here, so a lookup succeeds but leaves the name unchanged.
        LEGACY_PRODUCT_FAMILY_NAME_TO_PRODUCT_NAME.put("vCloud Networking and Security",
                "vCloud Networking and Security");
        LEGACY_PRODUCT_FAMILY_NAME_TO_PRODUCT_NAME.put("VMware Cloud Director", "vCloud Director");
        LEGACY_PRODUCT_FAMILY_NAME_TO_PRODUCT_NAME.put("VMware ThinApp", "ThinApp");
        LEGACY_PRODUCT_FAMILY_NAME_TO_PRODUCT_NAME.put("VMware vCenter Site Recovery Manager", "vCenter Site Recovery Manager");
        LEGACY_PRODUCT_FAMILY_NAME_TO_PRODUCT_NAME.put("VMware ESX Server", "vSphere");
    }
}
