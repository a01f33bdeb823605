package com.vmware.ph.ldap;

import com.vmware.identity.interop.ldap.ILdapConnection;

/**
 * The API Consumers can provide their own implementation of the interface for
 * creating LDAP connections. The reason for doing this is that we do not want
 * to hard wire an implementation for providing machine account credentials and
 * creating LDAP connections.
 *
 */
public interface LdapConnectionProvider {

   /**
    * @return new LDAP connection
    */
   ILdapConnection openNewConnection();
}
