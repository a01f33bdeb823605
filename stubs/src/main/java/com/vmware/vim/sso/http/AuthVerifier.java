// Stand-in for the sign-in service request verifier com.vmware.vim.sso.http.AuthVerifier (outside code).
package com.vmware.vim.sso.http;

import com.vmware.vim.sso.client.SamlToken;

/**
 * Checks a request signed by {@link AuthCalculator}.
 */
public interface AuthVerifier {
   /**
    * @return the token the request was signed with, once its STS signature, its validity, the
    *         request signature by its holder and the request age have been checked
    */
   SamlToken verifyToken(Request request, String[] authHeaders) throws AuthException;
}
