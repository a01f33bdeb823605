// Stand-in for the sign-in service admin API data object com.vmware.vim.sso.admin.SolutionDetails (outside code).
package com.vmware.vim.sso.admin;

import java.security.cert.X509Certificate;

public class SolutionDetails {
   private final X509Certificate _certificate;
   private final String _description;

   public SolutionDetails(X509Certificate certificate, String description) {
      _certificate = certificate;
      _description = description;
   }

   public X509Certificate getCertificate() {
      return _certificate;
   }

   public String getDescription() {
      return _description;
   }
}
