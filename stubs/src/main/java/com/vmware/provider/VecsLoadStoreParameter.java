// Stand-in for the certificate store (VECS) key store parameter com.vmware.provider.VecsLoadStoreParameter (outside code).
package com.vmware.provider;

import java.security.KeyStore;

/** Names the store that a "VKS" key store (see {@link VecsProvider}) loads. */
public class VecsLoadStoreParameter implements KeyStore.LoadStoreParameter {

   private final String _storeName;

   public VecsLoadStoreParameter(String storeName) {
      _storeName = storeName;
   }

   public String getStoreName() {
      return _storeName;
   }

   /** The store is opened with the store password setting, so the caller gives none. */
   @Override
   public KeyStore.ProtectionParameter getProtectionParameter() {
      return null;
   }
}
