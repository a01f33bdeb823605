// Stand-in for the sign-in service admin connection settings com.vmware.vim.sso.admin.client.vmomi.VmomiClientConfiguration (outside code).
package com.vmware.vim.sso.admin.client.vmomi;

import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.net.URI;
import java.security.KeyStore;

/**
 * Admin service address and how its TLS certificate is trusted.
 */
public class VmomiClientConfiguration {
   public enum Version {
      Version1, Version2
   }

   private final URI _serverUri;
   private final Version _version;
   private final SslConfiguration _sslConfiguration;

   private VmomiClientConfiguration(Builder builder) {
      _serverUri = builder._serverUri;
      _version = builder._version;
      _sslConfiguration = builder._sslConfiguration;
   }

   public URI getServerUri() {
      return _serverUri;
   }

   public Version getVersion() {
      return _version;
   }

   public SslConfiguration getSslConfiguration() {
      return _sslConfiguration;
   }

   /**
    * The server is trusted if its certificate chains to the trust store, or else if the
    * thumbprint verifier accepts its thumbprint.
    */
   public static class SslConfiguration {
      private final ThumbprintVerifier _thumbprintVerifier;
      private final KeyStore _trustStore;
      private final String _trustStorePassword;

      public SslConfiguration(ThumbprintVerifier thumbprintVerifier, KeyStore trustStore,
            String trustStorePassword) {
         _thumbprintVerifier = thumbprintVerifier;
         _trustStore = trustStore;
         _trustStorePassword = trustStorePassword;
      }

      public ThumbprintVerifier getThumbprintVerifier() {
         return _thumbprintVerifier;
      }

      public KeyStore getTrustStore() {
         return _trustStore;
      }

      public String getTrustStorePassword() {
         return _trustStorePassword;
      }
   }

   public static class Builder {
      private final URI _serverUri;
      private final Version _version;
      private SslConfiguration _sslConfiguration = new SslConfiguration(null, null, null);

      public Builder(URI serverUri, Version version) {
         _serverUri = serverUri;
         _version = version;
      }

      public Builder setSslConfiguration(SslConfiguration sslConfiguration) {
         _sslConfiguration = sslConfiguration;
         return this;
      }

      public VmomiClientConfiguration createConfig() {
         if (_serverUri == null) {
            throw new IllegalArgumentException("Admin client needs a server URI");
         }
         return new VmomiClientConfiguration(this);
      }
   }
}
