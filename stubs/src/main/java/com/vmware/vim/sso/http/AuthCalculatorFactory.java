// Stand-in for the sign-in service request signer factory com.vmware.vim.sso.http.AuthCalculatorFactory (outside code).
package com.vmware.vim.sso.http;

public final class AuthCalculatorFactory {
   private AuthCalculatorFactory() {
   }

   /**
    * @param maxHeaderSize the longest header value; the result is split into parts of this size
    */
   public static AuthCalculator instance(final SignatureAlgorithm algorithm,
         final int maxHeaderSize) {
      if (algorithm == null || maxHeaderSize <= 0) {
         throw new IllegalArgumentException("Need an algorithm and a positive header size");
      }
      return (request, key, tokenXml) -> SignedRequest.split(
            SignedRequest.sign(algorithm, request, key, tokenXml), maxHeaderSize);
   }
}
