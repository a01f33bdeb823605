/*
 * Runs start, stop, restart and status requests for a registered service: each public action
 * resolves its ServiceInfo through the site store, hands it to ServiceControlManager with a
 * timeout, and turns the outcome into calls on the caller's callback. Each action has a
 * default-timeout overload that delegates to the overload taking an explicit timeout.
 * executeControlRequest reports every failure through one error callback and returns a
 * ControlResponse whose success flag tells the action method whether it still has to call
 * setResult. After a successful start, stop or restart, the service's entry in the CM health cache
 * is invalidated before the result is set, and failures of that step are only logged.
 */
package com.vmware.cis.services.cm.service.servicecontrol;

import com.vmware.cis.cm.client.CisServiceType;
import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.cis.cm.common.CommonEndPointType;
import com.vmware.cis.cm.common.ComponentManagerFaultErrorCode;
import com.vmware.cis.services.cm.service.SecurityAgent;
import com.vmware.cis.services.cm.service.SiteStore;
import com.vmware.cis.services.cm.service.exception.ServiceConfigurationException;
import com.vmware.cis.services.cm.service.exception.ServiceCtlScriptExecutionException;
import com.vmware.cis.services.cm.service.util.CmClientUtil;
import com.vmware.cis.services.cm.service.util.RegUtil;
import com.vmware.vim.binding.cis.cm.SearchCriteria;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.cis.cm.monitor.HealthStatusManager;
import com.vmware.vim.binding.impl.cis.cm.SearchCriteriaImpl;
import com.vmware.vim.vmomi.client.common.impl.ClientFutureImpl;
import com.vmware.vim.vmomi.core.Future;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of Service Control API's
 */
public class ServiceControlImplTemplate {
   /**
    * DEFAULT_TIMEOUT below is 10 * 60 * 1000 = 600000 and is passed unchanged as the script
    * timeout of the request.
    */
   private static final Log _log = LogFactory.getLog(ServiceControlImplTemplate.class);
   /**
    * Default timeout to use when performing remote execution start, stop or restart of a service
    * Default timeout to use when performing remote execution status of a service
    */
   private static final long DEFAULT_TIMEOUT = 10 * 60 * 1000;


   private final SiteStore _siteStore;
   private final ServiceControlManager _serviceControl;
   private final SecurityAgent _securityAgent;

   public ServiceControlImplTemplate (
            SiteStore siteStore,
            ServiceControlManager serviceControl,
            SecurityAgent securityAgent) {

      _siteStore = siteStore;
      _serviceControl = serviceControl;
      _securityAgent = securityAgent;
   }

   /**
    * Shared error channel for all actions; within one call only one of these methods is invoked by
    * the template, either setResult or one setError variant.
    */
   public interface TemplateCallbackBase<T> {
      void setResult(T result);
      void setErrorNotFound();
      void setErrorTimedOut(String message);
      void setErrorScriptFailed(String message);
      void setError(Exception e);
   }

   /**
    * Only start, stop and restart need these two errors, because ServiceControlManager answers a
    * STATUS request with "UNSUPPORTED" instead of throwing when the control script or SCA endpoint
    * is missing.
    */
   public interface ActionCallbackBase<T> extends TemplateCallbackBase<T> {
      void setErrorNoControlScript();
      void setErrorNoScaEndpoint();
   }

   public interface StatusCallbackBase<T> extends TemplateCallbackBase<T> {
   }

   public interface StartCallback extends ActionCallbackBase<Void> {
   }

   public void start(String serviceId,
            String apiTag,
            StartCallback cb) {

      start(serviceId, DEFAULT_TIMEOUT, apiTag, cb);
   }

   public void start(
            String serviceId,
            long timeout,
            String apiTag,
            StartCallback cb) {

      if(_log.isTraceEnabled()) {
         _log.trace(String.format("startService %s: Entering (%s)", apiTag, serviceId));
      }

      // On failure the callback has already been given the error here, so the action method must
      // not report anything else.
      ControlResponse resp = executeControlRequest(
               serviceId,
               timeout,
               ServiceControlManager.ServiceAction.START,
               cb);

      // The cache is invalidated before setResult so a caller reacting to the result does not read
      // a health status cached from before the state change.
      if (resp.success) {
         // Invalidate health status in cache.
         invalidateHealthCacheEntry(serviceId);
         // setResult runs outside executeControlRequest's try block, so an exception thrown by the
         // callback propagates to the caller of start.
         cb.setResult(null);
      }

      if(_log.isTraceEnabled()) {
         _log.trace(String.format("startService %s: Leaving (%s)", apiTag, serviceId));
      }
   }

   public interface StopCallback extends ActionCallbackBase<Void> {
   }

   public void stop(String serviceId,
            String apiTag,
            StopCallback cb) {

      stop(serviceId, DEFAULT_TIMEOUT, apiTag, cb);
   }

   public void stop(
            String serviceId,
            long timeout,
            String apiTag,
            StopCallback cb) {

      if(_log.isTraceEnabled()) {
         _log.trace(String.format("stopService %s: Entering (%s)", apiTag, serviceId));
      }

      ControlResponse resp = executeControlRequest(
               serviceId,
               timeout,
               ServiceControlManager.ServiceAction.STOP,
               cb);

      // Same sequence as start: invalidate the health cache entry, then report success.
      if (resp.success) {
         // Invalidate health status in cache.
         invalidateHealthCacheEntry(serviceId);
         cb.setResult(null);
      }
      if(_log.isTraceEnabled()) {
         _log.trace(String.format("stopService %s: Leaving (%s)", apiTag, serviceId));
      }
   }


   public interface RestartCallback extends ActionCallbackBase<Void> {
   }

   public void restart(String serviceId,
            String apiTag,
            RestartCallback cb) {

      restart(serviceId, DEFAULT_TIMEOUT, apiTag, cb);
   }

   public void restart(
            String serviceId,
            long timeout,
            String apiTag,
            RestartCallback cb) {

      if(_log.isTraceEnabled()) {
         _log.trace(String.format("restartService %s: Entering (%s)", apiTag, serviceId));
      }

      ControlResponse resp = executeControlRequest(
               serviceId,
               timeout,
               ServiceControlManager.ServiceAction.RESTART,
               cb);

      // Same sequence as start: invalidate the health cache entry, then report success.
      if (resp.success) {
         // Invalidate health status in cache.
         invalidateHealthCacheEntry(serviceId);
         cb.setResult(null);
      }
      if(_log.isTraceEnabled()) {
         _log.trace(String.format("restartService %s: Leaving (%s)", apiTag, serviceId));
      }
   }

   public interface GetStatusCallback extends StatusCallbackBase<String> {
   }

   public void getStatus(
            String serviceId,
            String apiTag,
            GetStatusCallback cb) {

      getStatus(serviceId, DEFAULT_TIMEOUT, apiTag, cb);
   }

   public void getStatus(
            String serviceId,
            long timeout,
            String apiTag,
            GetStatusCallback cb) {

      if(_log.isTraceEnabled()) {
         _log.trace(String.format("getServiceStatus %s: Entering (%s)", apiTag, serviceId));
      }

      ControlResponse resp = executeControlRequest(
               serviceId,
               timeout,
               ServiceControlManager.ServiceAction.STATUS,
               cb);

      // Status leaves the health cache alone because it does not change the service's state.
      if (resp.success) {
         // The result is the normalized status, for example a script output of " 'running'"
         // becomes "RUNNING", or "UNSUPPORTED" when the service has no control script or SCA
         // endpoint.
         cb.setResult(resp.result);
      }
      if(_log.isTraceEnabled()) {
         _log.trace(String.format("getServiceStatus %s: Leaving (%s)", apiTag, serviceId));
      }
   }

   /**
    ** Execution of a service control action may result either in a success (and
    * an optional result) or in a failure. In the failure case, the exact reason
    * was already reported to the caller via a callback specific to the action
    * type.
    */
   private static class ControlResponse {
      /**
       * Set to true only after ServiceControlManager returns without throwing; false means an
       * error callback was already invoked.
       */
      public boolean success;
      /**
       * Script output for the action; only getStatus passes it on, the other actions ignore it.
       */
      public String result;
   }

   private ControlResponse executeControlRequest(String serviceId,
            long timeout,
            ServiceControlManager.ServiceAction action,
            TemplateCallbackBase<?> cb) {

      ControlResponse resp = new ControlResponse();
      resp.success = false;

      try {

         // Retreive ServiceInfo corresponding to serviceId
         ServiceInfo svc = _siteStore.getService(serviceId);

         // A service id unknown to the site store becomes a NotFound error without contacting any
         // agent.
         if (svc != null) {
            resp.result = _serviceControl.executeControlRequest(svc, action, timeout);
            resp.success = true;
         } else {
            _log.error("executeControlRequest: Service not found " + serviceId);
            cb.setErrorNotFound();
         }
      } catch (ServiceConfigurationException e) {
         // ServiceControlManager signals a missing control script or SCA endpoint by error code,
         // so the code is compared to pick the specific callback.
         if (e.getErrorCode() == ComponentManagerFaultErrorCode.SCA_SCRIPT_FILE_MISSING.errorCode()) {
            _log.error("executeControlReqeust: Service does not have control script registered", e);
            // A status callback reaches this branch only if the manager throws these codes for
            // STATUS, which it does not in the shown code, so setError is the fallback for that
            // case.
            if (cb instanceof ActionCallbackBase) {
               ((ActionCallbackBase<?>) cb).setErrorNoControlScript();
            } else {
               cb.setError(e);// Fallback handling
               assert(false) : "executeControlRequest: Wrong type of TemplateCallbackBase";
            }
         } else if (e.getErrorCode() == ComponentManagerFaultErrorCode.SCA_ENDPOINT_NOT_FOUND.errorCode()) {
            _log.error("executeControlReqeust: SCA Requested endpoint not found", e);
            if (cb instanceof ActionCallbackBase) {
               ((ActionCallbackBase<?>) cb).setErrorNoScaEndpoint();
            } else {
               cb.setError(e);// Fallback handling
               assert(false) : "executeControlRequest: Wrong type of TemplateCallbackBase";
            }
         } else {
            _log.error("executeControlRequest: Failed", e);
            cb.setError(e);
         }
      } catch (ServiceCtlScriptExecutionException e) {
         // The timed-out flag comes from the agent's response, so a script killed by the timeout
         // is reported separately from a script exiting with a non-zero code.
         if (e.isTimedOut()) {
            _log.error("executeControlRequest: Script timed out for " + action.toString(), e);
            cb.setErrorTimedOut(e.getMessage());
         } else {
            _log.error("executeControlRequest: Script failed for " + action.toString(), e);
            cb.setErrorScriptFailed(e.getMessage());
         }
      } catch (Exception e) {
         _log.error("executeControlRequest: Failed", e);
         cb.setError(e);
      }
      return resp;
   }

   /*
    * Finds the SDK endpoint of the CM service in the folder of the given service.
    */
   private ServiceEndPoint findCmEndpoint(ServiceInfo svc)
            throws Exception {
      // Searches for CM services registered in the same folder as the given service and takes the
      // first SDK endpoint of the first match; the result stays null when the search returns null.
      ServiceEndPoint ep = null;
      SearchCriteria searchCriteria = new SearchCriteriaImpl(
               CisServiceType.CM.getServiceType(),
               svc.getFolder(),
               null,
               null,
               null);
      ServiceInfo[] cmServiceInfos = _siteStore.searchService(searchCriteria);
      if (cmServiceInfos != null) {
         ServiceInfo info = cmServiceInfos[0];
         ep = RegUtil.findFirstEndPointOfType(info.getServiceEndPoints(), CommonEndPointType.SDK.endPointType());
      }
      return ep;
   }

   /**
    * Invalidates the health status entry of the service in the CM health cache.
    */
   private void invalidateHealthCacheEntry(String serviceId) {
      // Kept outside the try so the finally block can shut down a client only if one was actually
      // created.
      ComponentManagerClient cmClient = null;
      ServiceEndPoint ep = null;
      try {
         ServiceInfo svc = _siteStore.getService(serviceId);
         if (svc != null) {
            ep = findCmEndpoint(svc);
            cmClient = CmClientUtil.createCmClient(ep.getUrl(), ep.getSslTrust(), _securityAgent);
            HealthStatusManager healthMgr =
                     cmClient.getSubManager(HealthStatusManager.class);
            // The future is filled in by invalidateCacheEntry, and get blocks until the CM has
            // answered, so the control action reports success only after this round trip ends.
            Future<Void> healthFuture = new ClientFutureImpl();
            healthMgr.invalidateCacheEntry(serviceId, healthFuture);
            healthFuture.get();
         } else {
            _log.error(String.format("invalidateCacheEntry: Service not found %s", serviceId));
         }
      } catch (Exception e) {
         _log.error("invalidateCacheEntry: Failed ", e);
      } finally {
         // The client is shut down with the URL of the same endpoint it was created with.
         if (cmClient != null) {
            CmClientUtil.shutdownCmClient(cmClient, ep.getUrl());
         }
      }
   }
}
