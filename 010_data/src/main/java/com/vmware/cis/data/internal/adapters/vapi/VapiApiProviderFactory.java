package com.vmware.cis.data.internal.adapters.vapi;

import com.vmware.cis.data.internal.adapters.lookup.ServiceEndpointInfo;
import com.vmware.vapi.core.ApiProvider;

import java.util.concurrent.ExecutorService;

/**
 * A factory interface for creating vAPI {@link ApiProvider} that can be forwarded to the specific
 * endpoints.
 */
public interface VapiApiProviderFactory {
   /**
    * Get an API provider that can be forwarded to the specified endpoint. The {@code component-id}
    * application data is not populated.
    *
    * @param endpoint
    *           the endpoint to access, not {@code null}
    * @return a vAPI {@link ApiProvider}
    */
   ApiProvider forEndpoint(ServiceEndpointInfo endpoint);

   /**
    * Get an API provider that can be forwarded to the specified endpoint. The {@code component-id}
    * for the requests made by the provider will be automatically populated with the provided value.
    *
    * @param endpoint
    *           the endpoint to access, not {@code null}
    * @param componentId
    *           the component id to include for data collection APIs
    * @return a vAPI {@link ApiProvider}
    */
   ApiProvider forEndpoint(ServiceEndpointInfo endpoint,
                           String componentId);

   /**
    * Builder for {@link VapiApiProviderFactory}
    */
   public final static class Builder {
      private final ApiProvider _api;
      private final String _sessionId;

      /**
       * This stays null unless withExecutor is called; the factory then delivers results on the
       * thread that completes the call.
       */
      private ExecutorService _executor;
      /**
       * 0 disables slow-operation reporting. withOperationThreshold accepts only positive values,
       * so a threshold, once set, cannot be reset to 0 through it.
       */
      private long _operationThreshold = 0L;

      /**
       * Create {@link Builder} that will return {@link VapiApiProviderFactory} instances which will
       * invoke operations on a specified {@code ApiProvider}
       * @param api
       * @param sessionId
       *           an STS session to use for authentication
       */

      public Builder(ApiProvider api, String sessionId) {
         assert(api != null);
         assert(sessionId != null);
         this._api = api;
         this._sessionId = sessionId;
      }

      /**
       * Specify an additional executor where the result of the invocation can be forwarded.
       */
      public Builder withExecutor(ExecutorService executor) {
         assert(executor != null);
         _executor = executor;
         return this;
      }

      /**
       * Severe threshold for slow operation
       */
      public Builder withOperationThreshold(long operationThreshold) {
         // The value is in milliseconds, as used by the factory implementation.
         assert(operationThreshold > 0);
         _operationThreshold = operationThreshold;

         return this;
      }

      /**
       * Each build shares the same api, session and executor, and can be called more than once.
       */
      public VapiApiProviderFactory build() {
         return new VapiApiProviderFactoryImpl(_api, _sessionId, _executor, _operationThreshold);
      }
   }
}
