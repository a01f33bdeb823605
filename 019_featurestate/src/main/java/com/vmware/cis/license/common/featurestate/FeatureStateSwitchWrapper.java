/*
 * Reads the VCF license server support feature switch into a static field once, when the class
 * first loads.
 */
package com.vmware.cis.license.common.featurestate;

import com.vmware.vim.featurestateswitch.FeatureState;

public class FeatureStateSwitchWrapper {
    // Represents the value of VCF_License_Server_Support feature switch.
    protected static boolean VCF_LICENSE_SERVER_SUPPORT;

    public static boolean getVcfLicenseServerSupportFeatureState() {
        return false;
    }

    static {
        // Initializes the feature-state library before the switch value is read on the next line.
        FeatureState.init();
        VCF_LICENSE_SERVER_SUPPORT = FeatureState.getVCF_License_Server_Support();
    }
}
