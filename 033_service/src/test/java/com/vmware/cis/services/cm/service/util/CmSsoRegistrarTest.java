/*
 * Runs CmSsoRegistrar.main twice against the SSO directory, first to register and then with
 * -unregister. The registrar finds its settings through the cmserviceconfigpath system property,
 * which points to a temporary properties file naming the solution user and admin group. The
 * assertions check the stored certificate and the group memberships, then that the principal is
 * gone.
 */
package com.vmware.cis.services.cm.service.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.services.cm.service.CmServerAccess;
import com.vmware.vim.sso.server.SsoDirectory;

import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

/**
 * CmSsoRegistrar registers the CM solution user (the certificate under the alias "cm" of
 * the CM's VECS store) and admin group in SSO, then (-unregister) removes the solution user.
 */
class CmSsoRegistrarTest {

   @Test
   void registerThenUnregister() throws Exception {
      SsoDirectory sso = CmServerAccess.ssoDirectory();
      // The certificate is made before main runs, so the principal's certificate can be compared
      // with it.
      X509Certificate cert = CmServerAccess.newCmAliasCertificate();
      Path serviceProps = Files.createTempFile("cmservice", ".properties");
      try (Writer w = new FileWriter(serviceProps.toFile())) {
         w.write("cis.cm.solutionName=cm-registered\ncis.cm.adminGroupName=CmRegisteredAdmins\n");
      }
      // setProperty returns the previous value, which the finally block writes back.
      String started = System.setProperty("cmserviceconfigpath", serviceProps.toString());
      try {
         CmSsoRegistrar.main(new String[0]);
         assertEquals(cert, sso.getPrincipal("cm-registered").certificate);
         assertTrue(sso.groupsOf("cm-registered").contains("CmRegisteredAdmins"));
         assertTrue(sso.groupsOf("cm-registered").contains(SsoDirectory.ADMINISTRATORS));
         // Besides the new principal, the ssoadmin account is also expected in the configured
         // admin group.
         assertTrue(sso.groupsOf("ssoadmin").contains("CmRegisteredAdmins"));

         CmSsoRegistrar.main(new String[] { "-unregister" });
         assertNull(sso.getPrincipal("cm-registered"));
      } finally {
         System.setProperty("cmserviceconfigpath", started);
      }
   }
}
