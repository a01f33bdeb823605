// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.server.session.SessionObject (outside code).
package com.vmware.vim.vmomi.server.session;

/** Something kept in a server session, told when the session closes. */
public interface SessionObject {
   void sessionClosed();
}
