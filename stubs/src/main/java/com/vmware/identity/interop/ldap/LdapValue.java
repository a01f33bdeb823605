// Stand-in for the directory interop class com.vmware.identity.interop.ldap.LdapValue (outside code).
package com.vmware.identity.interop.ldap;

import java.nio.charset.StandardCharsets;

/** One attribute value, held as the bytes the server stores (UTF-8 for strings). */
public class LdapValue {

   private final byte[] _value;

   public LdapValue(byte[] value) {
      _value = value;
   }

   public static LdapValue fromString(String value) {
      return new LdapValue(value.getBytes(StandardCharsets.UTF_8));
   }

   public byte[] getValue() {
      return _value;
   }

   public String getString() {
      return new String(_value, StandardCharsets.UTF_8);
   }

   /** The value read as a decimal number; a value that is not one throws NumberFormatException. */
   public Integer getInteger() {
      return Integer.valueOf(getString().trim());
   }

   @Override
   public String toString() {
      return getString();
   }
}
