package com.vmware.cis.license.embedded.server.core.dlf;

import com.vmware.licensecheck.DormantLicense;

import java.util.List;

/**
 * Factory of {@link DormantLicense} objects.
 *
 */
public interface DormantLicenseFactory {
    /**
     * Builds dormant license objects from their data provided as strings.
     *
     * @param dlfContents
     *            Array of DLF contents. Note that some of the provided DLFs may
     *            be invalid. Thus, it is possible the total number of DLFs
     *            parsed for a given product name/version to be less than the
     *            length of the array provided!
     * @return DLF data collected from given DLFs.
     * @throws DlfProviderException on error
     */
    List<DormantLicense> buildDormantLicensesFromDlfContents(
            String[] dlfContents) throws DlfProviderException;

    /**
     * Builds dormant license objects from their data provided as strings ignoring invalid DLF files
     *
     * @param dlfContents
     *            Array of DLF contents.
     * @return DLF data collected from given DLFs
     */
    List<DormantLicense> buildDormantLicensesFromDlfContentsSkipInvalidDlfs(String[] dlfContents);

}
