package com.vmware.cis.services.cm.service;

import com.vmware.cis.common.sso.CertificateGenerator;
import com.vmware.vim.sso.server.SsoDirectory;

import java.security.cert.X509Certificate;

/** The started component manager's stand-ins, for the tests of other packages. */
public final class CmServerAccess {
   private CmServerAccess() {
   }

   /** Puts a new certificate under the alias "cm" of the CM's VECS store (read at the next load). */
   public static X509Certificate newCmAliasCertificate() throws Exception {
      X509Certificate cert = CertificateGenerator.generateCertificate("CN=cm-registered", 1).getCertificate();
      CmServer.get().storeCmKey(cert);
      return cert;
   }

   public static SsoDirectory ssoDirectory() throws Exception {
      return CmServer.get().standIns.getSsoServer().getDirectory();
   }
}
