// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.server.session.SessionAuthData (outside code).
package com.vmware.vim.vmomi.server.session;

/** Who a server session is logged in as; set on the session by the login. */
public interface SessionAuthData extends SessionObject {
   String getUser();

   /** Whether the user is a solution user; false unless the implementation says otherwise. */
   default boolean isSolution() {
      return false;
   }
}
