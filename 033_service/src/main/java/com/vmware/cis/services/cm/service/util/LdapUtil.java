package com.vmware.cis.services.cm.service.util;

import com.vmware.identity.interop.ldap.ILdapConnection;
import com.vmware.identity.interop.ldap.ILdapEntry;
import com.vmware.identity.interop.ldap.ILdapMessage;
import com.vmware.identity.interop.ldap.LdapMod;
import com.vmware.identity.interop.ldap.LdapScope;
import com.vmware.identity.interop.ldap.LdapValue;
import com.vmware.identity.interop.ldap.NoSuchAttributeLdapException;
import com.vmware.identity.interop.ldap.NoSuchObjectLdapException;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// Most of the API requires parentDn and objectClass to be present.  They verify
// presence otherwise raise IllegalArgumentException.
//
public class LdapUtil {
	// logging
	private static final Log _log = LogFactory.getLog(LdapUtil.class);
	
	// schema defaults
	public static final String ATTR_OBJECT_CLASS = "objectClass";
	public static final String ATTR_CN           = "cn";
	public static final String ATTR_DISPLAY_NAME   = "displayName";
	
	public enum AttributePresence {
		MANDATORY,
		OPTIONAL;
	}
	
	// add or modify attribute
	public static void addAttribute(ArrayList<LdapMod> attrs,
			AttributePresence pres,
			boolean isNewEntry,
			String attrName,
			String attrValue) {
		// A null or empty single value counts as absent, just like an empty array.
		addAttribute(attrs, pres, isNewEntry, attrName, new String []{attrValue});
	}
	
	/**
	 * Values are cleaned of null and empty strings first. If anything is left, the attribute is
	 * queued as ADD for a new entry and as REPLACE otherwise. If nothing is left, a MANDATORY
	 * attribute throws IllegalArgumentException. An OPTIONAL one is queued as DELETE on an
	 * existing entry and left out of a new one. Example: {"", "x"} with isNewEntry false gives
	 * REPLACE with "x" only.
	 */
	public static void addAttribute(ArrayList<LdapMod> attrs,
			AttributePresence pres,
			boolean isNewEntry,
			String attrName,
			String attrValues[]) {
		attrValues = removeEmptyStrings(attrValues);
		if (!isEmptyAttribute(attrValues)) {
			// not empty. add or replace
			LdapMod.LdapModOperation op =
				isNewEntry
				? LdapMod.LdapModOperation.ADD
				: LdapMod.LdapModOperation.REPLACE;
			attrs.add(new LdapMod(op, attrName, stringArrayToLdap(attrValues)));
		} else {
			// attribute is not given at all
			if (pres == AttributePresence.MANDATORY) {
				throw new IllegalArgumentException(
						"Missing required attribute: " + attrName);
			}
			
			// delete attribute from LDAP if it's not a new entry
			if (!isNewEntry) {
				// A DELETE without values removes the whole attribute, whatever values it holds.
				attrs.add(new LdapMod(LdapMod.LdapModOperation.DELETE, attrName, (String[]) null));
			}
			
			// if this is a new entry, then there is no need to mention
			// this attribute
		}
	}


	// some argument is empty - it is an empty array, or a string array with one
	// or more empty strings
	private static String[] removeEmptyStrings(String[] values) {
		// A null array passes through unchanged so that isEmptyAttribute reports it as absent.
		if (values == null)
			return values;

		boolean emptyValue = false;

		for (String v : values) {
			if (v == null || v.length() == 0) {
				emptyValue = true;
				break;
			}
		}

		// The same array is returned when nothing needs dropping; otherwise a new one is built.
		// Example: {"a", null, ""} gives {"a"}, and {"", null} gives an empty array.
		if (!emptyValue)
			return values; // there are no empty string in array

		ArrayList<String> ls = new ArrayList<String>();
		for (String v : values) {
			if (v != null && v.length() > 0)
				ls.add(v);
		}

		return ls.toArray(new String[ls.size()]);
	}

	/**
	 * Only String, arrays and Collection are accepted; any other type throws
	 * IllegalArgumentException.
	 */
	private static boolean isEmptyAttribute(Object obj) {
		if (obj == null)
			return true;
		
		if (obj.getClass().equals(String.class)) {
			return ((String) obj).isEmpty();
		}
		
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		
		if (obj instanceof Collection<?>) {
			return ((Collection<?>)obj).isEmpty();
		}
		
		String message = "String, java.lang.Array or java.util.Collection expected but "
				+ obj.getClass().getName() + " was found ";
		throw new IllegalArgumentException(message);
	}


	private static <T> T getFirst(T[] arr) {
		return (arr == null || arr.length == 0) ? null : arr[0];
	}

	/**
	 * Null for a multi-valued attribute too, so ldapToString and ldapToInt return null both for
	 * two or more values and for a missing attribute.
	 */
	private static <T> T getSingleValue(T[] arr) {
		return (arr == null || arr.length != 1) ? null : arr[0];
	}

	/**
	 * A missing attribute is logged and yields null instead of propagating.
	 */
	private static LdapValue[] getAttributeValuesWrapper(ILdapEntry entry, String attribute) {
		LdapValue[] attrValues = null;
		try {
			attrValues = entry.getAttributeValues(attribute);
		} catch (NoSuchAttributeLdapException e) {
			Utils.logException("getAttributeValueWrapper", e);
		}

		return attrValues;
	}
	
	// return LdapValue or null if attribute does not exist
	private static LdapValue ldapValue(ILdapEntry entry, String attribute) {
		return getSingleValue(getAttributeValuesWrapper(entry, attribute));
	}

	// return String or null if attribute does not exist
	public static String ldapToString(ILdapEntry entry, String attribute) {
		LdapValue value = ldapValue(entry, attribute);
		return value != null ? value.toString() : null;
	}

	public static LdapValue[] stringToLdap(String strVal) {
		return new LdapValue[] {LdapValue.fromString(strVal)};
	}

	// return String array or an empty array if attribute does not exist
	public static String[] ldapToStringArray(ILdapEntry entry, String attribute) {
		return ldapToStringArray(getAttributeValuesWrapper(entry, attribute));
	}

	public static String[] ldapToStringArray(LdapValue[] attrValues) {
		// Never returns null; a missing attribute gives a zero-length array.
		if (attrValues == null)
			return new String[0];
		
		String[] strValues = new String[attrValues.length];
		
		for (int i = 0; i < attrValues.length; i++)
			strValues[i] = attrValues[i].toString();
		
		return strValues;
	}
	
	/**
	 * strVals must not be null; addAttribute only calls this after the emptiness check.
	 */
	public static LdapValue[] stringArrayToLdap(String[] strVals) {
		LdapValue[] vals = new LdapValue[strVals.length];
		for (int i = 0; i < strVals.length; i++)
			vals[i] = LdapValue.fromString(strVals[i]);
		
		return vals;
	}

	// return integer or null if attribute does not exist
	public static Integer ldapToInt(ILdapEntry entry, String attribute) {
		LdapValue value = ldapValue(entry, attribute);
		return value != null ? value.getInteger() : null;
	}

	// check if target is equal to one of the values of attrName. target is case insensitive.
	public static boolean isOneOf(String target, ILdapEntry entry, String attrName) {
		String[] values = ldapToStringArray(entry, attrName);
		for (String v : values) {
			if (v.equalsIgnoreCase(target))
				return true;
		}
		
		return false;
	}

	// The main method of obtaining an LDAP entry. If entry exists, provide a DN to it.
	// Otherwise create new entry. If entry exists and has different value of
	// objectClass, throw exception
	//
	// @param parentDn - must provide parent distinguished name
	// @param objClass - must provide objectClass value
	// @param rdnAttrName - must provide RDN
	// @param rdnAttrValue - must provide RDN
	// @returns distinguished name of the entry
	public static String ensureEntryExists(ILdapConnection conn,
			                   String parentDn,
			                   String objClass,
			                   String rdnAttrName,
			                   String rdnAttrValue) throws Exception {
		return ensureEntryExists(conn, parentDn, objClass, rdnAttrName, rdnAttrValue, null);
	}
	
	public static String ensureEntryExists(ILdapConnection conn,
			                   String parentDn,
			                   String objClass,
			                   String rdnAttrName,
			                   String rdnAttrValue,
			                   ArrayList<LdapMod> otherAttrs) throws Exception {
		
		String entryDn = composeChildDn(rdnAttrName,  rdnAttrValue, parentDn);
		
		// False also when the DN exists without objClass; the add is then attempted at that DN,
		// and whatever conn.addObject throws propagates.
		if (!entryExists(conn, entryDn, objClass))
			createEntry(conn, parentDn, objClass, rdnAttrName, rdnAttrValue, otherAttrs);

		return entryDn;
	}
	
	// check if entry exists with objectClass. If entry with objectClass
	// exists, don't check DN
	public static boolean entryExists(ILdapConnection conn, String entryDn, String objClass) {
		if (_log.isTraceEnabled())
			_log.trace(String.format("entryExists: Entering (%s, %s)", entryDn, objClass));
		
		boolean foundEntry = false;
		
		try {
			final String filter = String.format("(%s=%s)", ATTR_OBJECT_CLASS, objClass);
			// Base scope tests only entryDn itself. attrsOnly true means no attribute values come
			// back; only presence matters.
			final ILdapMessage message = conn.search(
					entryDn,
					LdapScope.SCOPE_BASE,
					filter,
					new String [] {ATTR_OBJECT_CLASS, null},
					true);
			
			// No entry means the DN exists but lacks objClass. A missing DN arrives as
			// NoSuchObjectLdapException below. Both yield false.
			final ILdapEntry entry = getFirst(message.getEntries());
			if (entry != null) {
				// entry exists with required objectClass
				foundEntry = true;
			}
			
			message.close();
		} catch (NoSuchObjectLdapException e) {
			Utils.logException("entryExists", e);
		}
		
		if (_log.isTraceEnabled())
			_log.trace(String.format("entryExists: Leaving (%b)", foundEntry));
		
		return foundEntry;
	}
	
	public static String createEntry(ILdapConnection conn, String parentDn,
			String objClass,
			String rdnAttrName, String rdnAttrValue) throws Exception {
		return createEntry(conn, parentDn, objClass, rdnAttrName, rdnAttrValue, null);
	}
	
    public static String createEntry(ILdapConnection conn, String parentDn,
         String objClass, String rdnAttrName, String rdnAttrValue,
         ArrayList<LdapMod> otherAttrs) throws Exception
    {
        if (_log.isTraceEnabled())
            _log.trace(String.format("createEntry: Entering (%s, %s, %s, %s)",
                      parentDn, objClass, rdnAttrName, rdnAttrValue));

        String entryDn = composeChildDn(rdnAttrName, rdnAttrValue, parentDn);
        ArrayList<LdapMod> attrs = new ArrayList<LdapMod>();
        // Both are MANDATORY, so a null or empty objClass or RDN value throws
        // IllegalArgumentException before the server is contacted.
        LdapUtil.addAttribute(attrs, AttributePresence.MANDATORY, true,
                   ATTR_OBJECT_CLASS, objClass);
        LdapUtil.addAttribute(attrs, AttributePresence.MANDATORY, true,
                   rdnAttrName, rdnAttrValue);

        // otherAttrs is appended unchanged; build it with addAttribute and isNewEntry true so it
        // holds ADD operations.
        if (otherAttrs != null)
            attrs.addAll(otherAttrs);
        conn.addObject(entryDn, attrs.toArray(new LdapMod[attrs.size()]));
        
        if (_log.isTraceEnabled())
            _log.trace(String.format("createEntry: Leaving (%s)", entryDn));

        return entryDn;
    }

	// try to delete LDAP entry. Return true if entry existed, and has been deleted successfully
	public static boolean tryDeleteEntry(ILdapConnection conn, String dn) {
		if (_log.isTraceEnabled())
			_log.trace(String.format("tryDeleteEntry: Entering (%s)", dn));
		boolean successful = false;
		
		// Only NoSuchObjectLdapException is absorbed, so false means the entry did not exist; any
		// other failure propagates.
		try {
			conn.deleteObject(dn);
			successful = true;
			
			if (_log.isTraceEnabled())
				_log.trace("tryDeleteEntry: Leaving (true)");
			return true;
		} catch (NoSuchObjectLdapException e) {
			Utils.logException("tryDeleteEntry", e);
		}
		
		if (_log.isTraceEnabled())
			_log.trace("tryDeleteEntry: Leaving (false)");
		
		return successful;
	}

	// This method performs deletion of all entries from the leaves of the tree towards the
	// root. Therefore if an exception occurs due to permissions, or
	// interrupted/disconnected connection, or due to some other reason, it
	// will leave the remaining tree in functional state. It does not perform
	// atomic cleanup.
	public static void deleteSubtree(ILdapConnection conn, String entryDn) {
		if (_log.isTraceEnabled())
			_log.trace(String.format("deleteSubtree: Entering (%s)", entryDn));

		// Every DN is collected before the first delete, children ahead of parents, so each delete
		// hits an entry that has no children left. An entry already gone is logged and skipped.
		final ArrayList<String> dnCollector = new ArrayList<String>();
		collectSubtreeDns(dnCollector, conn, entryDn);

		for (String dn : dnCollector) {
			try {
				conn.deleteObject(dn);
			} catch (NoSuchObjectLdapException e) {
				Utils.logException("deleteSubtree", e);
			}
		}

		if (_log.isTraceEnabled())
			_log.trace(String.format("deleteSubtree: Leaving (%s)", entryDn));
	}

	public static boolean tryDeleteSubtree(ILdapConnection conn, String entryDn) {
		if (_log.isTraceEnabled())
			_log.trace(String.format("tryDeleteSubtree: Entering (%s)", entryDn));

		boolean successful = false;

		// The per-entry deletes absorb their own NoSuchObjectLdapException. A false result
		// therefore comes from the search failing on a missing entryDn while collecting.
		try {
			deleteSubtree(conn, entryDn);
			successful = true;

			if (_log.isTraceEnabled())
				_log.trace("tryDeleteSubtree: Leaving (true)");
			return true;
		} catch (NoSuchObjectLdapException e) {
			Utils.logException("tryDeleteSubtree", e);
		}

		if (_log.isTraceEnabled())
			_log.trace("tryDeleteSubtree: Leaving (false)");

		return successful;
	}

	/**
	 * The recursion depth equals the depth of the tree below entryDn.
	 */
	private static void collectSubtreeDns(ArrayList<String> dnCollector,
			ILdapConnection conn, String entryDn) {
		// traverse depth first, from the bottom of the tree
		for (String childDn : getChildDns(conn, entryDn))
			collectSubtreeDns(dnCollector, conn, childDn);

		// this entry's children have already added
		// add the parent entry after its children
		dnCollector.add(entryDn);
	}
	
	private static String[] getChildDns(ILdapConnection conn, String entryDn) {
		if (_log.isTraceEnabled())
			_log.trace(String.format("getChildDns: Entering (%s)", entryDn));

		final ArrayList<String> childDns = new ArrayList<String>();
		final String filter = String.format("(%s=*)", ATTR_OBJECT_CLASS);

		// The one-level scope together with objectClass=* matches every direct child.
		final ILdapMessage message = conn.search(entryDn,
				LdapScope.SCOPE_ONE_LEVEL, filter, new String[] {
						ATTR_OBJECT_CLASS, null }, true);
		
		if (message.getEntries() != null) {
			for (ILdapEntry entry : message.getEntries()) {
				childDns.add(entry.getDN());
			}
		}
		
		message.close();

		if (_log.isTraceEnabled())
			_log.trace(String.format("getChildDns: Leaving (%d)",
					childDns.size()));

		return childDns.toArray(new String[childDns.size()]);
	}

	/**
	 * Example: ("cn", "x", "dc=a") gives "cn=x,dc=a".
	 */
	public static String composeChildDn(String rdnAttrName,
			String rdnAttrValue, String parentDn) {
		String entryDn = String.format("%s=%s,%s", rdnAttrName, rdnAttrValue,
				parentDn);
		return entryDn;
	}

	// extractAscendantDn("a,b,c,d", 2) == "c,d"
	// extractAscendantDn("a,b", 2) == ""
	public static String extractAscendantDn(String childDn, int numLevelsUp) {
		// Zero or negative leaves the DN unchanged. Running out of commas yields "" for all
		// further levels.
		if (numLevelsUp <= 0) {
			return childDn;
		}
		
		int sepPos = childDn.indexOf(",");
		// childDn is of form "a,b,c,d"
		String parentDn = sepPos >= 0 ? childDn.substring(sepPos + 1) : "";
		// recursively extract parent
		return extractAscendantDn(parentDn, numLevelsUp - 1);
	}

	public static String extractParentDn(String childDn) {
		return extractAscendantDn(childDn, 1);
	}

	/**
	 * Example: "cn=x,dc=a" gives "x"; an RDN without '=' gives "".
	 */
	public static String extractRdnValue(String dn) {
		int sepPos = dn.indexOf(",");

		// remove parent info
		String rdn = sepPos >= 0 ? dn.substring(0, sepPos) : dn;

		// remove RDN name
		sepPos = rdn.indexOf("=");

		return sepPos >= 0 ? rdn.substring(sepPos + 1) : "";
	}
	
	/**
	* Escapes the assertion value, so that it can be used in a search filter.
	*
	* @param value value to escape
	* @return escaped value
	*/
	public static String escapeFilterAssertionValue(final String value) {
		// Null yields "". Each of ( ) * \ and NUL becomes a backslash plus two hex digits of its
		// code, as search filters require. Example: "a*b" gives "a\2ab".
		if (value == null) {
			return "";
		}
		final int len = value.length();
		// Three chars per input char covers the worst case, where every char is escaped.
		final char[] newChars = new char[len * 3];
		int pos = 0;
		final char[] values = value.toCharArray();
		for (int i = 0; i < len; i++) {
			switch (values[i]) {
			case '(':
				newChars[pos++] = '\\';
				newChars[pos++] = '2';
				newChars[pos++] = '8';
				break;
			case ')':
				newChars[pos++] = '\\';
				newChars[pos++] = '2';
				newChars[pos++] = '9';
				break;
			case '*':
				newChars[pos++] = '\\';
				newChars[pos++] = '2';
				newChars[pos++] = 'a';
				break;
			case '\\':
				newChars[pos++] = '\\';
				newChars[pos++] = '5';
				newChars[pos++] = 'c';
				break;
			case 0x0:
				newChars[pos++] = '\\';
				newChars[pos++] = '0';
				newChars[pos++] = '0';
				break;
			default:
				newChars[pos++] = values[i];
				break;
			}
		}
		return new String(newChars, 0, pos);
	}
}
