// Stand-in for the sign-in service server: the token service (STS) and the admin service over HTTPS on localhost (outside code).
package com.vmware.vim.sso.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.vmware.vim.sso.client.impl.SsoWire;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Starts the sign-in service stand-in on localhost. Settings (all optional):
 * <ul>
 * <li>{@code sso.port}: port (0, the default, picks a free one)</li>
 * <li>{@code sso.domain}: system domain (default {@code sso.local})</li>
 * <li>{@code sso.user.<name>.password}: a user and its password</li>
 * <li>{@code sso.user.<name>.groups}, {@code sso.solution.<name>.groups}: comma-separated groups
 * (created when missing; {@code Administrators} always exists)</li>
 * <li>{@code sso.solution.<name>.certificate}: a solution user and its certificate (PEM file)</li>
 * <li>{@code sso.signing.keystore}, {@code sso.signing.keystore.password},
 * {@code sso.signing.keystore.alias}: the token signing key and certificate (PKCS12 or JKS);
 * without them a key is generated at start</li>
 * <li>{@code sso.ssl.keystore}, {@code sso.ssl.keystore.password}: the TLS key and certificate
 * (PKCS12 or JKS, first entry); a new self-signed one by default</li>
 * <li>{@code sso.clockToleranceSeconds}: allowed clock difference (default 600)</li>
 * </ul>
 * The STS is at {@link #getStsUrl()}, the admin service at {@link #getAdminUri()}.
 */
public final class SsoServer {
   public static final String STS_PATH = "/sts/STSService";
   public static final String ADMIN_PATH = "/sso-adminserver/sdk";

   private final HttpsServer _server;
   private final ExecutorService _executor;
   private final SsoDirectory _directory;
   private final PrivateKey _signingKey;
   private final X509Certificate _signingCertificate;
   private final X509Certificate _sslCertificate;
   private final long _clockToleranceSecs;

   private SsoServer(Properties settings) throws Exception {
      _directory = new SsoDirectory(settings.getProperty("sso.domain", "sso.local"));
      _clockToleranceSecs = Long.parseLong(settings.getProperty("sso.clockToleranceSeconds",
            "600"));
      String keystore = settings.getProperty("sso.signing.keystore");
      if (keystore != null) {
         char[] pw = settings.getProperty("sso.signing.keystore.password", "").toCharArray();
         KeyStore ks = loadKeyStore(keystore, pw);
         String alias = settings.getProperty("sso.signing.keystore.alias",
               ks.aliases().nextElement());
         _signingKey = (PrivateKey) ks.getKey(alias, pw);
         _signingCertificate = (X509Certificate) ks.getCertificate(alias);
         if (_signingKey == null || _signingCertificate == null) {
            throw new IllegalArgumentException("No key entry " + alias + " in " + keystore);
         }
      } else {
         KeyPair kp = newKeyPair();
         _signingKey = kp.getPrivate();
         _signingCertificate = selfSigned(kp, "CN=STS signing", false);
      }
      configure(settings);

      String sslKeystore = settings.getProperty("sso.ssl.keystore");
      PrivateKey sslPrivateKey;
      if (sslKeystore != null) {
         char[] pw = settings.getProperty("sso.ssl.keystore.password", "").toCharArray();
         KeyStore ks = loadKeyStore(sslKeystore, pw);
         String alias = ks.aliases().nextElement();
         sslPrivateKey = (PrivateKey) ks.getKey(alias, pw);
         _sslCertificate = (X509Certificate) ks.getCertificate(alias);
      } else {
         KeyPair sslKey = newKeyPair();
         sslPrivateKey = sslKey.getPrivate();
         _sslCertificate = selfSigned(sslKey, "CN=localhost", true);
      }
      KeyStore sslStore = KeyStore.getInstance("PKCS12");
      sslStore.load(null, null);
      char[] sslPw = "changeit".toCharArray();
      sslStore.setKeyEntry("ssl", sslPrivateKey, sslPw,
            new X509Certificate[] { _sslCertificate });
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(
            KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(sslStore, sslPw);
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(kmf.getKeyManagers(), null, null);

      int port = Integer.parseInt(settings.getProperty("sso.port", "0"));
      _server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
      _server.setHttpsConfigurator(new HttpsConfigurator(ssl));
      final StsHandler sts = new StsHandler(this);
      final AdminHandler admin = new AdminHandler(this);
      _server.createContext(STS_PATH, exchange -> handle(exchange, sts::handle));
      final AdminVmomi adminVmomi = new AdminVmomi(this);
      _server.createContext(ADMIN_PATH, exchange -> {
         if (AdminVmomi.isVmomi(exchange)) {
            adminVmomi.handle(exchange);
         } else {
            handle(exchange, admin::handle);
         }
      });
      _executor = Executors.newCachedThreadPool(r -> {
         Thread t = new Thread(r, "sso-standin");
         t.setDaemon(true);
         return t;
      });
      _server.setExecutor(_executor);
   }

   /** Starts a server with the given settings (see the class comment). */
   public static SsoServer start(Properties settings) throws Exception {
      SsoServer server = new SsoServer(settings);
      server._server.start();
      return server;
   }

   public void stop() {
      _server.stop(0);
      _executor.shutdownNow();
   }

   public int getPort() {
      return _server.getAddress().getPort();
   }

   public URL getStsUrl() {
      try {
         return new URL("https://localhost:" + getPort() + STS_PATH);
      } catch (IOException e) {
         throw new IllegalStateException(e);
      }
   }

   public URI getAdminUri() {
      return URI.create("https://localhost:" + getPort() + ADMIN_PATH);
   }

   /** The certificate tokens are signed with. */
   public X509Certificate getSigningCertificate() {
      return _signingCertificate;
   }

   /** The TLS certificate of the server. */
   public X509Certificate getSslCertificate() {
      return _sslCertificate;
   }

   public SsoDirectory getDirectory() {
      return _directory;
   }

   PrivateKey getSigningKey() {
      return _signingKey;
   }

   long getClockToleranceSecs() {
      return _clockToleranceSecs;
   }

   private void configure(Properties settings) throws Exception {
      for (String key : settings.stringPropertyNames()) {
         String[] parts = key.split("\\.");
         if (parts.length == 4 && parts[0].equals("sso") && parts[1].equals("user")
               && parts[3].equals("password")) {
            _directory.addUser(parts[2], settings.getProperty(key));
         } else if (parts.length == 4 && parts[0].equals("sso") && parts[1].equals("solution")
               && parts[3].equals("certificate")) {
            try (InputStream in = new FileInputStream(settings.getProperty(key))) {
               _directory.addSolutionUser(parts[2], (X509Certificate) CertificateFactory
                     .getInstance("X.509").generateCertificate(in), null);
            }
         }
      }
      for (String key : settings.stringPropertyNames()) {
         String[] parts = key.split("\\.");
         if (parts.length == 4 && parts[0].equals("sso")
               && (parts[1].equals("user") || parts[1].equals("solution"))
               && parts[3].equals("groups")) {
            for (String group : settings.getProperty(key).split(",")) {
               group = group.trim();
               if (group.isEmpty()) {
                  continue;
               }
               if (_directory.getGroup(group) == null) {
                  _directory.addGroup(group, null);
               }
               _directory.addToGroup(parts[2], group);
            }
         }
      }
   }

   interface Handler {
      /** @return the response body; failures are thrown as {@link Fault} */
      String handle(JsonNode req, String body, HttpExchange exchange) throws Exception;
   }

   /** A refused request: HTTP status and fault kind. */
   static final class Fault extends Exception {
      private static final long serialVersionUID = 1L;
      final int status;
      final String kind;

      Fault(int status, String kind, String message) {
         super(message);
         this.status = status;
         this.kind = kind;
      }
   }

   /**
    * Request bodies are parsed as JSON here, and a refusal goes back as an HTTP status with a
    * fault-kind header, whereas the real token service exchanges SOAP WS-Trust messages and
    * reports failures as SOAP faults.
    */
   private static void handle(HttpExchange exchange, Handler handler) throws IOException {
      int status = 200;
      String body;
      try {
         if (!"POST".equals(exchange.getRequestMethod())) {
            throw new Fault(405, SsoWire.FAULT_BAD_REQUEST, "Only POST is served");
         }
         String request;
         try (InputStream in = exchange.getRequestBody()) {
            request = new String(in.readAllBytes(), StandardCharsets.UTF_8);
         }
         JsonNode req;
         try {
            req = SsoWire.JSON.readTree(request);
         } catch (Exception e) {
            throw new Fault(400, SsoWire.FAULT_BAD_REQUEST, "Malformed request");
         }
         body = handler.handle(req, request, exchange);
      } catch (Fault f) {
         status = f.status;
         body = f.getMessage();
         exchange.getResponseHeaders().set(SsoWire.HDR_FAULT, f.kind);
      } catch (Exception e) {
         status = 500;
         body = String.valueOf(e);
         exchange.getResponseHeaders().set(SsoWire.HDR_FAULT, SsoWire.FAULT_INTERNAL);
      }
      byte[] out = (body != null ? body : "").getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
      try (OutputStream os = exchange.getResponseBody()) {
         os.write(out);
      }
   }

   private static KeyStore loadKeyStore(String file, char[] pw) throws Exception {
      Exception first = null;
      for (String type : new String[] { "PKCS12", "JKS" }) {
         try (InputStream in = new FileInputStream(file)) {
            KeyStore ks = KeyStore.getInstance(type);
            ks.load(in, pw);
            return ks;
         } catch (Exception e) {
            first = first != null ? first : e;
         }
      }
      throw first;
   }

   private static KeyPair newKeyPair() throws Exception {
      KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
      kpg.initialize(2048);
      return kpg.generateKeyPair();
   }

   private static X509Certificate selfSigned(KeyPair kp, String dn, boolean localhost)
         throws Exception {
      long now = System.currentTimeMillis();
      X500Name name = new X500Name(dn);
      JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name,
            new BigInteger(63, new SecureRandom()), new Date(now - 3600_000L),
            new Date(now + 3650L * 24 * 3600_000L), name, kp.getPublic());
      if (localhost) {
         builder.addExtension(Extension.subjectAlternativeName, false,
               new GeneralNames(new GeneralName(GeneralName.dNSName, "localhost")));
      }
      return new JcaX509CertificateConverter().getCertificate(
            builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
   }
}
