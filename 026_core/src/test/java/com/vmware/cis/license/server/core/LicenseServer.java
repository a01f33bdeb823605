package com.vmware.cis.license.server.core;

import com.vmware.cis.common.sso.impl.ClientHelperImpl;
import com.vmware.cis.license.embedded.server.common.repository.impl.FileSystemRepositoryImpl;
import com.vmware.cis.license.embedded.server.core.history.dao.impl.RepositoryHistoryDaoImpl;
import com.vmware.cis.license.server.core.history.dao.impl.AfdRepositoryIdProviderImpl;
import com.vmware.vapi.standin.VapiHttpServer;
import com.vmware.vim.binding.cis.license.SessionManagementService;
import com.vmware.vim.binding.cis.license.management.SystemManagementService;
import com.vmware.vim.binding.cis.license.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.common.impl.ClientFutureImpl;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;
import com.vmware.vim.vmomi.core.security.impl.SignInfoImpl;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Properties;

import org.springframework.context.ApplicationContext;

import standin.StandInServers;

/**
 * One licence service for all tests, started once as Main starts it (license-service.xml, settings
 * as system properties) on the stand-ins: lookup service, SSO (domain vsphere.local; user "admin"
 * in LicenseService.Administrators, user "user" in no group), LDAP holding the AFD machine
 * account, VECS trusted roots; free ports. The usage history directory is prepared as
 * ConfigCli --initHistory prepares it.
 */
public final class LicenseServer {
   public static final String PASSWORD = "secret";
   public static final String DOMAIN = "vsphere.local";

   private static LicenseServer _instance;

   public final StandInServers standIns;
   public final Path dir;
   public final int vmomiPort;
   private final Application _application = new Application();

   private LicenseServer() throws Exception {
      dir = Files.createTempDirectory("license");
      System.setProperty("afd.domainName", DOMAIN);
      System.setProperty("afd.machineAccount", "license-machine");
      System.setProperty("afd.machinePassword", PASSWORD);
      System.setProperty("standin.ldap.port", "0");
      System.setProperty("standin.ldap.password", PASSWORD);
      System.setProperty("vecs.dir", dir.toString());
      System.setProperty("vecs.password", "changeit");
      Properties settings = new Properties();
      settings.setProperty("standin.lookup.port", "0");
      settings.setProperty("sso.port", "0");
      settings.setProperty("sso.domain", DOMAIN);
      settings.setProperty("sso.user.admin.password", PASSWORD);
      settings.setProperty("sso.user.admin.groups", "LicenseService.Administrators");
      settings.setProperty("sso.user.user.password", PASSWORD);
      settings.setProperty("vecs.dir", dir.toString());
      standIns = StandInServers.start(settings);
      System.setProperty("afd.lsLocation", standIns.getLookupServer().getUri().toString());

      vmomiPort = freePort();
      System.setProperty("license.vmomi.port", String.valueOf(vmomiPort));
      System.setProperty("license.vapi.port", "0");
      System.setProperty("license.ldap.port", String.valueOf(standIns.getLdapServer().getListenPort()));
      File history = dir.resolve("history").toFile();
      history.mkdirs();
      System.setProperty("license.history.dir", history.getPath());
      System.setProperty("license.subscription.storage.dir", dir.resolve("subscription").toString());
      new RepositoryHistoryDaoImpl(new FileSystemRepositoryImpl(history), new AfdRepositoryIdProviderImpl())
            .initHistory();
      _application.start(new String[] { "license-service.xml" });
   }

   public static synchronized LicenseServer get() throws Exception {
      if (_instance == null) {
         _instance = new LicenseServer();
      }
      return _instance;
   }

   public ApplicationContext context() {
      return _application.getContext();
   }

   public URI vmomiUri() {
      return URI.create("http://localhost:" + vmomiPort + System.getProperty("license.vmomi.path", "/ls/sdk"));
   }

   /** The vAPI endpoint (subscription service, sessions). */
   public URI vapiUri() {
      return ((VapiHttpServer) context().getBean("subscriptionVapiServer")).getUri();
   }

   /** A URL of the servlet container the vmomi endpoint runs in, e.g. "/healthstatus". */
   public URI httpUri(String path) {
      return URI.create("http://localhost:" + vmomiPort + path);
   }

   /** A bearer token of an SSO user. */
   public SamlToken token(String user) throws Exception {
      return ssoClient().acquireBearerToken(user, PASSWORD, 600);
   }

   /** An SSO client trusting the SSO stand-in (holder-of-key tokens for vAPI sessions too). */
   public ClientHelperImpl ssoClient() throws Exception {
      KeyStore trust = KeyStore.getInstance("JKS");
      trust.load(null, null);
      trust.setCertificateEntry("sso", standIns.getSsoServer().getSslCertificate());
      return new ClientHelperImpl(standIns.getSsoServer().getAdminUri().toURL(),
            standIns.getSsoServer().getStsUrl(), trust, null, null);
   }

   /** A vmomi client of the started service (one session), logged in by this user's token (not for null). */
   public Client vmomiClient(String user) throws Exception {
      Client client = Client.Factory.createClient(vmomiUri(), version1.class, null);
      if (user != null) {
         SessionManagementService sessions = sessionService(client);
         RequestContextImpl ctx = new RequestContextImpl();
         ctx.setSignInfo(new SignInfoImpl(null, token(user)));
         ((Stub) sessions)._setRequestContext(ctx);
         ClientFutureImpl<Void> done = new ClientFutureImpl<>();
         sessions.loginByToken(done);
         done.get();
      }
      return client;
   }

   public static SessionManagementService sessionService(Client client) {
      return stub(client, SessionManagementService.class, "CisLicenseSessionManagementService",
            "cis.license.SessionManagementService");
   }

   public static SystemManagementService systemService(Client client) {
      return stub(client, SystemManagementService.class, "CisLicenseManagementSystemManagementService",
            "cis.license.management.SystemManagementService");
   }

   /** A stub of a managed object of the service by its reference type and id. */
   public static <T extends ManagedObject> T stub(Client client, Class<T> type, String moType, String moId) {
      return client.createStub(type, new ManagedObjectReference(moType, moId));
   }

   private static int freePort() throws Exception {
      try (ServerSocket s = new ServerSocket(0)) {
         return s.getLocalPort();
      }
   }
}
