package com.vmware.cis.cli;

import com.vmware.cis.common.sso.CertificateGenerator;
import com.vmware.cis.services.cm.service.CmServerAccess;
import com.vmware.cis.sso.client.SsoClient;
import com.vmware.vim.sso.server.SsoDirectory;
import com.vmware.vim.sso.server.SsoServer;

import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/** Runs a tool's main in a child JVM (the tools end with System.exit) on the test class path. */
public final class ToolRun {
   static final String ADMIN = "cliadmin";
   private static boolean _ready;
   private static Path _security;

   public final int exitCode;
   public final String out;
   public final String err;

   private ToolRun(int exitCode, String out, String err) {
      this.exitCode = exitCode;
      this.out = out;
      this.err = err;
   }

   /**
    * Once: the SSO user ADMIN (in ComponentManager.Administrators and Administrators), and SSO
    * registered in the CM, unless it is already, from its spec (ssltrust0 its certificate) as
    * CmRegistration -bootstrapSso does.
    */
   static synchronized void ready() throws Exception {
      if (_ready) {
         return;
      }
      SsoServer sso = CmServerAccess.sso();
      sso.getDirectory().addUser(ADMIN, CmServerAccess.password());
      sso.getDirectory().addToGroup(ADMIN, "ComponentManager.Administrators");
      sso.getDirectory().addToGroup(ADMIN, SsoDirectory.ADMINISTRATORS);
      if (CmServerAccess.client("admin").lookupSso(false) == null) {
         Path spec = props("serviceType.product", "com.vmware.cis", "serviceType.type", "cs.identity",
               "endpoint0.url", sso.getAdminUri().toString(), "endpoint0.type.protocol", "vmomi",
               "endpoint0.type.id", SsoClient.ADMIN_ENDPOINT_TYPE,
               "endpoint0.ssltrust0", Base64.getEncoder().encodeToString(sso.getSslCertificate().getEncoded()),
               "endpoint1.url", sso.getStsUrl().toString(), "endpoint1.type.protocol", "wsTrust",
               "endpoint1.type.id", SsoClient.STS_ENDPOINT_TYPE);
         URI cm = CmServerAccess.vmomiUri();
         CmRegistration.register(cm.getHost() + ":" + cm.getPort(), ADMIN, CmServerAccess.password(),
               spec.toString(), 1, 0, true);
      }
      _ready = true;
   }

   /** Runs main of this class with these -D settings and arguments; VECS as the CM fixture has it. */
   static ToolRun run(Class<?> main, Map<String, String> sysProps, String... args) throws Exception {
      Path dir = CmServerAccess.vecsDir();
      List<String> cmd = new ArrayList<>();
      cmd.add(java());
      cmd.add("-cp");
      cmd.add(System.getProperty("java.class.path"));
      cmd.add("-Djava.security.properties=" + security());
      cmd.add("-Dvecs.dir=" + dir);
      cmd.add("-Dvecs.password=changeit");
      // the tools' logs on stderr
      cmd.add("-Dorg.apache.commons.logging.LogFactory=org.apache.commons.logging.impl.LogFactoryImpl");
      cmd.add("-Dorg.apache.commons.logging.Log=org.apache.commons.logging.impl.SimpleLog");
      for (Map.Entry<String, String> e : sysProps.entrySet()) {
         cmd.add("-D" + e.getKey() + "=" + e.getValue());
      }
      cmd.add(main.getName());
      for (String a : args) {
         cmd.add(a);
      }
      return run(new ProcessBuilder(cmd));
   }

   /** Runs this command to its end (at most 180 s), its output in files of the fixture's directory. */
   public static ToolRun run(ProcessBuilder pb) throws Exception {
      Path dir = CmServerAccess.vecsDir();
      Path out = Files.createTempFile(dir, "out", ".txt");
      Path err = Files.createTempFile(dir, "err", ".txt");
      Process p = pb.redirectOutput(out.toFile()).redirectError(err.toFile()).start();
      if (!p.waitFor(180, TimeUnit.SECONDS)) {
         p.destroyForcibly();
         throw new IllegalStateException(pb.command() + " did not end");
      }
      return new ToolRun(p.exitValue(), Files.readString(out), Files.readString(err));
   }

   /** The java command of this JVM. */
   public static String java() {
      return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
   }

   /** The java.security file adding the VECS provider, written at the first run. */
   private static synchronized Path security() throws Exception {
      if (_security == null) {
         _security = CmServerAccess.vecsDir().resolve("vecs.security");
         Files.write(_security, "security.provider.13=com.vmware.provider.VecsProvider\n".getBytes(StandardCharsets.UTF_8));
      }
      return _security;
   }

   /** The connection settings (CM, its trust store, SSO user ADMIN) in a new file, as conn.file takes them. */
   static String connFile() throws Exception {
      return props("cm.url", CmServerAccess.vmomiUri().toString(), "cm.conn.attempts", "1",
            "cm.truststore.path", trustStore(CmServerAccess.sso().getSslCertificate()).toString(),
            "cm.truststore.password", "changeit", "sso.username", ADMIN,
            "sso.password", CmServerAccess.password()).toString();
   }

   /** Writes these properties into a new file of the fixture's directory. */
   static Path props(String... keyValues) throws Exception {
      Properties props = new Properties();
      for (int i = 0; i < keyValues.length; i += 2) {
         props.setProperty(keyValues[i], keyValues[i + 1]);
      }
      Path file = Files.createTempFile(CmServerAccess.vecsDir(), "tool", ".properties");
      try (OutputStream o = Files.newOutputStream(file)) {
         props.store(o, null);
      }
      return file;
   }

   /** A PKCS12 file (password "changeit") holding this key and certificate under this alias. */
   static Path keyStore(String alias, CertificateGenerator.CertificateAndPrivateKey key) throws Exception {
      KeyStore ks = KeyStore.getInstance("PKCS12");
      ks.load(null, null);
      ks.setKeyEntry(alias, key.getPrivateKey(), "changeit".toCharArray(),
            new Certificate[] { key.getCertificate() });
      return store(ks);
   }

   /** A PKCS12 trust store (password "changeit") holding these certificates. */
   static Path trustStore(X509Certificate... certs) throws Exception {
      KeyStore ks = KeyStore.getInstance("PKCS12");
      ks.load(null, null);
      for (X509Certificate c : certs) {
         ks.setCertificateEntry("cert" + ks.size(), c);
      }
      return store(ks);
   }

   private static Path store(KeyStore ks) throws Exception {
      Path file = Files.createTempFile(CmServerAccess.vecsDir(), "ks", ".p12");
      try (OutputStream o = Files.newOutputStream(file)) {
         ks.store(o, "changeit".toCharArray());
      }
      return file;
   }

   @Override
   public String toString() {
      return "exit " + exitCode + "\nstdout:\n" + out + "\nstderr:\n" + err;
   }
}
