/*
 * Counts with one Folder/childEntity query for all keys and tallies in memory the children whose
 * reference type is exactly "VirtualMachine". Subfolders are not searched, so VMs in nested
 * folders are not counted.
 */
package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves Folder/vmCount, the summary of a VM folder: how many virtual machines it holds
 * directly (Folder/childEntity of type VirtualMachine).
 */
public class VmFolderSummaryPropertyProvider implements BackCompatPropertyProvider {

   private static final String PROPERTY = "Folder/vmCount";
   private static final String FOLDER_CHILDREN = "Folder/childEntity";

   @Override
   public List<Collection<?>> fetchPropertyValues(List<String> properties, Collection<Object> keys,
                                                  DataProvider provider, Client vlsiClient) {
      assert properties != null;
      assert properties.contains(PROPERTY);
      assert !keys.isEmpty();

      // Maps each returned item key to its count; the map is read back per key below so missing
      // folders can be seen.
      Map<Object, Integer> countByFolder = new HashMap<>();
      for (ResourceItem item : provider.executeQuery(Query.Builder.select(FOLDER_CHILDREN)
            .from("Folder")
            .where("@modelKey", PropertyPredicate.ComparisonOperator.IN, keys)
            .build()).getItems()) {
         ManagedObjectReference[] children = (ManagedObjectReference[]) item.get(FOLDER_CHILDREN);
         int count = 0;
         // A folder returned with a null childEntity counts 0; childEntity [VirtualMachine,
         // Folder, VirtualMachine] gives 2.
         for (ManagedObjectReference child : children != null ? children
               : new ManagedObjectReference[0]) {
            if ("VirtualMachine".equals(child.getType())) {
               count++;
            }
         }
         countByFolder.put(item.getKey(), count);
      }
      List<Integer> counts = new ArrayList<>(keys.size());
      for (Object folder : keys) {
         // A key the query did not return gets null rather than 0, which keeps the list aligned
         // with the keys.
         counts.add(countByFolder.get(folder));
      }
      // A single column of counts, one per key in key order, however many properties were passed.
      return Collections.<Collection<?>>singletonList(counts);
   }

   @Override
   public Collection<String> getProperties() {
      return Collections.singletonList(PROPERTY);
   }
}
