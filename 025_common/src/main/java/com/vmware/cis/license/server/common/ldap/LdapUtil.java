package com.vmware.cis.license.server.common.ldap;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.identity.interop.ldap.ILdapEntry;
import com.vmware.identity.interop.ldap.ILdapMessage;
import com.vmware.identity.interop.ldap.LdapMod;
import com.vmware.identity.interop.ldap.LdapValue;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * A collection of helper methods related to LDAP.
 */
public class LdapUtil {
   
   public static final String OBJECT_CLASS_ATTR_NAME = "objectClass";
   
   // Format for the equals filter expression
   private static final String EQUALS_LDAP_FILTER_EXPRESSION = "(%s=%s)";
   // Format for the not equals filter expression
   private static final String NOT_EQAUALS_LDAP_FILTER_EXPRESSION = "(!(%s=%s))";
   // LDAP example value which matches any LDAP attribute.
   private static final String LDAP_ANY_VALUE = "*";
   
   /**
    * Composes DN by appending RDN and the parent DN
    * separated by a comma.
    */
   public static String composeDn(String rdn, String parentDn) {
      // Neither part is escaped or trimmed, e.g. "CN=x" and "O=y" give "CN=x,O=y".
      return rdn + "," + parentDn;
   }

   /**
    * Composes DN with a specific RDN attriubte name and value,
    * which are being appended to the parent DN separated by 
    * a comma. 
    * For example if parentDn is O=company and RDN attriubte name
    * is 'OU' and value is 'abc' resulting DN is: OU=abc,O=company
    */
   public static String composeDn(String rdnAttrName, String rdnAttrValue, String parentDn) {
      // Values are inserted as given, so a value containing ',' or '=' produces a DN with extra
      // components.
      return String.format("%s=%s,%s", rdnAttrName, rdnAttrValue, parentDn);
   }
   
   /**
    * Creates an RDN from the RDN attribute name and value
    */
   public static String composeRdn(String rdnAttrName, String rdnAttrValue) {
      return String.format("%s=%s", rdnAttrName, rdnAttrValue);
   }

   /**
    * Extracts the RDN from DN
    * 
    * @param dn
    *           DN to extract RDN from
    * @return the RDN. If the passed DN does not contain commas the whole DN is returned
    */
   public static String extractRdn(String dn) {
      // Splits on the first comma of any kind, so "CN=a\,b,O=c" yields "CN=a\".
      final int sepPos = dn.indexOf(",");
      final String rdn = (sepPos >= 0) ? dn.substring(0, sepPos) : dn;
      return rdn;
   }

   /**
    * Extracts the RDN attribute name from the RDN
    * 
    * @param rdn
    *           RND to extract the RDN attribute name from
    * @return the RDN attribute name. If the passed RDN does not contain '=' an empty string is returned.
    */
   public static String extractRdnAttributeName(String rdn) {
      // Splits on the first '=', so "CN=a=b" gives the name "CN".
      final int sepPos = rdn.indexOf("=");
      return (sepPos >= 0) ? rdn.substring(0, sepPos) : "";
   }
   
   /**
    * Extracts the RDN attribute value from the RDN
    * 
    * @param rdn
    *           RDN to extract the RDN attribute value from
    * @return the RDN attribute value. If the passed RDN does not contain '=' an empty string is returned.
    */
   public static String extractRdnAttributeValue(String rdn) {
      final int sepPos = rdn.indexOf("=");
      // With the same split, "CN=a=b" gives the value "a=b", and "CN=" gives "".
      return (sepPos >= 0) ? rdn.substring(sepPos + 1) : "";
   }
   
   /**
    * Converts null string into empty string, escapes not allowed characters by
    * replacing them with backslash and corresponding UTF-8 entries. In
    * addition, doesn't change '*' if passed as a whole value, since the caller
    * may intend wildcard string matching (parameter is not meant to be
    * converted to a string).
    * 
    * @param value
    *           The string to convert.
    * 
    * @returns The converted string.
    */
   public static String escapeFilterAssertionValue(String value) {
      // A null value becomes "", so the filter built from it reads "(attr=)".
      if (value == null) {
         return "";
      }

      if (value.equals("*")) {
         // Don't escape '*' if passed as a whole value, since the caller may
         // intend wildcard string matching.
         return value;
      }
      byte[] bytes = null;
      try {
         // UTF-8 is a charset every Java platform must support, so this catch does not run in
         // practice.
         bytes = value.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
         throw new RuntimeException(e);
      }
      // In the worst case every byte becomes three chars, e.g. the 4 bytes of "(*)\" need 12; pos
      // holds the length actually used.
      char[] newBytes = new char[bytes.length * 3];
      int pos = 0;
      for (int i = 0; i < bytes.length; i++) {
         // Parentheses, '*', backslash and NUL become a backslash and two hex digits, e.g. "a(b"
         // becomes "a\28b".
         switch (bytes[i]) {
         case 0x28:
            newBytes[pos++] = '\\';
            newBytes[pos++] = '2';
            newBytes[pos++] = '8';
            break;

         case 0x29:
            newBytes[pos++] = '\\';
            newBytes[pos++] = '2';
            newBytes[pos++] = '9';
            break;

         case 0x2A:
            newBytes[pos++] = '\\';
            newBytes[pos++] = '2';
            newBytes[pos++] = 'a';
            break;

         case 0x5C:
            newBytes[pos++] = '\\';
            newBytes[pos++] = '5';
            newBytes[pos++] = 'c';
            break;

         case 0x0:
            newBytes[pos++] = '\\';
            newBytes[pos++] = '0';
            newBytes[pos++] = '0';
            break;

         default:
            if (bytes[i] < 0) {
               newBytes[pos++] = '\\';
               newBytes[pos++] = Character.forDigit((bytes[i] >> 4) & 0xF, 16);
               newBytes[pos++] = Character.forDigit(bytes[i] & 0xF, 16);
            } else {
               newBytes[pos++] = (char) bytes[i];
            }
            break;
         }
      }
      return new String(newBytes, 0, pos);
   }
   
   /**
    * Creates LDAP filter expression for given attribute/value.
    * For example when called like this: create("description", "abc")
    * the function will return "(description=abc)"
    */
   public static String createFilterExpressionForAttribute(String attributeName, String attributeValue) {
      return createFilterExpressionForAttribute(attributeName, attributeValue, true);
   }
   
   /**
    * Creates LDAP filter expression for given attribute/value.
    * The filterExpression is generated depending on the value of parameter 'forEqualsOperation' 
    * For example when forEqualsOperation is true, the function will return "(description=abc)"
    * otherwise "(!(description=abc))"
    */
   public static String createFilterExpressionForAttribute(String attributeName, String attributeValue, boolean forEqualsOperation) {
      // Only the value is escaped; the attribute name is inserted as given. A lone "*" stays a
      // wildcard, so ("cn", "*", true) gives "(cn=*)".
      final String escapedAttributeValue = escapeFilterAssertionValue(attributeValue);
      String filterExpressionFormat = null;
      if (forEqualsOperation) {
         filterExpressionFormat = EQUALS_LDAP_FILTER_EXPRESSION;
      } else {
         filterExpressionFormat = NOT_EQAUALS_LDAP_FILTER_EXPRESSION;
      }
      final String filterExpression = 
            String.format(filterExpressionFormat, attributeName, escapedAttributeValue);
      return filterExpression;
   }
   
   /**
    * Creates filter expression that assesses the presence or absence of a given
    * attribute in an object. For example when called like this:
    * createAttributePresentFilter("objectClass", true) 
    * the function will return "(objectClass=*)"
    * and when called like this:
    * createAttributePresentFilter("objectClass", false) 
    * the function will return "(!(objectClass=*))"
    */
   public static String createAttributePresentFilter(String attributeName, boolean isAttributePresent) {
      // Works only because escapeFilterAssertionValue leaves a lone "*" unescaped; otherwise this
      // would match the literal character.
      return createFilterExpressionForAttribute(attributeName, LDAP_ANY_VALUE, isAttributePresent);
   }
      
   /**
    * Creates a string dump of LdapMods i.e list of LdapMod objects
    * 
    * @param ldapMods
    *           input parameter
    * @return string containing a dump of the LdapMods passed in
    */
   public static String dumpLdapMods(Collection<LdapMod> ldapMods) {
     
      StringBuilder builder = new StringBuilder();
      // A null or empty collection yields "".
      if (!Util.isNullOrEmpty(ldapMods)) {
         for (LdapMod ldapMod : ldapMods) {
            builder.append("[");
            builder.append("Mod operation: " + ldapMod.getOperation().toString() + ", ");
            builder.append("Mod type: " + ldapMod.getModType() + ", ");
            // Each mod must have a non-null operation and at least one value; only the first value
            // is printed.
            builder.append("Mod value: " + ldapMod.getValues()[0].getString());
            builder.append("]\n");
         }
      }
      return builder.toString();
   }

   /**
    * Logs the LDAP message passed in as an input parameter using logger passed
    * in as an input parameter. The LDAP message is allowed to be null, in
    * which case only the header line is logged.
    * 
    * @param ldapMessage
    *           LDAP message to log
    * @param logger
    *           logger to log the message to
    * @param numberOfEntriesToDump
    *           limits the number of LDAP entries dumped, for no limit on the
    *           number of entries set value as 0
    * 
    */
   public static void dumpLdapMessageToDebugLog(ILdapMessage ldapMessage, Log logger, int numberOfEntriesToDump) {
      // The header is logged even when the message is null.
      logger.debug("Search result ");
      if (ldapMessage == null) {
         return;
      } else {
         ILdapEntry[] ldapEntries = ldapMessage.getEntries();
         // A null entry array logs only the header, but an empty array also logs "Length = 0".
         if (ldapEntries != null) {
            logger.debug("\nLength = " + ldapEntries.length + "\n");
            int count = 0;
            for (ILdapEntry ldapEntry : ldapEntries) {
               // Zero or a negative value turns the limit off.
               if (numberOfEntriesToDump > 0) {
                  if (count >= numberOfEntriesToDump) {
                     return;
                  }
               }
               String entryMessage = LdapUtil.dumpLdapEntry(ldapEntry);
               logger.debug(entryMessage);
               count++;
            }
         }
      }
   }
   
   /**
    * Logs the LDAP entries passed in as an input parameter using logger passed
    * in as an input parameter. The entries are allowed to be null or empty, in
    * which case only the header line is logged.
    * 
    * @param ldapEntries
    *           LDAP entries to log
    * @param logger
    *           logger to log the message to
    * @param numberOfEntriesToDump
    *           limits the number of LDAP entries dumped, for no limit on the
    *           number of entries set value as 0
    * 
    */
   public static void dumpLdapMessageToDebugLog(List<ILdapEntry> ldapEntries, Log logger, int numberOfEntriesToDump) {
      logger.debug("Search result ");
      // Unlike the array overload, an empty list logs no "Length" line, only the header.
      if (Util.isNullOrEmpty(ldapEntries)) {
         return;
      } else {
         logger.debug("\nLength = " + ldapEntries.size() + "\n");
         int count = 0;
         for (ILdapEntry ldapEntry : ldapEntries) {
            // Zero or a negative value turns the limit off.
            if (numberOfEntriesToDump > 0) {
               if (count >= numberOfEntriesToDump) {
                  return;
               }
            }
            String entryMessage = LdapUtil.dumpLdapEntry(ldapEntry);
            logger.debug(entryMessage);
            count++;
         }
      }
   }

   /**
    * Dumps the LDAP entry passed in as an input parameter to a string
    * 
    * @param ldapEntry
    *           LDAP entry to be logged
    * @return string containing a dump of the LDAP entry specified as a string
    */
   public static String dumpLdapEntry(ILdapEntry ldapEntry) {

      StringBuilder builder = new StringBuilder();
      // A null entry yields "" rather than braces.
      if (ldapEntry != null) {
         builder.append("{\n");
         String dn = ldapEntry.getDN();
         builder.append("dn: " + dn + "\n");
         String[] ldapAttributeNames = ldapEntry.getAttributeNames();
         if (!Util.isNullOrEmpty(ldapAttributeNames)) {
            for (String ldapAttributeName : ldapAttributeNames) {
               // Skip the nTSecurityDescriptor attribute
               if ((ldapAttributeName.equals("nTSecurityDescriptor")))
                  continue;
               LdapValue[] ldapValues = ldapEntry
                     .getAttributeValues(ldapAttributeName);
               String ldapAttributeValue;
               // Only the first value of each attribute is shown; a missing or null first value
               // prints as the text "null".
               if (Util.isNullOrEmpty(ldapValues) || (ldapValues[0] == null)) {
                  ldapAttributeValue = "null";
               } else {
                  ldapAttributeValue = ldapValues[0].getString();
               }

               builder.append("[");
               builder.append("attribute: " + ldapAttributeName + ", ");
               builder.append("value: " + ldapAttributeValue);
               builder.append("]\n");
            }
         }
         builder.append("}\n");
      }
      return builder.toString();
   }
}
