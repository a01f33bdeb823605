package com.vmware.cis.license.server.common.ldap;

import com.vmware.cis.license.common.misc.Credentials;

/**
 * This interface defines methods to retrieve credentials used for
 * authentication to LDAP.
 */
public interface LdapAuthInfoProvider {

   /**
    * Returns LDAP credentials using DN to bind.
    */
   Credentials getDnCredentials();

   /**
    * Returns LDAP credentials using UPN to bind.
    */
   Credentials getUpnCredentials();
}
