/*
 * Runs a demonstration against a directory server: it picks a connection provider, opens a bound
 * connection and recreates a PhoneHome container. It then adds a consent configuration entry under
 * that container, reads the entry back, replaces one attribute and reads the entry again. The
 * steps depend on their order, since the child entry can only be added once its container exists.
 */
package com.vmware.ph;

import com.vmware.identity.interop.ldap.DirectoryStoreProtocol;
import com.vmware.identity.interop.ldap.ILdapConnection;
import com.vmware.identity.interop.ldap.ILdapEntry;
import com.vmware.identity.interop.ldap.ILdapMessage;
import com.vmware.identity.interop.ldap.LdapMod;
import com.vmware.identity.interop.ldap.LdapScope;
import com.vmware.ph.ldap.LdapConnectionProvider;
import com.vmware.ph.ldap.impl.LdapConnectionProviderUserDnPasswordImpl;
import com.vmware.ph.ldap.impl.LdapConnectionProviderVmAfClientImpl;

import java.util.Arrays;
import java.util.List;

public class LdapExample
{
   /**
    * Scheme shared by both providers; taken from the library's LDAP protocol name.
    */
   private static final String SCHEME = DirectoryStoreProtocol.LDAP.getName();

   private static final String VMDIR_HOST = "localhost";

   /**
    * Read from the ph.ldap.port system property; Integer.getInteger falls back to 389 when the
    * property is absent or not an integer.
    */
   private static final int PORT = Integer.getInteger("ph.ldap.port", 389);

   private static final String VMDIR_MACHINE_ACCOUNT_BASE_DN = "ou=Domain Controllers, dc=vsphere, dc=local";
   
   /**
    * Host used only by the user DN and password provider; the VmAfClient path uses VMDIR_HOST
    * instead.
    */
   private static final String HOST = System.getProperty("ph.ldap.host", "localhost");

   private static final String MACHINE_ACCOUNT_USER_DN = "cn=Administrator,cn=Users,dc=vsphere,dc=local";

   /**
    * Read from the ph.ldap.password system property and used for the simple bind with the fixed
    * administrator DN.
    */
   private static final String PASSWORD = System.getProperty("ph.ldap.password", "<password>");

   /**
    * Chooses the provider in getProvider; false selects the user DN and password bind.
    */
   private static boolean useAfClient = false;

   public static void main(String[] args) {

      LdapConnectionProvider provider = getProvider(useAfClient);

      // Try-with-resources closes the connection after all steps, including when any step throws.
      try (ILdapConnection connection = provider.openNewConnection()) {
         // Removing the whole tree first lets the example run again without leftover entries; the
         // failure is ignored so a first run still proceeds.
         try {
            connection.deleteObjectTree("cn=PhoneHome,cn=Services,dc=vsphere,dc=local");
         } catch (final Exception e) {
            // the tree may not exist yet
         }

         // The container has to exist before the consent entry below can be added under it.
         connection.addObject("cn=PhoneHome,cn=Services,dc=vsphere,dc=local", new  LdapMod[] {
               new LdapMod(LdapMod.LdapModOperation.ADD, "cn", "PhoneHome"),
               new LdapMod(LdapMod.LdapModOperation.ADD, "objectClass", "container")
      });

         final String startSearchEntry = "cn=vmwPhConsentConfig,cn=PhoneHome,cn=Services,dc=vsphere,dc=local";
         System.out.println("Adding an entry  = " + startSearchEntry);
         final List<LdapMod> aList = Arrays.asList(new LdapMod[] {
               new LdapMod(LdapMod.LdapModOperation.ADD, "cn", "vmwPhConsentConfig"),
               new LdapMod(LdapMod.LdapModOperation.ADD, "objectClass", "vmwPhConsentConfig"),
               new LdapMod(LdapMod.LdapModOperation.ADD, "vmwPhCheckboxState", "TRUE"),
               new LdapMod(LdapMod.LdapModOperation.ADD, "vmwPhConsentId", "1")
         });
         connection.addObject("cn=vmwPhConsentConfig,cn=PhoneHome,cn=Services,dc=vsphere,dc=local", aList);

         // Searches the subtree rooted at the new entry itself, so the result should hold that
         // entry.
         ILdapMessage message = connection.search(
               startSearchEntry,
               LdapScope.SCOPE_SUBTREE, null,
               new String[] {}, false);
         System.out.println("Searching for entry: " + startSearchEntry);
         System.out.println("Found entries count = " + message.getEntries().length);
         // Indexing the first element assumes the search found something; an empty array would
         // throw ArrayIndexOutOfBoundsException here.
         ILdapEntry entry = message.getEntries()[0];
         System.out.println("The first entry is  = " + entry.getDN());
         System.out.println("Attribute vmwPhCheckboxState = " + entry.getAttributeValues("vmwPhCheckboxState")[0]);


         // REPLACE swaps every existing value of the attribute for FALSE, rather than adding a
         // second value.
         final List<LdapMod> mList = Arrays.asList(new LdapMod[] {
               new LdapMod(LdapMod.LdapModOperation.REPLACE, "vmwPhCheckboxState", "FALSE")
         });
         connection.modifyObject("cn=vmwPhConsentConfig,cn=PhoneHome,cn=Services,dc=vsphere,dc=local", mList);

         System.out.println("Modifying CheckboxState to FALSE");

         // Repeats the same search so the printed attribute shows the value after the
         // modification.
         message = connection.search(
               startSearchEntry,
               LdapScope.SCOPE_SUBTREE, null,
               new String[] {}, false);
         System.out.println("Searching for entry: " + startSearchEntry);
         System.out.println("Found entries count = " + message.getEntries().length);
         entry = message.getEntries()[0];
         System.out.println("The first entry is  = " + entry.getDN());
         System.out.println("Attribute vmwPhCheckboxState = " + entry.getAttributeValues("vmwPhCheckboxState")[0]);
      }


   }

   /**
    * True gives a provider that fetches machine account credentials at each connection and binds
    * under VMDIR_MACHINE_ACCOUNT_BASE_DN on VMDIR_HOST; false binds with MACHINE_ACCOUNT_USER_DN
    * and PASSWORD on HOST, both on SCHEME and PORT.
    */
   private static LdapConnectionProvider getProvider(boolean useAfClient) {
      LdapConnectionProvider provider = null;
      if (useAfClient) {
         provider = new LdapConnectionProviderVmAfClientImpl(SCHEME, VMDIR_HOST, PORT,
               VMDIR_MACHINE_ACCOUNT_BASE_DN);
      } else {
         provider = new LdapConnectionProviderUserDnPasswordImpl(SCHEME, HOST, PORT,
               MACHINE_ACCOUNT_USER_DN, PASSWORD);
      }
      return provider;
   }
}
