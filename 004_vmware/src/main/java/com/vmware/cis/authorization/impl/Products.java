/*
 * Holds the product and namespace name constants used by authorization.
 */
package com.vmware.cis.authorization.impl;

import com.vmware.cis.core.util.Helper;

/**
 * This class contains product definitions for Authorization
 * 
 */
public abstract class Products {
   
   public final static String VPX = "vpx";
   public static final String VPX_NS = "urn:vim25";
   public final static String SRM = "SRM";
   public final static String VASA = "VASA";
   public static final String QS_NS = "urn:vmware:queryservice";
   public static final String VCD = "vcd";

   /**
    * Computed once, when the class loads, by encoding a fixed global-permissions name.
    */
   public static final String NON_VPX_ROOT =
      Helper.encode("urn:acl:global:permissions");
}
