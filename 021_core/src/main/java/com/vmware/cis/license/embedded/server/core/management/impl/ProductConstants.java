/*
 * Shared product-name strings for ESX, VirtualCenter and VSAN, plus version strings: 4.0, 6.0 and
 * 7.0 for ESX, and 6.0 and 7.0 for VirtualCenter.
 */
package com.vmware.cis.license.embedded.server.core.management.impl;

public class ProductConstants {
   public static final String ESX_PRODUCT_NAME = "VMware ESX Server";
   public static final String VIRTUAL_CENTER_PRODUCT_NAME = "VMware VirtualCenter Server";
   public static final String VSAN_PRODUCT_NAME = "VMware VSAN";

   public static final String ESX_VERSION_4_0 = "4.0";
   public static final String ESX_VERSION_7_0 = "7.0";
   public static final String ESX_VERSION_6_0 = "6.0";
   public static final String VIRTUAL_CENTER_VERSION_7_0 = "7.0";
   public static final String VIRTUAL_CENTER_VERSION_6_0 = "6.0";

}
