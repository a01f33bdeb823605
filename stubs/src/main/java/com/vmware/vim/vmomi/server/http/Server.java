// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.server.http.Server (outside code).
package com.vmware.vim.vmomi.server.http;

/** An HTTP server serving vmomi endpoints. */
public interface Server {
   void start() throws Exception;

   void stop() throws Exception;
}
