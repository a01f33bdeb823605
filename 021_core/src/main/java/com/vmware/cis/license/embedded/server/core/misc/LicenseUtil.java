package com.vmware.cis.license.embedded.server.core.misc;

import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.licensecheck.SerialNumChecker;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LicenseUtil {
    
    private static int LICENSE_KEY_MASK_START_INDEX = 6;
    
    private static int LICENSE_KEY_MASK_END_INDEX = 22;
    
    private static String LICENSE_KEY_MASK_PATTERN = "XXXXX-XXXXX-XXXXX";
    
    private static final String DELIMITER = ", ";
    
    private static Log _log = LogFactory.getLog(LicenseUtil.class.getName());
            
    /**
     * Masks the license key, only if it is long enough to be masked.
     * 
     * @param licenseKey the license key to mask
     * @return the obfuscated license key if long enough otherwise the original
     *         license key will be returned.
     */
    public static String maskLicenseKey(String licenseKey) {
        // Null and empty keys are returned as given. Any other key is trimmed, even when it is too
        // short to mask.
        if (licenseKey == null || licenseKey.length() == 0) {
            return licenseKey;
        }
        licenseKey = licenseKey.trim();
        String res;

        // mask the license key if it's long enough
        if (licenseKey.length() > LICENSE_KEY_MASK_END_INDEX) {
            res = licenseKey.substring(0, LICENSE_KEY_MASK_START_INDEX)
                    + LICENSE_KEY_MASK_PATTERN
                    + licenseKey.substring(LICENSE_KEY_MASK_END_INDEX + 1);
        } else {
            res = licenseKey;
        }
        return res;
    }

    /**
     * Masks the array of license keys, see {@link #maskLicenseKey(String)}.
     * 
     * @param serialKeys
     *            the array of license key to mask
     * @return the array of masked license keys, or an empty array if the
     *         input is null or empty.
     */
    public static String[] maskSerialKeys(String[] serialKeys) {
        // Null and empty both give an empty array, never null.
        if (Util.isNullOrEmpty(serialKeys)) {
            return new String[0];
        }
        ArrayList<String> maskedKeys = new ArrayList<String>();
        for (String serialKey : serialKeys) {
            maskedKeys.add(maskLicenseKey(serialKey));
        }
        return maskedKeys.toArray(new String[maskedKeys.size()]);
    }

    public static String maskSerialKeys(List<String> serialKeys) {
        ArrayList<String> maskedKeys = new ArrayList<String>();
        for (String serialKey : serialKeys) {
            maskedKeys.add(maskLicenseKey(serialKey));
        }

        return commaSeparateKeys(maskedKeys);
    }
    
    /**
     * Keys are joined with ", ", so ["a", "b"] becomes "a, b". An empty list gives "". Null
     * elements appear as "null".
     */
    public static String commaSeparateKeys(List<String> serialKeys) {

        StringBuilder commaSeparatedKeys = new StringBuilder();
        for (String serialKey : serialKeys) {
            commaSeparatedKeys.append(serialKey).append(DELIMITER);
        }

        int lastDelimiterIndex = commaSeparatedKeys.lastIndexOf(DELIMITER);
        if (lastDelimiterIndex < 0) {
            return "";
        }
        // cut latest delimiter
        return commaSeparatedKeys.substring(0, lastDelimiterIndex);
    }

    /**
     * Formats serial keys.
     * 
     * @param serialKeys
     *            array of supplied serial keys.
     * @return array of formatted serial keys.
     */
    public static String[] formatSerialKeys(String[] serialKeys) {
        // Null or empty input is returned unchanged, not replaced by a new array.
        if (Util.isNullOrEmpty(serialKeys)) {
            return serialKeys;
        }

        String[] formattedSerialKeys = new String[serialKeys.length];
        for (int i = 0; i < serialKeys.length; i++) {
            formattedSerialKeys[i] = formatSerialKey(serialKeys[i]);
        }

        return formattedSerialKeys;
    }

    /**
     * Formats a serial key.
     * 
     * @param serialKey
     *            string representation of supplied serial key.
     * @return string of formatted serial key.
     */
    public static String formatSerialKey(String serialKey) {
        return SerialNumChecker.formatSerial(serialKey);
    }
    
    public static  String getDateAsString(Date date) {
        // Date values are formatted in UTC through a fresh UTC calendar.
        Calendar calendar = DateUtil.createUTCCalendar();
        calendar.setTime(date);
        return DateUtil.formatISODate(calendar);
    } 

    public static String getDateAsString(Calendar calendar) {
        return DateUtil.formatISODate(calendar);
    }
    
    /**
     * @return the ISO date as {@link Calendar} or null if the ISO string isn't valid,
     * a warning will be logged if the given str can't be parsed.
     */
    public static Calendar getStringAsDate(String dateStr) {
        // Parse failures are logged and give null instead of throwing, so callers must handle
        // null.
        Calendar date = null;
        try {
            date = DateUtil.parseISODateAsCalendar(dateStr);
        } catch (ParseException e) {
            if (_log.isWarnEnabled()) {
                _log.warn(String.format("Failed to parse ISO date: %s", 
                        dateStr), e);
            }
        }
        return date;
    }
}
