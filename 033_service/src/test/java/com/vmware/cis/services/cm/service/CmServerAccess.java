package com.vmware.cis.services.cm.service;

import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.cis.common.sso.CertificateGenerator;
import com.vmware.vim.sso.server.SsoDirectory;
import com.vmware.vim.sso.server.SsoServer;

import java.net.URI;
import java.nio.file.Path;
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

   public static URI vmomiUri() throws Exception {
      return CmServer.get().vmomiUri();
   }

   /** The VECS directory (TRUSTED_ROOTS.p12 holds the SSO certificate, cm.p12 the CM key). */
   public static Path vecsDir() throws Exception {
      return CmServer.get().dir;
   }

   public static SsoServer sso() throws Exception {
      return CmServer.get().standIns.getSsoServer();
   }

   /** A CM client logged in as this SSO user (password {@link #password()}). */
   public static ComponentManagerClient client(String user) throws Exception {
      return CmServer.get().client(user);
   }

   public static String password() {
      return CmServer.PASSWORD;
   }
}
