package com.vmware.cis.data.internal.adapters.vmomi.util;

/**
 * Property paths of the VMOMI data providers. A reference property may be asked for as a global
 * id by appending "/@moId" (e.g. "VirtualMachine/host/@moId"); VMOMI itself knows the reference
 * property only.
 */
public final class VmomiProperty {

   private static final String MO_ID_SUFFIX = "/@moId";

   private VmomiProperty() {
   }

   /** Whether the property asks for a reference as a global id. */
   public static boolean isForeignKey(String property) {
      return property.endsWith(MO_ID_SUFFIX);
   }

   /** The VMOMI property of a data service property. */
   public static String toVmomiProperty(String property) {
      return isForeignKey(property)
            ? property.substring(0, property.length() - MO_ID_SUFFIX.length()) : property;
   }
}
