// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.client.http.HttpClientConfiguration (outside code).
package com.vmware.vim.vmomi.client.http;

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

   public static final class Factory {
      private Factory() {
      }

      public static HttpClientConfiguration newInstance() {
         return new HttpClientConfigurationImpl();
      }
   }
}
