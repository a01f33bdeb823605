package com.vmware.cis.license.embedded.server.core.dlf;

import com.vmware.licensecheck.DormantLicense;

import java.util.List;

/**
 * Provider of DormantLicense objects.
 *
 */
public interface DlfProvider {
    /**
     * Gets all DLF files for a given configuration.
     *
     * @return List of dormant licenses.
     * @throws DlfProviderException
     *             in case of invalid configuration
     */
    List<DormantLicense> getDlfs() throws DlfProviderException;

    /**
     * Gets the DLF files for a given configuration.
     *
     * @param productName
     *            Product name (e.g. VMware vCenter Server) to be used as a  filter.
     * @param productVersion
     *            Product version to be used as a filter.
     * @param fileVersion
     *            File version (e.g. built-in) to be used as a filter.
     * @return List of dormant licenses.
     * @throws DlfProviderException
     *             in case of invalid configuration
     */
    List<DormantLicense> getDlfs(String productName, String productVersion,
            String fileVersion) throws DlfProviderException;

    /**
     * Refreshes DLFs.
     */
    void refresh();
}
