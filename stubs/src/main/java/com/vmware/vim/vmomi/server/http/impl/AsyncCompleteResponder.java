// Stand-in for the vmomi runtime class com.vmware.vim.vmomi.server.http.impl.AsyncCompleteResponder (outside code).
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.common.Response;

import java.io.IOException;

/** Writes the response and completes the HTTP request when it runs in asynchronous mode. */
public class AsyncCompleteResponder extends UnblockingResponder {
   @Override
   public void respond(Response response) throws IOException {
      try {
         super.respond(response);
      } finally {
         if (response.getAsyncContext() != null) {
            response.getAsyncContext().complete();
         }
      }
   }
}
