// Stand-in for the vmomi runtime class com.vmware.vim.vmomi.server.http.impl.UnblockingResponder (outside code).
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.http.Responder;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/** Writes the response on the thread that holds the HTTP request (blocking servers). */
public class UnblockingResponder implements Responder {
   @Override
   public void respond(Response response) throws IOException {
      HttpServletResponse http = response.getHttpResponse();
      http.setStatus(response.getStatus());
      if (response.getContentType() != null) {
         http.setContentType(response.getContentType());
      }
      http.setContentLength(response.getBody().length);
      http.getOutputStream().write(response.getBody());
      http.flushBuffer();
   }
}
