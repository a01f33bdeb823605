// Stand-in for the vmomi runtime class com.vmware.vim.vmomi.client.http.impl.AllowAllThumbprintVerifier (outside code).
package com.vmware.vim.vmomi.client.http.impl;

import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.security.cert.X509Certificate;

/** Trusts every server certificate. */
public class AllowAllThumbprintVerifier implements ThumbprintVerifier {
   @Override
   public Result verify(String thumbprint) {
      return Result.MATCH;
   }

   @Override
   public void onSuccess(X509Certificate[] chain, String thumbprint, Result result,
         boolean trustedChainAvailable, boolean assertionsVerified) {
   }
}
