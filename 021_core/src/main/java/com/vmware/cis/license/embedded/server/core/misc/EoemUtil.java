package com.vmware.cis.license.embedded.server.core.misc;

import com.vmware.cis.license.common.domain.RestrictionUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseProductCapability;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.ProductFamily;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

/**
 * Util class which supports EOEM (Embedded OEM) specific features
 */
public class EoemUtil {
    public static final String LICENSE_PROP_EOEM_DATA = "eoemData";
    private static final String EOEM_PRODUCT_NAME_SUFFIX = "for Embedded OEMs";

    /**
     * Checks if a license is an EOEM (Embedded OEM) license.
     * 
     * @return true if the license is Embedded OEM license.
     *         false if not Embedded OEM license or input is null.
     */
    public static boolean isEmbeddedOemLicense(License license) {
        if (license == null) {
            return false;
        }
        LicenseInfo licenseInfo = license.getInfo();
        return isEmbeddedOemLicenseInfo(licenseInfo);
    }  
    
    /**
     * Checks if a license is an EOEM (Embedded OEM) license.
     * 
     * @return true if the license is Embedded OEM license.
     *         false if not Embedded OEM license or input is null.
     */
    public static boolean isEmbeddedOemLicenseInfo(LicenseInfo licenseInfo) {
        if (licenseInfo == null) {
            return false;
        }
        return isEmbeddedOemPropertyPresent(licenseInfo.getProperties());    
    }   
    
    public static String getEmbeddedOemValue(License license, ProductFamily productFamily,
            String version) {
        if (license == null) {
            return null;
        }
        LicenseInfo licenseInfo = license.getInfo();
        return getEmbeddedOemValue(licenseInfo, productFamily, version);
    }
    
    private static String getEmbeddedOemValue(LicenseInfo licenseInfo, ProductFamily productFamily,
            String version) {
        if (licenseInfo == null) {
            return null;
        }
        // Only the first restriction of the product family is examined. Null is returned when
        // there is none, when no capability matches the version, or when the capability has no
        // "eoem" property.
        LicenseProductRestriction[] productFamilyRestrictions = RestrictionUtil.
                filterRestrictionsByProductFamily(licenseInfo.getRestrictions(), productFamily);
        LicenseProductRestriction productRestriction = null;
        if (!Util.isNullOrEmpty(productFamilyRestrictions)) {
            // we assume there is only one restriction for given product family
            productRestriction = productFamilyRestrictions[0];
        }   
        if (productRestriction == null) {
            return null;
        }
        LicenseProductCapability productCapability = RestrictionUtil.
                getProductCapability(version, productRestriction.getCapability());
        if (productCapability == null) {
            return null;
        }
        if (isEmbeddedOemPropertyPresent(productCapability.getProperties())) {
            String value = getEmbeddedOemPropertyValue(productCapability.getProperties());
            return value;
        }
        return null;
    }

    /**
     * True only for a non-empty value ending in ":3". Null and empty give false.
     */
    public static boolean isAssignmentFromNoneEoemAllowed(String eoemValue) {
        return !Util.isNullOrEmpty(eoemValue) && eoemValue.endsWith(":3");
    }

    // Checks only the ending of the product name
    public static boolean isEmbeddedOemProductName(String productName) {
        if (Util.isNullOrEmpty(productName)) {
            return false;
        }
        return productName.endsWith(EOEM_PRODUCT_NAME_SUFFIX);
    }

    /**
     * A property with key "eoem" but a null value counts as absent.
     */
    private static boolean isEmbeddedOemPropertyPresent(KeyAnyValue[] properties) {
        String eoemPropValue = getEmbeddedOemPropertyValue(properties);
        return (eoemPropValue != null);        
    }
    
    private static String getEmbeddedOemPropertyValue(KeyAnyValue[] properties) {
        if (Util.isNullOrEmpty(properties)) {
            return null;
        }
        // The first property with key "eoem" wins. Its value is cast to String, so a non-string
        // value throws ClassCastException.
        for (KeyAnyValue property : properties) {
            if ("eoem".equals(property.getKey())) {
                return (String) property.getValue();
            }
        }
        return null;          
    }
}
