/*
 * Returns one fixed set of distinguished-name credentials supplied at construction and offers no
 * UPN credentials.
 */
package com.vmware.cis.license.server.common.ldap.impl;

import com.vmware.cis.license.common.misc.Credentials;
import com.vmware.cis.license.server.common.ldap.LdapAuthInfoProvider;

/**
 * Implementation for LdapAuthInfoProvider.
 */
public class LdapAuthInfoProviderImpl implements LdapAuthInfoProvider {

   private final Credentials _dnCredentials;

   public LdapAuthInfoProviderImpl(Credentials dnCredentials) {

      _dnCredentials = dnCredentials;
   }

   @Override
   public Credentials getDnCredentials() {

      return _dnCredentials;
   }

   @Override
   public Credentials getUpnCredentials() {

      // No UPN form is kept, so callers get null here and have to use the simple-bind path through
      // getDnCredentials.
      return null;
   }
}
