/*
 * Reads typed values out of the key/value property arrays carried by license infos and license
 * assignments. EvdatixUtil does the lookup, and an unchecked cast hands back whatever type the
 * caller expects. For an assignment, the version lookup checks the assigned license first and
 * falls back to the assignment's own properties. The eOEM and subscription checks only test
 * whether a property is present.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.vim.binding.vim.LicenseAssignmentManager;
import com.vmware.vim.binding.vim.LicenseManager;

/**
 * Helpers for reading the property maps of license infos and license
 * assignments.
 */
public class LicenseInfoUtil {
    public static boolean isEvaluationLicenseKey(String key) {
        // Calling equals on the constant makes a null key return false instead of throwing.
        return LicenseConstants.EVALUATION_LICENSE_KEY.equals(key);
    }

    public static String getProductVersion(LicenseManager.LicenseInfo l) {
        String productVersion = getLicenseProperty(
                l, LicenseConstants.LIC_INFO_PROP_PRODUCT_VERSION);
        return productVersion;
    }

    public static String getProductVersion(LicenseAssignmentManager.LicenseAssignment la) {
        String productVersion = getLicenseProperty(
                la.getAssignedLicense(), LicenseConstants.LIC_INFO_PROP_PRODUCT_VERSION);
        // Falls back when the assigned license has no version property or it is the empty string;
        // the result can still be null if neither map has it.
        if (Util.isNullOrEmpty(productVersion)) {
            productVersion = getLicenseAssignmentProperty(
                                la, LicenseConstants.LIC_ASSIG_PROP_PRODUCT_VERSION);
        }
        return productVersion;
    }

    /**
     * The cast is unchecked and erased, so a mismatched Type does not fail here; a
     * ClassCastException shows up where the caller assigns or uses the value.
     */
    @SuppressWarnings("unchecked")
    public static <Type> Type getLicenseProperty(LicenseManager.LicenseInfo l,
            String key)
    {
        return (Type) (EvdatixUtil.findFirstValue(key, l.getProperties()));
    }

    @SuppressWarnings("unchecked")
    public static <Type> Type getLicenseProperties(LicenseManager.LicenseInfo l,
            String key)
    {
        // Same unchecked cast, but over every value stored under the key rather than only the
        // first.
        return (Type) (EvdatixUtil.findAllValues(key, l.getProperties()));
    }

    @SuppressWarnings("unchecked")
    public static <Type> Type getLicenseAssignmentProperty(LicenseAssignmentManager.LicenseAssignment la,
            String key)
    {
        return (Type) (EvdatixUtil.findFirstValue(key, la.getProperties()));
    }

    public static boolean isEmbeddedOemLicenseInfo(LicenseManager.LicenseInfo l) {
        if(l == null) {
            return false;
        }
        // Only presence matters; any non-null value, whatever its content, marks the license as
        // embedded OEM.
        Object eOemValue = getLicenseProperty(l, LicenseConstants.LIC_INFO_PROP_EOEM);
        return (eOemValue != null);
    }

    /**
     * Check whether this is a subscription licenseInfo. The subscription
     * relevant key has an object type.
     */
    public static boolean isSubscriptionLicenseInfo(LicenseManager.LicenseInfo l) {
        if(l == null) {
            return false;
        }
        Object subscriptionValue = getLicenseProperty(l, LicenseConstants.LIC_INFO_PROP_SUBSCRIPTION);
        return (subscriptionValue != null);
    }

}
