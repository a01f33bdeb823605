// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.client.common.ProtocolBinding (outside code).
package com.vmware.vim.vmomi.client.common;

import java.net.URI;

/** The connection of a client to its server endpoint, with the server session it works in. */
public interface ProtocolBinding {
   URI getEndpointUri();

   /** The current server session, null before the server has opened one. */
   Session getSession();

   /** Makes later calls work in the given session (e.g. one logged in through another client). */
   void setSession(Session session);
}
