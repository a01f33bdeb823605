package com.vmware.cis.services.cm.service.monitor;

import com.vmware.cis.cm.common.CommonEndPointType;
import com.vmware.cis.services.cm.service.util.RegUtil;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.cis.cm.monitor.HealthStatus;
import com.vmware.vim.binding.vmodl.LocalizableMessage;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A table that refreshes health status info for registered services.
 * The cache must be refreshed with (polled) information from the registry in order
 * to determine when services appear/disappear and to determine when service endpoints 
 * change in order to change the service's health status.
 */
class HealthStatusCache {
   
   private static final Log _log = LogFactory.getLog(HealthStatusCache.class);
   
   /**
    * Never mutated in place: updateEndpointSet swaps in a new unmodifiable map, so readers without
    * a lock see either the old or the new set. Per-entry state is guarded by each entry's own
    * lock.
    */
   private volatile Map<String, HealthStatusCacheEntry> _map;
   private final String _cmServiceId;

   
   /**
    * Returns the data that is used to track a service instance.  There is a 1:1 cardinality
    * between a service ID and an endpoint.
    */
   static class EndpointInfo {
      private final String _serviceId;
      private final ServiceEndPoint _ep;
      
      public EndpointInfo(String serviceId, ServiceEndPoint ep) {
         _serviceId = serviceId;
         _ep = ep;
      }
      
      public String getServiceId() {
         return _serviceId;
      }
      
      public ServiceEndPoint getEndpoint() {
         return _ep;
      }
   }
   
   
   HealthStatusCache(String cmServiceId) {
      // Starts empty, so every lookup misses until the first updateEndpointSet.
      _map = new HashMap<String, HealthStatusCacheEntry>();
      _cmServiceId = cmServiceId;
   }
   
   
   /**
    * Called to update the service endpoints; this method removes endpoints
    * that no longer exist.  The new endpoints are initially not polled.
    */
   void updateEndpointSet(EndpointInfo[] epis) {
      // Built completely before publishing. Services missing from epis drop out. A serviceId
      // already in the cache keeps its entry, which includes its status and in-progress flag,
      // while its health endpoint URL stays the same; a changed, gained or lost one gets a new entry.
      HashMap<String, HealthStatusCacheEntry> newMap = new HashMap<String, HealthStatusCacheEntry>();
      for(EndpointInfo epi : epis) {
         String serviceId = epi.getServiceId();
         ServiceEndPoint ep = epi.getEndpoint();
         HealthStatusCacheEntry e = _map.get(serviceId);
         if (e == null || !Objects.equals(urlOf(ep), urlOf(e.getEndpoint()))) {
            HealthStatus.Code initStatusCode = 
                  ep != null ? HealthStatus.Code.UNKNOWN : HealthStatus.Code.UNSUPPORTED;
            e = new HealthStatusCacheEntry(serviceId, ep, initStatusCode, _cmServiceId, false);
         }
         // If a serviceId appears twice in epis, the later one replaces the earlier in the new
         // map.
         newMap.put(serviceId, e);
      }
      
      _map = Collections.unmodifiableMap(newMap);
   }

   private static URI urlOf(ServiceEndPoint ep) {
      return ep != null ? ep.getUrl() : null;
   }

   /**
    * Snapshot of the current entries, in HashMap order.
    */
   EndpointInfo[] getEndpointSet() {
      ArrayList<EndpointInfo> epis = new ArrayList<EndpointInfo>();
      for(HealthStatusCacheEntry e : _map.values()) {
         epis.add(new EndpointInfo(e.getServiceId(), e.getEndpoint()));
      }

      return epis.toArray(new EndpointInfo[epis.size()]);
   }
   
   
   /**
    * Creates EndpointInfo[] given the collection of services.
    */
   static EndpointInfo[] createEndpointInfos(ServiceInfo[] svcs) {
      ArrayList<EndpointInfo> epis = new ArrayList<EndpointInfo>();
      for(ServiceInfo si : svcs) {
         String serviceId = si.getServiceId();
         
         // Null when the service has no HEALTH_STATUS endpoint; updateEndpointSet turns that into
         // UNSUPPORTED.
         ServiceEndPoint ep = RegUtil.findFirstEndPointOfType(
               si.getServiceEndPoints(), CommonEndPointType.HEALTH_STATUS);
         epis.add(new EndpointInfo(serviceId, ep));
      }
      
      return epis.toArray(new EndpointInfo[epis.size()]);
   }

   
   /**
    * If serviceId is unknown, returns an UNKNOWN health status.
    */
   HealthStatus get(String serviceId)  {
      HealthStatusCacheEntry e = _map.get(serviceId);
      // For an unknown id a new status is built on each call and is not stored, so its timestamp
      // is the time of the call.
      return e != null ? 
            e.getStatus() : 
            HealthStatusCacheEntry.createStatus(
                  serviceId, HealthStatus.Code.UNKNOWN, 
                  null, _cmServiceId, false);
   }
   
   
   List<HealthStatus> getAll() {
      // Reads one published map, so the result matches a single endpoint set. The order is
      // unspecified.
      Collection<HealthStatusCacheEntry> values = _map.values();
      ArrayList<HealthStatus> res = new ArrayList<HealthStatus>(values.size());
      for (HealthStatusCacheEntry e : values) {
         res.add(e.getStatus());
      }
      
      return res;
   }

   
   /**
    * Called when a health status request has been sent; health status result has not
    * yet been set.
    * @return true if the health status request is already in progress
    */
   boolean onRequestStarted(String serviceId) {
      // Returns false for an id not in the cache, so the caller treats it as not in progress.
      HealthStatusCacheEntry e = _map.get(serviceId);
      // drop events for endpoints that are not in the cache
      return e != null ?
            e.onRequestStarted() : false;
   }
   
   
   /**
    * Called when a health status request has completed and the status result is available.
    * @return true if the new status code differs from the previously stored one
    */
   boolean onRequestCompleted(
         String serviceId, 
         HealthStatus.Code statusCode, 
         LocalizableMessage[] messages, 
         boolean useSvcRescBundle)
   {
      boolean healthChanged = false;
      HealthStatusCacheEntry e = _map.get(serviceId);
      // drop events for endpoints that are not in the cache
      if (e != null) {
         HealthStatus prevStatus = 
               e.onRequestCompleted(statusCode, messages, _cmServiceId, useSvcRescBundle);
         // Only the code string is compared. A new result with the same code but different
         // messages still counts as unchanged. prevStatus is never null because every entry sets a
         // status in its constructor.
         healthChanged = !prevStatus.getStatusCode().equals(statusCode.toString());
         if(healthChanged) {
            _log.info(String.format(
                  "Health status of service %s changed to %s",
                  serviceId, statusCode.toString()));
         }
      } else {
         _log.info(String.format(
               "Completed health status request for service that doesn't exist in the cache; id:'%s'",
               serviceId));
      }
      
      return healthChanged;
   }
   
   
   /**
    * Resets the health status for the given service and sets it to unknown.
    */
   void invalidateEntry(String serviceId) {
      _log.info(String.format("invalidateEntry: service %s", serviceId));
      HealthStatusCacheEntry e = _map.get(serviceId);
      if (e != null) {
         // This also clears the in-progress flag, so the next onRequestStarted returns false even
         // if an earlier request is still outstanding.
         e.resetStatus(HealthStatus.Code.UNKNOWN, _cmServiceId);
      } else {
         _log.info("invalidateEntry: Failed to invalidate entry");
      }
   }
}
