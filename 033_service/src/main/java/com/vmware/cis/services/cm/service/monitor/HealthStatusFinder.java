package com.vmware.cis.services.cm.service.monitor;

import com.vmware.cis.cm.client.CisServiceType;
import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.cis.cm.common.CommonEndPointType;
import com.vmware.cis.cm.common.HealthStatusUtil;
import com.vmware.cis.services.cm.service.SecurityAgent;
import com.vmware.cis.services.cm.service.SiteStore;
import com.vmware.cis.services.cm.service.util.CmClientUtil;
import com.vmware.cis.services.cm.service.util.RegUtil;
import com.vmware.cis.services.cm.service.util.Utils;
import com.vmware.vim.binding.cis.cm.SearchCriteria;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.cis.cm.monitor.HealthStatus;
import com.vmware.vim.binding.cis.cm.monitor.HealthStatusManager;
import com.vmware.vim.binding.impl.cis.cm.SearchCriteriaImpl;
import com.vmware.vim.binding.vmodl.LocalizableMessage;
import com.vmware.vim.vmomi.client.common.impl.ClientFutureImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Has utility methods for finding health status of services. 
 * It queries the health status for service from its peers.
 */
public class HealthStatusFinder {
   /**
    * With the unbounded LinkedBlockingQueue, ThreadPoolExecutor never starts more than
    * CORE_POOL_SIZE threads; additional peer fetches wait in the queue.
    */
   private static final int CORE_POOL_SIZE = 2;
   private static final int MAX_POOL_SIZE = 4;
   private static final int KEEP_ALIVE_TIME = 10;
   private static final Log _log = LogFactory.getLog(HealthStatusFinder.class);
   
   private final SecurityAgent _securityAgent;
   private final SiteStore _siteStore;
   private final ExecutorService _executor;
   private final HealthStatusCache _healthStatusCache;
   /**
    * The local CM is never queried as a peer. Its id owns the UNKNOWN statuses created for
    * unanswered ids.
    */
   private final String _localCmServiceId;
   
   /**
    * Keeps together all the objects that are relevant while collecting the result
    * of a get of the health status of a group of services, all proxied by the same CM. 
    */
   static class ResultInfo {
      /**
       * Tracks one pending fetch: the services of lduId, asked of one peer CM through endpoint
       * _ep.
       */
      private final String _lduId;
      private final ServiceEndPoint _ep;
      private final Future<HealthStatus[]> _f;
      private final String _cmServiceId;
      
      public ResultInfo(
            String lduId, 
            ServiceEndPoint ep, 
            Future<HealthStatus[]> f, 
            String cmServiceId) 
      {
         _lduId = lduId;
         _ep = ep;
         _f = f;
         _cmServiceId = cmServiceId;
      }
      
      public String getLduId() {
         return _lduId;
      }
      
      public String getCmServiceId() {
         return _cmServiceId;
      }
      
      public ServiceEndPoint getEndpoint() {
         return _ep;
      }

      public Future<HealthStatus[]> getFuture() {
         return _f;
      }
   }

   
   public HealthStatusFinder(
         HealthStatusCache healthStatusCache, 
         SiteStore siteStore, 
         SecurityAgent securityAgent,
         String cmServiceId)
      throws Exception
   {
      if (_log.isTraceEnabled())
      {
         _log.trace("HealthStatusFinder: Entering constructor");
      }
      
      _healthStatusCache = healthStatusCache;
      _siteStore = siteStore;
      _securityAgent = securityAgent;
      _localCmServiceId = cmServiceId;
      _executor = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            KEEP_ALIVE_TIME,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

      if (_log.isTraceEnabled())
      {
         _log.trace("HealthStatusFinder: Leaving constructor");
      }
 
   }
   
   /**
    * Fetch health status from health status cache or fetch remotely if
    * not present in health status cache.
    */
   public List<HealthStatus> fetchStatus(List<String> serviceIds)
         throws Exception
   {
      if (_log.isTraceEnabled())
      {
         _log.trace("fetchStatus: Entering");
      }
      
      List<HealthStatus> result = new ArrayList<HealthStatus>();
      //Try to fetch from health status cache.
      List<HealthStatus> statusList = _healthStatusCache.getAll();
      // Building a set drops duplicate ids here, but orderByInput still returns one status for
      // each input entry, duplicates included.
      Set<String> serviceIdSet = new HashSet<String>(serviceIds);
      
      for (HealthStatus status : statusList)
      {
         // A cached status is returned whatever its code, even UNKNOWN or UNSUPPORTED; no remote
         // fetch is made for it.
         if (serviceIdSet.contains(status.getServiceId()))
         {
            result.add(status);
            // Removal leaves exactly the ids that were not found in the cache.
            serviceIdSet.remove(status.getServiceId());
         }
      }
      
      //For the serviceIds not in the cache, find the peer CMs where the
      //service is registered and fetch health status from them.
      if (!serviceIdSet.isEmpty())
      {
         //Map each serviceId to the LDU that it is registered in
         Map<String, List<String>> lduIdToServicesMap = mapServicesToLdu(serviceIdSet);
         // Empty when none of the missing ids is known to the site store; those ids become UNKNOWN
         // in orderByInput.
         if (!lduIdToServicesMap.isEmpty())
         {
            _log.info(String.format("fetchStatus: Fetch Health Status from %d LDUs",
                  lduIdToServicesMap.size()));
            result.addAll(fetchStatusFromPeers(lduIdToServicesMap));
            _log.info(String.format("fetchStatus: Fetched Health Status from %d LDUs",
                  lduIdToServicesMap.size()));
         }
      }
      
      if (_log.isTraceEnabled())
      {
         _log.trace("fetchStatus: Leaving");
      }
      //Return in the same order that the serviceIds were retrieved
      return orderByInput(serviceIds, result, _localCmServiceId);
  } 
   
   /**
    * Fetch health status by querying the peer CMs.
    */
   private List<HealthStatus> fetchStatusFromPeers(
         final Map<String, List<String>> lduIdToServicesMap)
               throws Exception
   {
      if (_log.isTraceEnabled())
      {
         _log.trace("fetchStatusFromPeers: Entering");
      }
      //Find all the CM service Info
      SearchCriteria searchCriteria = new SearchCriteriaImpl(
            CisServiceType.CM.getServiceType(), null, null, null, null);
      // Lists every CM; the loop keeps only peers whose LDU holds a requested service.
      ServiceInfo[] cmServiceInfos = _siteStore.searchService(searchCriteria);
      List<HealthStatus> result = new ArrayList<HealthStatus>();
      List<ResultInfo> resInfoList = new ArrayList<ResultInfo>();
      
      //For all the peer CMs, fetch health status from the peer CM whose LDU
      //contains the service.
      for (ServiceInfo cmInfo : cmServiceInfos)
      {
         String lduId = cmInfo.getFolder().getId();
         // If several peer CMs share an LDU, each one is queried. Where the same service appears
         // more than once, the later entry wins in orderByInput.
         if (!cmInfo.getServiceId().equals(_localCmServiceId)
               && lduIdToServicesMap.containsKey(lduId))
         {
            ServiceEndPoint ep = RegUtil.findFirstEndPointOfType(
                    cmInfo.getServiceEndPoints(), 
                    CommonEndPointType.SDK.endPointType());
            
            // A peer without an SDK endpoint is logged and its services get a FAILED status
            if (ep != null) {
               try {
                  // Only submission can throw here, for example a RejectedExecutionException after
                  // stop(). Failures inside the task surface later from Future.get.
                  Future<HealthStatus[]> ret = fetchStatusFromPeer(ep, lduIdToServicesMap.get(lduId));
                  resInfoList.add(new ResultInfo(lduId, ep, ret, cmInfo.getServiceId()));
               } catch(Exception e) {
                  _log.error("fetchStatusFromPeers: Failed to fetch health status from CM " + ep.getUrl(), e);
                  result.addAll(
                        createFailedHealthStatusList(cmInfo.getServiceId(), lduIdToServicesMap.get(lduId), ep, e.toString()));
               }
            } else {
               _log.error("fetchStatusFromPeers:Could not find an SDK endpoint for the CM in LDU " + lduId);
               result.addAll(
                     createFailedHealthStatusList(cmInfo.getServiceId(), lduIdToServicesMap.get(lduId), null, ""));
            }
         }
      }
      
      // Blocks until every submitted fetch finishes.
      result.addAll(collectHealthStatusResults(lduIdToServicesMap, resInfoList));
      if (_log.isTraceEnabled())
      {
         _log.trace("fetchStatusFromPeers: Leaving");
      }
      
      return result;
   }

   private Future<HealthStatus[]> fetchStatusFromPeer(
         final ServiceEndPoint ep,
         List<String> services) 
      throws Exception
   {
      if (_log.isTraceEnabled())
      {
         _log.trace("fetchStatusFromPeer: Entering");
      }

      // The ids are copied to an array before submit, so the task does not read the caller's list.
      final String[] serviceIds = services.toArray(new String[services.size()]);
      Future<HealthStatus[]> f = _executor.submit(new Callable<HealthStatus[]>() {
         @Override
         public HealthStatus[] call()
            throws Exception
         {
            // Stays null if client creation throws; shutdownCmClient is called in either case.
            ComponentManagerClient cmClient = null;
            try
            {
               //Create CM client
               cmClient = CmClientUtil.createCmClient(
                     ep.getUrl(), ep.getSslTrust(), _securityAgent);
               //Get the HealthStatusManager
               HealthStatusManager manager = 
                     cmClient.getSubManager(HealthStatusManager.class);
               if (_log.isDebugEnabled())
               {
                  _log.debug("call: Fetching Health Status from CM " + ep.getUrl());
               }
               com.vmware.vim.vmomi.core.Future<HealthStatus[]> healthFuture = 
                     new ClientFutureImpl<HealthStatus[]>();
               
               //Invoke the remote call, passing the future
               manager.fetchStatus(serviceIds, healthFuture);
               //Wait for the result
               HealthStatus[] res = healthFuture.get();
               
               if (_log.isDebugEnabled())
               {
                  _log.debug("call: Fetched health status from CM " + ep.getUrl());
               }
               return res;
            }
            catch (Exception e)
            {
               _log.error("call: Failed to fetch health status from CM " + ep.getUrl(), e);
               // Rethrown so that Future.get throws ExecutionException, which
               // collectHealthStatusResults turns into FAILED statuses.
               throw e;
            }
            finally
            {
               CmClientUtil.shutdownCmClient(cmClient, ep.getUrl());
            }
         }
      });
      
      if (_log.isTraceEnabled())
      {
         _log.trace("fetchStatusFromPeer: Leaving");
      }
      return f;     
   }
   
   /**
    * For each serviceId in serviceIds, get the Id of the LDU that it is registered in
    * by querying the Site store. Group the serviceIds according to their LDU id
    * 
    * @param serviceIds list of serviceIds to be grouped by LDU
    * @return map of LDU id to serviceIds registered in that LDU.
    */
   private Map<String, List<String>> mapServicesToLdu(
         Collection<String> serviceIds) 
            throws Exception
   {
      Map<String, List<String>> lduIdToServicesMap = 
            new HashMap<String, List<String>>();
      for (String serviceId : serviceIds)
      {
         // Ids the site store does not know are skipped; they get UNKNOWN in orderByInput.
         ServiceInfo svcInfo = _siteStore.getService(serviceId);
         if (svcInfo != null)
         {
            addToMapWithValueList(lduIdToServicesMap, 
                  svcInfo.getFolder().getId(), svcInfo.getServiceId());
         }
      }
      return lduIdToServicesMap;
   }

   /**
    * Appends value to the list stored under key, creating the list on first use. Duplicate values
    * are kept.
    */
   private static void addToMapWithValueList(
         Map<String, List<String>> mapWithValueList, String key, String value)
   {
      if (mapWithValueList.containsKey(key))
      {
         mapWithValueList.get(key).add(value);
      }
      else
      {
         List<String> valueList = new ArrayList<>();
         valueList.add(value);
         mapWithValueList.put(key, valueList);
      }
   }
   
   
   /**
    * For each service in each list of results, collect the health status. In case of
    * an exception creates a 'failed' status for all the services in the result list.
    * 
    * @param lduIdToServicesMap
    * @param resInfoList
    * @return collection of health status answers.
    */
   private static List<HealthStatus> collectHealthStatusResults(
         Map<String, List<String>> lduIdToServicesMap, 
         List<ResultInfo> resInfoList)
   {
      List<HealthStatus> result = new ArrayList<HealthStatus>();
      for (ResultInfo resInfo : resInfoList)
      {
         try
         {
            // Futures are awaited in list order, each without a timeout.
            result.addAll(Arrays.asList(resInfo.getFuture().get()));
         }
         catch (InterruptedException e)
         {
            // On interruption, every service of that LDU is marked FAILED, the same as when the
            // task fails.
            _log.error("collectHealthStatusResults: Failed to fetch status from CM " 
                  + resInfo.getCmServiceId(), e);
            result.addAll(createFailedHealthStatusList(resInfo.getCmServiceId(), 
                  lduIdToServicesMap.get(resInfo.getLduId()), resInfo.getEndpoint(), e.toString()));
         }
         catch (ExecutionException e)
         {
            _log.error("collectHealthStatusResults: Failed to fetch status from CM " 
                  + resInfo.getCmServiceId(), e);
            result.addAll(createFailedHealthStatusList(resInfo.getCmServiceId(), 
                  lduIdToServicesMap.get(resInfo.getLduId()), resInfo.getEndpoint(), e.toString()));
         }
      }
      
      return result;
   }

   private static List<HealthStatus> createFailedHealthStatusList(
         String cmServiceId, List<String> serviceIds, ServiceEndPoint cmEndpoint, String exception)
   {
      //Mark each service as FAILED; the message uses the CM's resource bundle
      List<HealthStatus> hs = new ArrayList<HealthStatus>(serviceIds.size());
      // One FAILED status per id, owned by cmServiceId and resolved from the CM's bundle. The
      // message arguments are the service id, the endpoint URL or "(null)", and the exception
      // text, which is empty when no endpoint exists.
      for (int i = 0; i < serviceIds.size(); i++) {
         LocalizableMessage msg = HealthStatusUtil.newLocalizableMessage(
               "cm.hsmgr.error.cmPeerEndPointUnreachable", 
               "Failed to fetch health status from CM Peer's SDK Endpoint",
                new Object[] {
                     serviceIds.get(i),
                     cmEndpoint != null ? cmEndpoint.getUrl().toASCIIString() : "(null)",
                     exception});
         LocalizableMessage[] msgs = new LocalizableMessage[1];
         msgs[0] = msg;
         
         hs.add(HealthStatusCacheEntry.createStatus(
               serviceIds.get(i), HealthStatus.Code.FAILED, msgs, cmServiceId, false));
      }
      return hs;
   }
   
   private static HealthStatus createUnknownHealthStatus(String serviceId, String cmServiceId) {
      return HealthStatusCacheEntry.createStatus(
            serviceId, HealthStatus.Code.UNKNOWN, null, cmServiceId, false);  
   }
   
   
   /**
    * Re-orders the resulting health status by the incoming serviceId list;
    * services without a result get an UNKNOWN status.
    */
   private static List<HealthStatus> orderByInput(
         List<String> serviceIds, List<HealthStatus> result, String cmServiceId)
   {
      // The output has exactly one entry per input id, in input order.
      List<HealthStatus> orderedResult = new ArrayList<HealthStatus>(serviceIds.size());
      
      // form a table for a look-up
      Map<String, HealthStatus> lookupMap = new HashMap<String, HealthStatus>();
      // When an id appears more than once in result, the later status overwrites the earlier one.
      for (int i = 0; i < result.size(); i++ ) {
         lookupMap.put(result.get(i).getServiceId(), result.get(i));
      }

      for(String id : serviceIds) {
         if (lookupMap.containsKey(id)) {
            orderedResult.add(lookupMap.get(id));
         } else {
            orderedResult.add(
                  createUnknownHealthStatus(id, cmServiceId));
         }
      }
      
      return orderedResult;
   }
   
   
   public void stop() {
      _log.info("stop: Stopping health status finder");
      // After this, new peer fetches are rejected on submit, and their services come back as
      // FAILED.
      Utils.shutdownExecutor(_executor);
      _log.info("stop: Stopped health status finder");
   }
}
