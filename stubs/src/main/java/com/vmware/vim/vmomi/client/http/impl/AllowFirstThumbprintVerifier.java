// Stand-in for the vmomi runtime class com.vmware.vim.vmomi.client.http.impl.AllowFirstThumbprintVerifier (outside code).
package com.vmware.vim.vmomi.client.http.impl;

import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.security.cert.X509Certificate;

/** Trusts the first thumbprint it is asked about, and afterwards only that one. */
public class AllowFirstThumbprintVerifier implements ThumbprintVerifier {
   private String _thumbprint;

   @Override
   public synchronized Result verify(String thumbprint) {
      if (_thumbprint == null) {
         _thumbprint = thumbprint;
      }
      return _thumbprint.equalsIgnoreCase(thumbprint) ? Result.MATCH : Result.MISMATCH;
   }

   @Override
   public void onSuccess(X509Certificate[] chain, String thumbprint, Result result,
         boolean trustedChainAvailable, boolean assertionsVerified) {
   }
}
