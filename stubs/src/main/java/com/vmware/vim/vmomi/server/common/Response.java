// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.server.common.Response (outside code).
package com.vmware.vim.vmomi.server.common;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletResponse;

/** The answer to a request, on its way to the HTTP response (see http.Responder). */
public class Response {
   private final HttpServletResponse _httpResponse;
   private final AsyncContext _asyncContext;
   private int _status = HttpServletResponse.SC_OK;
   private String _contentType;
   private byte[] _body = new byte[0];

   /**
    * @param asyncContext the async context of the HTTP request if it was put in asynchronous mode,
    *           else null
    */
   public Response(HttpServletResponse httpResponse, AsyncContext asyncContext) {
      _httpResponse = httpResponse;
      _asyncContext = asyncContext;
   }

   public HttpServletResponse getHttpResponse() {
      return _httpResponse;
   }

   public AsyncContext getAsyncContext() {
      return _asyncContext;
   }

   public int getStatus() {
      return _status;
   }

   public void setStatus(int status) {
      _status = status;
   }

   public String getContentType() {
      return _contentType;
   }

   public void setContentType(String contentType) {
      _contentType = contentType;
   }

   public byte[] getBody() {
      return _body;
   }

   public void setBody(byte[] body) {
      _body = body;
   }
}
