package com.vmware.cis.authorization.impl;

/**
 * A registered provider and the id of its root object.
 */
public class ProviderInfo {
   private final Provider _provider;
   private final String _root;

   public ProviderInfo(String providerUuid, String product, String root) {
      _provider = new Provider(providerUuid, product);
      _root = root;
   }

   public Provider getProvider() {
      return _provider;
   }

   public String getRoot() {
      return _root;
   }

   /**
    * A provider: its uuid and the product it serves.
    */
   public static class Provider {
      private final String _providerUuid;
      private final String _product;

      public Provider(String providerUuid, String product) {
         _providerUuid = providerUuid;
         _product = product;
      }

      public String getProviderUuid() {
         return _providerUuid;
      }

      public String getProduct() {
         return _product;
      }
   }
}
