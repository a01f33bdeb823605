// Stand-in for the vmomi runtime class com.vmware.vim.vmomi.client.http.impl.TrustFirstKeystoreThumbprintVerifier (outside code).
package com.vmware.vim.vmomi.client.http.impl;

import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;
import com.vmware.vim.vmomi.core.impl.SslUtil;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;

/**
 * Trust on first use, remembered in a key store: while the store holds no certificate under the
 * alias any server is trusted and its certificate is stored; afterwards only that certificate.
 */
public class TrustFirstKeystoreThumbprintVerifier implements ThumbprintVerifier {
   private final ThreadSafeKeyStore _keyStore;
   private final String _alias;

   public TrustFirstKeystoreThumbprintVerifier(ThreadSafeKeyStore keyStore, String alias) {
      _keyStore = keyStore;
      _alias = alias;
   }

   @Override
   public Result verify(String thumbprint) {
      X509Certificate known = _keyStore.getCertificate(_alias);
      if (known == null) {
         return Result.MATCH;
      }
      try {
         return SslUtil.computeCertificateThumbprint(known).equalsIgnoreCase(thumbprint)
               ? Result.MATCH : Result.MISMATCH;
      } catch (GeneralSecurityException e) {
         return Result.MISMATCH;
      }
   }

   @Override
   public void onSuccess(X509Certificate[] chain, String thumbprint, Result result,
         boolean trustedChainAvailable, boolean assertionsVerified) throws SSLException {
      if (_keyStore.getCertificate(_alias) == null) {
         _keyStore.setCertificate(_alias, chain[0]);
      }
   }

   /** A key store whose entries are read and written under one lock. */
   public static class ThreadSafeKeyStore {
      private final KeyStore _keyStore;

      public ThreadSafeKeyStore(KeyStore keyStore) {
         _keyStore = keyStore;
      }

      public synchronized X509Certificate getCertificate(String alias) {
         try {
            Certificate c = _keyStore.getCertificate(alias);
            return c instanceof X509Certificate ? (X509Certificate) c : null;
         } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
         }
      }

      public synchronized void setCertificate(String alias, X509Certificate certificate) {
         try {
            _keyStore.setCertificateEntry(alias, certificate);
         } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
         }
      }
   }
}
