// Stand-in for the management server binding managed object com.vmware.vim.binding.vim.SessionManager (outside code).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/** The management server's sessions. */
@wsdlName("SessionManager")
public interface SessionManager extends ManagedObject {
   void login(String userName, String password, String locale, Future<UserSession> result);

   /** Logs in the subject of the SAML token the call carries. */
   void loginByToken(String locale, Future<UserSession> result);

   void logout(Future<Void> result);

   /**
    * The synchronous form of {@link #logout(Future)}: client stubs send it as that call, and
    * servers serve it through that form.
    */
   default void logout() {
      throw new UnsupportedOperationException("Served through logout(Future)");
   }

   /** A one-time ticket with which the service of the endpoint key logs the caller's user in. */
   void acquireSessionTicket(String serviceKey, Future<String> result);
}
