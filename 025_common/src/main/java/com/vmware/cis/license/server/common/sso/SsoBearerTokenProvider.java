package com.vmware.cis.license.server.common.sso;

import com.vmware.cis.license.common.misc.InvalidationCallback;
import com.vmware.vim.sso.client.SamlToken;

/**
 * Gets bearer SAML tokens from a login and password. It also acts as an invalidation callback.
 */
public interface SsoBearerTokenProvider extends InvalidationCallback {

   /**
    * Acquires a bearer SAML2 token for a given credentials.
    * 
    * @return The acquired bearer token.
    * @throws SsoProviderException If the token cannot be acquired with the given credentials
    */
   public SamlToken acquireBearerToken(
      String login,
      String password,
      long tokenLifetime) throws SsoProviderException;

   public void destroy();
}
