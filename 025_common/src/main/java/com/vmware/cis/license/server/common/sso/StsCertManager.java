package com.vmware.cis.license.server.common.sso;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Fetches and caches certificates for the own domain STS.
 */
public interface StsCertManager {

   /**
    * Asynchronously refetches and refreshes the {@link StsCertManager} with a list of the own domain STS
    * certificates.
    *
    * @param callback Callback providing asynchronously the list of STS certificates.
    *           It is allowed to be {@code null}.
    */
   public void refetchStsCertificates (
      final CompletionCallback callback);

   /**
    * Synchronously refetches and refreshes the {@link StsCertManager} with a list of the own domain STS
    * certificates.
    *
    * @return List of own STS certificates used to verify the authenticity of incoming SAML2 token.
    */
   public List<X509Certificate> refetchStsCertificates ();

   /**
    * Provides a list of the own domain STS certificates.
    *
    * @return List of the own domain STS certificates.
    */
   public List<X509Certificate> getStsCertificates();

   /**
    * Callback interface for certificates pushback after refetchStsCertificates call.
    */
   static public interface CompletionCallback {
      /**
       * Callback method to notify listeners about completed refetch operation.
       *
       * @param recentStsCertificates The most recent SAML2 STS certificates used to verify the
       *           authenticity of incoming SAML2 token.
       */
      void onCompletion(List<X509Certificate> recentStsCertificates);
   }

}
