/*
 * Chooses, for each deserialized request, the next processing step by its managed object type,
 * using a map supplied at construction. If the type has no entry, the caller's step is used
 * instead. Body handling is then delegated to the superclass with that step, and the completion
 * step is passed through unchanged. A null map becomes an empty one, so every request then uses
 * the caller's step.
 */
package com.vmware.vim.vlsiextensions;

import com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.DeserializedRequest;
import com.vmware.vim.vmomi.server.common.ChainedProcessingStep;
import com.vmware.vim.vmomi.server.common.Request;
import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.impl.BodyHandlerImpl;
import com.vmware.vim.vmomi.server.security.RequestSignatureValidator;
import com.vmware.vim.vmomi.server.session.Session;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Specialized BodyHandlerImpl that allows a next processing step to be
 * injected per managed object (service) type. Requests for service types
 * without a mapped step use the step passed by the caller.
 */
public class ISBodyHandlerImpl extends BodyHandlerImpl {
   /**
    * Keys are compared with the string from getMoType; the caller's map is stored by reference, so
    * later changes to it alter routing.
    */
   private final Map<String, ChainedProcessingStep<Activation, Activation>> serviceTypeToProcessingNextStepMap;

   private static final Log _logger = LogFactory.getLog(ISBodyHandlerImpl.class);

   public ISBodyHandlerImpl(final VmodlVersion binding,
                              final AdapterServer service, final VmodlContext evdatixContext,
                              final RequestSignatureValidator vmomiRequestSignatureValidator,
                              Map<String, ChainedProcessingStep<Activation, Activation>> serviceTypeToProcessingNextStepMap) {
      super(binding, service, evdatixContext, vmomiRequestSignatureValidator);
      // Replacing null with an immutable empty map lets handleBody call get without a null check.
      if (serviceTypeToProcessingNextStepMap != null) {
         this.serviceTypeToProcessingNextStepMap = serviceTypeToProcessingNextStepMap;
      } else {
         this.serviceTypeToProcessingNextStepMap = Collections.emptyMap();
      }
   }

   public ISBodyHandlerImpl(final VmodlVersion binding,
                              final AdapterServer service, final VmodlContext evdatixContext,
                              Map<String, ChainedProcessingStep<Activation, Activation>> serviceTypeToProcessingNextStepMap) {
      // Passes null for the signature validator, leaving that argument to the superclass.
      this(binding, service, evdatixContext, null, serviceTypeToProcessingNextStepMap);
   }

   public ISBodyHandlerImpl(final VmodlVersion binding,
                              final AdapterServer service, final VmodlContext evdatixContext) {
      // With no map, every request falls back to the caller's nextStep.
      this(binding, service, evdatixContext, null, null);
   }

   @Override
   public void handleBody(final DeserializedRequest deserializedRequest,
         final Request request, final Response response, final Session session,
         final ChainedProcessingStep<Activation, Activation> nextStep,
         final ChainedProcessingStep<Activation, Activation> completionStep)
         throws ManagedObjectNotFound {

      final String serviceType = deserializedRequest.getMoType();
      // For a map {"A": s1}, a request of type "A" runs s1, while type "B" gets null and falls
      // back; a key mapped to null also falls back.
      ChainedProcessingStep<Activation, Activation> nextStepToExecute = serviceTypeToProcessingNextStepMap.get(serviceType);
      if (nextStepToExecute == null) {
         nextStepToExecute = nextStep;
      }

      // The guard skips building the message string when debug logging is off.
      if (_logger.isDebugEnabled()) {
         _logger.debug("Service Type: " + serviceType +", Method: "+ deserializedRequest.getManagedMethod().getName());
      }
      // ManagedObjectNotFound thrown by the superclass propagates to the caller unchanged.
      super.handleBody(deserializedRequest, request, response, session, nextStepToExecute, completionStep);
   }

}
