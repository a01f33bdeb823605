// Stand-in for the directory interop class com.vmware.identity.interop.ldap.LdapConnectionFactoryEx (outside code).
package com.vmware.identity.interop.ldap;

import java.net.URI;
import java.util.List;

/** Opens connections to LDAP servers (ldap:// only); the returned connection is connected but not bound. */
public class LdapConnectionFactoryEx extends LdapConnectionFactory {

   private static final LdapConnectionFactoryEx INSTANCE = new LdapConnectionFactoryEx();

   private LdapConnectionFactoryEx() {
   }

   public static LdapConnectionFactoryEx getInstance() {
      return INSTANCE;
   }

   public ILdapConnection getLdapConnection(URI uri, List<LdapSetting> settings) {
      return new LdapConnectionImpl(uri, settings);
   }
}
