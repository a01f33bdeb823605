package com.vmware.cis.license.server.common.vmomi.authn;

import com.vmware.vim.vmomi.server.Activation;

/**
 * Helper for handling login/logout processing steps using SSO.
 *
 */

public interface SsoLoginHelper {
   /**
    * Sets a session's authentication data based on the received SAML token.
    * @param activation of the login operation.
    */
   void loginByToken(Activation activation);

   /**
    * Sets a session's authentication data based on the received username/password.
    * @param username The username.
    * @param password The password.
    * @param activation of the login operation.
    */
   void login(String username, String password, Activation activation);

   /**
    * Removes a session's authentication data.
    * @param activation of the logout operation.
    */
   void logout(Activation activation);
}
