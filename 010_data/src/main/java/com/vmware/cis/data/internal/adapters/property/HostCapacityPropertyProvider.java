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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Property provider for the following host storage capacity properties:
 *
 * <li>"HostSystem/totalStorageCapacity" - returns the total storage capacity
 * for a host.
 *
 * <li>"HostSystem/usedStorageCapacity" - returns the used storage capacity for
 * a host.
 *
 * Both properties use the "HostSystem/datastore" property to query the
 * datastores of the host and then the "Datastore/info", and
 * "Datastore/summary" properties to retrieve the details of each datastore and
 * then sum the results.
 *
 * Special handling is required to take into account associations like VMFS
 * extends, VMFS spans, and LVMs.
 */
public class HostCapacityPropertyProvider implements BackCompatPropertyProvider {

   // =========================================================================
   // Constants

   private static final String HOST = "HostSystem";
   /**
    * Datastores are read in one batch query keyed by model key, after the host query has collected
    * their references.
    */
   private static final String DATASTORE = "Datastore";

   private static final String PROP_TOTAL_STORAGE = "HostSystem/totalStorageCapacity";
   private static final String PROP_USED_STORAGE = "HostSystem/usedStorageCapacity";

   private static final String PROP_DATASTORE = "HostSystem/datastore";

   private static final String PROP_DATASTORE_ALIASOF =
      "Datastore/info/aliasOf";
   private static final String PROP_DATASTORE_CONTAINERID =
      "Datastore/info/containerId";
   private static final String PROP_DATASTORE_CAPACITY =
      "Datastore/summary/capacity";
   private static final String PROP_DATASTORE_FREESPACE =
      "Datastore/summary/freeSpace";

   private static final List<String> SUPPORTED_PROPERTIES =
     Arrays.asList(
        PROP_TOTAL_STORAGE,
        PROP_USED_STORAGE);

   // =========================================================================
   // BackCompatPropertyProvider methods implementation

   @Override
   public Collection<String> getProperties() {
      return SUPPORTED_PROPERTIES;
   }

   @Override
   public List<Collection<?>> fetchPropertyValues(List<String> properties,
         Collection<Object> hosts, DataProvider provider, Client vlsiClient) {
      // Checked only when assertions are on. Otherwise an unsupported name fails in
      // evalPropertyValue, but only for a host that has datastore info.
      assert SUPPORTED_PROPERTIES.containsAll(properties);

      Map<Object, Collection<DatastoreInfo>> dsInfoByHost = getDsInfosByHost(provider, hosts);
      List<Collection<?>> propertyValues = evalPropertyValues(properties, hosts,
            dsInfoByHost);
      return propertyValues;
   }

   // =========================================================================
   // Class methods

   /**
    * Gathers the resources info for the specified hosts and returns a map from
    * host to datastore infos.
    *
    * @param provider data provider
    * @param hosts list of hosts to fetch info for
    * @return non-null map from host keys to the collection of datastore infos
    * for each host
    */
   private static Map<Object, Collection<DatastoreInfo>> getDsInfosByHost(DataProvider provider, Collection<Object> hosts) {
      assert provider != null;
      assert hosts != null;

      // Shared across all hosts, so a datastore mounted on several hosts is fetched only once in
      // the second query.
      Set<Object> allDatastores = new LinkedHashSet<Object>();
      Map<Object, Collection<Object>> datastoresByHost = getDatastoresByHost(provider, hosts, allDatastores);

      // No host reported datastores, so the second query is skipped. An empty map makes every host
      // evaluate to 0.
      if (allDatastores.isEmpty()) {
         return Collections.emptyMap();
      }

      Map<Object, DatastoreInfo> dsInfoByDatastore = getDsInfoByDatastore(provider, allDatastores);
      Map<Object, Collection<DatastoreInfo>> dsInfosByHost = new LinkedHashMap<Object, Collection<DatastoreInfo>>();

      for (Object host: hosts) {
         Collection<Object> datastores = datastoresByHost.get(host);
         // Hosts missing from the query result, or with a null datastore property, get no entry
         // and evaluate to 0.
         if (datastores == null) {
            continue;
         }

         List<DatastoreInfo> dsInfos = new ArrayList<DatastoreInfo>();
         for (Object datastore: datastores) {
            DatastoreInfo dsInfo = dsInfoByDatastore.get(datastore);
            // A datastore the second query did not return is left out of the host's sum rather
            // than failing it.
            if (dsInfo == null) {
               continue;
            }

            dsInfos.add(dsInfo);
         }

         // A host whose datastores were all missing still gets an empty list, which also sums to
         // 0.
         dsInfosByHost.put(host, dsInfos);
      }

      return dsInfosByHost;
   }

   /**
    * Fetches the "HostSystem/datastore" property for the specified lists of
    * hosts and returns a map from host keys to collection of datastores contained
    * in each host.
    *
    * @param provider data provider
    * @param hosts host keys for which to fetch the property
    * @param allDatastores set whose elements will be populated with all the
    * datastores from all hosts
    * @return map from host key to collections of datastores for that host
    */
   private static Map<Object, Collection<Object>> getDatastoresByHost(DataProvider provider, Collection<Object> hosts, Collection<Object> allDatastores) {
      assert provider != null;
      assert hosts != null;
      assert allDatastores != null;

      Query query = Query.Builder
            .select(PROP_DATASTORE)
            .from(HOST)
            .where("@modelKey", PropertyPredicate.ComparisonOperator.IN, hosts)
            .build();

      ResultSet result = provider.executeQuery(query);
      Map<Object, Collection<Object>> datastoresByHost = new LinkedHashMap<Object, Collection<Object>>();
      for (ResourceItem item : result.getItems()) {
         Object host = item.getKey();

         Object[] datastores = (Object[]) item.get(PROP_DATASTORE);
         if (datastores == null) {
            continue;
         }

         // Duplicate references within one host collapse here, so a datastore is not summed twice.
         // Insertion order is kept.
         Set<Object> datastoreSet = new LinkedHashSet<Object>(Arrays.asList(datastores));
         datastoresByHost.put(host, datastoreSet);
         allDatastores.addAll(datastoreSet);
      }

      return datastoresByHost;
   }

   /**
    * Fetches the "Datastore/info" and "Datastore/summary" properties for
    * the specified list of datastores and returns a map from datastore keys to
    * {@link DatastoreInfo} objects.
    *
    * @param provider data provider
    * @param datastores list of datastores to fetch info for
    * @return non-null map from datastore keys to the corresponding
    * {@link DatastoreInfo} objects
    */
   private static Map<Object, DatastoreInfo> getDsInfoByDatastore(DataProvider provider, Collection<Object> datastores) {
      assert provider != null;
      assert datastores != null;

      Query query = Query.Builder
            .select(PROP_DATASTORE_ALIASOF, PROP_DATASTORE_CONTAINERID, PROP_DATASTORE_CAPACITY, PROP_DATASTORE_FREESPACE)
            .from(DATASTORE)
            .where("@modelKey", PropertyPredicate.ComparisonOperator.IN, datastores)
            .build();

      ResultSet result = provider.executeQuery(query);
      Map<Object, DatastoreInfo> dsInfoByDatastore = new LinkedHashMap<Object, DatastoreInfo>();
      for (ResourceItem item : result.getItems()) {
         ManagedObjectReference datastore = (ManagedObjectReference) item.getKey();
         String containerId = (String) item.get(PROP_DATASTORE_CONTAINERID);
         String aliasOf = (String) item.get(PROP_DATASTORE_ALIASOF);
         // The summary values are unboxed from Long into primitive fields.
         long capacity = (Long) item.get(PROP_DATASTORE_CAPACITY);
         long freeSpace = (Long) item.get(PROP_DATASTORE_FREESPACE);

         DatastoreInfo dsInfo = new DatastoreInfo(containerId, aliasOf, capacity, freeSpace);
         dsInfoByDatastore.put(datastore, dsInfo);
      }

      return dsInfoByDatastore;
   }

   /**
    * Computes the values of the specified storage capacity properties and hosts
    * based on the already gathered info about each host's datastores.
    *
    * @param properties list of properties to compute
    * @param hosts list of hosts for which to compute the properties
    * @param dsInfosByHost map from host key to collection of
    * {@link DatastoreInfo} objects for each host
    * @return list instances representing each property. Nth collection object
    * corresponds to the Nth property and contains the values of that property
    * for all hosts, in the same order as the hosts list.
    */
   private static List<Collection<?>> evalPropertyValues(List<String> properties, Collection<Object> hosts, Map<Object, Collection<DatastoreInfo>> dsInfosByHost) {
      // One list per requested property, in request order. Each list holds one value per host, in
      // host iteration order.
      List<Collection<?>> propertyValues = new ArrayList<Collection<?>>(properties.size());

      for (String property: properties) {
         List<Object> values = new ArrayList<Object>(hosts.size());

         for (Object host: hosts) {
            Object value = evalPropertyValue(property, host, dsInfosByHost);
            values.add(value);
         }

         propertyValues.add(values);
      }

      return propertyValues;
   }

   /**
    * Computes a value of a property for a given host based on the gathered info
    * about each host's datastores.
    *
    * @param property property to compute
    * @param host host key for which to compute the value of the property
    * @param dsInfosByHost map from host key to collection of
    * {@link DatastoreInfo} objects for each host
    * @return non-null value of the property for the given host; 0 when no
    * datastore info is available for the host
    */
   private static Object evalPropertyValue(String property, Object host, Map<Object, Collection<DatastoreInfo>> dsInfosByHost) {
      assert property != null;
      assert host != null;
      assert dsInfosByHost != null;

      // This early return happens before the property name is checked by the switch below.
      Collection<DatastoreInfo> dsInfos = dsInfosByHost.get(host);
      if (dsInfos == null) {
         // Long zero, so both properties return the same boxed type whether or not the host has
         // data.
         return 0L;
      }

      long totalStorageCapacity = 0L;
      long usedStorageCapacity = 0L;

      // IDs of all the datastore extents (or other grouping objects like span,
      // LVM) included in the total capacity calculation
      Set<String> includedIds = new LinkedHashSet<String>();

      // Only the first datastore of each group is counted, in dsInfos order. Example: three
      // extents with containerId "v", each capacity 10 and freeSpace 4, give total 10 and used 6,
      // not 30 and 18.
      for (DatastoreInfo dsInfo: dsInfos) {
         if (includeDatastoreCapacity(includedIds, dsInfo.containerId, dsInfo.aliasOf)) {
            totalStorageCapacity += dsInfo.capacity;
            // Used space is capacity minus free space, e.g. 100 - 30 = 70.
            usedStorageCapacity += (dsInfo.capacity - dsInfo.freeSpace);
         }
      }

      // Both sums are computed for every call, and only the one requested is returned.
      switch (property) {
      case PROP_TOTAL_STORAGE:
         return totalStorageCapacity;
      case PROP_USED_STORAGE:
         return usedStorageCapacity;
      default:
         throw new IllegalArgumentException("Unsupported property: " + property);
      }
   }

   /**
    * Decides if the capacity of a datastore must be included in the total
    * capacity computation. VMFS extends are handled by looking at the container
    * ID. VMFS spans and LVMs are handled by looking at the aliasOf property.
    *
    * Example:
    * <pre>
    *                       ------------
    * VMFS volume:    ---- |capacity:10| ----
    *                       ------------
    *
    * Extent 1   Extent 2    Extent 3    LVM disk 1   Span 1   Span 2    Span 3
    *
    * containerId=volume;containerId=volume;containerId=volume;
    * aliasOf=LVM disk 1;aliasOf=Span 1;aliasOf=Span 2;aliasOf=Span 3;
    * </pre>
    *
    * @param includedIds IDs of the datastore extents and spans included in the
    * total capacity computation so far
    * @param containerId container ID property of a datastore (when the
    * datastore is a VMFS extent)
    * @param aliasOf aliasOf property of a datastore (when it is a VMFS span
    * or an LVM disk, part of a VMFS volume)
    * @return flag whether the datastore resource must be included in the
    * total capacity computation
    */
   private static boolean includeDatastoreCapacity(Set<String> includedIds, String containerId, String aliasOf) {
      assert includedIds != null;

      // Datastores without a container ID are never grouped, so each one is always added in full.
      if (containerId == null) {
         // No container ID - include the full capacity
         return true;
      }

      // Set.add returns false for an ID already seen, which is what skips later members of the
      // same group. Container IDs and aliasOf values share one set, so an aliasOf equal to a
      // container ID already seen also counts as a repeat.
      if (aliasOf == null) {
         // VMFS extents have container ID - annotate these using their
         // container ID
         return includedIds.add(containerId);
      } else {
         // VMFS spans and LVMs have an aliasOf - use it for annotation
         return includedIds.add(aliasOf);
      }
   }

   /**
    * Represents a snapshot of selected properties of a datastore used by the
    * computations in this class.
    */
   private static final class DatastoreInfo {
      /**
       * Immutable snapshot, built once per datastore and shared by every host that mounts it.
       */
      final String containerId;
      final String aliasOf;
      final long capacity;
      final long freeSpace;

      DatastoreInfo(String containerId, String aliasOf, long capacity, long freeSpace) {
         this.containerId = containerId;
         this.aliasOf = aliasOf;
         this.capacity = capacity;
         this.freeSpace = freeSpace;
      }
   }
}
