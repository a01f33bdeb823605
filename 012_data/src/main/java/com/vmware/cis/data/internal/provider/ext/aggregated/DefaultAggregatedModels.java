/*
 * Builds one fixed lookup when the class loads and returns that same instance on every call. The
 * lookup keeps insertion order, so aggregated models keep the order in which they are put here,
 * and child sets keep their argument order.
 */
package com.vmware.cis.data.internal.provider.ext.aggregated;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The aggregated models of the management server's inventory: each stands
 * for the managed object types that share a base type.
 */
public final class DefaultAggregatedModels {

   private static final AggregatedModelLookup LOOKUP;
   static {
      Map<String, Set<String>> children = new LinkedHashMap<>();
      children.put("AnyNetwork", set("Network", "DistributedVirtualPortgroup", "OpaqueNetwork"));
      children.put("AnyComputeResource", set("ComputeResource", "ClusterComputeResource"));
      children.put("AnyDistributedVirtualSwitch",
            set("DistributedVirtualSwitch", "VmwareDistributedVirtualSwitch"));
      children.put("AnyResourcePool", set("ResourcePool", "VirtualApp"));
      LOOKUP = new MapBasedAggregatedModelLookup(children);
   }

   private DefaultAggregatedModels() {
   }

   public static AggregatedModelLookup getModelLookup() {
      return LOOKUP;
   }

   /**
    * An insertion-ordered set, so child order follows argument order.
    */
   private static Set<String> set(String... models) {
      return new LinkedHashSet<>(Arrays.asList(models));
   }
}
