// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.server.http.Responder (outside code).
package com.vmware.vim.vmomi.server.http;

import com.vmware.vim.vmomi.server.common.Response;

import java.io.IOException;

/** Writes the response of a call to its HTTP response. */
public interface Responder {
   void respond(Response response) throws IOException;
}
