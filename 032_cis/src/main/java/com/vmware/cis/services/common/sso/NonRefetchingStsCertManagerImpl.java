/*
 * Holds a fixed copy of the STS certificates taken at construction; both refetch methods return a
 * fresh copy of that same list, and the callback form calls back synchronously before returning.
 */
package com.vmware.cis.services.common.sso;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class NonRefetchingStsCertManagerImpl implements StsCertManager {
   
   private List<X509Certificate> _stsCertificates;
   
   public NonRefetchingStsCertManagerImpl(List<X509Certificate> stsCertificates) {
      _stsCertificates = new ArrayList<X509Certificate>(stsCertificates);
   }

   @Override
   public List<X509Certificate> getStsCertificates() {
      // Returning a new list keeps callers from altering the stored certificates.
      return new ArrayList<X509Certificate>(_stsCertificates);
   }

   @Override
   public void refetchStsCertificates(CompletionCallback callback) {
      callback.onCompletion(getStsCertificates());
   }

   @Override
   public List<X509Certificate> refetchStsCertificates() {
      return getStsCertificates();
   }

}
