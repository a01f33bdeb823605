/*
 * Keeps a cache of health statuses refreshed by one background thread, which starts polling on
 * construction and runs again pollIntervalSecs after each poll ends. Each poll lists the local
 * services from the site store and updates the cache's endpoint set and the evaluator's URI list.
 * It then fetches each service's status over HTTP and writes the result to the cache. Reads go
 * through the finder, except for a null or empty id list, which returns the whole cache. stop()
 * ends both the poller thread and the finder.
 */
package com.vmware.cis.services.cm.service.monitor;

import com.vmware.cis.services.cm.service.HealthStatusEvaluator;
import com.vmware.cis.services.cm.service.SecurityAgent;
import com.vmware.cis.services.cm.service.SiteStore;
import com.vmware.cis.services.cm.service.util.Utils;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.cis.cm.monitor.HealthStatus;
import com.vmware.vim.binding.impl.cis.cm.SearchCriteriaImpl;
import com.vmware.vim.binding.impl.cis.cm.site.FolderImpl;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.NodeList;

/**
 * Health status of registered services. The services of the local LDU are polled every interval
 * at their HEALTH_STATUS endpoint (an XML document whose "status" element holds a
 * HealthStatus.Code name) into the cache; statuses of other LDUs are asked of their CM through
 * the HealthStatusFinder.
 */
public class HealthStatusManagerImplTemplate {
   private static final Log _log = LogFactory.getLog(HealthStatusManagerImplTemplate.class);

   private final SiteStore _siteStore;
   private final HealthStatusCache _cache;
   private final HealthStatusFinder _finder;
   /**
    * A single thread means polls never overlap. A fixed delay means a slow poll pushes the next
    * one back rather than letting runs queue up.
    */
   private final ScheduledExecutorService _poller = Executors.newSingleThreadScheduledExecutor();

   public interface GetStatusCallback {
      void setResult(HealthStatus result);
      void setError(Exception e);
   }

   public interface ListStatusCallback {
      void setResult(List<HealthStatus> result);
      void setError(Exception e);
   }

   public interface InvalidateCacheCallback {
      void setResult(Void result);
      void setError(Exception e);
   }

   public HealthStatusManagerImplTemplate(SiteStore siteStore, SecurityAgent securityAgent,
         String cmServiceId, int pollIntervalSecs) throws Exception {
      _siteStore = siteStore;
      _cache = new HealthStatusCache(cmServiceId);
      _finder = new HealthStatusFinder(_cache, siteStore, securityAgent, cmServiceId);
      // Initial delay 0 lets the first poll start on the poller thread right away. The fields it
      // reads are assigned above, so scheduling must stay the last step.
      _poller.scheduleWithFixedDelay(this::poll, 0, pollIntervalSecs, TimeUnit.SECONDS);
   }

   public void getStatus(String serviceId, String apiTag, GetStatusCallback cb) {
      try {
         // Asks the finder for a one-element list and unwraps it. Any exception, including one
         // from get(0), is logged and passed to setError.
         cb.setResult(_finder.fetchStatus(Collections.singletonList(serviceId)).get(0));
      } catch (Exception e) {
         _log.error(String.format("getStatus %s: Failed for %s", apiTag, serviceId), e);
         cb.setError(e);
      }
   }

   /** The statuses of the ids in their order; of all local services when ids is null or empty. */
   public void listStatus(List<String> serviceIds, String apiTag, ListStatusCallback cb) {
      try {
         // A null or empty list returns the whole cache rather than an empty result.
         cb.setResult(serviceIds == null || serviceIds.isEmpty()
               ? _cache.getAll() : _finder.fetchStatus(serviceIds));
      } catch (Exception e) {
         _log.error(String.format("listStatus %s: Failed", apiTag), e);
         cb.setError(e);
      }
   }

   public void invalidateCacheEntry(String serviceId, String apiTag, InvalidateCacheCallback cb) {
      // The callback always gets a null result. An exception from the cache would reach the caller
      // instead of setError.
      _cache.invalidateEntry(serviceId);
      cb.setResult(null);
   }

   /** Refreshes the local services' endpoints, then asks each for its status. */
   void poll() {
      try {
         // Searches only the folder of this LDU and site; the other criteria are null.
         ServiceInfo[] svcs = _siteStore.searchService(new SearchCriteriaImpl(
               null, new FolderImpl(_siteStore.getLduId(), null, _siteStore.getSiteId()), null, null, null));
         HealthStatusCache.EndpointInfo[] epis = HealthStatusCache.createEndpointInfos(svcs);
         _cache.updateEndpointSet(epis);
         List<URI> uris = new ArrayList<URI>();
         for (HealthStatusCache.EndpointInfo epi : epis) {
            // Services without a health endpoint are skipped here and again in the loop below.
            if (epi.getEndpoint() != null) {
               uris.add(epi.getEndpoint().getUrl());
            }
         }
         // The evaluator gets the full URI set before any request is made, and is then told the
         // outcome of each request.
         HealthStatusEvaluator.getInstance().updateHealthStatusRequestUris(uris);
         for (HealthStatusCache.EndpointInfo epi : epis) {
            // A true result from onRequestStarted skips the service. When it returns false,
            // onRequestCompleted below follows, whether the request succeeded or failed.
            if (epi.getEndpoint() != null && !_cache.onRequestStarted(epi.getServiceId())) {
               URI uri = epi.getEndpoint().getUrl();
               HealthStatus.Code code;
               try {
                  code = requestStatus(uri);
                  HealthStatusEvaluator.getInstance().onHealthStatusRequestSucceeded(uri);
               } catch (Exception e) {
                  _log.warn("poll: Health status request failed: " + uri + ": " + e);
                  // Any failure, including an unknown status name or a timeout, is recorded as
                  // FAILED rather than left unset.
                  code = HealthStatus.Code.FAILED;
                  HealthStatusEvaluator.getInstance().onHealthStatusRequestFailed(uri);
               }
               _cache.onRequestCompleted(epi.getServiceId(), code, null, true);
            }
         }
      } catch (Exception e) {
         // Catching here keeps the task scheduled, because an exception escaping a
         // scheduleWithFixedDelay task cancels all later runs.
         _log.error("poll: Failed to refresh health status", e);
      }
   }

   private static HealthStatus.Code requestStatus(URI uri) throws Exception {
      HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
      // Connect and read are both bounded by the vmomi timeout, so a slow service delays the
      // single poller thread only up to that limit per phase.
      conn.setConnectTimeout(Utils.getVmomiTimeoutMillis());
      conn.setReadTimeout(Utils.getVmomiTimeoutMillis());
      try (InputStream in = conn.getInputStream()) {
         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
         // External entities, external DTDs and XInclude are turned off, so the parser reads only
         // the response body and fetches nothing more.
         dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
         dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         dbf.setXIncludeAware(false);
         dbf.setExpandEntityReferences(false);
         NodeList status = dbf.newDocumentBuilder().parse(in)
               .getElementsByTagName("status");
         // The first status element's text is trimmed and must exactly name a HealthStatus.Code;
         // otherwise valueOf throws and poll records FAILED. A document with no status element
         // gives UNKNOWN.
         return status.getLength() > 0
               ? HealthStatus.Code.valueOf(status.item(0).getTextContent().trim()) : HealthStatus.Code.UNKNOWN;
      } finally {
         // try-with-resources closes the stream before this finally runs, so disconnect comes
         // last.
         conn.disconnect();
      }
   }

   public void stop() {
      // shutdownNow interrupts a poll in progress and cancels any later ones.
      _poller.shutdownNow();
      _finder.stop();
   }
}
