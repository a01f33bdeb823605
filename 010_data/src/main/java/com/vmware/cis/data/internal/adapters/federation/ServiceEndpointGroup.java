package com.vmware.cis.data.internal.adapters.federation;

import com.vmware.cis.data.internal.adapters.lookup.ServiceEndpointInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a group of endpoints that are easily distinguishable by their
 * service type + endpoint type pair.
 *
 * The endpoints are grouped once on creation, so that looking up endpoints
 * by service type + endpoint type does not repeat the filtering.
 */
public final class ServiceEndpointGroup {
   /**
    * Every list in this map holds at least one endpoint, in input order.
    */
   private final Map<Key, List<ServiceEndpointInfo>> _endpointsByKey;

   /**
    * Initializes a group with endpoints grouped by service type + endpoint type
    */
   private ServiceEndpointGroup(Map<Key, List<ServiceEndpointInfo>> endpointsByKey) {
      assert endpointsByKey != null;
      _endpointsByKey = endpointsByKey;
   }

   /**
    * Creates a group from the given endpoints
    */
   public static ServiceEndpointGroup fromEndpoints(Collection<ServiceEndpointInfo> endpoints) {
      assert endpoints != null;

      Map<Key, List<ServiceEndpointInfo>> endpointsByKey = groupByEndpointKey(endpoints);
      return new ServiceEndpointGroup(endpointsByKey);
   }

   /**
    * Returns the endpoints included in this group that match the given
    * serviceType and endpointType
    */
   public Collection<ServiceEndpointInfo> getEndpoints(String serviceType,
         String endpointType) {
      assert serviceType != null;
      assert endpointType != null;

      Key key = new Key(serviceType, endpointType);
      // The stored list is returned as is, not copied. An unknown pair gives an immutable empty
      // list, so callers must not modify the result.
      Collection<ServiceEndpointInfo> endpoints = _endpointsByKey.get(key);
      if (endpoints == null)
         return Collections.<ServiceEndpointInfo> emptyList();
      return endpoints;
   }

   /**
    * Groups the given endpoints by service type + endpoint type combination
    */
   private static Map<Key, List<ServiceEndpointInfo>> groupByEndpointKey(
         Collection<ServiceEndpointInfo> endpoints) {
      assert endpoints != null;
      Map<Key, List<ServiceEndpointInfo>> endpointsByKey = new LinkedHashMap<Key, List<ServiceEndpointInfo>>();
      for (ServiceEndpointInfo endpoint : endpoints) {
         // Both types must be non-null. Key.hashCode dereferences them, so a null type throws when
         // the key is hashed, even with assertions disabled.
         Key key = new Key(endpoint.getServiceType(), endpoint.getEndpointType());
         List<ServiceEndpointInfo> groupedEndpoints = endpointsByKey.get(key);
         if (groupedEndpoints == null) {
            groupedEndpoints = new ArrayList<ServiceEndpointInfo>();
            endpointsByKey.put(key, groupedEndpoints);
         }
         groupedEndpoints.add(endpoint);
      }
      return endpointsByKey;
   }


   /**
    * Used to identify a group of service endpoints based on their endpoint type
    * and service type.
    */
   private static final class Key {
      final String _serviceType;
      final String _endpointType;

      Key(String serviceType, String endpointType) {
         assert serviceType != null;
         assert endpointType != null;

         _serviceType = serviceType;
         _endpointType = endpointType;
      }

      /**
       * Equality requires both fields to match in position, so ("a","b") and ("b","a") are
       * different keys. This must stay consistent with hashCode for map lookups to work.
       */
      @Override
      public boolean equals(Object obj) {
         if (this == obj)
            return true;
         if (!(obj instanceof Key))
            return false;

         Key other = (Key) obj;
         return _serviceType.equals(other._serviceType)
               && _endpointType.equals(other._endpointType);
      }

      @Override
      public int hashCode() {
         // Result is 31*(31*17 + h1) + h2 = 16337 + 31*h1 + h2, with int overflow wrapping, where
         // h1 and h2 are the hashes of the service type and the endpoint type.
         int hash = 17;
         hash = 31 * hash + _serviceType.hashCode();
         hash = 31 * hash + _endpointType.hashCode();
         return hash;
      }
   }
}
