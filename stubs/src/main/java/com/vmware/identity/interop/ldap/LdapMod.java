// Stand-in for the directory interop class com.vmware.identity.interop.ldap.LdapMod (outside code).
package com.vmware.identity.interop.ldap;

/** One change to one attribute: add, delete or replace values; null values with DELETE remove the attribute. */
public class LdapMod {

   public enum LdapModOperation {
      ADD,
      DELETE,
      REPLACE
   }

   private final LdapModOperation _operation;
   private final String _modType;
   private final LdapValue[] _values;

   public LdapMod(LdapModOperation operation, String modType, LdapValue[] values) {
      _operation = operation;
      _modType = modType;
      _values = values;
   }

   public LdapMod(LdapModOperation operation, String modType, String[] values) {
      this(operation, modType, toLdapValues(values));
   }

   public LdapMod(LdapModOperation operation, String modType, String value) {
      this(operation, modType, new String[] { value });
   }

   public LdapModOperation getOperation() {
      return _operation;
   }

   /** The attribute name. */
   public String getModType() {
      return _modType;
   }

   public LdapValue[] getValues() {
      return _values;
   }

   private static LdapValue[] toLdapValues(String[] values) {
      if (values == null) {
         return null;
      }
      LdapValue[] result = new LdapValue[values.length];
      for (int i = 0; i < values.length; i++) {
         result[i] = LdapValue.fromString(values[i]);
      }
      return result;
   }
}
