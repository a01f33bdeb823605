// Stand-in for the sign-in service STS client settings com.vmware.vim.sso.client.SecurityTokenServiceConfig (outside code).
package com.vmware.vim.sso.client;

import java.net.URL;
import java.security.Key;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;

/**
 * Where the STS is, how its TLS certificate is trusted, which certificates sign its tokens, and
 * the optional holder-of-key credentials of the client.
 */
public class SecurityTokenServiceConfig {
   private final ConnectionConfig _connectionConfig;
   private final X509Certificate[] _trustedRootCertificates;
   private final ExecutorService _executorService;
   private final HolderOfKeyConfig _holderOfKeyConfig;

   public SecurityTokenServiceConfig(ConnectionConfig connectionConfig,
         X509Certificate[] trustedRootCertificates, ExecutorService executorService) {
      this(connectionConfig, trustedRootCertificates, executorService, null);
   }

   /**
    * @param trustedRootCertificates the STS signing certificates tokens are checked against
    */
   public SecurityTokenServiceConfig(ConnectionConfig connectionConfig,
         X509Certificate[] trustedRootCertificates, ExecutorService executorService,
         HolderOfKeyConfig holderOfKeyConfig) {
      _connectionConfig = connectionConfig;
      _trustedRootCertificates = trustedRootCertificates;
      _executorService = executorService;
      _holderOfKeyConfig = holderOfKeyConfig;
   }

   public ConnectionConfig getConnectionConfig() {
      return _connectionConfig;
   }

   public X509Certificate[] getTrustedRootCertificates() {
      return _trustedRootCertificates;
   }

   public ExecutorService getExecutorService() {
      return _executorService;
   }

   public HolderOfKeyConfig getHolderOfKeyConfig() {
      return _holderOfKeyConfig;
   }

   /**
    * STS address and the trust for its TLS certificate: the certificates given, or the thumbprint.
    */
   public static class ConnectionConfig {
      private final URL _url;
      private final X509Certificate[] _trustedRootCertificates;
      private final String _sslThumbprint;
      private final boolean _sendSiteAffinity;

      public ConnectionConfig(URL url, X509Certificate[] trustedRootCertificates,
            String sslThumbprint) {
         this(url, trustedRootCertificates, sslThumbprint, null, false);
      }

      /**
       * @param credentials not used by the stand-in (no client TLS certificate is sent)
       */
      public ConnectionConfig(URL url, X509Certificate[] trustedRootCertificates,
            String sslThumbprint, Object credentials, boolean sendSiteAffinity) {
         _url = url;
         _trustedRootCertificates = trustedRootCertificates;
         _sslThumbprint = sslThumbprint;
         _sendSiteAffinity = sendSiteAffinity;
      }

      public URL getURL() {
         return _url;
      }

      public X509Certificate[] getTrustedRootCertificates() {
         return _trustedRootCertificates;
      }

      public String getSslThumbprint() {
         return _sslThumbprint;
      }

      public boolean isSiteAffinityUsed() {
         return _sendSiteAffinity;
      }
   }

   /**
    * Key and certificate of the client: tokens are bound to the certificate and requests are
    * signed with the key.
    */
   public static class HolderOfKeyConfig {
      private final Key _privateKey;
      private final X509Certificate _certificate;
      private final Provider _securityProvider;

      public HolderOfKeyConfig(Key privateKey, X509Certificate certificate,
            Provider securityProvider) {
         _privateKey = privateKey;
         _certificate = certificate;
         _securityProvider = securityProvider;
      }

      public Key getPrivateKey() {
         return _privateKey;
      }

      public X509Certificate getCertificate() {
         return _certificate;
      }

      public Provider getSecurityProvider() {
         return _securityProvider;
      }
   }
}
