package com.vmware.cis.data.internal.adapters.tagging;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.cis.CisIdConverter;

import java.util.Collection;

/**
 * Tagging ids (global ids such as "urn:vmomi:InventoryServiceTag:&lt;uuid&gt;:GLOBAL") and the
 * managed object references that stand for tags and categories in the inventory service models.
 */
public final class InvSvcTaggingIdConverter {

   private InvSvcTaggingIdConverter() {
   }

   /**
    * @throws IllegalArgumentException if the id is not a global id
    */
   public static ManagedObjectReference taggingIdToMor(String id) {
      return CisIdConverter.fromGlobalCisId(id, null);
   }

   public static String taggingMorToId(ManagedObjectReference mor) {
      return CisIdConverter.toGlobalCisId(mor, mor.getServerGuid());
   }

   public static ManagedObjectReference[] taggingIdsToMorArray(Collection<String> ids) {
      ManagedObjectReference[] mors = new ManagedObjectReference[ids.size()];
      int i = 0;
      for (String id : ids) {
         mors[i++] = taggingIdToMor(id);
      }
      return mors;
   }
}
