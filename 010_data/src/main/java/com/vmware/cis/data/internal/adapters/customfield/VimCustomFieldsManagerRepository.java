/*
 * Reads custom field definitions and values from a vCenter through its ServiceInstance content.
 * getEntities resolves field names to keys and entity types, then queries the "customValue"
 * property of every entity of those types via the DataProviderManager. It caches each entity's
 * key-to-value map and returns the entities holding at least one requested key. filterEntities
 * works only on that cache, so it must follow a getEntities call that covered the same entities.
 * Definitions and service content are fetched remotely on each use.
 */
package com.vmware.cis.data.internal.adapters.customfield;

import com.google.common.base.Predicate;
import com.vmware.cis.data.internal.adapters.vmomi.impl.VlsiClientUtil;
import com.vmware.vim.binding.vim.CustomFieldsManager;
import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.dp.DataProviderManager;
import com.vmware.vim.binding.vim.dp.QuerySpec;
import com.vmware.vim.binding.vim.dp.ResultSet;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Custom fields of a vCenter: the definitions from its CustomFieldsManager, the values from the
 * "customValue" property of the entities, read through the vCenter query API.
 */
public final class VimCustomFieldsManagerRepository implements CustomFieldRepository {

   /** The entity types read when a field applies to every type. */
   private static final List<String> ENTITY_TYPES = Arrays.asList("VirtualMachine", "HostSystem",
         "ClusterComputeResource", "Datacenter", "Datastore", "Folder", "ResourcePool",
         "VirtualApp", "Network");

   private final Client _vlsiClient;
   /** The custom values (field key to value) of the entities last read. */
   private final Map<ManagedObjectReference, Map<Integer, String>> _valuesByEntity =
         new ConcurrentHashMap<>();

   public VimCustomFieldsManagerRepository(Client vlsiClient) {
      assert vlsiClient != null;
      _vlsiClient = vlsiClient;
   }

   @Override
   public Collection<ManagedObjectReference> getEntities(Collection<String> fieldNames,
         String entityType, boolean deleteStaleEntries) {
      // Linked sets keep definition order and drop duplicates, so a type shared by two fields is
      // queried once.
      Set<Integer> fieldKeys = new LinkedHashSet<>();
      Set<String> types = new LinkedHashSet<>();
      for (CustomFieldsManager.FieldDef def : getCustomFieldDefs()) {
         if (fieldNames.contains(def.getName())) {
            fieldKeys.add(def.getKey());
            // A definition without a managed object type expands to the fixed ENTITY_TYPES list;
            // e.g. one field typed "VirtualMachine" plus one untyped field yield all nine types.
            types.addAll(def.getManagedObjectType() != null
                  ? Arrays.asList(def.getManagedObjectType()) : ENTITY_TYPES);
         }
      }
      if (entityType != null) {
         // A given entity type can only narrow the set; a type none of the fields applies to
         // leaves nothing to query and an empty result.
         types.retainAll(Arrays.asList(entityType));
      }
      if (deleteStaleEntries) {
         // Clearing drops maps of entities read earlier; without it those old values stay and
         // filterEntities can still match them if they are passed in.
         _valuesByEntity.clear();
      }
      List<ManagedObjectReference> entities = new ArrayList<>();
      for (String type : types) {
         QuerySpec spec = new QuerySpec();
         spec.setResourceModel(type);
         spec.setProperties(new String[] { "customValue" });
         // One query per type asking only for "customValue", so the single result is at index 0
         // and each item's only property value is at index 0.
         ResultSet result = dataProviderManager().executeQuery(new QuerySpec[] { spec })[0];
         for (ResultSet.ResourceItem item : result.getItems() != null ? result.getItems()
               : new ResultSet.ResourceItem[0]) {
            Map<Integer, String> values = new HashMap<>();
            Object customValues = item.getPropertyValues()[0];
            // Property values of any other kind are ignored, leaving the entity cached with an
            // empty map.
            if (customValues instanceof CustomFieldsManager.StringValue[]) {
               for (CustomFieldsManager.StringValue value
                     : (CustomFieldsManager.StringValue[]) customValues) {
                  values.put(value.getKey(), value.getValue());
               }
            }
            ManagedObjectReference entity = (ManagedObjectReference) item.getKey();
            // Every entity read is cached, even one without a requested field, replacing any
            // earlier map for it.
            _valuesByEntity.put(entity, values);
            // Example: requested key 5 and values {5:"alice", 7:"x"} share key 5, so the entity is
            // returned; {7:"x"} alone is not.
            if (!Collections.disjoint(values.keySet(), fieldKeys)) {
               entities.add(entity);
            }
         }
      }
      return entities;
   }

   @Override
   public Collection<ManagedObjectReference> filterEntities(
         Collection<ManagedObjectReference> entities, Predicate<String> fieldNamePredicate,
         Predicate<String> fieldValuePredicate) {
      Map<Integer, String> nameByKey = new HashMap<>();
      for (CustomFieldsManager.FieldDef def : getCustomFieldDefs()) {
         nameByKey.put(def.getKey(), def.getName());
      }
      List<ManagedObjectReference> filtered = new ArrayList<>();
      for (ManagedObjectReference entity : entities) {
         Map<Integer, String> values = _valuesByEntity.get(entity);
         // Entities with no cached map are skipped, not read from the server.
         if (values == null) {
            continue;
         }
         for (Map.Entry<Integer, String> value : values.entrySet()) {
            String name = nameByKey.get(value.getKey());
            // Name and value must hold for the same field: an entity with owner="bob" and
            // site="alice" fails name = owner with value = alice. Values whose key has no current
            // definition are ignored.
            if (name != null && fieldNamePredicate.apply(name)
                  && fieldValuePredicate.apply(value.getValue())) {
               filtered.add(entity);
               break;
            }
         }
      }
      return filtered;
   }

   @Override
   public Collection<CustomFieldsManager.FieldDef> getCustomFieldDefs() {
      // Each call fetches the service content and then the manager's fields, so repeated calls see
      // definitions added or removed in between.
      CustomFieldsManager.FieldDef[] defs = VlsiClientUtil.createStub(_vlsiClient,
            CustomFieldsManager.class, content().getCustomFieldsManager()).getField();
      // Having no definitions yields an empty list, never null.
      return defs != null ? Arrays.asList(defs) : new ArrayList<CustomFieldsManager.FieldDef>();
   }

   @Override
   public Collection<String> getCustomFieldNames() {
      List<String> names = new ArrayList<>();
      for (CustomFieldsManager.FieldDef def : getCustomFieldDefs()) {
         names.add(def.getName());
      }
      return names;
   }

   private DataProviderManager dataProviderManager() {
      return VlsiClientUtil.createStub(_vlsiClient, DataProviderManager.class,
            content().getDataProviderManager());
   }

   private ServiceInstanceContent content() {
      return VlsiClientUtil.createStub(_vlsiClient, ServiceInstance.class,
            new ManagedObjectReference("ServiceInstance", "ServiceInstance")).retrieveContent();
   }
}
