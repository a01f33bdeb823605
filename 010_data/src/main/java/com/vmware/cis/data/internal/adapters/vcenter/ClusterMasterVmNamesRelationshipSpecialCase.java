/*
 * Answers queries on the WCP cluster model that select master_vm_names by rewriting them for a
 * wrapped provider. The derived property is dropped and master_vm_id is selected in its place. A
 * second query to the same provider then fetches the names of the referenced VMs, and the rows are
 * rebuilt with a map from VM reference to name in place of the derived property. Queries on other
 * models, or queries that do not ask for the property, go straight to the wrapped provider. The
 * schema gains the property only when it already has both the cluster's master_vm_id and the VM
 * name.
 */
package com.vmware.cis.data.internal.adapters.vcenter;

import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.util.QueryCopy;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A provider wrapper which adds the capability to retrieve
 * {@code com.vmware.wcp.ClusterModel/master_vm_names}.
 */
final class ClusterMasterVmNamesRelationshipSpecialCase implements DataProvider {

   private static final Logger _logger = LoggerFactory.getLogger(ClusterMasterVmNamesRelationshipSpecialCase.class);

   private static final String WCP_CLUSTER = "com.vmware.wcp.ClusterModel";
   private static final String VM = "VirtualMachine";
   private static final String NAME = "name";
   private static final String MASTER_VM_ID = "master_vm_id";
   private static final String MASTER_VM_NAMES = "master_vm_names";
   private static final String VM_NAME = VM + "/" + NAME;
   private static final String WCP_CLUSTER_MASTER_VM_ID = WCP_CLUSTER + "/" + MASTER_VM_ID;
   private static final String WCP_CLUSTER_MASTER_VM_NAMES = WCP_CLUSTER + "/" + MASTER_VM_NAMES;

   /**
    * Wrapped provider: it answers pass-through queries, the rewritten cluster query and the VM
    * name lookup.
    */
   private final DataProvider _provider;

   /**
    * Creates an instance of the provider.
    *
    * @param provider
    *           - the provider which will handle the queries for which this relation-ship
    *           special-case is not applicable.
    */
   ClusterMasterVmNamesRelationshipSpecialCase(DataProvider provider)
   {
      assert (provider != null);

      _provider = provider;
   }

   @Override
   public ResultSet executeQuery(Query query)
   {
      assert (query != null);

      if (skip(query)) {
         return _provider.executeQuery(query);
      }

      // modify
      Query modifiedQuery = modifyQuery(query);
      // The rewritten query must run first because its master_vm_id column supplies the VM
      // references that the name lookup filters on.
      ResultSet result = _provider.executeQuery(modifiedQuery);

      // query vms
      Collection<ManagedObjectReference> vms = getMasterVms(result);
      Map<ManagedObjectReference, String> vmNamesByKey = getVmNamesByKey(vms);
      // modify
      ResultSet modifiedResult = modifyResult(query.getProperties(), result, vmNamesByKey);

      return modifiedResult;
   }

   @Override
   public QuerySchema getSchema()
   {
      QuerySchema baseSchema = _provider.getSchema();

      // check whether the requirements are met, otherwise do not register the relationship
      if (WcpDvsNameRelationshipSpecialCase.hasProperty(
            baseSchema,
            WCP_CLUSTER,
            MASTER_VM_ID) &&
            WcpDvsNameRelationshipSpecialCase.hasProperty(
                  baseSchema,
                  VM,
                  NAME)) {
         // Registered as non-filterable because the value is assembled here after the base query
         // runs, not by the wrapped provider.
         QuerySchema modifiedSchema = WcpDvsNameRelationshipSpecialCase.addProperty(
               baseSchema,
               WCP_CLUSTER,
               MASTER_VM_NAMES,
               QuerySchema.PropertyInfo.forNonFilterableProperty());

         return modifiedSchema;
      } else {
         _logger.debug(
               "Skip the registration of {} since not all of the relationship " +
                     "hops are available in the schema.",
               WCP_CLUSTER_MASTER_VM_NAMES);
         return baseSchema;
      }
   }

   private static boolean skip(Query query)
   {
      assert (query != null);

      Collection<String> resourceModels = query.getResourceModels();
      // Only queries whose sole resource model is the WCP cluster are handled. For example, models
      // {ClusterModel, VirtualMachine} have size 2 and pass through, and an empty model list also
      // passes through because contains fails.
      if (resourceModels.size() > 1 || !resourceModels.contains(WCP_CLUSTER)) {
         return true;
      } else {
         List<String> properties = query.getProperties();
         return !(properties.contains(WCP_CLUSTER_MASTER_VM_NAMES));
      }
   }

   private static Query modifyQuery(Query query)
   {
      assert (query != null);

      // remove the additional property
      List<String> properties = query.getProperties();
      // The extra slot leaves room for appending master_vm_id.
      List<String> newProperties = new ArrayList<String>(properties.size() + 1);
      boolean isMasterVmIdPropertySelected = false;
      for (String property : properties) {
         if (property.equals(WCP_CLUSTER_MASTER_VM_NAMES)) {
            continue;
         }
         if (property.equals(WCP_CLUSTER_MASTER_VM_ID)) {
            isMasterVmIdPropertySelected = true;
         }
         newProperties.add(property);
      }
      // master_vm_id is appended only when the caller did not already select it, so the column is
      // not duplicated. For example, [name, master_vm_names] becomes [name, master_vm_id], and
      // [master_vm_id, master_vm_names] becomes [master_vm_id].
      if (!isMasterVmIdPropertySelected)
         newProperties.add(WCP_CLUSTER_MASTER_VM_ID);

      // do not modify the original query.
      return QueryCopy.copyAndSelect(query, newProperties).build();
   }

   private static Collection<ManagedObjectReference> getMasterVms(ResultSet result)
   {
      assert (result != null);
      assert (result.getProperties().contains(WCP_CLUSTER_MASTER_VM_ID));

      // A VM shared by several clusters is kept once, in encounter order, so the IN filter lists
      // each reference a single time.
      Set<ManagedObjectReference> masterVms = new LinkedHashSet<ManagedObjectReference>();
      for (ResourceItem item : result.getItems()) {
         @SuppressWarnings("unchecked")
         // the connection to the other provider ensures the typing (i.e. converters)
         Collection<ManagedObjectReference> vms = (Collection<ManagedObjectReference>) item.get(WCP_CLUSTER_MASTER_VM_ID);
         // A cluster with a null master_vm_id contributes no VMs; its row later gets a null
         // master_vm_names.
         if (vms == null) {
            _logger.debug("Ignore property '{}' for resource '{}' since its value is null.",
                          WCP_CLUSTER_MASTER_VM_ID, item.getKey());
            continue;
         }
         masterVms.addAll(vms);
      }
      return masterVms;
   }

   private Map<ManagedObjectReference, String> getVmNamesByKey(Collection<ManagedObjectReference> vms)
   {
      assert (vms != null);

      // When no cluster references any VM, the second query is not sent.
      if (vms.isEmpty()) {
         return Collections.emptyMap();
      }

      // A single query fetches the names of all collected VMs by filtering on the model key.
      Query query = Query.Builder.select(VM_NAME)
            .from(VM)
            .where("@modelKey", PropertyPredicate.ComparisonOperator.IN, vms)
            .build();
      ResultSet result = _provider.executeQuery(query);

      Map<ManagedObjectReference, String> vmNamesByKey = new LinkedHashMap<ManagedObjectReference, String>();
      for (ResourceItem item : result.getItems()) {
         // Item keys are the VM references that master_vm_id holds. VMs the provider does not
         // return have no entry in the map.
         ManagedObjectReference key = (ManagedObjectReference) item.getKey();
         // the connection to the other provider ensures the typing (i.e. converters)
         String name = (String) item.get(VM_NAME);
         vmNamesByKey.put(key, name);
      }

      return vmNamesByKey;
   }

   /**
    * Each base row is copied in the caller's property order, and the derived value is computed per
    * row. The total count is taken from the base result because the rows are neither added nor
    * removed.
    */
   private static ResultSet modifyResult(List<String> properties, ResultSet result, Map<ManagedObjectReference, String> vmNamesByKey)
   {
      assert (properties != null);
      assert (result != null);
      assert (vmNamesByKey != null);

      // add the relationship data
      ResultSet.Builder resultBuilder = ResultSet.Builder.properties(properties);
      for (ResourceItem item : result.getItems()) {
         List<Object> values = new ArrayList<Object>(properties.size());
         for (String property : properties) {
            // The derived value is built from this row's own master_vm_id, which modifyQuery
            // guaranteed is present in the base result.
            if (property.equals(WCP_CLUSTER_MASTER_VM_NAMES)) {
               @SuppressWarnings("unchecked")
               Collection<ManagedObjectReference> vms = (Collection<ManagedObjectReference>) item.get(WCP_CLUSTER_MASTER_VM_ID);
               Map<ManagedObjectReference, String> masterVmNames = getMasterVmNames(vms, vmNamesByKey);
               values.add(masterVmNames);
            } else {
               Object value = item.get(property);
               values.add(value);
            }
         }
         resultBuilder.item(item.getKey(), values);
      }
      resultBuilder.totalCount(result.getTotalCount());

      return resultBuilder.build();
   }

   /**
    * Returns null when the row's master_vm_id is null. Otherwise it returns a map in reference
    * order that leaves out VMs without a known name. For example, references [vm-1, vm-2] where
    * only vm-1 was found yield {vm-1=its name}. A VM whose name value is null is also left out,
    * since get returns null for it.
    */
   private static Map<ManagedObjectReference, String> getMasterVmNames(
         Collection<ManagedObjectReference> vms,
         Map<ManagedObjectReference, String> vmNamesByKey)
   {
      assert (vmNamesByKey != null);

      if (vms == null) {
         return null;
      }

      // eliminate missing names
      Map<ManagedObjectReference, String> masterVmNames = new LinkedHashMap<ManagedObjectReference, String>();
      for (ManagedObjectReference vm : vms) {
         assert (vm != null);

         String name = vmNamesByKey.get(vm);
         if (name == null) {
            _logger.debug("Ignore resource '{}' since there is no corresponding name property.", vm);
            continue;
         }

         masterVmNames.put(vm, name);
      }
      return masterVmNames;
   }
}
