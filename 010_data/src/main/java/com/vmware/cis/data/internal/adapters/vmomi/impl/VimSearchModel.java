package com.vmware.cis.data.internal.adapters.vmomi.impl;

import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.internal.provider.ext.search.SearchModelDescriptor;
import com.vmware.cis.data.internal.util.PropertyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The "VimSearch" model: searches the inventory entities of vCenter by name.
 */
final class VimSearchModel {

   static final String MODEL = "VimSearch";

   /** The searched entity models, in result order. */
   private static final List<String> ENTITY_MODELS = Arrays.asList(
         "VirtualMachine", "HostSystem", "ClusterComputeResource", "Datacenter", "Datastore",
         "StoragePod", "Folder", "ResourcePool", "VirtualApp", "Network",
         "DistributedVirtualSwitch", "DistributedVirtualPortgroup");

   private static final List<String> PROPERTIES =
         Arrays.asList(PropertyUtil.MODEL_KEY, PropertyUtil.TYPE, "name");

   private VimSearchModel() {
   }

   /**
    * The search model over the entity models the schema has (all of them if it has none).
    */
   static SearchModelDescriptor createVimSearchModel(QuerySchema baseSchema) {
      List<String> children = new ArrayList<>();
      for (String model : ENTITY_MODELS) {
         if (baseSchema.getModels().containsKey(model)) {
            children.add(model);
         }
      }
      return new SearchModelDescriptor(MODEL, children.isEmpty() ? ENTITY_MODELS : children,
            PROPERTIES);
   }
}
