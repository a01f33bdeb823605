package com.vmware.cis.data.internal.provider;

import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;

/**
 * Source of the SAML token (and its confirmation key) with which a data
 * provider connection authenticates.
 */
public interface AuthenticationTokenSource {

   /**
    * @return the current token; may be a new one on each call
    */
   SamlToken getAuthenticationToken();

   /**
    * @return the private key confirming a holder-of-key token, or
    *         <code>null</code> for a bearer token
    */
   PrivateKey getConfirmationKey();
}
