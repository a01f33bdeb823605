// Stand-in for the sign-in service HTTP request view com.vmware.vim.sso.http.Request (outside code).
package com.vmware.vim.sso.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * The parts of an HTTP request that a request signature covers.
 */
public interface Request {
   enum Method {
      GET, POST, PUT, DELETE, HEAD, OPTIONS, PATCH
   }

   Method method();

   String requestURI();

   String hostName();

   int port();

   InputStream payload() throws IOException;
}
