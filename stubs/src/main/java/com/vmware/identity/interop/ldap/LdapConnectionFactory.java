// Stand-in for the directory interop class com.vmware.identity.interop.ldap.LdapConnectionFactory (outside code).
package com.vmware.identity.interop.ldap;

import com.vmware.identity.interop.PlatformUtils;

import java.net.URI;
import java.util.List;

/** Opens connections to LDAP servers (ldap:// only); the returned connection is connected but not bound. */
public class LdapConnectionFactory {

   private static final LdapConnectionFactory INSTANCE = new LdapConnectionFactory();

   protected LdapConnectionFactory() {
   }

   public static LdapConnectionFactory getInstance() {
      return INSTANCE;
   }

   /** useOpenLdap names the client library of the platform; there is one library here, so it changes nothing. */
   public ILdapConnection getLdapConnection(URI uri, List<LdapSetting> settings, boolean useOpenLdap) {
      return new LdapConnectionImpl(uri, settings);
   }

   public ILdapConnection getLdapConnection(String host, int port) {
      return new LdapConnectionImpl(PlatformUtils.getConnectionUri(DirectoryStoreProtocol.LDAP.getName(), host, port),
            null);
   }
}
