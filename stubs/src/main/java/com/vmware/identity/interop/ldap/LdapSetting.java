// Stand-in for the directory interop class com.vmware.identity.interop.ldap.LdapSetting (outside code).
package com.vmware.identity.interop.ldap;

/** One connection option and its value, applied when the connection is made. */
public class LdapSetting {

   private final LdapOption _option;
   private final Object _value;

   public LdapSetting(LdapOption option, Object value) {
      _option = option;
      _value = value;
   }

   public LdapOption getOption() {
      return _option;
   }

   public Object getValue() {
      return _value;
   }
}
