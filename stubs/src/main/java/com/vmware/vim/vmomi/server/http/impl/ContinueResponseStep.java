// Stand-in for the vmomi runtime class com.vmware.vim.vmomi.server.http.impl.ContinueResponseStep (outside code).
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep;

/** Last step of a non-blocking server: goes on to the responder on the current thread. */
public class ContinueResponseStep extends BaseProcessingStep<Response, Response> {
   @Override
   public Response process(Response response) {
      return response;
   }
}
