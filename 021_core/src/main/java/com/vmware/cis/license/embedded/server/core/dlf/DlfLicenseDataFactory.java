package com.vmware.cis.license.embedded.server.core.dlf;

import com.vmware.licensecheck.DormantLicense;

/**
 * Utility for creating {@link DlfLicenseData} from {@link DormantLicense}
 * License properties used to construct DlfLicenseData will be obtained from
 * a given DormantLicense object.
 *
 */
public interface DlfLicenseDataFactory {
    /**
     * Builds license data by decoding a DLF file.
     *
     * @param serialKey
     *            Serial key.
     * @param dlf
     *            DLF object.
     * @param encryptedSerialKey
     *            Encrypted license key (encrypted serial key).
     * @return Dlf data from the given dlf object with features and costUnit
     *         units read from the DLF file.
     * @throws DlfLicenseDataDecoderException
     *             If there are errors during parsing DLF license data.
     */
    DlfLicenseData buildDlfLicenseData(String serialKey,
            DormantLicense dlf, String encryptedSerialKey)
            throws DlfLicenseDataDecoderException;
}
