// Stand-in for the certificate store (VECS) security provider that serves "VKS" key stores (outside code).
package com.vmware.provider;

import java.security.Provider;

/**
 * Serves the "VKS" key store type: each named store is a PKCS12 file in a directory. Register it with
 * {@code Security.addProvider(new VecsProvider())}, or in the JVM's security properties
 * ({@code security.provider.N=com.vmware.provider.VecsProvider}). Settings: see {@link VecsKeyStoreSpi}.
 */
public class VecsProvider extends Provider {

   private static final long serialVersionUID = 1L;

   public VecsProvider() {
      super("VECS", "1.0", "Key stores kept as PKCS12 files (VKS)");
      put("KeyStore.VKS", VecsKeyStoreSpi.class.getName());
   }
}
