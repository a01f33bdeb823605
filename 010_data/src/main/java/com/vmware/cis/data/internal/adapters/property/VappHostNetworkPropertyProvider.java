package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides VirtualApp/hostNetwork by reading VirtualApp/network and keeping only the networks
 * whose type is in an allowed list.
 */
public class VappHostNetworkPropertyProvider
   implements
      BackCompatPropertyProvider
{
   final static String VAPP = "VirtualApp";

   private static final String VAPP_HOST_NETWORK_PROPERTY = VAPP + "/hostNetwork";
   private static final String VAPP_NETWORK_PROPERTY = VAPP + "/network";

   @Override
   public List<Collection<?>> fetchPropertyValues(
      List<String> properties,
      Collection<Object> keys,
      DataProvider provider,
      Client vlsiClient)
   {
      assert properties != null;
      assert properties.size() == 1;
      assert properties.contains(VAPP_HOST_NETWORK_PROPERTY);
      // Keys must be non-empty because they become the IN operand of the vApp query.
      assert !keys.isEmpty();

      // Only networks of type Network or OpaqueNetwork count as host networks.
      return fetchNetworksOfType(keys, provider, Arrays.asList("Network", "OpaqueNetwork"));
   }

   @Override
   public Collection<String> getProperties()
   {
      return Collections.singletonList(VAPP_HOST_NETWORK_PROPERTY);
   }

   /**
    * Fetches networks from vApps and filters them
    *
    * @param vApps vApps for which networks will be fetched
    * @param provider the data provider used to query the vApps
    * @param networkTypes network types, the filter list, networks with these types will stay
    * @return a single-element list holding, for every requested vApp in key order, the array
    *         of its networks that have one of the given types, or null if no such vApp was found
    */
   static List<Collection<?>> fetchNetworksOfType(
      final Collection<Object> vApps,
      final DataProvider provider,
      List<String> networkTypes)
   {
      // Rows come back in result-set order, not in key order. A key with no matching vApp produces
      // no row.
      ResultSet resultSet = fetchVappNetworks(vApps, provider);
      List<Object[]> filteredNetworks = filterNetworks(resultSet, networkTypes);
      List<ResourceItem> items = resultSet.getItems();
      Map<Object, Object[]> networksByKey = new HashMap<>();
      for (int i = 0; i < items.size(); i++) {
         Object key = items.get(i).get("@modelKey");
         networksByKey.put(key, filteredNetworks.get(i));
      }
      List<Object[]> orderedNetworks = new ArrayList<>();
      for (Object vApp : vApps) {
         orderedNetworks.add(networksByKey.get(vApp));
      }
      List<Collection<?>> result = new ArrayList<>();
      // All per-vApp arrays are wrapped in one outer list, which is the value list for the single
      // supported property.
      result.add(orderedNetworks);
      return result;
   }

   /**
    * Fetches network property of the specified vApps
    */
   private static ResultSet fetchVappNetworks(
      final Collection<Object> vApps,
      final DataProvider provider)
   {
      Query query = Query.Builder
         .select(VAPP_NETWORK_PROPERTY, "@modelKey")
         .from(VAPP)
         .where("@modelKey", PropertyPredicate.ComparisonOperator.IN, vApps)
         .build();
      return provider.executeQuery(query);
   }

   /**
    * @param resultSet the result of fetching all networks from vApps
    * @param networkTypes types of the networks to keep
    */
   private static List<Object[]> filterNetworks(
      ResultSet resultSet,
      List<String> networkTypes)
   {
      List<Object[]> filteredNetworks = new ArrayList<>();
      for (ResourceItem item : resultSet.getItems()) {
         // filter iterates this array, so each returned vApp must carry a non-null network array.
         ManagedObjectReference[] networks =
            (ManagedObjectReference[])item.get(VAPP_NETWORK_PROPERTY);
         filteredNetworks.add(filter(networks, networkTypes));
      }
      return filteredNetworks;
   }

   private static Object[] filter(ManagedObjectReference[] networks, List<String> networkTypes) {
      List<Object> filteredNetworks = new ArrayList<>();
      for (ManagedObjectReference network : networks) {
         // This is an exact type-name match. A network type counts only if it is listed in
         // networkTypes.
         if (networkTypes.contains(network.getType())) {
            filteredNetworks.add(network);
         }
      }
      // Keeps the original network order. If no network matches, the result is an empty array.
      return filteredNetworks.toArray(new Object[filteredNetworks.size()]);
   }
}
