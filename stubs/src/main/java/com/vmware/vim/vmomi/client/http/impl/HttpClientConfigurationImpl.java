// Stand-in for the vmomi runtime class behind com.vmware.vim.vmomi.client.http.HttpClientConfiguration (outside code).
package com.vmware.vim.vmomi.client.http.impl;

import com.vmware.vim.lookup.client.SiteAffinityServerEndpointProvider;

import com.vmware.vim.vmomi.client.ext.RequestRetryCallback;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;

import java.util.concurrent.Executor;

public class HttpClientConfigurationImpl implements HttpClientConfiguration {
   private HttpConfiguration _httpConfiguration = HttpConfiguration.Factory.newInstance();
   private Executor _executor;
   private RequestRetryCallback _requestRetryCallback;
   private SiteAffinityServerEndpointProvider _serverEndpointProvider;

   @Override
   public HttpConfiguration getHttpConfiguration() {
      return _httpConfiguration;
   }

   @Override
   public void setHttpConfiguration(HttpConfiguration httpConfiguration) {
      _httpConfiguration = httpConfiguration;
   }

   @Override
   public Executor getExecutor() {
      return _executor;
   }

   @Override
   public void setExecutor(Executor executor) {
      _executor = executor;
   }

   @Override
   public RequestRetryCallback getRequestRetryCallback() {
      return _requestRetryCallback;
   }

   @Override
   public void setRequestRetryCallback(RequestRetryCallback requestRetryCallback) {
      _requestRetryCallback = requestRetryCallback;
   }

   @Override
   public SiteAffinityServerEndpointProvider getServerEndpointProvider() {
      return _serverEndpointProvider;
   }

   @Override
   public void setServerEndpointProvider(SiteAffinityServerEndpointProvider serverEndpointProvider) {
      _serverEndpointProvider = serverEndpointProvider;
   }
}
