// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.cis.CisIdConverter (outside code).
package com.vmware.vim.vmomi.cis;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * Global ids of managed objects: "urn:vmomi:&lt;type&gt;:&lt;value&gt;:&lt;server guid&gt;".
 */
public final class CisIdConverter {
   private static final String PREFIX = "urn:vmomi:";

   private CisIdConverter() {
   }

   public static String toGlobalCisId(ManagedObjectReference ref, String serverGuid) {
      if (ref == null) {
         throw new IllegalArgumentException("No managed object reference");
      }
      return PREFIX + ref.getType() + ":" + ref.getValue() + ":" + serverGuid;
   }

   /**
    * The reference a global id names. The type in the id wins; {@code type} is used when the id
    * names none ("urn:vmomi::value:guid").
    *
    * @throws IllegalArgumentException if the id is not a global id
    */
   public static ManagedObjectReference fromGlobalCisId(String cisId, String type) {
      if (cisId == null || !cisId.startsWith(PREFIX)) {
         throw new IllegalArgumentException("Not a global id: " + cisId);
      }
      String[] parts = cisId.substring(PREFIX.length()).split(":", 3);
      if (parts.length != 3 || parts[1].isEmpty()) {
         throw new IllegalArgumentException("Not a global id: " + cisId);
      }
      String refType = parts[0].isEmpty() ? type : parts[0];
      String guid = parts[2].isEmpty() || parts[2].equals("null") ? null : parts[2];
      return new ManagedObjectReference(refType, parts[1], guid);
   }
}
