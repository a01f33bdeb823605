/*
 * Computes each key's ancestor chain with one query per entity type per tree level, not one per
 * entity. The loop fills parentByEntity breadth-first, and the next level is the parents just
 * found. Once no new entities remain, a final pass walks that map from each key. Each entity is
 * queried at most once, because every queried entity gets a map entry, which is null when the
 * server returns no item for it.
 */
package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves &lt;model&gt;/pathToTheRoot of the inventory entities: the chain of parents from the
 * entity's parent up to the root folder, read level by level through "parent".
 */
public class PathToTheRootPropertyProvider implements BackCompatPropertyProvider {

   private static final String PATH_TO_THE_ROOT = "/pathToTheRoot";
   private static final String PARENT = "/parent";
   /**
    * These are the models whose pathToTheRoot getProperties advertises; fetchPropertyValues does
    * not check which of them was asked for.
    */
   private static final List<String> MODELS = Arrays.asList("VirtualMachine", "HostSystem",
         "ClusterComputeResource", "ComputeResource", "ResourcePool", "VirtualApp", "Folder",
         "Datacenter", "Datastore", "Network");

   @Override
   public List<Collection<?>> fetchPropertyValues(List<String> properties, Collection<Object> keys,
                                                  DataProvider provider, Client vlsiClient) {
      assert properties != null;
      assert properties.size() == 1;
      assert !keys.isEmpty();

      Map<Object, Object> parentByEntity = new HashMap<>();
      Collection<Object> level = keys;
      while (!level.isEmpty()) {
         Map<String, List<Object>> entitiesByType = new LinkedHashMap<>();
         for (Object entity : level) {
            // Skipping entities already resolved ends the loop once a level holds only known ones;
            // repeats within one level are not removed and appear twice in the IN list.
            if (!parentByEntity.containsKey(entity)) {
               // Keys and parents must be ManagedObjectReference, since the type picks the model
               // queried, e.g. a VirtualMachine key is read through VirtualMachine/parent.
               entitiesByType.computeIfAbsent(((ManagedObjectReference) entity).getType(),
                     t -> new ArrayList<>()).add(entity);
            }
         }
         List<Object> parents = new ArrayList<>();
         for (Map.Entry<String, List<Object>> entities : entitiesByType.entrySet()) {
            String parentProperty = entities.getKey() + PARENT;
            for (ResourceItem item : provider.executeQuery(Query.Builder.select(parentProperty)
                  .from(entities.getKey())
                  .where("@modelKey", PropertyPredicate.ComparisonOperator.IN, entities.getValue())
                  .build()).getItems()) {
               Object parent = item.get(parentProperty);
               parentByEntity.put(item.getKey(), parent);
               if (parent != null) {
                  parents.add(parent);
               }
            }
            // Entities the query returned nothing for are marked as having no parent, so they are
            // not queried again and their chain stops there.
            for (Object entity : entities.getValue()) {
               parentByEntity.putIfAbsent(entity, null);
            }
         }
         level = parents;
      }

      List<Object[]> paths = new ArrayList<>(keys.size());
      for (Object entity : keys) {
         List<Object> path = new ArrayList<>();
         // Walks the map upward and leaves out the entity itself: VM → folder F → datacenter D →
         // root R (parent null) gives [F, D, R]; a key with no parent gets an empty array.
         for (Object parent = parentByEntity.get(entity); parent != null;
               parent = parentByEntity.get(parent)) {
            path.add(parent);
         }
         paths.add(path.toArray());
      }
      // One column, holding one array per key in key order.
      return Collections.<Collection<?>>singletonList(paths);
   }

   @Override
   public Collection<String> getProperties() {
      List<String> properties = new ArrayList<>(MODELS.size());
      for (String model : MODELS) {
         properties.add(model + PATH_TO_THE_ROOT);
      }
      return properties;
   }
}
