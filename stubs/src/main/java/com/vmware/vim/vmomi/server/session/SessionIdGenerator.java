// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.server.session.SessionIdGenerator (outside code).
package com.vmware.vim.vmomi.server.session;

/** Makes the id of a new server session. */
public interface SessionIdGenerator {
   /**
    * @param clientSessionId the session id the client presented (its session cookie) for which the
    *           server holds no session, null if it presented none
    */
   String generateId(String clientSessionId);
}
