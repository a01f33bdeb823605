package com.vmware.cis.services.cm.service;

import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.cis.common.sso.CertificateGenerator;
import com.vmware.cis.common.sso.impl.ClientHelperImpl;
import com.vmware.cis.component.SessionManager;
import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.StubConfiguration;
import com.vmware.vapi.bindings.StubFactory;
import com.vmware.vapi.cis.authn.SecurityContextFactory;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.standin.VapiHttpClient;
import com.vmware.vim.sso.client.SamlToken;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Properties;

import standin.StandInServers;

/**
 * One component manager for all tests of this part, started once as Main starts it (-Dxml.config
 * naming the shipped cm-spring.xml), on the stand-ins: lookup service (site store and SSO
 * discovery), SSO (users "admin" in ComponentManager.Administrators, "user", "ssoadmin" in
 * Administrators, solution user "cm" with the CM key), VECS files (CM key under the aliases
 * "machine" and "cm"), free ports.
 */
final class CmServer {
   static final String PASSWORD = "secret";

   private static CmServer _instance;

   final StandInServers standIns;
   final CertificateGenerator.CertificateAndPrivateKey cmKey;
   final Path dir;
   final int vmomiPort;
   final int vapiPort;

   private CmServer() throws Exception {
      dir = Files.createTempDirectory("cm");
      cmKey = CertificateGenerator.generateCertificate("CN=cm", 30);
      Path pem = dir.resolve("cm.pem");
      try (Writer w = new FileWriter(pem.toFile())) {
         w.write("-----BEGIN CERTIFICATE-----\n"
               + Base64.getMimeEncoder().encodeToString(cmKey.getCertificate().getEncoded())
               + "\n-----END CERTIFICATE-----\n");
      }
      Properties sso = new Properties();
      sso.setProperty("standin.lookup.port", "0");
      sso.setProperty("standin.siteId", "site-1");
      sso.setProperty("standin.nodeId", "node-1");
      sso.setProperty("sso.port", "0");
      sso.setProperty("sso.user.admin.password", PASSWORD);
      sso.setProperty("sso.user.admin.groups", "ComponentManager.Administrators");
      sso.setProperty("sso.user.user.password", PASSWORD);
      sso.setProperty("sso.user.ssoadmin.password", PASSWORD);
      sso.setProperty("sso.user.ssoadmin.groups", "Administrators");
      sso.setProperty("sso.solution.cm.certificate", pem.toString());
      // VECS: the trusted roots (the launcher adds the SSO TLS certificate) and the CM's key
      System.setProperty("vecs.dir", dir.toString());
      System.setProperty("vecs.password", "changeit");
      sso.setProperty("vecs.dir", dir.toString());
      standIns = StandInServers.start(sso);
      System.setProperty("afd.lsLocation", standIns.getLookupServer().getUri().toString());
      storeCmKey(cmKey.getCertificate());

      vmomiPort = freePort();
      vapiPort = freePort();
      Properties props = new Properties();
      try (InputStream in = CmServer.class.getResourceAsStream("/cm.properties")) {
         props.load(in);
      }
      props.setProperty("cm.port", String.valueOf(vmomiPort));
      props.setProperty("cm.vapi.port", String.valueOf(vapiPort));
      props.setProperty("sso.password", PASSWORD);
      props.setProperty("cm.health.pollInterval", "1");
      Path cmProps = dir.resolve("cm.properties");
      try (OutputStream out = Files.newOutputStream(cmProps)) {
         props.store(out, null);
      }
      System.setProperty("cmdeployconfigpath", cmProps.toString());
      // The service settings (where the CM keeps its assigned service id) in a copy of their own
      Path serviceProps = dir.resolve("cmservice.properties");
      try (InputStream in = CmServer.class.getResourceAsStream("/cmservice.properties")) {
         Files.copy(in, serviceProps);
      }
      System.setProperty("cmserviceconfigpath", serviceProps.toString());
      System.setProperty("xml.config", "cm-spring.xml");
      if (new Main.Main_Vmon().start(new String[0]) != null) {
         throw new IllegalStateException("Component manager did not start");
      }
   }

   static synchronized CmServer get() throws Exception {
      if (_instance == null) {
         _instance = new CmServer();
      }
      return _instance;
   }

   URI vmomiUri() {
      return URI.create("http://localhost:" + vmomiPort + "/cm/sdk");
   }

   /** A bearer token of an SSO user. */
   SamlToken token(String user) throws Exception {
      return helper().acquireBearerToken(user, PASSWORD, 600);
   }

   ClientHelperImpl helper() throws Exception {
      KeyStore trust = KeyStore.getInstance("JKS");
      trust.load(null, null);
      trust.setCertificateEntry("sso", standIns.getSsoServer().getSslCertificate());
      return new ClientHelperImpl(standIns.getSsoServer().getAdminUri().toURL(),
            standIns.getSsoServer().getStsUrl(), trust, null, null);
   }

   /** A CM client logged in as this user (not logged in for null). */
   ComponentManagerClient client(String user) throws Exception {
      ComponentManagerClient client = new ComponentManagerClient(vmomiUri(), null, null, null);
      if (user != null) {
         client.login(token(user), null);
      }
      return client;
   }

   /** A vAPI stub of the started server: anonymous for a null security context. */
   <T extends Service> T vapi(Class<T> iface, ExecutionContext.SecurityContext ctx) {
      return new StubFactory(new VapiHttpClient(URI.create("http://127.0.0.1:" + vapiPort + "/api")))
            .createStub(iface, ctx != null ? new StubConfiguration(ctx) : new StubConfiguration());
   }

   /** A vAPI session of an SSO user, logged in by a holder-of-key token. */
   ExecutionContext.SecurityContext vapiSession(String user) throws Exception {
      CertificateGenerator.CertificateAndPrivateKey holder = CertificateGenerator.generateCertificate("CN=" + user, 1);
      SamlToken token = helper().acquireHolderOfKeyToken(user, PASSWORD, holder.getCertificate(),
            holder.getPrivateKey(), 600);
      char[] id = vapi(SessionManager.class, SecurityContextFactory.createSamlSecurityContext(token,
            holder.getPrivateKey())).login();
      return SecurityContextFactory.createSessionSecurityContext(id);
   }

   /** Writes the CM's VECS store: its key under "machine", this certificate under "cm". */
   void storeCmKey(java.security.cert.X509Certificate cmAliasCertificate) throws Exception {
      KeyStore cm = KeyStore.getInstance("PKCS12");
      cm.load(null, null);
      cm.setKeyEntry("machine", cmKey.getPrivateKey(), "changeit".toCharArray(),
            new Certificate[] { cmKey.getCertificate() });
      cm.setCertificateEntry("cm", cmAliasCertificate);
      try (OutputStream out = new FileOutputStream(dir.resolve("cm.p12").toFile())) {
         cm.store(out, "changeit".toCharArray());
      }
   }

   private static int freePort() throws Exception {
      try (ServerSocket s = new ServerSocket(0)) {
         return s.getLocalPort();
      }
   }
}
