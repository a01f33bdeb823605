package com.vmware.cis.license.embedded.server.core.dlf;

import java.util.List;
import java.util.Map;

/**
 * Decoder of the license properties contained within a DLF file. The DLF
 * files used to decode license can be retrieved by a {@link DlfProvider}.
 *
 */
public interface DlfLicenseDataDecoder {
    /**
     * Decodes DLF license data by a serial key. If multiple DLF files contain
     * the same serial key only the first decoded license per serial key will
     * be considered. The returned data will be in the same order as the
     * requested serial keys. However, the caller is not allowed to assume
     * that the number of entries in the provided collection of serial keys
     * should equal the number of elements in the returned list of DLF license
     * data.
     *
     * @param serialKey
     *            Serial key (i.e. decrypted serial key).
     * @param dlfProvider
     *            DLF provider which provides the DLF files to be used for parsing.
     * @return List of DLF license data objects.
     * @throws DlfLicenseDataDecoderException
     *             If there are problems retrieving DLF files by provider or
     *             parsing DLF files.
     */
    List<DlfLicenseData> decodeLicense(String serialKey,
            DlfProvider dlfProvider)
            throws DlfLicenseDataDecoderException;

    /**
     * Decodes DLF license data by a collection of serial keys. If multiple DLF
     * files contain the same serial key only the first decoded license per
     * serial key will be considered. The order in which the collection of serial
     * keys was supplied will be preserved in the returned map entries. For each
     * key in the request there would be an entry in the resulting map. However,
     * if for some of the serial keys no DLF files were found or parsed then the
     * resulting map for the corresponding key would have a list of size 0.
     *
     * @param serialKeys
     *            Collection of serial keys (i.e. decrypted serial key).
     * @param dlfProvider
     *            DLF provider which provides the DLF files to be used for parsing.
     * @return Map of all data collected from the given DLF files, keyed by a
     *         serial key.
     * @throws DlfLicenseDataDecoderException
     *             If there are problems retrieving DLF files by provider or
     *             parsing DLF files.
     */
    Map<String, List<DlfLicenseData>> decodeLicense(List<String> serialKeys,
            DlfProvider dlfProvider)
            throws DlfLicenseDataDecoderException;

    /**
     * Get DLF file contents of a matching DLF file by serial key.
     *
     * @param serialKey
     *            Serial key (i.e. decrypted serial key).
     * @param productName
     *            Product name (e.g. VMware vCenter Server) to be use as a filter.
     * @param productVersion
     *            Product version to be use as a filter.
     * @param fileVersion
     *            File version (e.g. EVAL) to be use as a filter.
     * @param dlfProvider
     *            DLF provider which provides the DLF files to be used for parsing.
     * @return Matching DLF file contents.
     * @throws DlfLicenseDataDecoderException
     *             If there are problems retrieving the DLF file by provider or
     *             parsing DLF file.
     */
    DlfLicenseData decodeLicense(String serialKey, String productName,
            String productVersion, String fileVersion,
            DlfProvider dlfProvider) throws DlfLicenseDataDecoderException;
}
