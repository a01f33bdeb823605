package com.vmware.cis.license.vpx.server.core.oldmanagement;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.vim.binding.vim.LicenseManager;

/**
 * Utility class to aid license validation.
 */
public class SuiteLicenseUtil {
    //
    // *=====================================================
    // * Public Methods
    // *=====================================================
    //
    /**
     * Utility method to check whether license or not is part of a suite license
     *
     * return true if the license is part of a suite license, false otherwise.
     */
    public static boolean isLicensePartOfSuite(LicenseManager.LicenseInfo l) {
        // Asserts run only with -ea. Without them, a null license fails inside the property lookup
        // instead.
        assert(l != null);

        String suiteLicenseValue = LicenseInfoUtil.getLicenseProperty(l,
                                                                      LicenseConstants.LIC_INFO_PROP_SUITE_LICENSE);

        // Null or empty means the license is not part of a suite. With assertions disabled, any
        // other value returns true, including unrecognized ones.
        if (Util.isNullOrEmpty(suiteLicenseValue)) {
            return false;
        }

        // Check to make sure that this is a valid value
        assert(LicenseConstants.SUITE_LICENSE_PRIMARY_VALUE.equals(suiteLicenseValue) ||
               LicenseConstants.SUITE_LICENSE_PRIMARY_EXTENDED_VALUE.equals(suiteLicenseValue) ||
               LicenseConstants.SUITE_LICENSE_SECONDARY_VALUE.equals(suiteLicenseValue));

        return true;
    }

    /**
     * Utility method to check whether the license is a primary license from a suite.
     *
     * return true if the license is a primary license.
     */
    public static boolean isPrimaryLicenseFromSuite(LicenseManager.LicenseInfo l) {
        assert(l != null);

        String suiteLicenseValue = LicenseInfoUtil.getLicenseProperty(l,
                                                                      LicenseConstants.LIC_INFO_PROP_SUITE_LICENSE);
        // Only "primary" matches. "primaryExtended", "secondary" and a missing property all return
        // false.
        return LicenseConstants.SUITE_LICENSE_PRIMARY_VALUE.equals(suiteLicenseValue);
    }

    /**
     * Utility to set the license information to be unlimited, in the absence of
     * any cost units.
     *
     * Note: All suite licenses which don't have a cost unit specified will have
     * the nodes set to 0.
     */
    public static void setUnlimitedTotalIfSuiteLicenseHasNoCostUnit(LicenseManager.LicenseInfo l) {
        assert(l != null);
        // Changes the passed license in place, and a total of 0 stands for unlimited here.
        // Licenses outside a suite, or with a cost unit, keep their total.
        if (isLicensePartOfSuite(l) && Util.isNullOrEmpty(l.getCostUnit())) {
            // License is part of a suite and has no cost unit
            l.setTotal(0);
        }
    }
}
