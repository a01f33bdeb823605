/*
 * Picks the response processing step from a flag fixed at construction: true yields an
 * UnblockResponseStep, false a ContinueResponseStep, and each call returns a new instance. The
 * true/false mapping matches the MOB and VMOMI responder factories.
 */
package com.vmware.cis.license.server.common.vmomi;

import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep;
import com.vmware.vim.vmomi.server.http.impl.ContinueResponseStep;
import com.vmware.vim.vmomi.server.http.impl.UnblockResponseStep;

/**
 * Creates response processing step depending on server config.
 *
 */
public class ResponseStepFactory {
   private boolean _isBlocking;

   public ResponseStepFactory(boolean isBlocking) {
      _isBlocking = isBlocking;
   }

   public BaseProcessingStep<Response, Response> getResponseStep() {
      if (_isBlocking) {
         return new UnblockResponseStep();
      } else {
         return new ContinueResponseStep();
      }
   }
}
