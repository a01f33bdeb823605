package com.vmware.cis.server.util;

import com.vmware.cis.common.util.CipherHelper;
import com.vmware.provider.VecsLoadStoreParameter;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Access to the certificate store (VECS) of this machine.
 */
public final class ServerUtil {
   /** The VECS store of the trusted root certificates. */
   public static final String TRUSTED_ROOTS_STORE = "TRUSTED_ROOTS";

   private ServerUtil() {
   }

   /** Opens the named VECS store. */
   public static KeyStore loadKeyStore(String storeName) throws Exception {
      CipherHelper.addDefaultProvider();
      KeyStore keyStore = KeyStore.getInstance("VKS");
      keyStore.load(new VecsLoadStoreParameter(storeName));
      return keyStore;
   }

   /** The certificates of the trusted roots store. */
   public static X509Certificate[] getTrustedCertsFromVECSStore() throws Exception {
      KeyStore keyStore = loadKeyStore(TRUSTED_ROOTS_STORE);
      List<X509Certificate> certs = new ArrayList<>();
      for (String alias : Collections.list(keyStore.aliases())) {
         Certificate cert = keyStore.getCertificate(alias);
         if (cert instanceof X509Certificate) {
            certs.add((X509Certificate) cert);
         }
      }
      return certs.toArray(new X509Certificate[0]);
   }
}
