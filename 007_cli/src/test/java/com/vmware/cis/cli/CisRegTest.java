/*
 * Runs CisReg's main through ToolRun with a properties file and system properties. Besides the
 * exit code, each run is checked in the component manager through _cm and in the SSO directory
 * through _sso. spec and solutionUser build the service and solution-user properties, and cisreg
 * adds the connection and login settings every run needs. The tests use distinct service types,
 * service ids and user names because they share one component manager and one directory.
 */
package com.vmware.cis.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.cli.util.CmUtil;
import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.cis.common.sso.CertificateGenerator;
import com.vmware.cis.services.cm.service.CmServerAccess;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.sso.server.SsoDirectory;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** CisReg's operations from its main against the started component manager and the SSO stand-in. */
class CisRegTest {
   private static ComponentManagerClient _cm;
   private static SsoDirectory _sso;

   @BeforeAll
   static void start() throws Exception {
      ToolRun.ready();
      _cm = CmServerAccess.client("admin");
      _sso = CmServerAccess.ssoDirectory();
   }

   static String spec(String type, String version) throws Exception {
      return ToolRun.props("serviceType.product", "com.example.cli", "serviceType.type", type,
            "serviceVersion", version, "endpoint0.url", "http://localhost:1/" + type,
            "endpoint0.type.protocol", "http", "endpoint0.type.id", type + ".api").toString();
   }

   /** The solution user's certificate in a key store, as solutionUser.* properties. */
   static String[] solutionUser(String name, CertificateGenerator.CertificateAndPrivateKey key) throws Exception {
      // Five key and value pairs; the key store written for the certificate uses alias sol and
      // password changeit, which are named here too.
      return new String[] { "solutionUser.name", name, "solutionUser.description", "made by CisReg",
            "solutionUser.keyStorePath", ToolRun.keyStore("sol", key).toString(),
            "solutionUser.keyStorePassword", "changeit", "solutionUser.keyAlias", "sol" };
   }

   static ToolRun cisreg(String... keyValues) throws Exception {
      // A fresh map, so only the settings the other overload adds are passed as system properties.
      return cisreg(ToolRun.props(keyValues), new HashMap<>());
   }

   /** CisReg with -Dprop=this file, logging in to SSO as the CM administrator. */
   static ToolRun cisreg(Path props, Map<String, String> sys) throws Exception {
      sys.put("prop", props.toString());
      sys.put("cm.url", CmServerAccess.vmomiUri().toString());
      sys.put("sso.username", ToolRun.ADMIN);
      // putIfAbsent lets a caller-supplied password, such as "wrong" in failures, win; every other
      // key here is overwritten.
      sys.putIfAbsent("sso.password", CmServerAccess.password());
      sys.put("cm.conn.attempts", "1");
      sys.put("sso.conn.attempts", "1");
      return ToolRun.run(CisReg.class, sys);
   }

   static String[] concat(String[] a, String... b) {
      // copyOf pads with nulls up to the combined length and arraycopy fills the tail: 10 entries
      // plus 4 give 14.
      String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
      System.arraycopy(b, 0, all, a.length, b.length);
      return all;
   }

   @Test
   void registerReregisterTryupgradeUnregister() throws Exception {
      CertificateGenerator.CertificateAndPrivateKey key = CertificateGenerator.generateCertificate("CN=clireg", 1);
      // register: group, solution user (in the group), service owned by it
      ToolRun r = cisreg(concat(solutionUser("clireg", key), "cmreg.spec", spec("cli.reg", "1.0"),
            "cmreg.serviceid", "cli-reg-1", "sso.group0.name", "CliRegGroup", "sso.group0.description", "test group",
            "solutionUser.ssoGroups", "CliRegGroup"));
      assertEquals(0, r.exitCode, r.toString());
      // The owner is the solution user qualified with the directory's domain, so the service
      // belongs to the user made in the same run.
      String owner = "clireg@" + _sso.getDomain();
      assertEquals(owner, _cm.retrieveService("cli-reg-1").getOwnerId());
      assertEquals(key.getCertificate(), _sso.getPrincipal("clireg").certificate);
      // Group names are compared ignoring case.
      assertTrue(_sso.groupsOf("clireg").stream().anyMatch(g -> g.equalsIgnoreCase("CliRegGroup")));

      // reregister keeps the owner
      r = cisreg("cisreg.op", "reregister", "cmreg.spec", spec("cli.reg", "2.0"), "cmreg.serviceid", "cli-reg-1");
      // No solutionUser properties are passed here, yet the owner checked below is unchanged.
      assertEquals(0, r.exitCode, r.toString());
      ServiceInfo info = _cm.retrieveService("cli-reg-1");
      assertEquals("2.0", info.getServiceVersion());
      assertEquals(owner, info.getOwnerId());

      // tryupgrade without an ID finds the one service of the type and writes its ID back
      Path props = ToolRun.props("cisreg.op", "tryupgrade", "cmreg.spec", spec("cli.reg", "3.0"), "writeProps", "true");
      r = cisreg(props, new HashMap<>());
      assertEquals(0, r.exitCode, r.toString());
      assertEquals("3.0", _cm.retrieveService("cli-reg-1").getServiceVersion());
      Properties written = new Properties();
      try (InputStream in = Files.newInputStream(props)) {
         written.load(in);
      }
      // CisReg wrote the id of the service it found into the file it was given.
      assertEquals("cli-reg-1", written.getProperty("cmreg.serviceid"));

      // unregister; a second one finds nothing and still succeeds
      for (int i = 0; i < 2; i++) {
         // The second pass unregisters an id that is already gone and still expects exit code 0.
         r = cisreg("cisreg.op", "unregister", "cmreg.serviceid", "cli-reg-1");
         assertEquals(0, r.exitCode, r.toString());
         assertNull(CmUtil.getById(_cm, "cli-reg-1"));
      }
   }

   @Test
   void createsoluserAndCmregister() throws Exception {
      CertificateGenerator.CertificateAndPrivateKey key = CertificateGenerator.generateCertificate("CN=clisol", 1);
      ToolRun r = cisreg(concat(solutionUser("clisol", key), "cisreg.op", "createsoluser",
            "cmreg.spec", spec("cli.sol", "1.0"), "solutionUser.ssoAdminRole", "RegularUser"));
      assertEquals(0, r.exitCode, r.toString());
      assertEquals(key.getCertificate(), _sso.getPrincipal("clisol").certificate);

      // cmregister registers only: no solution user is made
      r = cisreg(concat(solutionUser("clicmreg", CertificateGenerator.generateCertificate("CN=x", 1)),
            "cisreg.op", "cmregister", "cmreg.spec", spec("cli.cmreg", "1.0"), "cmreg.serviceid", "cli-cmreg-1"));
      // The type id comes from spec's serviceType.type.
      assertEquals(0, r.exitCode, r.toString());
      assertEquals("cli.cmreg", _cm.retrieveService("cli-cmreg-1").getServiceType().getTypeId());
      // The solutionUser properties were passed, but no principal of that name exists.
      assertNull(_sso.getPrincipal("clicmreg"));
   }

   @Test
   void failures() throws Exception {
      // no cmreg.spec: MissingPropertyException
      assertEquals(101, cisreg("cisreg.op", "register").exitCode);

      // the same ID twice: ServiceAlreadyRegisteredException
      assertEquals(0, cisreg("cmreg.spec", spec("cli.dup", "1.0"), "cmreg.serviceid", "cli-dup-1").exitCode);
      ToolRun r = cisreg("cmreg.spec", spec("cli.dup", "1.0"), "cmreg.serviceid", "cli-dup-1");
      // A second registration under the same id exits with 105.
      assertEquals(105, r.exitCode, r.toString());

      // no VECS trust: the trust store named instead lacks the SSO certificate, so SSO can't be
      // reached (SsoConnectionException)
      Map<String, String> sys = new HashMap<>();
      // An empty directory as vecs.dir, while the trust store named below holds only an unrelated
      // certificate.
      sys.put("vecs.dir", Files.createTempDirectory("novecs").toString());
      r = cisreg(ToolRun.props("cmreg.spec", spec("cli.nosso", "1.0"),
            "cm.truststore.path", ToolRun.trustStore(key("CN=other")).toString(), "cm.truststore.password", "changeit"), sys);
      assertEquals(107, r.exitCode, r.toString());
      assertTrue(r.err.contains("Failed to connect to SSO"), r.err);

      // SSO reached, the password refused: TokenAcquisitionException
      sys = new HashMap<>();
      // Overrides the administrator password, since cisreg uses putIfAbsent for this key.
      sys.put("sso.password", "wrong");
      r = cisreg(ToolRun.props("cmreg.spec", spec("cli.badpw", "1.0")), sys);
      assertEquals(109, r.exitCode, r.toString());
   }

   private static java.security.cert.X509Certificate key(String dn) throws Exception {
      // Only the certificate is kept; the private key is not used.
      return CertificateGenerator.generateCertificate(dn, 1).getCertificate();
   }
}
