/*
 * Computes the VirtualMachine "isClusterVM" property from the VM's "HDCS.agent" extraConfig entry.
 * fetchPropertyValues has getHDCSByVm query the data provider for that entry on all requested keys
 * in one query. It then lays the parsed booleans out in the order of the keys.
 */
package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.util.QualifiedProperty;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.vmomi.client.Client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VmIsClusterVmPropertyProvider implements BackCompatPropertyProvider {
   private static final String VM = "VirtualMachine";
   private static final String IS_CLUSTER_VM = "isClusterVM";

   /**
    * Property path into the config's extraConfig map, selecting the entry named "HDCS.agent"; it
    * is qualified with the VirtualMachine model below.
    */
   private static final String EXTRA_CONFIG_HDCS = "config/" + "extraConfig[\"HDCS.agent\"]";

   private static final String VM_IS_CLUSTER_VM =
      QualifiedProperty.forModelAndSimpleProperty(VM, IS_CLUSTER_VM).toString();
   private static final String VM_EXTRA_CONFIG_HDCS =
      QualifiedProperty.forModelAndSimpleProperty(VM, EXTRA_CONFIG_HDCS).toString();

   private static final Collection<String> PROPERTIES = Collections.singletonList(VM_IS_CLUSTER_VM);

   @Override
   public List<Collection<?>> fetchPropertyValues(
       List<String> properties,
       Collection<Object> keys,
       DataProvider provider,
       Client vlsiClient) {
      assert properties != null;
      assert properties.size() == 1;
      assert properties.contains(VM_IS_CLUSTER_VM);

      Map<Object, Boolean> extraConfigByVm = getHDCSByVm(keys, provider);

      Collection<Boolean> results = new ArrayList<>(keys.size());
      for (Object vm : keys) {
         // Keys the query did not return give null here rather than false, so the result keeps one
         // entry per key. E.g. keys [a, b] where only a comes back with "true" yields [true,
         // null].
         results.add(extraConfigByVm.get(vm));
      }
      // A single collection because exactly one property is supported.
      return Collections.singletonList(results);
   }

   @Override
   public Collection<String> getProperties() {
      return PROPERTIES;
   }

   private static Map<Object, Boolean> getHDCSByVm(Collection<Object> keys, DataProvider provider) {
      assert keys != null;
      assert !keys.isEmpty();
      assert provider != null;
      Query query = Query.Builder
          .select(VM_EXTRA_CONFIG_HDCS)
          .from(VM)
          .where("@modelKey", PropertyPredicate.ComparisonOperator.IN, keys)
          .build();

      ResultSet resultSet = provider.executeQuery(query);
      List<ResourceItem> items = resultSet.getItems();

      Map<Object, Boolean> extraConfigByVm = new LinkedHashMap<>();

      for (ResourceItem item : items) {
         String hdcs = (String)item.get(VM_EXTRA_CONFIG_HDCS);
         // A VM without the entry counts as not a cluster VM.
         if (hdcs == null) {
            hdcs = Boolean.FALSE.toString();
         }
         // Boolean.valueOf(String) is true only for "true" in any letter case; any other value,
         // such as "yes" or "1", becomes false.
         extraConfigByVm.put(item.getKey(), Boolean.valueOf(hdcs));
      }
      return extraConfigByVm;
   }
}
