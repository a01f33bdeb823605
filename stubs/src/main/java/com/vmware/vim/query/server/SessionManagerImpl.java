// Stand-in for the inventory service's session managers (outside code): InventoryServiceSessionManager, KVSessionManager, LocalKVSessionManager.
package com.vmware.vim.query.server;

import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ServerFuture;

/** Logs the calling session in by password or by the SAML token the call carries, and out. */
class SessionManagerImpl extends InventoryServer.Mo implements
      com.vmware.vim.binding.dataservice.authentication.SessionManager,
      com.vmware.vim.binding.cis.kv.authentication.SessionManager,
      com.vmware.vim.binding.cis.kvlocal.authentication.SessionManager {
   private final InventoryServer _server;

   SessionManagerImpl(InventoryServer server, String type, String value) {
      super(server, type, value);
      _server = server;
   }

   @Override
   public void login(String userName, String password, Future<Void> result) {
      if (!_server.checkPassword(userName, password)) {
         throw fault("Cannot log in user " + userName);
      }
      InventoryServer.login(activation(result).getSession(), userName);
      result.set();
   }

   @Override
   public void loginBySamlToken(Future<Void> result) {
      SamlToken token;
      try {
         token = activation(result).findSamlToken(_server.getTrustedStsCertificates());
      } catch (Exception e) {
         throw fault("SAML token refused: " + e.getMessage());
      }
      if (token == null) {
         throw fault("No SAML token");
      }
      InventoryServer.login(activation(result).getSession(),
            token.getSubject().getName() + "@" + token.getSubject().getDomain());
      result.set();
   }

   @Override
   public void logout(Future<Boolean> result) {
      Activation activation = activation(result);
      boolean loggedIn = activation.getSession().getAuthData() != null;
      activation.getSession().closeSession();
      result.set(loggedIn);
   }

   private static Activation activation(Future<?> f) {
      return ((ServerFuture<?>) f).getActivation();
   }

   private static SecurityError fault(String message) {
      SecurityError fault = new SecurityError();
      fault.setMessage(message);
      return fault;
   }
}
