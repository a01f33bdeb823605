// Stand-in for the vmomi runtime class com.vmware.vim.vmomi.server.impl.BodyHandlerImpl (outside code).
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.DeserializedRequest;
import com.vmware.vim.vmomi.server.common.ChainedProcessingStep;
import com.vmware.vim.vmomi.server.common.Request;
import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.security.RequestSignatureValidator;
import com.vmware.vim.vmomi.server.session.Session;

/**
 * Handles the body of a call: checks the request signature (when a validator is given), finds the
 * target object in the adapter server, makes the call's activation and hands it to the next
 * step, whose output goes to the completion step.
 */
public class BodyHandlerImpl {
   private final VmodlVersion _binding;
   private final AdapterServer _adapterServer;
   private final VmodlContext _vmodlContext;
   private final RequestSignatureValidator _signatureValidator;

   public BodyHandlerImpl(VmodlVersion binding, AdapterServer adapterServer,
         VmodlContext vmodlContext, RequestSignatureValidator signatureValidator) {
      _binding = binding;
      _adapterServer = adapterServer;
      _vmodlContext = vmodlContext;
      _signatureValidator = signatureValidator;
   }

   public VmodlVersion getBinding() {
      return _binding;
   }

   public VmodlContext getVmodlContext() {
      return _vmodlContext;
   }

   public void handleBody(DeserializedRequest deserializedRequest, Request request,
         Response response, Session session, ChainedProcessingStep<Activation, Activation> nextStep,
         ChainedProcessingStep<Activation, Activation> completionStep) throws ManagedObjectNotFound {
      if (_signatureValidator != null) {
         _signatureValidator.validate(request);
      }
      ManagedObject target = _adapterServer.getManagedObject(deserializedRequest.getMoRef());
      if (target == null) {
         throw new ManagedObjectNotFound(deserializedRequest.getMoRef());
      }
      Activation activation = new Activation(session, request, target,
            deserializedRequest.getManagedMethod(), deserializedRequest.getArguments());
      completionStep.process(nextStep.process(activation));
   }
}
