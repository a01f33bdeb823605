// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.server.mob.Authenticator (outside code).
package com.vmware.vim.vmomi.server.mob;

import com.vmware.vim.vmomi.server.session.SessionAuthData;

/** Checks the user name and password given to the managed object browser (MOB). */
public interface Authenticator {
   void authenticate(String userName, String password, Future future);

   interface Future {
      /** The login's auth data; null refuses the login. */
      void setSessionAuthData(SessionAuthData sessionAuthData);
   }
}
