// Stand-in for the sign-in service request signature algorithms com.vmware.vim.sso.http.SignatureAlgorithm (outside code).
package com.vmware.vim.sso.http;

public enum SignatureAlgorithm {
   RSA_SHA256("SHA256withRSA");

   private final String _jcaName;

   SignatureAlgorithm(String jcaName) {
      _jcaName = jcaName;
   }

   /** Name of the algorithm in java.security.Signature. */
   public String getJcaName() {
      return _jcaName;
   }
}
