// Stand-in launcher (outside code): starts the stand-in servers of stubs/ on localhost for a manual run or a test.
package standin;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.vmware.af.VmAfClient;
import com.vmware.provider.VecsKeyStoreSpi;
import com.vmware.identity.interop.ldap.LdapStandInServer;
import com.vmware.vim.binding.lookup.ServiceRegistration.Attribute;
import com.vmware.vim.binding.lookup.ServiceRegistration.CreateSpec;
import com.vmware.vim.binding.lookup.ServiceRegistration.Endpoint;
import com.vmware.vim.binding.lookup.ServiceRegistration.EndpointType;
import com.vmware.vim.binding.lookup.ServiceRegistration.ServiceType;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.lookup.client.constants.EndpointTypes;
import com.vmware.vim.lookup.client.constants.ServiceTypes;
import com.vmware.vim.lookup.server.LookupServer;
import com.vmware.vim.query.server.VcServer;
import com.vmware.vim.sso.server.SsoServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.cert.CertificateEncodingException;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

/**
 * Starts, on localhost, the lookup service, the sign-in service (STS and SSO admin) and the LDAP
 * directory, and registers the sign-in service in the lookup service so clients find it there.
 * Settings (system properties; 0 as a port picks a free one):
 * <ul>
 * <li>{@code standin.lookup.port}: lookup service port, default 7090; served at
 * http://localhost:&lt;port&gt;/lookupservice/sdk (clients find it through AFD's
 * {@code afd.lsLocation});</li>
 * <li>{@code standin.lookup.ssl.keystore} (and {@code standin.lookup.ssl.password}, default
 * "changeit"): a PKCS12 key the lookup service then serves HTTPS with;</li>
 * <li>{@code standin.siteId}: the lookup service's site, default "default-site";</li>
 * <li>{@code standin.nodeId}: the node the services are registered on, default AFD's {@code afd.ldu};</li>
 * <li>{@code sso.port}: sign-in service port, default 7444 here; the other {@code sso.*} settings
 * (users, solution users, groups, signing key) are those of com.vmware.vim.sso.server.SsoServer;</li>
 * <li>{@code standin.ldap.port}, {@code standin.ldap.password}, {@code afd.machinePassword} and the
 * other settings of com.vmware.identity.interop.ldap.LdapStandInServer: the directory starts only
 * when its passwords are set.</li>
 * <li>{@code vecs.dir} (and {@code vecs.password}, default "changeit"): when set, the sign-in
 * service's TLS certificate is added to the VECS store TRUSTED_ROOTS there.</li>
 * <li>{@code standin.vc.port}: when set, the management server (com.vmware.vim.query.server.VcServer)
 * starts on it with sample VMs vm-1..vm-3 in its inventory, takes tokens of the STS signing key,
 * and is registered in the lookup service as a vCenter server.</li>
 * <li>{@code standin.analytics.port}: when set, the analytics collector (AnalyticsCollectorServer)
 * starts on it and is registered in the lookup service as the node's analytics service.</li>
 * <li>{@code standin.vc.hosts}: comma-separated host names the management server's inventory then
 * holds as hosts host-1, host-2, ... (connected, not in maintenance mode), each with a message-bus
 * proxy.</li>
 * <li>{@code standin.rabbitmq.uris}: comma-separated message broker URIs, registered in the lookup
 * service as a RabbitMQ service (see {@link #registerRabbitMq}).</li>
 * </ul>
 * {@code main} prints the endpoints and runs until killed.
 */
public final class StandInServers {

   public static final String LOOKUP_PORT_PROPERTY = "standin.lookup.port";
   public static final String SITE_ID_PROPERTY = "standin.siteId";
   public static final String NODE_ID_PROPERTY = "standin.nodeId";
   public static final String VC_PORT_PROPERTY = "standin.vc.port";
   public static final String VC_HOSTS_PROPERTY = "standin.vc.hosts";
   public static final String RABBITMQ_URIS_PROPERTY = "standin.rabbitmq.uris";
   /** The service type (product, type) and endpoint type of the RabbitMQ registrations. */
   public static final String RABBITMQ_PRODUCT = "com.vmware.cis";
   public static final String RABBITMQ_TYPE = "rabbitmq";
   public static final String RABBITMQ_ENDPOINT_TYPE = "amqp";

   private final LookupServer _lookupServer;
   private final SsoServer _ssoServer;
   private final InMemoryDirectoryServer _ldapServer;
   private VcServer _vcServer;
   private AnalyticsCollectorServer _analyticsServer;

   private StandInServers(LookupServer lookupServer, SsoServer ssoServer, InMemoryDirectoryServer ldapServer) {
      _lookupServer = lookupServer;
      _ssoServer = ssoServer;
      _ldapServer = ldapServer;
   }

   /** Starts the servers with the given settings (see the class comment). */
   public static StandInServers start(Properties settings) throws Exception {
      LookupServer lookupServer = new LookupServer(
            Integer.parseInt(settings.getProperty(LOOKUP_PORT_PROPERTY, "7090")),
            settings.getProperty(SITE_ID_PROPERTY, "default-site"));
      lookupServer.getTcServer().setSslKeyStoreFile(settings.getProperty("standin.lookup.ssl.keystore"));
      lookupServer.getTcServer().setSslKeyStorePassword(
            settings.getProperty("standin.lookup.ssl.password", "changeit"));
      lookupServer.start();
      Properties ssoSettings = new Properties();
      ssoSettings.putAll(settings);
      ssoSettings.putIfAbsent("sso.port", "7444");
      SsoServer ssoServer = SsoServer.start(ssoSettings);
      InMemoryDirectoryServer ldapServer = null;
      try {
         ldapServer = LdapStandInServer.start();
      } catch (IllegalStateException e) {
         System.out.println("LDAP directory not started: " + e.getMessage());
      }
      StandInServers servers = new StandInServers(lookupServer, ssoServer, ldapServer);
      String nodeId = settings.getProperty(NODE_ID_PROPERTY, new VmAfClient("localhost").getLDU());
      servers.registerSso(nodeId);
      if (settings.getProperty(VC_PORT_PROPERTY) != null) {
         VcServer vc = new VcServer(Integer.parseInt(settings.getProperty(VC_PORT_PROPERTY)), null);
         vc.setTrustedStsCertificates(Collections.singletonList(ssoServer.getSigningCertificate()));
         addVm(vc, "vm-1", "web-a", 2048);
         addVm(vc, "vm-2", "web-b", 4096);
         addVm(vc, "vm-3", "db-a", 8192);
         if (settings.getProperty(VC_HOSTS_PROPERTY) != null) {
            int i = 0;
            for (String name : settings.getProperty(VC_HOSTS_PROPERTY).split(",")) {
               vc.addHost("host-" + ++i, name.trim(), "connected", false);
            }
         }
         servers._vcServer = vc.start();
         registerVc(lookupServer, vc, nodeId);
      }
      if (settings.getProperty(RABBITMQ_URIS_PROPERTY) != null) {
         String[] uris = settings.getProperty(RABBITMQ_URIS_PROPERTY).split(",");
         URI[] brokers = new URI[uris.length];
         for (int i = 0; i < uris.length; i++) {
            brokers[i] = URI.create(uris[i].trim());
         }
         registerRabbitMq(lookupServer, "rabbitmq-" + nodeId, nodeId, brokers);
      }
      if (settings.getProperty(AnalyticsCollectorServer.PORT_PROPERTY) != null) {
         servers._analyticsServer = new AnalyticsCollectorServer(
               Integer.parseInt(settings.getProperty(AnalyticsCollectorServer.PORT_PROPERTY))).start();
         registerAnalytics(lookupServer, servers._analyticsServer.getUri(), nodeId);
      }
      if (settings.getProperty(VecsKeyStoreSpi.DIR_PROPERTY) != null) {
         servers.trustSso(new File(settings.getProperty(VecsKeyStoreSpi.DIR_PROPERTY), "TRUSTED_ROOTS.p12"),
               settings.getProperty(VecsKeyStoreSpi.PASSWORD_PROPERTY, "changeit").toCharArray());
      }
      return servers;
   }

   public LookupServer getLookupServer() {
      return _lookupServer;
   }

   public SsoServer getSsoServer() {
      return _ssoServer;
   }

   /** The LDAP directory, null when it was not started. */
   public InMemoryDirectoryServer getLdapServer() {
      return _ldapServer;
   }

   /** The management server, null when it was not started. */
   public VcServer getVcServer() {
      return _vcServer;
   }

   /** Adds a VM with a name and memory size (MB) to the management server's inventory. */
   public static void addVm(VcServer vc, String id, String name, long memoryMB) {
      Map<String, Object> properties = new HashMap<>();
      properties.put("name", name);
      properties.put("config/memoryMB", memoryMB);
      vc.getInventory().add("VirtualMachine", new ManagedObjectReference("VirtualMachine", id), properties);
   }

   /** Registers the management server as a vCenter server (vmomi endpoint) of an SSO domain on the node. */
   public static void registerVc(LookupServer lookup, VcServer vc, String nodeId) {
      CreateSpec spec = new CreateSpec();
      spec.setServiceType(new ServiceType("com.vmware.cis", "vcenterserver"));
      spec.setNodeId(nodeId);
      spec.setServiceVersion("8.0");
      spec.setServiceAttributes(new Attribute[] {
            new Attribute("domainId", "sso-domain-1"),
            new Attribute("domainName", "sso.local"),
            new Attribute("domainType", "local") });
      Endpoint vim = endpoint(new EndpointType("vmomi", "com.vmware.vim"), vc.getUri(), null);
      // the URL local clients use (here the same one)
      vim.setEndpointAttributes(new Attribute[] { new Attribute("cis.common.ep.localurl", vc.getUri().toString()) });
      spec.setServiceEndpoints(new Endpoint[] { vim });
      lookup.getServiceRegistration().create(vc.getInstanceUuid(), spec);
   }

   /** Registers a RabbitMQ service on the node with one endpoint per message broker. */
   public static void registerRabbitMq(LookupServer lookup, String serviceId, String nodeId, URI... brokers) {
      CreateSpec spec = new CreateSpec();
      spec.setServiceType(new ServiceType(RABBITMQ_PRODUCT, RABBITMQ_TYPE));
      spec.setNodeId(nodeId);
      spec.setServiceVersion("1.0");
      Endpoint[] endpoints = new Endpoint[brokers.length];
      for (int i = 0; i < brokers.length; i++) {
         endpoints[i] = endpoint(new EndpointType("amqp", RABBITMQ_ENDPOINT_TYPE), brokers[i], null);
      }
      spec.setServiceEndpoints(endpoints);
      lookup.getServiceRegistration().create(serviceId, spec);
   }

   /** Registers the analytics endpoint in the lookup service as the analytics (phservice) service of the node. */
   public static void registerAnalytics(LookupServer lookup, URI uri, String nodeId) {
      CreateSpec spec = new CreateSpec();
      spec.setServiceType(new ServiceType("com.vmware.ph", "phservice"));
      spec.setNodeId(nodeId);
      spec.setServiceVersion("1.0");
      spec.setServiceEndpoints(new Endpoint[] { endpoint(new EndpointType("https", "com.vmware.ph.api"), uri, null) });
      lookup.getServiceRegistration().create("analytics-" + nodeId, spec);
   }

   public void stop() throws Exception {
      if (_analyticsServer != null) {
         _analyticsServer.close();
      }
      if (_vcServer != null) {
         _vcServer.stop();
      }
      if (_ldapServer != null) {
         _ldapServer.shutDown(true);
      }
      _ssoServer.stop();
      _lookupServer.stop();
   }

   /** Adds the sign-in service's TLS certificate to the VECS trusted roots (vecs.dir setting). */
   private void trustSso(File trustedRoots, char[] password) throws Exception {
      KeyStore roots = KeyStore.getInstance("PKCS12");
      if (trustedRoots.exists()) {
         try (InputStream in = new FileInputStream(trustedRoots)) {
            roots.load(in, password);
         }
      } else {
         roots.load(null, null);
      }
      roots.setCertificateEntry("sso-ssl", _ssoServer.getSslCertificate());
      try (OutputStream out = new FileOutputStream(trustedRoots)) {
         roots.store(out, password);
      }
   }

   /** Registers the sign-in service with its STS and admin endpoints, trusted by its TLS certificate. */
   private void registerSso(String nodeId) throws CertificateEncodingException, URISyntaxException {
      String[] sslTrust = { Base64.getEncoder().encodeToString(_ssoServer.getSslCertificate().getEncoded()) };
      CreateSpec spec = new CreateSpec();
      spec.setServiceType(ServiceTypes.SSO);
      spec.setNodeId(nodeId);
      spec.setServiceVersion("1.0");
      spec.setServiceEndpoints(new Endpoint[] {
            endpoint(EndpointTypes.SSO_STS, _ssoServer.getStsUrl().toURI(), sslTrust),
            endpoint(EndpointTypes.SSO_ADMIN, _ssoServer.getAdminUri(), sslTrust) });
      _lookupServer.getServiceRegistration().create("sso-" + nodeId, spec);
   }

   private static Endpoint endpoint(EndpointType type, URI url, String[] sslTrust) {
      Endpoint endpoint = new Endpoint();
      endpoint.setEndpointType(type);
      endpoint.setUrl(url);
      endpoint.setSslTrust(sslTrust);
      return endpoint;
   }

   public static void main(String[] args) throws Exception {
      StandInServers servers = start(System.getProperties());
      Runtime.getRuntime().addShutdownHook(new Thread(() -> {
         try {
            servers.stop();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }));
      System.out.println("Lookup service: " + servers._lookupServer.getUri()
            + " (clients: -D" + VmAfClient.LS_LOCATION_PROPERTY + "=" + servers._lookupServer.getUri() + ")");
      System.out.println("SSO STS:        " + servers._ssoServer.getStsUrl());
      System.out.println("SSO admin:      " + servers._ssoServer.getAdminUri());
      if (servers._vcServer != null) {
         System.out.println("Management:     " + servers._vcServer.getUri());
      }
      if (servers._analyticsServer != null) {
         System.out.println("Analytics:      " + servers._analyticsServer.getUri());
      }
      if (servers._ldapServer != null) {
         System.out.println("LDAP:           ldap://localhost:" + servers._ldapServer.getListenPort());
      }
      System.out.println("Running until killed.");
      new CountDownLatch(1).await();
   }
}
