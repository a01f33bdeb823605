/*
 * Wraps one vAPI ApiProvider so that each call is routed to a chosen service endpoint. forEndpoint
 * returns a provider whose invoke builds a new execution context for the call. That context merges
 * endpoint routing data into the caller's application data and replaces the security context with
 * one made from the stored session id. The callback handle is first wrapped to hand results to the
 * optional executor, then wrapped again for MDC-aware logging and slow-call warnings. Only then is
 * the call forwarded to the wrapped provider.
 */
package com.vmware.cis.data.internal.adapters.vapi;

import com.vmware.cis.data.internal.adapters.lookup.ServiceEndpointInfo;
import com.vmware.vapi.cis.authn.SecurityContextFactory;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.core.ExecutionContext.ApplicationData;
import com.vmware.vapi.core.ExecutionContext.SecurityContext;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.DataValue;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * A wrapper {@link VapiApiProviderFactory} that can be used to configure endpoint-specific data
 * collection parameters to all vapi calls, and additional executors.
 */
public class VapiApiProviderFactoryImpl implements VapiApiProviderFactory {
   /**
    * One logger is shared by all providers this factory returns.
    */
   private final static Logger _logger =
      LoggerFactory.getLogger(VapiApiProviderFactoryImpl.class);

   private final ApiProvider _api;
   private final String _sessionId;
   /**
    * May be null; then callbacks reach the caller's handle on whatever thread the wrapped provider
    * uses to deliver them.
    */
   private final ExecutorService _executor;
   /**
    * Milliseconds; 0 turns off the slow-operation warning, because the checks below require a
    * value above 0.
    */
   private final long _operationThreshold;

   /**
    * @param api
    *           the API provider, not {@code null}
    * @param sessionId
    *           an STS session id to be used for authentication
    * @param executor
    *           an optional executor to be used for the result of the invocation. If
    *           {@code null} the application thread will be used to set the result
    * @param operationThreshold
    *           operation threshold (in ms) when slowness will be reported. 0 can be used to disable
    *           that.
    */
   VapiApiProviderFactoryImpl(ApiProvider api, String sessionId,
                              ExecutorService executor, long operationThreshold) {
      assert(api != null);
      assert(sessionId != null);
      assert(operationThreshold >= 0);

      this._api = api;
      this._sessionId = sessionId;
      this._executor = executor;
      this._operationThreshold = operationThreshold;
   }

   @Override
   public ApiProvider forEndpoint(ServiceEndpointInfo endpoint) {
      // A null component id means the component-id entry is left out of the routing data.
      return forEndpoint(endpoint, null);
   }

   @Override
   public ApiProvider forEndpoint(final ServiceEndpointInfo endpoint,
                                  final String componentId) {
      return new ApiProvider() {
         @Override
         public void invoke(String serviceId,
                            String operationId,
                            DataValue input,
                            ExecutionContext ctx,
                            AsyncHandle<MethodResult> asyncHandle) {
            final ApplicationData newAppData = getAppData(ctx, endpoint, componentId);

            // The caller's own security context is dropped; every call authenticates with the
            // factory's session id.
            final SecurityContext securityContext =
               SecurityContextFactory.createSessionSecurityContext(_sessionId.toCharArray());

            // Only runtime data is taken unchanged from the caller's context.
            final ExecutionContext newCtx =
               new ExecutionContext(newAppData, securityContext, ctx.retrieveRuntimeData());

            // The executor wrapper is applied first so that the logging wrapper ends up outermost.
            // The delegate calls the logging handle, which logs on the delivering thread and then
            // passes the result to the executor.
            if (_executor != null) {
               asyncHandle = withExecutor(asyncHandle, _executor);
            }
            // The logging wrapper is built here, just before the delegate call, so its start time
            // measures the remote operation.
            asyncHandle = withLogging(asyncHandle, serviceId, operationId, endpoint.getUrl(), input);

            _logger.debug("Invoking operation {}.{} on {}",
               serviceId, operationId, endpoint.getUrl());
            _api.invoke(serviceId, operationId, input, newCtx, asyncHandle);
         }
      };
   }

   private ApplicationData getAppData(ExecutionContext ctx, ServiceEndpointInfo endpoint,
                                            String componentId) {
      assert(ctx != null);
      assert(endpoint != null);

      final ApplicationData currentAppData = ctx.retrieveApplicationData();

      // Built fresh on each invoke so that routing values from one endpoint never leak into
      // another provider's calls.
      final Map<String, String> appData = new HashMap<>();
      appData.put("routing-uri", endpoint.getUrl().toString());
      appData.put("routing-sso-domain-id", endpoint.getSsoDomain().getId());
      appData.put("routing-sso-domain-name", endpoint.getSsoDomain().getName());
      appData.put("vcenter-id", endpoint.getNodeId());
      if (componentId != null) {
         appData.put("component-id", componentId);
      }

      // Combines the caller's existing application data with the routing entries through the vAPI
      // merge helper.
      return getUserAppData(currentAppData, appData);
   }

   private static ApplicationData getUserAppData(ApplicationData currentAppData,
                                                 Map<String, String> appData) {
      return ApplicationData.merge(currentAppData, appData);
   }

   private static AsyncHandle<MethodResult> withExecutor(final AsyncHandle<MethodResult> asyncHandle,
                                                         final ExecutorService executor) {
      assert(asyncHandle != null);
      assert(executor != null);

      // Each callback is submitted as its own task, so the delivering thread returns without
      // running the caller's handle.
      return new AsyncHandle<MethodResult>() {
         @Override
         public void updateProgress(final DataValue progress) {
            submitTask(new Runnable() {
               @Override
               public void run() {
                  asyncHandle.updateProgress(progress);
               }
            });
         }

         @Override
         public void setResult(final MethodResult result) {
            submitTask(new Runnable() {
               @Override
               public void run() {
                  asyncHandle.setResult(result);
               }
            });
         }

         @Override
         public void setError(final RuntimeException error) {
            submitTask(new Runnable() {
               @Override
               public void run() {
                  asyncHandle.setError(error);
               }
            });
         }

         private void submitTask(Runnable task) {
            // The Future returned by submit is not kept, so nothing here waits for or inspects the
            // task's outcome.
            executor.submit(task);
         }
      };
   }

   private AsyncHandle<MethodResult> withLogging(
      final AsyncHandle<MethodResult> asyncHandle, final String serviceId, final String operationId,
      final URI endpoint, final DataValue input) {
      assert(asyncHandle != null);

      // Takes the MDC snapshot on the thread that calls invoke, so callbacks log with the invoking
      // request's diagnostic context even on another thread.
      final Map<String, String> mapToSet = MDC.getCopyOfContextMap();
      // The start time is taken when the wrapper is built, just before the delegate is invoked.
      final long startTime = System.currentTimeMillis();

      return new AsyncHandle<MethodResult>() {
         @Override
         public void updateProgress(DataValue progress) {
            // Saves the delivering thread's own MDC, installs the snapshot and restores the saved
            // MDC afterwards, so that thread's context is left as it was.
            final Map<String, String> mapToRestore = MDC.getCopyOfContextMap();
            setMdc(mapToSet);
            try {
               _logger.trace("Updating progress of operation '{}': {}", operationId, progress);
               asyncHandle.updateProgress(progress);
            } finally {
               restoreMdc(mapToRestore);
            }
         }

         @Override
         public void setResult(MethodResult result) {
            final Map<String, String> mapToRestore = MDC.getCopyOfContextMap();
            setMdc(mapToSet);
            try {
               long executionTime = getExecutionTime();
               // For example, with a 500 ms threshold a call that took 750 ms logs a warning that
               // includes the input. A 400 ms call only gets a trace line.
               if (_operationThreshold > 0 && executionTime > _operationThreshold) {
                  _logger.warn("Operation {}.{} took too long on node {}: {} ms\n{}",
                     serviceId, operationId, endpoint, executionTime, input);
               } else {
                  _logger.trace("Setting result from operation {}.{} on node {}",
                     serviceId, operationId, endpoint);
               }

               asyncHandle.setResult(result);
            } finally {
               restoreMdc(mapToRestore);
            }
         }

         @Override
         public void setError(RuntimeException error) {
            final Map<String, String> mapToRestore = MDC.getCopyOfContextMap();
            setMdc(mapToSet);
            try {
               long executionTime = getExecutionTime();
               if (_operationThreshold > 0 && executionTime > _operationThreshold) {
                  _logger.warn("Operation {}.{} took too long on node {}: {} ms\n{}",
                     serviceId, operationId, endpoint, executionTime, input);
               } else {
                  // Below the threshold, errors are still logged at info level with the exception,
                  // unlike results, which are only traced.
                  _logger.info("Setting error from operation {}.{}: {}",
                     serviceId, operationId, error);
               }

               asyncHandle.setError(error);
            } finally {
               restoreMdc(mapToRestore);
            }
         }

         private long getExecutionTime() {
            // Wall-clock time from building the wrapper to this callback, in milliseconds.
            return System.currentTimeMillis() - startTime;
         }
      };
   }

   private static void setMdc(Map<String, String> mdc) {
      // A null snapshot means there was no MDC at invoke time; the current MDC is then left
      // untouched rather than cleared.
      if (null != mdc) {
         MDC.setContextMap(mdc);
      }
   }

   private static void restoreMdc(Map<String, String> mdc) {
      // A null saved map means the delivering thread had no MDC before, so clearing returns it to
      // that state.
      if (null == mdc) {
         MDC.clear();
      } else {
         MDC.setContextMap(mdc);
      }
   }
}
