// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.client.http.HttpConfiguration (outside code).
package com.vmware.vim.vmomi.client.http;

import com.vmware.vim.vmomi.client.http.impl.HttpConfigurationImpl;

import java.security.KeyStore;
import java.security.cert.CertStore;

/**
 * HTTP settings of a vmomi client. For https endpoints the server certificate must chain to the
 * trust store, or else its thumbprint must pass the thumbprint verifier.
 */
public interface HttpConfiguration {
   KeyStore getTrustStore();

   void setTrustStore(KeyStore trustStore);

   ThumbprintVerifier getThumbprintVerifier();

   void setThumbprintVerifier(ThumbprintVerifier thumbprintVerifier);

   /** CRLs the server certificate is checked against (with the trust store), null for none. */
   CertStore getCrlCertStore();

   void setCrlCertStore(CertStore crlCertStore);

   /** Connect and read timeout, 0 for none. */
   int getTimeoutMs();

   void setTimeoutMs(int timeoutMs);

   boolean isCheckStaleConnection();

   void setCheckStaleConnection(boolean checkStaleConnection);

   /** How long an idle connection is kept for reuse, in ms; 0 lets the server decide. */
   long getKeepAlivePeriod();

   void setKeepAlivePeriod(long keepAlivePeriod);

   int getMaxConnections();

   void setMaxConnections(int maxConnections);

   public static final class Factory {
      private Factory() {
      }

      public static HttpConfiguration newInstance() {
         return new HttpConfigurationImpl();
      }
   }
}
