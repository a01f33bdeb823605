/*
 * Tests the LDAP client object factory and the stub factory against the running license service's
 * in-memory directory. Setup fetches that directory server and builds an endpoint on its port.
 * Each test makes a stub from a factory with a given auth info provider, uses it, and destroys it
 * in finally. The first test binds with AFD machine credentials and checks that validateObject
 * creates the configured container entry. The second binds simply as administrator and runs add,
 * modify, search and delete. The third checks that a wrong password is reported as a connection
 * failure.
 */
package com.vmware.cis.license.server.common.ldap.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.vmware.cis.license.common.misc.Credentials;
import com.vmware.cis.license.server.common.afd.impl.AfdClientFactoryImpl;
import com.vmware.cis.license.server.common.ldap.ContainerEntry;
import com.vmware.cis.license.server.common.ldap.LdapClientStub;
import com.vmware.cis.license.server.common.ldap.LdapEndpoint;
import com.vmware.cis.license.server.common.ldap.LdapUnableToConnectException;
import com.vmware.cis.license.server.common.ldap.LdapUtil;
import com.vmware.cis.license.server.core.LicenseServer;
import com.vmware.identity.interop.ldap.ILdapConnection;
import com.vmware.identity.interop.ldap.ILdapEntry;
import com.vmware.identity.interop.ldap.LdapMod;
import com.vmware.identity.interop.ldap.LdapScope;
import com.vmware.identity.interop.ldap.NoSuchObjectLdapException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** 025's LDAP glue against the LDAP stand-in: binding, the container entry, and entry changes. */
class LdapClientStubProviderObjectFactoryImplTest {

   private static final String BASE_DN = "dc=vsphere,dc=local";
   /**
    * Administrator DN in the users container under the base DN; the simple-bind tests pair it with
    * LicenseServer.PASSWORD.
    */
   private static final String ADMIN_DN = "cn=Administrator,cn=Users," + BASE_DN;

   /**
    * Shared by all tests and never reset, so entries created in one test, such as the container,
    * remain for the others.
    */
   private static InMemoryDirectoryServer _server;
   private static LdapEndpoint _endpoint;

   @BeforeAll
   static void connect() throws Exception {
      // the directory (administrator password LicenseServer.PASSWORD) and AFD machine account of the
      // started licence service
      _server = LicenseServer.get().standIns.getLdapServer();
      _endpoint = new LdapEndpoint("localhost", _server.getListenPort());
   }

   @Test
   void saslStubFromAfdCredentialsCreatesContainerOnValidate() throws Exception {
      LdapClientStubProviderObjectFactoryImpl factory = new LdapClientStubProviderObjectFactoryImpl(
            new LdapClientStubFactoryImpl(), _endpoint,
            new AfdLdapAuthInfoProviderImpl(new AfdClientFactoryImpl("localhost"), "ou=Domain Controllers," + BASE_DN));
      // Describes cn=LicenseService under the base DN; the assertion below expects validateObject
      // to have created it.
      factory.setContainerEntry(new ContainerEntry(BASE_DN, "container", "cn", "LicenseService"));

      LdapClientStub stub = factory.makeObject(null);
      try {
         assertTrue(factory.validateObject(stub));
         // A second validation must also succeed once the container already exists.
         assertTrue(factory.validateObject(stub));
         assertNotNull(_server.getEntry("cn=LicenseService," + BASE_DN));
      } finally {
         // Destroyed in finally, so the stub is released even when an assertion fails.
         factory.destroyObject(stub);
      }
   }

   @Test
   void simpleStubAddsSearchesModifiesAndDeletesEntries() throws Exception {
      LdapClientStubProviderObjectFactoryImpl factory = new LdapClientStubProviderObjectFactoryImpl(
            new LdapClientStubFactoryImpl(), _endpoint,
            new LdapAuthInfoProviderImpl(new Credentials(ADMIN_DN, LicenseServer.PASSWORD)));
      // Switches to simple bind with the administrator's DN and password.
      factory.setConnectionMethod(LdapClientStubProviderObjectFactoryImpl.ConnectionMethod.SIMPLE);
      String dn = "cn=key-1,cn=Services," + BASE_DN;

      LdapClientStub stub = factory.makeObject(null);
      try {
         ILdapConnection ldap = stub.getLdapService();
         // The description holds parentheses, which are special characters in LDAP filter syntax.
         ldap.addObject(dn, new LdapMod[] {
               new LdapMod(LdapMod.LdapModOperation.ADD, "objectClass", "vmwLicense"),
               new LdapMod(LdapMod.LdapModOperation.ADD, "cn", "key-1"),
               new LdapMod(LdapMod.LdapModOperation.ADD, "description", "a (b)") });
         ldap.modifyObject(dn, new LdapMod[] {
               new LdapMod(LdapMod.LdapModOperation.REPLACE, "description", "c*d") });

         // The value c*d contains an asterisk, which LDAP filter syntax treats as a wildcard. The
         // filter comes from LdapUtil, and the test expects exactly one hit whose value is the
         // literal c*d.
         ILdapEntry[] found = ldap.search("cn=Services," + BASE_DN, LdapScope.SCOPE_SUBTREE,
               LdapUtil.createFilterExpressionForAttribute("description", "c*d"), (String[]) null, false).getEntries();
         assertEquals(1, found.length);
         assertEquals("c*d", found[0].getAttributeValues("description")[0].getString());

         ldap.deleteObject(dn);
         // Deleting again shows the entry is gone, since a missing DN raises
         // NoSuchObjectLdapException.
         assertThrows(NoSuchObjectLdapException.class, () -> ldap.deleteObject(dn));
      } finally {
         factory.destroyObject(stub);
      }
   }

   @Test
   void wrongPasswordGivesUnableToConnect() {
      // A failed simple bind surfaces as LdapUnableToConnectException rather than a lower-level
      // LDAP exception.
      assertThrows(LdapUnableToConnectException.class,
            () -> new LdapClientStubFactoryImpl().bindSimple(_endpoint, ADMIN_DN, "wrong"));
   }
}
