/*
 * Starts one in-memory directory server for the whole class, configured through system properties,
 * and runs LdapExample's main and LdapConnectionProviderVmAfClientImpl against it. startDirectory
 * must set the properties before calling start, and it publishes the port the server really
 * listens on only afterwards. Both tests then share the one server and whatever entries earlier
 * calls left in it.
 */
package com.vmware.ph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.vmware.identity.interop.ldap.DirectoryStoreProtocol;
import com.vmware.identity.interop.ldap.ILdapConnection;
import com.vmware.identity.interop.ldap.LdapScope;
import com.vmware.identity.interop.ldap.LdapStandInServer;
import com.vmware.ph.ldap.impl.LdapConnectionProviderVmAfClientImpl;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** LdapExample and the machine-account connection provider against the LDAP stand-in. */
class LdapExampleTest {

   private static final String CONSENT_DN = "cn=vmwPhConsentConfig,cn=PhoneHome,cn=Services,dc=vsphere,dc=local";

   private static InMemoryDirectoryServer _server;

   @BeforeAll
   static void startDirectory() throws Exception {
      // Port 0 asks for any free port; the real one is read back from the server once it listens.
      System.setProperty("standin.ldap.port", "0");
      System.setProperty("standin.ldap.password", "admin-secret");
      System.setProperty("afd.machineAccount", "node-1");
      System.setProperty("afd.machinePassword", "machine-secret");
      _server = LdapStandInServer.start();
      // Set only after start, because the listening port is known only then.
      System.setProperty("ph.ldap.port", String.valueOf(_server.getListenPort()));
      System.setProperty("ph.ldap.password", "admin-secret");
   }

   @AfterAll
   static void stopDirectory() {
      // Passing true also closes client connections that are still open.
      _server.shutDown(true);
   }

   @Test
   void exampleRecreatesConsentEntryAndClearsCheckbox() throws Exception {
      LdapExample.main(new String[0]);
      // A rerun first deletes the tree the first run left.
      LdapExample.main(new String[0]);

      // The attribute values are compared as the stored strings, so the state must be the text
      // FALSE.
      assertEquals("FALSE", _server.getEntry(CONSENT_DN).getAttributeValue("vmwPhCheckboxState"));
      assertEquals("1", _server.getEntry(CONSENT_DN).getAttributeValue("vmwPhConsentId"));
   }

   @Test
   void machineAccountProviderBindsAsLocalMachineAccount() throws Exception {
      LdapConnectionProviderVmAfClientImpl provider = new LdapConnectionProviderVmAfClientImpl(
            DirectoryStoreProtocol.LDAP.getName(), "localhost", _server.getListenPort(),
            "ou=Domain Controllers, dc=vsphere, dc=local");

      // The bind fails unless the account name from AFD, joined to the base DN, names the account.
      try (ILdapConnection connection = provider.openNewConnection()) {
         // A base-scope search returns at most the named entry itself, so one result shows that
         // the bound connection can read that entry.
         assertEquals(1, connection.search("cn=node-1,ou=Domain Controllers,dc=vsphere,dc=local",
               LdapScope.SCOPE_BASE, null, new String[] { "cn" }, false).getEntries().length);
      }
   }
}
