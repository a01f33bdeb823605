/*
 * Masks license serial keys in place across licenses, license infos, utilizations, report results
 * and assets. Each overload unwraps its container or loops over its array and passes each element
 * down, until the LicenseInfo overload replaces the serial keys with masked copies from
 * LicenseUtil. Null objects and null or empty arrays are skipped by the overloads that check them.
 */
package com.vmware.cis.license.embedded.server.core.misc;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseUtilization;
import com.vmware.vim.binding.cis.license.SerialKeyLicenseInfo;
import com.vmware.vim.binding.cis.license.report.ReportLicenseResult;
import com.vmware.vim.binding.cis.license.report.ReportLicenseUtilization;

/**
 * Util class to mask license serial keys of licenses, license utilizations
 * and assets.
 */
public class ObfuscationUtil {

    public static void maskSerialKeys(LicenseInfo licenseInfo) {
        // The instanceof test is also false for null, so a null info or one without serial keys is
        // left unchanged.
        if (!(licenseInfo instanceof SerialKeyLicenseInfo)) {
            return;
        }
        SerialKeyLicenseInfo skLicenseInfo = ((SerialKeyLicenseInfo) licenseInfo);
        // LicenseUtil returns an empty array for null or empty keys, so the info then holds an
        // empty array, not null. A 29-character key such as ABCDE-FGHIJ-KLMNO-PQRST-UVWXY keeps
        // its first 6 characters and everything from index 23, giving
        // ABCDE-XXXXX-XXXXX-XXXXX-UVWXY.
        String[] maskedSerialKeys = LicenseUtil.maskSerialKeys(skLicenseInfo
                .getSerialKeys());
        skLicenseInfo.setSerialKeys(maskedSerialKeys);
    }

    public static void maskSerialKeys(LicenseInfo[] licenseInfos) {
        if (Util.isNullOrEmpty(licenseInfos)) {
            return;
        }
        for (LicenseInfo licenseInfo : licenseInfos) {
            maskSerialKeys(licenseInfo);
        }
    }

    public static void maskSerialKeys(License license) {
        if (license == null) {
            return;
        }
        maskSerialKeys(license.getInfo());
    }

    public static void maskSerialKeys(License[] licenses) {
        if (Util.isNullOrEmpty(licenses)) {
            return;
        }
        for (License license : licenses) {
            maskSerialKeys(license);
        }
    }

    /**
     * Masks the serial keys of every license of the report result.
     */
    public static void maskSerialKeys(ReportLicenseResult reportLicenseResult) {
        // Each utilization's license info is passed straight to the LicenseInfo overload.
        for (ReportLicenseUtilization licUtil : reportLicenseResult.getReportLicenseUtilizations()) {
            maskSerialKeys(licUtil.getLicense().getInfo());
        }
    }

    public static void maskSerialKeys(LicenseUtilization licenseUtilization) {
        if (licenseUtilization == null) {
            return;
        }
        maskSerialKeys(licenseUtilization.getLicense());
    }

    public static void maskSerialKeys(LicenseUtilization[] licenseUtilizations) {
        if (Util.isNullOrEmpty(licenseUtilizations)) {
            return;
        }
        for (LicenseUtilization licenseUtilization : licenseUtilizations) {
            maskSerialKeys(licenseUtilization);
        }
    }

    public static void maskSerialKeys(Asset asset) {
        if (asset == null) {
            return;
        }
        // The asset's keys are reached through its info's assigned license.
        maskSerialKeys(asset.getInfo().getLicense());
    }

    public static void maskSerialKeys(Asset []asset) {
        if (Util.isNullOrEmpty(asset)) {
            return;
        }
        for (Asset licenseUtilization : asset) {
            maskSerialKeys(licenseUtilization);
        }
    }
}
