/*
 * Names the core CIS services, each as a product id plus a type id held in one ServiceType binding
 * built when the enum loads. The getters read from that binding, and getFullName joins the two ids
 * with a dot.
 */
package com.vmware.cis.cm.client;

import com.vmware.vim.binding.cis.cm.ServiceType;
import com.vmware.vim.binding.impl.cis.cm.ServiceTypeImpl;

public enum CisServiceType{
   // CIS ( com.vmware.cis )
   CM("com.vmware.cis", "cs.componentmanager"),
   IS("com.vmware.cis", "cs.inventory"),
   KEYVALUE("com.vmware.cis", "cs.keyvalue"),
   AUTHORIZATION("com.vmware.cis", "cs.authorization"),
   SSO("com.vmware.cis", "cs.identity"),
   LICENSE("com.vmware.cis", "cs.license"),
   DS("com.vmware.cis", "cs.ds");

   private static final class Constants {
      public static final String SEPARATOR = ".";
      public static final String PRODUCT_CIS = "com.vmware.cis";

      public static final String TYPE_CM = "cs.componentmanager";
      public static final String TYPE_IS = "cs.inventory";
      public static final String TYPE_KEYVALUE = "cs.keyvalue";
      public static final String TYPE_AUTHORIZATION = "cs.authorization";
      public static final String TYPE_SSO = "cs.identity";
      public static final String TYPE_LICENSE = "cs.license";
      public static final String TYPE_DS = "cs.ds";
   }

   private final ServiceType _serviceType;

   /**
    * Every constant passes "com.vmware.cis" as its product, so the constants differ only by type
    * id.
    */
   private CisServiceType(String product, String type) {
      _serviceType = new ServiceTypeImpl(product, type);
   }

   public String getProduct() {
      return _serviceType.getProductId();
   }

   public String getType() {
      return _serviceType.getTypeId();
   }

   /**
    * For CM this yields "com.vmware.cis" + "." + "cs.componentmanager", giving
    * "com.vmware.cis.cs.componentmanager".
    */
   public String getFullName() {
      return this.getProduct() + CisServiceType.Constants.SEPARATOR + this.getType();
   }

   /**
    * Returns the same binding instance on every call, shared by all users of the constant.
    */
   public ServiceType getServiceType() {
      return _serviceType;
   }
}
