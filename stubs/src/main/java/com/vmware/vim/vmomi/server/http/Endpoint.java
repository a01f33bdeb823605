// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.server.http.Endpoint (outside code).
package com.vmware.vim.vmomi.server.http;

/** A listening endpoint of the vmomi HTTP server. */
public interface Endpoint {
   /** How the endpoint's connector serves connections. */
   enum EndpointType {
      BLOCKING, NON_BLOCKING_NIO
   }
}
