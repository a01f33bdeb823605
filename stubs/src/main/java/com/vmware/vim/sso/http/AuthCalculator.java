// Stand-in for the sign-in service request signer com.vmware.vim.sso.http.AuthCalculator (outside code).
package com.vmware.vim.sso.http;

import java.security.PrivateKey;

/**
 * Signs a request with the key of a holder-of-key token.
 */
public interface AuthCalculator {
   /**
    * @return the authorization value (token, time, signature), split into header-sized parts
    */
   String[] computeToken(Request request, PrivateKey key, String tokenXml) throws AuthException;
}
