package com.vmware.cis.services.common.sso;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * An instance of StsCertManager allows its users to query and refresh
 * STS certificates.
 */
public interface StsCertManager {
   /**
    * STS certficates completion callback
    */
   public interface CompletionCallback {
      /**
       * The call will be made when STS certificates
       * are refetched. When this method is invoked, subsequent
       * invocations of {@link StsCertManager#getStsCertificates()}
       * will return the latest version of the certificates.
       *
       * @param stsCertificates STS certificates
       */
      public void onCompletion(List<X509Certificate> stsCertificates);
   };
   /**
    * @return STS certificates stored in this manager
    */
   public List<X509Certificate> getStsCertificates();

   /**
    * Refetches STS certificates and calls
    * callback's method {@link CompletionCallback#onCompletion} when STS certificates
    * are refetched.
    *
    * @param callback completion callback
    */
   public void refetchStsCertificates(CompletionCallback callback);
   
   /** 
    * Refetches (synchronously) and returns STS certificates
    */
   public List<X509Certificate>refetchStsCertificates();
}
