package com.vmware.cis.data.internal.provider;

import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;

/**
 * Source of SAML tokens issued by the SSO domain an endpoint belongs to.
 */
public interface MultiSsoDomainAuthenticationTokenSource {

   /**
    * @param domain the SSO domain of the endpoint
    * @return a token valid in that domain
    */
   SamlToken getAuthenticationToken(SsoDomain domain);

   PrivateKey getConfirmationKey();
}
