// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.client.http.HttpClientConfiguration (outside code).
package com.vmware.vim.vmomi.client.http;

import com.vmware.vim.lookup.client.SiteAffinityServerEndpointProvider;

import com.vmware.vim.vmomi.client.ext.RequestRetryCallback;
import com.vmware.vim.vmomi.client.http.impl.HttpClientConfigurationImpl;

import java.util.concurrent.Executor;

/** Settings of a vmomi client: its HTTP settings, its executor and its retry callback. */
public interface HttpClientConfiguration {
   HttpConfiguration getHttpConfiguration();

   void setHttpConfiguration(HttpConfiguration httpConfiguration);

   Executor getExecutor();

   void setExecutor(Executor executor);

   RequestRetryCallback getRequestRetryCallback();

   void setRequestRetryCallback(RequestRetryCallback requestRetryCallback);

   /** Where a client made with no URI finds its server. */
   SiteAffinityServerEndpointProvider getServerEndpointProvider();

   void setServerEndpointProvider(SiteAffinityServerEndpointProvider serverEndpointProvider);

   public static final class Factory {
      private Factory() {
      }

      public static HttpClientConfiguration newInstance() {
         return new HttpClientConfigurationImpl();
      }
   }
}
