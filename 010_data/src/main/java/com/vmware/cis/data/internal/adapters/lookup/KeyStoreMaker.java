package com.vmware.cis.data.internal.adapters.lookup;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;

/**
 * Builds in-memory trust stores.
 */
final class KeyStoreMaker {

   private KeyStoreMaker() {
   }

   /**
    * A trust store holding the given certificates (Base64 DER, as the Lookup Service lists them).
    *
    * @return the trust store; empty when there are no certificates
    */
   static KeyStore fromTrustedCertificates(String[] certificates) {
      try {
         KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
         store.load(null, null);
         if (certificates != null) {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            int i = 0;
            for (String certificate : certificates) {
               Certificate cert = factory.generateCertificate(new ByteArrayInputStream(
                     Base64.getMimeDecoder().decode(certificate)));
               store.setCertificateEntry("cert-" + i++, cert);
            }
         }
         return store;
      } catch (Exception e) {
         throw new IllegalArgumentException("Cannot build trust store from the endpoint certificates", e);
      }
   }
}
