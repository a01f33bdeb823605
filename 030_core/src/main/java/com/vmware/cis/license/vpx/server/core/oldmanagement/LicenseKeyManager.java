/*
 * Declares the operations on stored license keys: adding a key with labels, removing it, listing
 * licenses filtered by key, decoding a key, and setting or removing one label on a key.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement;

import com.vmware.vim.binding.vim.KeyValue;
import com.vmware.vim.binding.vim.LicenseManager;

public interface LicenseKeyManager {
    LicenseManager.LicenseInfo addLicense(String licenseKey, KeyValue[] labels);

    void removeLicense(String licenseKey);

    LicenseManager.LicenseInfo[] getLicenses(String[] licenseKeysFilter);

    LicenseManager.LicenseInfo decodeLicense(String licenseKey);

    void updateLicenseLabel(String licenseKey, String key, String value);

    void removeLicenseLabel(String licenseKey, String key);
}
