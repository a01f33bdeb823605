/*
 * Holds one LDAP connection, hands it out for searches and adds, and closes it on disconnect; the
 * stub owns the connection it was built with.
 */
package com.vmware.cis.license.server.common.ldap.impl;

import com.vmware.cis.license.server.common.ldap.LdapClientStub;
import com.vmware.identity.interop.ldap.ILdapConnection;

/**
 * LdapClientStub implementation.
 */
public class LdapClientStubImpl implements LdapClientStub {

   private final ILdapConnection _ldapService;

   public LdapClientStubImpl(ILdapConnection ldapService) {

      _ldapService = ldapService;
   }

   @Override
   public ILdapConnection getLdapService() {

      return _ldapService;
   }

   @Override
   public void disconnect() {

      _ldapService.close();
   }
}
