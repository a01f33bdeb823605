/*
 * Answers health queries for one service, for a list of services, and for invalidating one
 * service's cached entry. Each query is forwarded to HealthStatusManagerImplTemplate with the
 * fixed API tag and a new callback that wraps the caller's AsyncContext. The caller's context is
 * completed only when the template calls that callback's setResult or setError. Results are
 * converted with EvdatixUtil, and errors are always reported as a plain InternalServerError.
 */
package com.vmware.cis.services.cm.service.monitor;

import com.vmware.cis.component.service.HealthProvider;
import com.vmware.cis.component.service.HealthTypes;
import com.vmware.cis.services.cm.service.util.EvdatixUtil;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.std.errors.InternalServerError;
import com.vmware.vim.binding.cis.cm.monitor.HealthStatus;

import java.util.List;
import java.util.Map;

/**
 * Implementation of com.vmware.cis.component.HealthProvider for 'cm' service
 */
public class HealthProviderImpl implements HealthProvider, com.vmware.cis.component.HealthProvider {
   
   /**
    * All three template calls in this class pass this tag as their second argument.
    */
   private static final String API_TAG = "v2";
   
   /**
    * The template does every lookup and holds the cache, and this class keeps no other state.
    */
   private final HealthStatusManagerImplTemplate _template;
   
   
   public HealthProviderImpl(HealthStatusManagerImplTemplate template) {
      _template = template;
   }
   
   
   @Override
   public void get(String serviceId, AsyncContext<HealthTypes.Info> asyncContext) {
      // Returns as soon as the request is handed off, and the result reaches asyncContext only
      // through the callback.
      _template.getStatus(serviceId, API_TAG, new GetStatusCallbackImpl(asyncContext));
   }
   
   /**
    * Bridges one template callback to one AsyncContext and converts the EVDATIX HealthStatus to
    * HealthTypes.Info.
    */
   private static class GetStatusCallbackImpl
      implements HealthStatusManagerImplTemplate.GetStatusCallback
   {
      private final AsyncContext<HealthTypes.Info> _ac;
      
      public GetStatusCallbackImpl(AsyncContext<HealthTypes.Info> ac) {
         _ac = ac;
      }
      
      @Override
      public void setResult(HealthStatus hs) {
         _ac.setResult(EvdatixUtil.convert(hs));
      }
      
      @Override
      public void setError(Exception e) {
         // The incoming exception is not passed on, so the caller sees only a generic
         // InternalServerError with no detail.
         _ac.setError(new InternalServerError());
      }
   }
   

   @Override
   public void list(List<String> ids, AsyncContext<Map<String, HealthTypes.Info>> asyncContext) {
      _template.listStatus(ids, API_TAG, new ListStatusCallbackImpl(asyncContext));
   }
  
   private static class ListStatusCallbackImpl
      implements HealthStatusManagerImplTemplate.ListStatusCallback
   {
      private final AsyncContext<Map<String, HealthTypes.Info>> _ac;
      
      public ListStatusCallbackImpl(AsyncContext<Map<String, HealthTypes.Info>> ac) {
         _ac = ac;
      }
      
      @Override
      public void setResult(List<HealthStatus> hs) {
         // The whole list is converted in one call and keyed by the conversion in EvdatixUtil.
         _ac.setResult(EvdatixUtil.convertHealthStatusList(hs));
      }
      
      @Override
      public void setError(Exception e) {
         _ac.setError(new InternalServerError());
      }
   }
  
   @Override
   public void invalidateCacheEntry(String serviceId, AsyncContext<Void> asyncContext) {
      _template.invalidateCacheEntry(serviceId, API_TAG, 
            new InvalidateCacheCallbackImpl(asyncContext));
   }
   
   private static class InvalidateCacheCallbackImpl
      implements HealthStatusManagerImplTemplate.InvalidateCacheCallback
   {
      private final AsyncContext<Void> _ac;
      
      public InvalidateCacheCallbackImpl(AsyncContext<Void> ac) {
         _ac = ac;
      }
      
      @Override
      public void setResult(Void v) {
         // The Void result can only be null, and it is passed through unchanged to mark
         // completion.
         _ac.setResult(v);
      }
      
      @Override
      public void setError(Exception e) {
         _ac.setError(new InternalServerError());
      }
   }
}
