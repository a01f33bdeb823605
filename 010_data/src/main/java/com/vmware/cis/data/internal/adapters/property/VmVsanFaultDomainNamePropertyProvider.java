/*
 * Joins two batched queries: VirtualMachine/runtime/host for all keys, then the host fault domain
 * name for the distinct hosts found. The result is assembled per key from the two maps.
 */
package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.vmomi.client.Client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Serves VirtualMachine/vsanFaultDomainName: the vSAN fault domain of the host the VM runs on,
 * read from VirtualMachine/runtime/host and then the host's vSAN configuration.
 */
public class VmVsanFaultDomainNamePropertyProvider implements BackCompatPropertyProvider {

   private static final String PROPERTY = "VirtualMachine/vsanFaultDomainName";
   private static final String VM_HOST = "VirtualMachine/runtime/host";
   private static final String HOST_FAULT_DOMAIN =
         "HostSystem/config/vsanHostConfig/faultDomainInfo/name";

   @Override
   public List<Collection<?>> fetchPropertyValues(List<String> properties, Collection<Object> keys,
                                                  DataProvider provider, Client vlsiClient) {
      assert properties != null;
      assert properties.contains(PROPERTY);
      assert !keys.isEmpty();

      Map<Object, Object> hostByVm = new HashMap<>();
      for (ResourceItem item : provider.executeQuery(Query.Builder.select(VM_HOST)
            .from("VirtualMachine")
            .where("@modelKey", PropertyPredicate.ComparisonOperator.IN, keys)
            .build()).getItems()) {
         // A VM without a host is stored with a null value, which the last loop treats the same as
         // a VM missing from the result.
         hostByVm.put(item.getKey(), item.get(VM_HOST));
      }
      Map<Object, Object> faultDomainByHost = new HashMap<>();
      // Distinct hosts in first-seen order, so VMs sharing a host cause one lookup; LinkedHashSet
      // accepts the null from hostless VMs, which the next line drops.
      Collection<Object> hosts = new LinkedHashSet<>(hostByVm.values());
      hosts.remove(null);
      // The second query runs only when at least one VM has a host; a host the query does not
      // return yields null for its VMs.
      if (!hosts.isEmpty()) {
         for (ResourceItem item : provider.executeQuery(Query.Builder.select(HOST_FAULT_DOMAIN)
               .from("HostSystem")
               .where("@modelKey", PropertyPredicate.ComparisonOperator.IN, hosts)
               .build()).getItems()) {
            faultDomainByHost.put(item.getKey(), item.get(HOST_FAULT_DOMAIN));
         }
      }
      // One name per key, in key order; null for a VM without host or fault domain.
      List<Object> names = new ArrayList<>(keys.size());
      for (Object vm : keys) {
         Object host = hostByVm.get(vm);
         names.add(host == null ? null : faultDomainByHost.get(host));
      }
      // One column for all keys, even when more than one property was passed.
      return Collections.<Collection<?>>singletonList(names);
   }

   @Override
   public Collection<String> getProperties() {
      return Collections.singletonList(PROPERTY);
   }
}
