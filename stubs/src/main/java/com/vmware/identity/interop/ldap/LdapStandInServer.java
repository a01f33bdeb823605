// Stand-in for the directory server (vmdir) that the interop LDAP client talks to: UnboundID's in-memory directory server on localhost.
package com.vmware.identity.interop.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.RDN;
import com.vmware.af.PasswordCredential;
import com.vmware.af.VmAfClient;

import java.net.InetAddress;

/**
 * Starts an in-memory LDAP directory on the loopback address. Settings (system properties):
 * <ul>
 * <li>{@code standin.ldap.port}: port to listen on, default 389 (0 picks a free port);</li>
 * <li>{@code standin.ldap.baseDn}: the domain's base DN, default made from the AFD domain name
 * (vsphere.local gives dc=vsphere,dc=local);</li>
 * <li>{@code standin.ldap.bindDn}: the administrator's DN, default cn=Administrator,cn=Users,&lt;base DN&gt;;</li>
 * <li>{@code standin.ldap.password}: the administrator's password (required).</li>
 * </ul>
 * The directory holds the base entry, cn=Services, the administrator and the machine account that
 * {@link VmAfClient} reports (cn=&lt;account&gt;,ou=Domain Controllers,&lt;base DN&gt;, which also binds by
 * &lt;account&gt;@&lt;domain&gt;). No schema is checked, so entries of any object class can be stored.
 */
public final class LdapStandInServer {

   public static final String PORT_PROPERTY = "standin.ldap.port";
   public static final String BASE_DN_PROPERTY = "standin.ldap.baseDn";
   public static final String BIND_DN_PROPERTY = "standin.ldap.bindDn";
   public static final String PASSWORD_PROPERTY = "standin.ldap.password";

   private LdapStandInServer() {
   }

   /** Starts the directory from the settings; the caller stops it with shutDown(true). */
   public static InMemoryDirectoryServer start() throws LDAPException {
      VmAfClient afClient = new VmAfClient("localhost");
      String domainName = afClient.getDomainName();
      String baseDn = System.getProperty(BASE_DN_PROPERTY, "dc=" + domainName.replace(".", ",dc="));
      String bindDn = System.getProperty(BIND_DN_PROPERTY, "cn=Administrator,cn=Users," + baseDn);
      String password = System.getProperty(PASSWORD_PROPERTY);
      if (password == null) {
         throw new IllegalStateException("Set " + PASSWORD_PROPERTY + " to the administrator's password");
      }
      PasswordCredential machineAccount = afClient.getMachineAccountCredentials();

      InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDn);
      config.setSchema(null);
      config.setGenerateOperationalAttributes(false);
      config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(),
            Integer.getInteger(PORT_PROPERTY, 389), null));
      InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);

      addWithParents(server, new DN(baseDn), baseDn, "dcObject");
      addWithParents(server, new DN("cn=Services," + baseDn), baseDn, "container");
      addWithParents(server, new DN(bindDn), baseDn, "user", new Attribute("userPassword", password));
      addWithParents(server, new DN("cn=" + machineAccount.getUserName() + ",ou=Domain Controllers," + baseDn),
            baseDn, "computer", new Attribute("userPassword", machineAccount.getPassword()),
            new Attribute("uid", machineAccount.getUserName() + "@" + domainName));

      server.startListening();
      return server;
   }

   /** Adds the entry, first adding as containers any of its parents below the base DN that are missing. */
   private static void addWithParents(InMemoryDirectoryServer server, DN dn, String baseDn, String objectClass,
         Attribute... attributes) throws LDAPException {
      DN parent = dn.getParent();
      if (!dn.equals(new DN(baseDn)) && parent != null && server.getEntry(parent.toString()) == null) {
         addWithParents(server, parent, baseDn, "container");
      }
      Entry entry = new Entry(dn, attributes);
      entry.addAttribute("objectClass", objectClass);
      RDN rdn = dn.getRDN();
      for (int i = 0; i < rdn.getAttributeNames().length; i++) {
         entry.addAttribute(rdn.getAttributeNames()[i], rdn.getAttributeValues()[i]);
      }
      server.add(entry);
   }
}
