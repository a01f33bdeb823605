// Stand-in for the vmomi runtime class com.vmware.vim.vmomi.server.http.impl.UnblockResponseStep (outside code).
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep;

/**
 * Last step of a blocking server: hands the finished response back to the request thread. The
 * stand-in serves each call on its request thread, so the response passes on unchanged.
 */
public class UnblockResponseStep extends BaseProcessingStep<Response, Response> {
   @Override
   public Response process(Response response) {
      return response;
   }
}
