package com.vmware.cis.license.embedded.server.core.misc;

import com.vmware.cis.license.common.misc.Util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Common utility class which provides means of creation and parsing of URN's. <br>
 * URI Syntax: urn:vri:<b>type</b>:<b>id</b> <br>
 * <ul>
 * <li>type: Type of the resource that the URI identifies</li>
 * <li>id: Resource identification</li>
 * </ul>
 */
public final class DefaultUriSchemeUtil {

    /**
     * Generated URIs always start with PREFIX plus ':', and checkValid rejects any URI that does
     * not.
     */
    static final String        PREFIX                 = "urn:vri";

    private static final char  TYPE_DELIMITER         = ':';
    private static final char  NSS_DELIMITER          = ':';
    private static final String PREFIX_PLUS_NSS_DELIMITER = 
            PREFIX + String.valueOf(NSS_DELIMITER);

    // Escape character
    static final char          ESCAPE_CHAR                   = '~';
    // The escape character pair for delimiter char
    static final char          ESCAPE_CHAR_FOR_DELIMITER     = '_';

    /**
     * Create URI of format "urn:vri:<b>type</b>:<b>id</b>"
     * 
     * @param id
     *            Resource identification
     * @param type
     *            Type of the resource that the URI identifies
     */
    public static URI createUri(String id, String type) {
        if (Util.isNullOrEmpty(type)) {
            throw new IllegalArgumentException(
                    "The type of the resource that the URI identifies "
                            + "should be specified!");
        }
        if (Util.isNullOrEmpty(id)) {
            throw new IllegalArgumentException(
                    "The resource identification part of the URI should be " 
                            + "specified!");
        }
        // Escaping removes every ':' from the id, so the last ':' in the scheme-specific part is
        // the type/id boundary. The type itself is not escaped and may contain ':'. For example,
        // id "a:b" becomes "a~_b".
        id = escapeUriComponent(id);
        try {
            // e.g. urn:vri:asset:asset0123456789 --> URI.getSchemeSpecificPart() 
            // will return vri:asset:asset0123456789 
            URI result = new URI(PREFIX, type + TYPE_DELIMITER + id, null);
            return result;
        } catch (URISyntaxException e) {
            // Shouldn't happen
            throw new IllegalArgumentException(e);
        }
    }

    /** See {@link DefaultUriSchemeUtil#createUri(String, String)} */
    public static String getType(URI uri) {
        return parseSchemeSpecificPart(uri, true);
    }

    /** See {@link DefaultUriSchemeUtil#createUri(String, String)} */
    public static String getId(URI uri) {
        String result = parseSchemeSpecificPart(uri, false);
        result = unescapeUriComponent(result);
        return result;
    }

    /**
     * Convert the array of {@link URI}'s to array of ids.
     * 
     * @param uris
     *            {@link URI} array could be null
     * 
     * @return Array of ids
     */
    public static String[] getIds(URI[] uris) {
        // Null and empty both give an empty array. Any URI that fails checkValid or has an
        // unsupported escape throws and aborts the whole conversion.
        if (Util.isNullOrEmpty(uris)) {
            return new String[0];
        }

        List<String> ids = new ArrayList<String>();
        for (URI uri : uris) {
            String id = getId(uri);
            ids.add(id);
        }
        return ids.toArray(new String[0]);
    }

    /**
     * Convert the array of ids to array of {@link URI}'s
     * 
     * @param ids
     *            the array could be null
     * @param resourceType
     *            Type of the resource that the URI identifies
     * 
     * @return Array of {@link URI}'s
     */
    public static URI[] createUris(String[] ids, String resourceType) {
        // Null and empty both give an empty array. A null or empty element throws
        // IllegalArgumentException from createUri.
        if (Util.isNullOrEmpty(ids)) {
            return new URI[0];
        }

        List<URI> uris = new ArrayList<URI>();
        for (String id : ids) {
            URI uri = createUri(id, resourceType);
            uris.add(uri);
        }
        return uris.toArray(new URI[0]);
    }

    /**
     * @param uri
     *            URN
     * @param parseType
     *            if true the type part is extracted otherwise id part is
     *            extracted
     * @return the id or the type of the resource that the URN identifies
     */
    private static String parseSchemeSpecificPart(URI uri, boolean parseType) {
        checkValid(uri);
        // Get URN Scheme Specific Part - i.e.
        // vri:asset:asset0123456789 --> namespace, asset type and asset id
        String ssPart = uri.getSchemeSpecificPart();
        // Get scheme specific part without namespace
        ssPart = ssPart.substring(ssPart.indexOf(NSS_DELIMITER) + 1); 

        // lastIndexOf matches the escaping in createUri: only the id is guaranteed to have no ':'.
        // With "asset:asset0123456789", the type is "asset" and the id is "asset0123456789".
        int separatorIndex = ssPart.lastIndexOf(TYPE_DELIMITER);
        if (separatorIndex == -1) {
            throw new IllegalArgumentException(
                    "The provided URI does not contain valid type delimiter.");
        }
        String result;
        if (parseType) {
            result = ssPart.substring(0, separatorIndex);
        } else {
            result = ssPart.substring(separatorIndex + 1);
        }
        return result;
    }

    /** Check URN type and throw {@link IllegalArgumentException} if invalid. */
    private static void checkValid(URI uri) {
        if (uri == null) {
            throw new IllegalArgumentException("The provided URI is null");
        }
        // Compares the whole string form, so the scheme and the "vri" namespace are checked
        // together.
        if (!uri.toString().startsWith(PREFIX_PLUS_NSS_DELIMITER)) {
            throw new IllegalArgumentException(
                    "The provided URI doesn't use the default scheme: " +
                            PREFIX_PLUS_NSS_DELIMITER);
        }
    }

    /**
     * Escape the given URN component <br>
     * 
     * @param str
     *            URN component to escape; ':' and '~' characters are
     *            escaped.
     * @return the escaped URN component, or the original string if nothing
     *         needs escaping.
     */
    static String escapeUriComponent(String str) {
        if (Util.isNullOrEmpty(str)) {
            return str;
        }
        // Performance check to eliminate unnecessary escaping. 
        // Escape routine checks for ESCAPE_CHAR and NSS_DELIMITER. 
        // No need of escaping if one of the chars are not present in urn.
        if (str.indexOf(ESCAPE_CHAR) < 0 && str.indexOf(NSS_DELIMITER) < 0) {
            return str;
        }
        int len = str.length();
        StringBuilder sb = new StringBuilder(len + 10);
        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);
            // Each special character becomes a two-character pair starting with '~'. ':' becomes
            // "~_" and '~' becomes "~~", so unescapeUriComponent can reverse it unambiguously.
            if (ch == NSS_DELIMITER) {
                sb.append(ESCAPE_CHAR).append(ESCAPE_CHAR_FOR_DELIMITER);
            } else if (ch == ESCAPE_CHAR) {
                sb.append(ESCAPE_CHAR).append(ESCAPE_CHAR);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Unescape the URN component <br>
     * 
     * @param str
     *            the URN component to unescape <br>
     * @return the unescaped URN component; throws
     *         {@link IllegalArgumentException} on an unsupported escape
     *         sequence.
     */
    static String unescapeUriComponent(String str) {
        if (Util.isNullOrEmpty(str)) {
            return str;
        }
        // Performance check to eliminate unnecessary unescaping. 
        // No need of unescaping if the escape char is not present in urn.
        if (str.indexOf(ESCAPE_CHAR) < 0) {
            return str;
        }
        int lastCharIndex = str.length() - 1;
        StringBuilder sb = new StringBuilder(lastCharIndex + 10);
        int i = 0;
        // The loop stops before the last character so that reading the second character of a pair
        // never runs past the end.
        while (i < lastCharIndex) {
            char ch = str.charAt(i);
            if (ch != ESCAPE_CHAR) {
                sb.append(ch);
            } else {
                // Consumes the second character of the escape pair. Anything other than '_' or '~'
                // after '~' throws.
                i++;
                char nextChar = str.charAt(i);

                switch (nextChar) {
                case ESCAPE_CHAR_FOR_DELIMITER:
                    sb.append(NSS_DELIMITER);
                    break;
                case ESCAPE_CHAR:
                    sb.append(ESCAPE_CHAR);
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported escape " 
                            + "sequence: " + ch + nextChar);
                }
            }
            i++;
        }
        // The last char is appended only if it is not part of escape sequence
        if (i == lastCharIndex) {
            sb.append(str.charAt(lastCharIndex));
        }
        return sb.toString();
    }
}
