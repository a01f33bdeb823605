/*
 * Exposes the health status template as a vmomi managed object. Each method forwards to the
 * template with the fixed API tag and adapts the template's callback into the vmomi Future. Both
 * results and errors go through the Future, so a caller waiting on it receives either the value or
 * the exception.
 */
package com.vmware.cis.services.cm.service.monitor;

import com.vmware.vim.binding.cis.cm.monitor.HealthStatus;
import com.vmware.vim.binding.cis.cm.monitor.HealthStatusManager;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

import java.util.Arrays;
import java.util.List;

/**
 * The vmomi HealthStatusManager of the CM (MOID "HealthStatusManager"), over the health status
 * template.
 */
public class HealthStatusManagerImpl extends ManagedObjectBase implements HealthStatusManager {
   public static final String MOID = "HealthStatusManager";

   /**
    * Passed on every call so that the template's log messages name this API.
    */
   private static final String API_TAG = "v1";

   private final HealthStatusManagerImplTemplate _template;

   public HealthStatusManagerImpl(String serverGuid, HealthStatusManagerImplTemplate template) {
      super(MOID, serverGuid);
      _template = template;
   }

   @Override
   public void fetchStatus(String[] serviceIds, final Future<HealthStatus[]> f) {
      // A null id array stays null, which the template treats as all local services. Otherwise the
      // ids keep their order.
      _template.listStatus(serviceIds == null ? null : Arrays.asList(serviceIds), API_TAG,
            new HealthStatusManagerImplTemplate.ListStatusCallback() {
               @Override
               public void setResult(List<HealthStatus> result) {
                  // Copied into an array of exactly the list's size, so 3 statuses give a
                  // HealthStatus[3].
                  f.set(result.toArray(new HealthStatus[result.size()]));
               }

               @Override
               public void setError(Exception e) {
                  f.setException(e);
               }
            });
   }

   @Override
   public void invalidateCacheEntry(String serviceId, final Future<Void> f) {
      _template.invalidateCacheEntry(serviceId, API_TAG,
            new HealthStatusManagerImplTemplate.InvalidateCacheCallback() {
               @Override
               public void setResult(Void result) {
                  // The template reports success with a null result, which becomes the Future's
                  // empty completion.
                  f.set();
               }

               @Override
               public void setError(Exception e) {
                  f.setException(e);
               }
            });
   }
}
