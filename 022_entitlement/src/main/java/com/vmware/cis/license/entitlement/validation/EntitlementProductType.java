package com.vmware.cis.license.entitlement.validation;

/**
 * Valid values for the product type field of an entitlement
 */
public enum EntitlementProductType {
    /**
     * Constant names are the exact product_type strings the validator accepts.
     */
    BASE,

    ADDON
}
