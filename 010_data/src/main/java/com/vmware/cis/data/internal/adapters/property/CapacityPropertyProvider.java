/*
 * Computes Datastore/usedSpace for the given datastore keys. It queries the data provider for
 * capacity and free space, subtracts them, and returns one list of values in key order.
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
import java.util.List;
import java.util.Map;

/**
 * Serves Datastore/usedSpace: Datastore/summary/capacity less Datastore/summary/freeSpace.
 */
public class CapacityPropertyProvider implements BackCompatPropertyProvider {

   private static final String PROPERTY = "Datastore/usedSpace";
   private static final String CAPACITY = "Datastore/summary/capacity";
   private static final String FREE_SPACE = "Datastore/summary/freeSpace";

   @Override
   public List<Collection<?>> fetchPropertyValues(List<String> properties, Collection<Object> keys,
                                                  DataProvider provider, Client vlsiClient) {
      assert properties != null;
      assert properties.contains(PROPERTY);
      assert !keys.isEmpty();

      Map<Object, Long> usedByDatastore = new HashMap<>();
      // One query fetches both summary values for all requested datastores by filtering on
      // @modelKey IN keys.
      for (ResourceItem item : provider.executeQuery(Query.Builder.select(CAPACITY, FREE_SPACE)
            .from("Datastore")
            .where("@modelKey", PropertyPredicate.ComparisonOperator.IN, keys)
            .build()).getItems()) {
         Number capacity = (Number) item.get(CAPACITY);
         Number freeSpace = (Number) item.get(FREE_SPACE);
         // A datastore missing either value gets no entry, so its used space comes back null.
         if (capacity != null && freeSpace != null) {
            // Example: capacity 500 and free space 200 give used space 300; both are read as
            // longs.
            usedByDatastore.put(item.getKey(), capacity.longValue() - freeSpace.longValue());
         }
      }
      List<Long> used = new ArrayList<>(keys.size());
      for (Object datastore : keys) {
         // Looking up each key keeps the output aligned with the keys, whatever order the items
         // came in; keys missing from the query result also give null.
         used.add(usedByDatastore.get(datastore));
      }
      return Collections.<Collection<?>>singletonList(used);
   }

   @Override
   public Collection<String> getProperties() {
      return Collections.singletonList(PROPERTY);
   }
}
