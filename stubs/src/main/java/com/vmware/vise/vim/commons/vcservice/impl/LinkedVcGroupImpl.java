// Stand-in for the UI platform class com.vmware.vise.vim.commons.vcservice.impl.LinkedVcGroupImpl (outside code).
package com.vmware.vise.vim.commons.vcservice.impl;

import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vim.binding.vim.UserSession;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;
import com.vmware.vim.vmomi.core.security.impl.SignInfoImpl;
import com.vmware.vise.vim.commons.vcservice.LinkedVcGroup;
import com.vmware.vise.vim.commons.vcservice.LoginSpec;
import com.vmware.vise.vim.commons.vcservice.ServiceEndpointEx;

import java.net.URI;
import java.util.concurrent.ExecutionException;

/**
 * A linked vCenter group over the vmomi client: login() opens a session on the start-up vCenter
 * server with the spec's SAML token (signed with its key), logout() closes it.
 */
public class LinkedVcGroupImpl implements LinkedVcGroup {
   private final LoginSpec _spec;
   private Client _client;
   private SessionManager _sessionManager;

   public LinkedVcGroupImpl(LoginSpec spec) {
      _spec = spec;
   }

   @Override
   public synchronized void login() throws Exception {
      Client client = Client.Factory.createClient(URI.create(_spec.serviceUrl), _spec.evdatixVersion,
            HttpClientConfiguration.Factory.newInstance());
      try {
         ServiceInstance si = client.createStub(ServiceInstance.class,
               new ManagedObjectReference("ServiceInstance", "ServiceInstance"));
         SessionManager sessionManager =
               client.createStub(SessionManager.class, si.retrieveContent().getSessionManager());
         RequestContextImpl requestContext = new RequestContextImpl();
         requestContext.setSignInfo(new SignInfoImpl(_spec.privateKey, _spec.token));
         ((Stub) sessionManager)._setRequestContext(requestContext);
         BlockingFuture<UserSession> result = new BlockingFuture<>();
         sessionManager.loginByToken(_spec.locale, result);
         result.get();
         _client = client;
         _sessionManager = sessionManager;
      } catch (ExecutionException e) {
         client.shutdown();
         throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
      } catch (Exception e) {
         client.shutdown();
         throw e;
      }
   }

   @Override
   public synchronized void logout() {
      if (_client == null) {
         return;
      }
      try {
         _sessionManager.logout(new BlockingFuture<Void>());
      } finally {
         _client.shutdown();
         _client = null;
         _sessionManager = null;
      }
   }

   @Override
   public ServiceEndpointEx[] getServiceEndPoints() {
      return _spec.endpoints;
   }

   @Override
   public VcService getStartUpVcService() {
      return () -> _spec.serviceUrl;
   }
}
