package com.vmware.vim.clientutil;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.core.RequestContext;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;

import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.slf4j.MDC;

/**
 * Utility class for VMOMI client manipulation
 *
 */
public class VmomiClientUtil {

   private static final Log _logger = LogFactory.getLog(VmomiClientUtil.class);

   public static final String IS_SERVICE_NAME = "IS";
   public static final String KV_SERVICE_NAME = "KV";
   public static final String AUTHZ_SERVICE_NAME = "Authz";
   public static final String TAGGING_SERVICE_NAME = "Tagging";

   /**
    * Creates stub using the client. This method does the following things in
    * addition to just calling the same method on Client class:
    *
    *    a. Logs the debug message (if enabled)
    *    b. Populates the operationID in the request invocation context
    *
    * @param client
    * @param clazz
    * @param moRef
    * @param serviceName
    * @return
    */
   public static <T extends ManagedObject> T createStub(Client client,
                                                 Class<T> clazz,
                                                 ManagedObjectReference moRef,
                                                 String serviceName) {
      if (_logger.isDebugEnabled()) {
         _logger.debug("Creating stub for " + clazz.toString());
      }
      // Using the components client object to create Stub.
      T managedObject = client.createStub(clazz, moRef);
      // A fresh stub may carry no request context. One is created so operationID can always be
      // set.
      RequestContext ctx = ((Stub)managedObject)._getRequestContext();
      if (ctx == null) {
         ctx = new RequestContextImpl();
      }
      // Appending operationID to the context
      String opId = getOpId(ctx,serviceName);
      ctx.put("operationID", opId);

      if (_logger.isDebugEnabled()) {
         _logger.debug("Added opId: " + opId + " to request context");
      }
      // Setting back the request context
      ((Stub)managedObject)._setRequestContext(ctx);
      return managedObject;
   }

   /**
    * Precedence: an operationID already in the request context, then a non-empty MDC "operationID"
    * of the calling thread, then a new one. A new one is a random UUID plus a space and the
    * service name, e.g. "<uuid> IS".
    */
   private static String getOpId(RequestContext ctx,String serviceName) {
      // First looking for opId in request context.
      String opId = (String) ctx.get("operationID");
      // Only null counts as absent here; an empty string in the context is kept. In the MDC
      // branch, an empty value is also replaced.
      if (opId != null) {
         if (_logger.isDebugEnabled()) {
            _logger.debug("OpId already present in Req cxt:" + opId);
         }
      } else {
         // Looking for opId in invocation context
         opId = MDC.get("operationID");
         if ((opId != null) && !opId.isEmpty()) {
            if (_logger.isDebugEnabled()) {
               _logger.debug("OpId present in Invoker thread, re-using it.");
            }
         } else {
            opId = UUID.randomUUID().toString() + " " + serviceName;
         }
      }
      return opId;
   }

}
