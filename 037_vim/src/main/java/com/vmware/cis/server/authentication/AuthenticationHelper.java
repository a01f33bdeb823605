package com.vmware.cis.server.authentication;

import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.server.session.Session;

/**
 * Logs a server session in.
 */
public interface AuthenticationHelper {
   /**
    * Logs the session in as the subject of the token.
    *
    * @return whether the login succeeded
    */
   boolean loginBySamlToken(Session session, SamlToken token);
}
