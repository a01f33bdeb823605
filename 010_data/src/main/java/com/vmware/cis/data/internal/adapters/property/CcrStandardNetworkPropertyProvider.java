/*
 * Serves the cluster property ClusterComputeResource/standardnetwork. It reads each cluster's
 * ClusterComputeResource/network references through the passed DataProvider and keeps only the
 * references whose type is Network. fetchPropertyValues checks the request and hands off to
 * fetchNetworksOfType. That method runs one query for all keys, filters every result item and
 * realigns the filtered arrays with the order of the requested keys.
 */
package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CcrStandardNetworkPropertyProvider implements BackCompatPropertyProvider {

   private static final String CCR = "ClusterComputeResource";
   private static final String NETWORK = "Network";

   /**
    * The only property served here; it is derived from the network property below rather than read
    * directly.
    */
   private static final String CCR_STANDARD_NETWORK_PROPERTY = CCR + "/standardnetwork";
   /**
    * Base property that is actually queried; its value is read as a ManagedObjectReference array.
    */
   private static final String CCR_NETWORK_PROPERTY = CCR + "/network";

   @Override
   public List<Collection<?>> fetchPropertyValues(List<String> properties, Collection<Object> keys,
                                                  DataProvider provider, Client vlsiClient) {
      assert properties != null;
      // Exactly one property is handled per call, so the returned list has a single column.
      assert properties.size() == 1;
      assert properties.contains(CCR_STANDARD_NETWORK_PROPERTY);

      assert !keys.isEmpty();

      // Network is the reference type kept; references of any other type are dropped from each
      // cluster's list.
      return fetchNetworksOfType(keys, provider, NETWORK);
   }

   @Override
   public Collection<String> getProperties() {
      return Collections.singletonList(CCR_STANDARD_NETWORK_PROPERTY);
   }

   /**
    * Returns a one-element list, the single column for the one supported property. That column
    * holds one Object[] per key, in key order, or null for a key with no result item.
    */
   static List<Collection<?>> fetchNetworksOfType(Collection<Object> keys,
                                                  DataProvider provider, String networkType) {
      ResultSet resultSet = fetchCcrNetworkOfType(keys, provider);

      List<Object[]> standardNetworks = filterNetworks(resultSet, networkType);
      Map<Object, Object[]> networksByKey = new HashMap<>();
      for (int i = 0; i < standardNetworks.size(); i++) {
         // Index i lines up with the result items because filterNetworks walks getItems in the
         // same order and adds one entry per item.
         networksByKey.put(resultSet.getItems().get(i).getKey(), standardNetworks.get(i));
      }
      List<Object[]> networksInKeyOrder = new ArrayList<>(keys.size());
      // The column size always equals keys.size(); e.g. keys [c1, c2] with only c2 returned give
      // [null, networks of c2].
      for (Object key : keys) {
         networksInKeyOrder.add(networksByKey.get(key));
      }
      List<Collection<?>> result = new ArrayList<>();
      result.add(networksInKeyOrder);
      return result;
   }

   private static ResultSet fetchCcrNetworkOfType(Collection<Object> keys, DataProvider provider) {
      // One query with @modelKey IN keys fetches all clusters at once instead of one query per
      // key.
      Query query = Query.Builder.select(CCR_NETWORK_PROPERTY)
                                 .from(CCR)
                                 .where("@modelKey", PropertyPredicate.ComparisonOperator.IN, keys)
                                 .build();

      return provider.executeQuery(query);
   }

   private static List<Object[]> filterNetworks(ResultSet resultSet, String networkType) {
      List<Object[]> filteredNetworks = new ArrayList<>();
      for (ResourceItem item : resultSet.getItems()) {
         ManagedObjectReference[] networks = (ManagedObjectReference[]) item.get(
                 CCR_NETWORK_PROPERTY);
         filteredNetworks.add(extractNetworksByType(networks, networkType));
      }
      return filteredNetworks;
   }

   private static Object[] extractNetworksByType(ManagedObjectReference[] networks, String networkType) {
      List<Object> filteredNetworks = new ArrayList<>();

      for (ManagedObjectReference network : networks) {
         // Matching is an exact, case-sensitive comparison of the reference type with networkType.
         if (network.getType().equals(networkType)) {
            filteredNetworks.add(network);
         }
      }
      // A cluster with no reference of that type yields an empty array, not null.
      return filteredNetworks.toArray(new Object[filteredNetworks.size()]);
   }
}
