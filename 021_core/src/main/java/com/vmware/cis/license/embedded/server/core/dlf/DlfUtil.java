package com.vmware.cis.license.embedded.server.core.dlf;

import com.vmware.cis.license.common.misc.CodecUtil;
import com.vmware.cis.license.common.misc.LogUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoderException.ReasonType;
import com.vmware.licensecheck.DLFException;
import com.vmware.licensecheck.DormantLicense;
import com.vmware.licensecheck.Encrypt;
import com.vmware.licensecheck.SerialNumException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Contains utility methods used for processing DLF files.
 *
 */
public class DlfUtil {
    public static final String DLF_FILE_ENCODING = "UTF-8";

    private static final Log _log = LogFactory.getLog(DlfUtil.class);

    //
    // Define valid DLF regular expressions
    //
    private static final String VALID_DLF_PRODUCT_ID_REGEX =
            ".*StartFields.*\n" +
            "ProductID\\s*=\\s*\"([^\"]*)\".*";

    /**
     * Like the product id pattern, these need a line containing StartFields, then a newline, then
     * the field at the start of the next line. DOTALL lets .* absorb a carriage return before the
     * newline. The greedy lead makes the last fitting StartFields line win.
     */
    private static final String VALID_DLF_LICENSE_VERSION_REGEX =
            ".*StartFields.*\n" +
            "LicenseVersion\\s*=\\s*\"([^\"]*)\".*";

    /**
     * The value runs up to the first ';' after FileVersion and keeps trailing blanks, so
     * "FileVersion = EVAL ;" yields "EVAL ".
     */
    private static final String VALID_DLF_FILE_VERSION_REGEX =
            ".*StartFields.*\n" +
            "Data\\s*=\\s*\".*FileVersion\\s*=\\s*([^;]*)\\s*;.*\".*";

    /**
     * Same capture applied to the Data string alone, without the StartFields line.
     */
    private static final String VALID_DLF_FILE_VERSION_DATA_REGEX =
            ".*FileVersion\\s*=\\s*([^;]*)\\s*;.*";

    private static final String VALID_DLF_HASH_REGEX =
            ".*StartFields.*\n" +
            "Hash\\s*=\\s*\"([^\"]*)\".*";

    private static final String VALID_DLF_DATA_HASH_REGEX =
            ".*StartFields.*\n" +
            "DataHash\\s*=\\s*\"([^\"]*)\".*";

    private static final String INTERNAL_DLF_NAME_PREFIX = "VMW-Internal";

    private static final String INTERNAL_DLF_NAME_FULL_PREFIX = "VMW-Internal:";

    /**
     * Determines whether a given DLF matches given criteria.
     *
     * @param productName
     *            Product name (e.g. VMware vCenter Server) to be used as a filter.
     * @param productVersion
     *            Product version to be used as a filter.
     * @param fileVersion
     *            File version (e.g. built-in) to be used as a filter.
     * @param dlf
     *            Dormant license file.
     * @return DLF file matches or not.
     */
    public static boolean matchDlf(String productName, String productVersion,
                String fileVersion, DormantLicense dlf) {
        String dlfProductName = dlf.getProductId();
        if (productName != null && !productName.equals(dlfProductName)) {
            return false;
        }
        String dlfProductVersion = dlf.getLicenseVersion();
        if (productVersion != null && !productVersion.equals(dlfProductVersion)) {
            return false;
        }
        // A DLF whose data has no FileVersion entry matches any requested file version. A null
        // fileVersion matches every DLF, as do null name and version filters.
        String dlfData = dlf.getData();
        String dlfFileVersion = null;
        if (dlfData != null) {
            dlfFileVersion = getDlfFileVersionByData(dlfData);
        }
        if (dlfFileVersion != null && fileVersion != null) {
            if (!fileVersion.equals(dlfFileVersion)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets DLF file version from the given DLF data string.
     *
     * @param dlfData
     *            DLF data.
     * @return DLF file version.
     */
    public static String getDlfFileVersionByData(String dlfData) {
        Pattern pattern = Pattern.compile(VALID_DLF_FILE_VERSION_DATA_REGEX, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(dlfData);
        if (!matcher.matches()) {
            return null;
        }
        return matcher.group(1);
    }

    /**
     * Builds storage license file hash.
     *
     * @param content
     *            DLF file content.
     * @return Storage license file hash.
     */
    public static String buildStorageLicenseFileHash(String content) {
        // Trimmed first so surrounding whitespace does not change the hash. A null content throws
        // here.
        content = content.trim();
        String hash = null;
        String encoding = "UTF-8";
        try {
          MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
          byte[] digest = sha256.digest(content.getBytes(encoding));
          hash = CodecUtil.encodeBase64(digest);
          // Strip line breaks and replace characters that are unsafe in names
          hash = hash.trim();
          hash = hash.replaceAll("\r", "");
          hash = hash.replaceAll("\n", "");
          // Base64 never contains '_', so each "_f", "_p" or "_e" stands for exactly one replaced
          // character and distinct digests stay distinct. For example, "a/b+c=" becomes
          // "a_fb_pc_e".
          hash = hash.replace("/", "_f");
          hash = hash.replace("+", "_p");
          hash = hash.replace("=", "_e");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.logUnexpectedError("No hash algorithm found.", e);
        } catch (UnsupportedEncodingException e) {
            LogUtil.logUnexpectedError("String can not be encoded.", e);
        }
        // Null when SHA-256 or UTF-8 is unavailable; the error is logged, not thrown.
        return hash;
    }

    /**
     * Gets DLF file hash from the given DLF file content.
     *
     * @param dlfContent
     *            DLF file content.
     * @return DLF file hash.
     */
    public static String getDlfHash(String dlfContent) {
        Pattern pattern = Pattern.compile(VALID_DLF_HASH_REGEX, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(dlfContent);
        if (!matcher.matches()) {
            return null;
        }
        return matcher.group(1);
    }

    /**
     * Gets DLF file data hash from the given DLF file content.
     *
     * @param dlfContent
     *            DLF file content.
     * @return DLF data hash.
     */
    public static String getDlfDataHash(String dlfContent) {
        Pattern pattern = Pattern.compile(VALID_DLF_DATA_HASH_REGEX, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(dlfContent);
        if (!matcher.matches()) {
            return null;
        }
        return matcher.group(1);
    }

    /**
     * Checks whether the DLF name is internal.
     *
     * @param dlfName
     *            DLF name.
     * @return DLF name is internal or not.
     */
    public static boolean isInternalDlfName(String dlfName) {
        // Tested without the colon, so a name like "VMW-InternalX" also counts as internal.
        if (!Util.isNullOrEmpty(dlfName)) {
            return dlfName.startsWith(INTERNAL_DLF_NAME_PREFIX);
        }
        return false;
    }

    /**
     * Get user dlf name from internal dlf name.
     *
     * @param dlfName
     *            Internal dlf name.
     * @return User dlf name.
     */
    public static String getDlfNameFromInternalDlfName(String dlfName) {
        if (Util.isNullOrEmpty(dlfName)) {
            return dlfName;
        }
        // The full prefix is tried first so the colon is removed too: "VMW-Internal:abc" and
        // "VMW-Internalabc" both give "abc". replace removes every occurrence, not only the
        // leading one.
        if (dlfName.startsWith(INTERNAL_DLF_NAME_FULL_PREFIX)) {
            return dlfName.replace(INTERNAL_DLF_NAME_FULL_PREFIX, "");
        } else if (dlfName.startsWith(INTERNAL_DLF_NAME_PREFIX)) {
            return dlfName.replace(INTERNAL_DLF_NAME_PREFIX, "");
        }
        return dlfName;
    }

    /**
     * Gets product Id from DLF file content.
     *
     * @param dlfContent
     *            DLF file content.
     * @return DLF file product Id.
     */
    public static String getDlfProductId(String dlfContent) {
        Pattern pattern = Pattern.compile(VALID_DLF_PRODUCT_ID_REGEX, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(dlfContent);
        if (!matcher.matches()) {
            return null;
        }
        return matcher.group(1);
    }

    /**
     * Gets license version from the given DLF file content.
     *
     * @param dlfContent
     *            DLF file content.
     * @return DLF file license version.
     */
    public static String getDlfLicenseVersion(String dlfContent) {
        Pattern pattern = Pattern.compile(VALID_DLF_LICENSE_VERSION_REGEX, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(dlfContent);
        if (!matcher.matches()) {
            return null;
        }
        return matcher.group(1);
    }

    /**
     * Gets file version from the given DLF file content.
     *
     * @param dlfContent
     *            DLF file content.
     * @return DLF file version.
     */
    public static String getDlfFileVersion(String dlfContent) {
        Pattern pattern = Pattern.compile(VALID_DLF_FILE_VERSION_REGEX, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(dlfContent);
        if (!matcher.matches()) {
            return null;
        }
        return matcher.group(1);
    }

    /**
     * Removes duplicated DLFs according to their product id and hashes.
     *
     * @param dlfs
     *            List of Dormant license files.
     * @return List of unique Dormant license files.
     */
    public static List<DormantLicense> getUniqueDlfs(List<DormantLicense> dlfs) {
        // An empty input is returned as the same instance; otherwise a new list is built.
        if (dlfs.size() == 0) {
            return dlfs;
        }
        LinkedHashMap<String, DormantLicense> uniqueDlfsMap =
                new LinkedHashMap<String, DormantLicense>();
        for (DormantLicense dlf : dlfs) {
            // Duplicates share product id and hash, plus data hash when present; nulls concatenate
            // as "null". LinkedHashMap keeps a key at its first insertion position, but put
            // replaces the value. The result is therefore ordered by first occurrence yet holds
            // the last duplicate seen.
            String uniqueKey = dlf.getProductId()+ dlf.getHash();
            if (dlf.getDataHash() != null) {
                uniqueKey = uniqueKey + dlf.getDataHash();
            }
            uniqueDlfsMap.put(uniqueKey, dlf);
        }
        ArrayList<DormantLicense> uniqueDlfs;
        uniqueDlfs = new ArrayList<DormantLicense>();
        uniqueDlfs.addAll(uniqueDlfsMap.values());
        return uniqueDlfs;
    }

    /**
     * Filters a given list of DLFs according given filtering criteria.
     *
     * @param dlfs
     *            List of Dormant license files.
     * @param productName
     *            Product name to be used as a filter.
     * @param productVersion
     *            Product version to be used as a filter.
     * @param fileVersion
     *            File version to be used as a filter.
     * @return List of filtered DLF content.
     */
    public static List<DormantLicense> filterDlfs(List<DormantLicense> dlfs,
                String productName, String productVersion, String fileVersion) {
        // File version alone never filters. With both name and version null, the input list is
        // returned as is, even when fileVersion is set.
        if (productName == null && productVersion == null) {
            return dlfs;
        }
        List<DormantLicense> dlfsFiltered = new ArrayList<DormantLicense>();
        for (DormantLicense dlf : dlfs) {
            if (DlfUtil.matchDlf(productName, productVersion, fileVersion, dlf)) {
                dlfsFiltered.add(dlf);
            }
        }
        return dlfsFiltered;
    }

    /**
     * Encrypts a serial key as embedded OEM (eoem) data.
     *
     * @param serialKey
     *            Serial key.
     * @return Encrypted serial key, Base64 encoded; null when the encryption fails (logged).
     */
    public static String encryptSerialKey(String serialKey) {
        try {
            final byte[] encryptedData = Encrypt.encryptV1(serialKey.getBytes(),
                  "ENCRYPTION_KEY_PLACEHOLDER");
            return CodecUtil.encodeBase64(encryptedData);
        } catch (Encrypt.EncryptV1Exception e) {
            _log.error("Failed to encrypt eOem data", e);
            return null;
        }
    }

    /**
     * Extracts reason type for DlfLicenseDataDecoderException.
     *
     * @param e
     *            Exception to classify.
     * @return dlfLicenseDataDecoderException reason.
     */
    public static ReasonType extractDlfLicenseDataDecoderExceptionReason(Exception e) {
        ReasonType res = ReasonType.INTERNAL;
        String msg = e.getMessage();
        // Lower-cased so the text checks ignore case. A null message counts as empty and matches
        // nothing.
        msg = msg != null ? msg.toLowerCase() : "";
        if (e instanceof DLFException) {
            // Handle any errors during parsing DLF
            DLFException dlfe = (DLFException) e;
            // Only codes 4 and 3 get their own reason. Any other code stays INTERNAL unless the
            // message check below applies.
            if (dlfe.getErrorCode() == 4L) {
                res = ReasonType.LICENSE_EXPIRED;
            } else if (dlfe.getErrorCode() == 3L) {
                res = ReasonType.LICENSE_INCOMPATIBLE;
            } else {
                res = ReasonType.INTERNAL;
            }
        } else if (e instanceof SerialNumException) {
            // Handle any errors issued by the serial key
            if (msg.contains("no dormant license file")) {
                res = ReasonType.LICENSE_FILE_NOT_FOUND;
            } else {
                // The provided license key is not valid, so we define this
                // as the reason!
                res = ReasonType.INVALID_LICENSE_KEY;
            }
        } else {
            // Handle any internal errors
            res = ReasonType.INTERNAL;
        }
        // Runs after classification, so a DLFException with another code, or any other exception
        // whose message mentions "expired", also ends as LICENSE_EXPIRED.
        if (res == ReasonType.INTERNAL && msg.contains("expired")) {
            res = ReasonType.LICENSE_EXPIRED;
        }
        return res;
    }
}
