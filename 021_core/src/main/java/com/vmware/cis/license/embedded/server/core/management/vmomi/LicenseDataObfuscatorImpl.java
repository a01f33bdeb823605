package com.vmware.cis.license.embedded.server.core.management.vmomi;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.evdatix.DataObfuscator;
import com.vmware.cis.license.embedded.server.core.misc.EoemUtil;
import com.vmware.cis.license.embedded.server.core.misc.ObfuscationUtil;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseUtilization;
import com.vmware.vim.binding.vmodl.DataObject;

public class LicenseDataObfuscatorImpl implements DataObfuscator {
    @Override
    public void obfuscateDataObject(DataObject... dataObjects) {
        // A null or empty varargs array returns at once with nothing changed.
        if (Util.isNullOrEmpty(dataObjects)) {
            return;
        }

        for (DataObject dataObject : dataObjects) {
            obfuscateDataObject(dataObject);
        }
    }

    private void obfuscateDataObject(DataObject dataObject) {
        if (dataObject == null) {
            return;
        }

        // A DataObject of any other type matches none of these branches and is left unchanged.
        if (dataObject instanceof License) {
            obfuscateLicense((License)dataObject);
        } else if (dataObject instanceof Asset) {
            obfuscateAsset((Asset)dataObject);
        } else if (dataObject instanceof LicenseUtilization) {
            obfuscateLicenseUtilization((LicenseUtilization)dataObject);
        }
    }

    private static void obfuscateLicense(License license) {
        // The assert runs only when assertions are enabled; the dispatcher has already filtered
        // out null.
        assert (license != null);

        obfuscateKeysInLicense(license);
    }

    private static void obfuscateAsset(Asset asset) {
        assert (asset != null);

        obfuscateKeysInLicense(asset.getInfo().getLicense());
    }

    private static void obfuscateLicenseUtilization(LicenseUtilization licenseUtilization) {
        assert (licenseUtilization != null);

        obfuscateKeysInLicense(licenseUtilization.getLicense());
    }

    /**
     * Common end point for all three types, so an asset or utilization without a license passes
     * through with nothing changed.
     */
    private static void obfuscateKeysInLicense(License license) {
        if (license == null) {
            return;
        }

        // Only embedded OEM licenses get their serial keys masked
        if (EoemUtil.isEmbeddedOemLicense(license)) {
            ObfuscationUtil.maskSerialKeys(license);
        }
    }
}
