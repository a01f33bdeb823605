// Stand-in for the binding managed object com.vmware.vim.binding.cis.kvlocal.authentication.SessionManager (outside code).
package com.vmware.vim.binding.cis.kvlocal.authentication;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/** Logs the calling session in (user name and password, or the SAML token the call is signed with) and out. */
@wsdlName("LocalKVSessionManager")
public interface SessionManager extends ManagedObject {
   void login(String userName, String password, Future<Void> result);

   void loginBySamlToken(Future<Void> result);

   void logout(Future<Boolean> result);
}
