/*
 * Resolves datastores with two batched queries: VirtualApp/vm for all keys, then
 * VirtualMachine/datastore for the union of their VMs. Both results are held in maps keyed by
 * model key, and the last loop joins them per vApp. A VM shared by several vApps is therefore
 * queried only once.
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves VirtualApp/datastore: the datastores of the VMs of the vApp (VirtualApp/vm, then
 * VirtualMachine/datastore), each once, in VM order.
 */
public class VappStoragePropertyProvider implements BackCompatPropertyProvider {

   private static final String PROPERTY = "VirtualApp/datastore";
   private static final String VAPP_VM = "VirtualApp/vm";
   private static final String VM_DATASTORE = "VirtualMachine/datastore";

   @Override
   public List<Collection<?>> fetchPropertyValues(List<String> properties, Collection<Object> keys,
                                                  DataProvider provider, Client vlsiClient) {
      assert properties != null;
      assert properties.contains(PROPERTY);
      assert !keys.isEmpty();

      Map<Object, ManagedObjectReference[]> vmsByVapp = new HashMap<>();
      // The insertion-ordered set makes the second IN list hold each VM once, in first-seen order.
      Set<Object> vms = new LinkedHashSet<>();
      for (ResourceItem item : query(provider, VAPP_VM, "VirtualApp", keys)) {
         ManagedObjectReference[] vappVms = (ManagedObjectReference[]) item.get(VAPP_VM);
         vmsByVapp.put(item.getKey(), vappVms);
         if (vappVms != null) {
            vms.addAll(Arrays.asList(vappVms));
         }
      }
      Map<Object, ManagedObjectReference[]> datastoresByVm = new HashMap<>();
      // Skips the second query when no vApp has VMs.
      if (!vms.isEmpty()) {
         for (ResourceItem item : query(provider, VM_DATASTORE, "VirtualMachine", vms)) {
            datastoresByVm.put(item.getKey(), (ManagedObjectReference[]) item.get(VM_DATASTORE));
         }
      }
      List<Object[]> datastores = new ArrayList<>(keys.size());
      for (Object vapp : keys) {
         // Removes repeats across VMs and keeps order: VM v1 on [A, B] and VM v2 on [B, C] give
         // [A, B, C].
         Set<ManagedObjectReference> vappDatastores = new LinkedHashSet<>();
         ManagedObjectReference[] vappVms = vmsByVapp.get(vapp);
         // A vApp missing from the first result, or with a null vm list, gets an empty array; a VM
         // with no datastore item adds nothing.
         for (ManagedObjectReference vm : vappVms != null ? vappVms : new ManagedObjectReference[0]) {
            ManagedObjectReference[] vmDatastores = datastoresByVm.get(vm);
            if (vmDatastores != null) {
               vappDatastores.addAll(Arrays.asList(vmDatastores));
            }
         }
         datastores.add(vappDatastores.toArray());
      }
      // One column, whatever the property list holds, with one array per key in key order.
      return Collections.<Collection<?>>singletonList(datastores);
   }

   private static List<ResourceItem> query(DataProvider provider, String property, String model,
         Collection<Object> keys) {
      return provider.executeQuery(Query.Builder.select(property).from(model)
            .where("@modelKey", PropertyPredicate.ComparisonOperator.IN, keys).build()).getItems();
   }

   @Override
   public Collection<String> getProperties() {
      return Collections.singletonList(PROPERTY);
   }
}
