/*
 * Drives four command-line tools through ToolRun, each in a child JVM, and checks their exit
 * codes, their output and what they change in the component manager or the SSO directory. start
 * prepares things once through ToolRun.ready, which adds the ADMIN user and registers SSO in the
 * CM, and opens an admin CM client and the SSO directory that all tests share. Settings reach the
 * tools as -D properties, and many of them point at property files that ToolRun.props writes into
 * the VECS directory.
 */
package com.vmware.cis.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.cli.util.CmUtil;
import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.cis.common.sso.CertificateGenerator;
import com.vmware.cis.services.cm.service.CmServerAccess;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.impl.cis.cm.ServiceTypeImpl;
import com.vmware.vim.binding.impl.cis.cm.SearchCriteriaImpl;
import com.vmware.vim.binding.cis.cm.SearchCriteria;
import com.vmware.vim.sso.server.SsoDirectory;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * CmHttpsRegistration, CmRegistration, CmLookup and CreateSolutionUser from
 * their mains against the started component manager and the SSO stand-in.
 */
class CmToolsTest {
   /**
    * The shared admin client. The tests use it to check what the tools registered or removed.
    */
   private static ComponentManagerClient _cm;
   private static SsoDirectory _sso;

   @BeforeAll
   static void start() throws Exception {
      // ready must come before any client call, since it creates the ADMIN user the tools log in
      // with. It is guarded, so it runs once per JVM even when other test classes call it too.
      ToolRun.ready();
      _cm = CmServerAccess.client("admin");
      _sso = CmServerAccess.ssoDirectory();
   }

   /**
    * Looks up services whose type is under product "com.example.cli". The tests read the array
    * length, so zero means nothing is registered.
    */
   private static ServiceInfo[] ofType(String type) throws Exception {
      SearchCriteria byType = new SearchCriteriaImpl();
      byType.setServiceType(new ServiceTypeImpl("com.example.cli", type));
      return _cm.lookup(byType);
   }

   @Test
   void cmHttpsRegistration() throws Exception {
      Path saved = Files.createTempFile("serviceid", ".txt");
      Map<String, String> sys = new HashMap<>();
      // All of these settings go into one properties file, and only its path is passed, as -Dprop.
      sys.put("prop", ToolRun.props("cm.url", CmServerAccess.vmomiUri().toString(), "cm.conn.attempts", "1",
            "sso.username", ToolRun.ADMIN, "sso.password", CmServerAccess.password(),
            "cmreg.spec", CisRegTest.spec("cli.https", "1.0"), "cmreg.serviceid", "cli-https-1",
            "cmreg.serviceid.save.path", saved.toString()).toString());
      ToolRun r = ToolRun.run(CmHttpsRegistration.class, sys);
      assertEquals(0, r.exitCode, r.toString());
      // The tool writes the registered service id to the save path. The value is trimmed because
      // the file may end in a line break.
      assertEquals("cli-https-1", Files.readString(saved).trim());
      assertEquals("1.0", _cm.retrieveService("cli-https-1").getServiceVersion());

      // again: the duplicate fails, unless cmreg.failduplicate is false
      assertEquals(1, ToolRun.run(CmHttpsRegistration.class, sys).exitCode);
      // cmreg.failduplicate becomes its own -D setting beside prop, not a key inside the prop
      // file.
      sys.put("cmreg.failduplicate", "false");
      assertEquals(0, ToolRun.run(CmHttpsRegistration.class, sys).exitCode);

      // Reuses the same prop file with the operation switched. Afterwards getById must find no
      // service under that id.
      sys.put("cmreg.op", "unregister");
      r = ToolRun.run(CmHttpsRegistration.class, sys);
      assertEquals(0, r.exitCode, r.toString());
      assertNull(CmUtil.getById(_cm, "cli-https-1"));
   }

   @Test
   void cmRegistration() throws Exception {
      URI cm = CmServerAccess.vmomiUri();
      // CmRegistration takes positional arguments: host:port, user, password and spec path, with
      // no -D settings.
      ToolRun r = ToolRun.run(CmRegistration.class, Collections.emptyMap(), cm.getHost() + ":" + cm.getPort(),
            ToolRun.ADMIN, CmServerAccess.password(), CisRegTest.spec("cli.old", "1.0"));
      assertEquals(0, r.exitCode, r.toString());
      assertEquals(1, ofType("cli.old").length);

      // wrong password: SSO refuses, nothing registered
      r = ToolRun.run(CmRegistration.class, Collections.emptyMap(), cm.getHost() + ":" + cm.getPort(),
            ToolRun.ADMIN, "wrong", CisRegTest.spec("cli.old2", "1.0"));
      // A wrong password must give a nonzero exit. The empty lookup of cli.old2 shows that no
      // partial registration was left behind.
      assertNotEquals(0, r.exitCode);
      assertEquals(0, ofType("cli.old2").length);
   }

   @Test
   void cmLookup() throws Exception {
      // the holder-of-key login by the VECS store named by sso.vecs.name (its entry of that name)
      CertificateGenerator.CertificateAndPrivateKey key = CertificateGenerator.generateCertificate("CN=clilookup", 1);
      // The solution user is registered with this certificate. Its PKCS12 store is then moved into
      // the VECS directory as clilookup.p12, where the child JVM finds it through -Dvecs.dir.
      // REPLACE_EXISTING lets repeated runs overwrite the file.
      _sso.addSolutionUser("clilookup", key.getCertificate(), "CmLookup");
      Files.move(ToolRun.keyStore("clilookup", key), CmServerAccess.vecsDir().resolve("clilookup.p12"),
            StandardCopyOption.REPLACE_EXISTING);
      Map<String, String> sys = new HashMap<>();
      sys.put("cm.url", CmServerAccess.vmomiUri().toString());
      sys.put("cm.conn.attempts", "1");
      sys.put("sso.vecs.name", "clilookup");
      sys.put("lookup", "sso");
      // lookup=sso asks for the identity service that ready registered. The output comes as "key =
      // value" lines, checked for the type and for the STS endpoint.
      ToolRun r = ToolRun.run(CmLookup.class, sys);
      assertEquals(0, r.exitCode, r.toString());
      assertTrue(r.out.contains("serviceType.type = cs.identity"), r.out);
      assertTrue(r.out.contains("endpoint1.url = " + CmServerAccess.sso().getStsUrl()), r.out);

      // a user name without password, and a type nobody registered
      sys.put("cm.user.name", ToolRun.ADMIN);
      // A user name without a password must exit with 1.
      assertEquals(1, ToolRun.run(CmLookup.class, sys).exitCode);
      sys.put("cm.user.password", CmServerAccess.password());
      // Now that the password is set, the login succeeds, and the unregistered type alone makes
      // the tool exit with 1.
      sys.put("lookup", "cli.none");
      r = ToolRun.run(CmLookup.class, sys);
      assertEquals(1, r.exitCode, r.toString());
      assertTrue(r.err.contains("No entry found for cli.none"), r.err);
   }

   @Test
   void createSolutionUser() throws Exception {
      CertificateGenerator.CertificateAndPrivateKey key = CertificateGenerator.generateCertificate("CN=clicreated", 1);
      Map<String, String> sys = new HashMap<>();
      // The connection file holds the CM URL, a trust store with the SSO certificate and the ADMIN
      // credentials.
      sys.put("conn.file", ToolRun.connFile());
      sys.put("spec.file", ToolRun.props("solutionUser.name", "clicreated", "solutionUser.description", "made by the tool",
            "solutionUser.certificateBase64", Base64.getEncoder().encodeToString(key.getCertificate().getEncoded()),
            "solutionUser.ssoWsTrustRole", "ActAsUser").toString());
      ToolRun r = ToolRun.run(CreateSolutionUser.class, sys);
      assertEquals(0, r.exitCode, r.toString());
      // The created principal, name@domain, is the last line of stdout. Splitting on \R accepts
      // any line ending.
      String[] lines = r.out.trim().split("\\R");
      assertEquals("clicreated@" + _sso.getDomain(), lines[lines.length - 1]);
      assertEquals(key.getCertificate(), _sso.getPrincipal("clicreated").certificate);

      // no certificate given
      sys.put("spec.file", ToolRun.props("solutionUser.name", "clinone", "solutionUser.description", "d").toString());
      r = ToolRun.run(CreateSolutionUser.class, sys);
      assertEquals(1, r.exitCode);
      assertTrue(r.err.contains("Missing required property solutionUser.keyStorePath"), r.err);
      assertNull(_sso.getPrincipal("clinone"));
   }
}
