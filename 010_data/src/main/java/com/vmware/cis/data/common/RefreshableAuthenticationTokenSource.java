package com.vmware.cis.data.common;

import com.vmware.cis.data.internal.provider.AuthenticationTokenSource;
import com.vmware.vcenter.apigw.api.sso.SsoDomain;
import com.vmware.vcenter.apigw.api.sso.tokenmgmt.SamlTokenEx;
import com.vmware.vcenter.apigw.api.sso.tokenmgmt.TokenProvider;
import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;

/**
 * The class implements an authentication token source that uses a token provider to obtain tokens.
 * Every call asks the token provider for the current token of the configured SSO domain.
 */
public final class RefreshableAuthenticationTokenSource implements AuthenticationTokenSource {

   private final TokenProvider _tokenProvider;
   private final SsoDomain _ssoDomain;

   public RefreshableAuthenticationTokenSource(TokenProvider tokenProvider, SsoDomain ssoDomain) {
      assert tokenProvider != null;
      assert ssoDomain != null;
      _tokenProvider = tokenProvider;
      _ssoDomain = ssoDomain;
   }

   @Override
   public SamlToken getAuthenticationToken() {
      return getTokenEx().getToken();
   }

   @Override
   public PrivateKey getConfirmationKey() {
      // Returns null when the token carries no private key.
      return (PrivateKey) getTokenEx().getPrivateKey().orElse(null);
   }

   /**
    * No caching: each call asks the provider again, so a token and a key fetched by separate calls
    * may come from different tokens.
    */
   private SamlTokenEx getTokenEx() {
      return _tokenProvider.getSamlToken(_ssoDomain);
   }
}
