// Stand-in for the sign-in service admin API service interface com.vmware.vim.sso.admin.ServerConfigurator (outside code).
package com.vmware.vim.sso.admin;

import java.security.cert.X509Certificate;
import java.util.Set;

/**
 * Certificates of the token service. Open to anonymous clients.
 */
public interface ServerConfigurator {
   /** The certificates the STS signs tokens with. */
   Set<X509Certificate> getIssuersCertificates();

   /** The certificates tokens may chain to (the signing certificates). */
   Set<X509Certificate> getTrustedCertificates();
}
