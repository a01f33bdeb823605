/*
 * Creates, checks and disposes of LDAP client stubs on behalf of a client stub provider.
 * makeObject picks the bind style from the connection method, SASL by default, using UPN
 * credentials for a SASL SRP bind and DN credentials for a simple bind, and wraps connect failures
 * as ClientStubProviderException. When a container entry is set, validateObject searches for that
 * entry and adds it if absent, reporting the stub invalid on any LDAP error. destroyObject closes
 * the stub's connection. The setters change state read by later calls, so they only affect stubs
 * made or validated afterwards.
 */
package com.vmware.cis.license.server.common.ldap.impl;

import com.vmware.cis.license.common.misc.Credentials;
import com.vmware.cis.license.server.common.ldap.ContainerEntry;
import com.vmware.cis.license.server.common.ldap.LdapAuthInfoProvider;
import com.vmware.cis.license.server.common.ldap.LdapClientStub;
import com.vmware.cis.license.server.common.ldap.LdapClientStubFactory;
import com.vmware.cis.license.server.common.ldap.LdapEndpoint;
import com.vmware.cis.license.server.common.ldap.LdapUnableToConnectException;
import com.vmware.cis.license.server.common.ldap.LdapUtil;
import com.vmware.cis.license.server.common.provider.ClientStubProviderException;
import com.vmware.cis.license.server.common.provider.ClientStubProviderObjectFactory;
import com.vmware.identity.interop.ldap.AlreadyExistsLdapException;
import com.vmware.identity.interop.ldap.ILdapMessage;
import com.vmware.identity.interop.ldap.LdapException;
import com.vmware.identity.interop.ldap.LdapMod;
import com.vmware.identity.interop.ldap.LdapScope;
import com.vmware.identity.interop.ldap.NoSuchObjectLdapException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LdapClientStubProviderObjectFactoryImpl implements
      ClientStubProviderObjectFactory<LdapClientStub, Void> {

   private static final Log _log = LogFactory
         .getLog(LdapClientStubProviderObjectFactoryImpl.class);

   public enum ConnectionMethod {
      SASL, SIMPLE
   }

   private final LdapClientStubFactory _ldapClientStubFactory;
   private final LdapEndpoint _ldapEndpoint;
   private final LdapAuthInfoProvider _ldapAuthInfoProvider;

   /**
    * Read on every makeObject call; the constructor sets it to SASL.
    */
   private ConnectionMethod _connectionMethod;
   /**
    * Optional; while null, validateObject accepts every stub without touching the directory.
    */
   private ContainerEntry _containerEntry;

   public LdapClientStubProviderObjectFactoryImpl(
         LdapClientStubFactory ldapClientStubFactory,
         LdapEndpoint ldapEndpoint, LdapAuthInfoProvider ldapAuthInfoProvider) {

      _ldapClientStubFactory = ldapClientStubFactory;
      _ldapEndpoint = ldapEndpoint;
      _ldapAuthInfoProvider = ldapAuthInfoProvider;

      _connectionMethod = ConnectionMethod.SASL;
   }

   public void setConnectionMethod(ConnectionMethod connectionMethod) {

      _connectionMethod = connectionMethod;
   }

   public void setContainerEntry(ContainerEntry containerEntry) {

      _containerEntry = containerEntry;
   }

   @Override
   public LdapClientStub makeObject(Void context)
         throws ClientStubProviderException {

      if (_log.isDebugEnabled()) {
         _log.debug("Creating new LDAP connection");
      }

      try {
         LdapClientStub ldapClientStub;
         // Only SASL selects the SRP bind; any other value, including SIMPLE, falls through to the
         // simple bind with DN credentials.
         if (_connectionMethod == ConnectionMethod.SASL) {
            Credentials ldapCredentials =
                  _ldapAuthInfoProvider.getUpnCredentials();
            ldapClientStub =
                  _ldapClientStubFactory
                        .bindSaslSrp(_ldapEndpoint,
                              ldapCredentials.getUserName(),
                              ldapCredentials.getPassword());
         }
         else {
            Credentials ldapCredentials =
                  _ldapAuthInfoProvider.getDnCredentials();
            ldapClientStub =
                  _ldapClientStubFactory.bindSimple(_ldapEndpoint,
                        ldapCredentials.getUserName(),
                        ldapCredentials.getPassword());
         }

         return ldapClientStub;
      }
      catch (LdapUnableToConnectException e) {
         // Only connect failures are wrapped; runtime errors from the credential provider
         // propagate unchanged.
         throw new ClientStubProviderException(e);
      }
   }

   @Override
   public void destroyObject(LdapClientStub clientStub)
         throws ClientStubProviderException {

      if (_log.isDebugEnabled()) {
         _log.debug("Destroying LDAP connection");
      }

      // Closes the stub's connection, so the stub must not be used after this.
      clientStub.disconnect();
   }

   @Override
   public boolean validateObject(LdapClientStub clientStub) {

      if (_containerEntry == null) {
         return true;
      }

      // create the container entry if it does not exist yet
      boolean isValid = true;

      try {
         createContainerEntryIfNeeded(clientStub);
      }
      catch (LdapException e) {
         // Any LDAP error during the check or the add marks the stub invalid instead of
         // propagating, so a broken connection is reported rather than thrown.
         isValid = false;
      }

      return isValid;
   }

   /**
    * The add runs only when the base search reported the entry missing.
    */
   private void createContainerEntryIfNeeded(LdapClientStub clientStub) {

      boolean exists = checkIfContainerEntryExists(clientStub);

      if (!exists) {
         createContainerEntry(clientStub);
      }
   }

   private boolean checkIfContainerEntryExists(LdapClientStub clientStub) {

      // Starts true because only NoSuchObjectLdapException means absent; a search that returns
      // without it counts as present, even if no entry matches the objectClass filter.
      boolean exists = true;
      ILdapMessage ldapMessage = null;
      try {
         // Base-scope search of the container DN alone, filtered on its objectClass value, with a
         // null attribute list.
         ldapMessage =
               clientStub
                     .getLdapService()
                     .search(
                           _containerEntry.getDn(),
                           LdapScope.SCOPE_BASE,
                           LdapUtil.createFilterExpressionForAttribute(
                                 "objectClass", _containerEntry
                                       .getObjectClassAttributeValue()),
                           (String[]) null, false);
      }
      catch (NoSuchObjectLdapException e) {
         exists = false;
      }
      finally {
         if (ldapMessage != null) {
            // Releases the search result whenever one came back; any LDAP error other than
            // no-such-object still propagates up to validateObject.
            ldapMessage.close();
         }
      }

      return exists;
   }

   private void createContainerEntry(LdapClientStub clientStub) {

      // create LdapMod for the object class attribute
      LdapMod objectClassAttribute =
            new LdapMod(LdapMod.LdapModOperation.ADD, "objectClass",
                  _containerEntry.getObjectClassAttributeValue());

      // create LdapMod for the RDN attribute
      LdapMod rdnAttribute =
            new LdapMod(LdapMod.LdapModOperation.ADD, _containerEntry
                  .getRdnAttributeName(), _containerEntry
                  .getRdnAttributeValue());

      // call add object with those two LdapMods. Ignore if already exists
      try {
         // The entry gets only objectClass and its RDN attribute; if it appears between the check
         // and this add, the resulting AlreadyExistsLdapException is swallowed so validation still
         // succeeds.
         clientStub
               .getLdapService()
               .addObject(_containerEntry.getDn(),
                     new LdapMod[] { objectClassAttribute, rdnAttribute });
      }
      catch (AlreadyExistsLdapException e) {
         // ignore
      }
   }
}
