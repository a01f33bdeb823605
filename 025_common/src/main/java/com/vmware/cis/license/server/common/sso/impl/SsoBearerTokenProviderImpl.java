/*
 * Obtains a SAML bearer token for a user name and password: it asks the client helper provider for
 * its current helper, delegates to it and wraps any failure in SsoProviderException.
 */
package com.vmware.cis.license.server.common.sso.impl;

import com.vmware.cis.license.server.common.sso.ClientHelper;
import com.vmware.cis.license.server.common.sso.SsoBearerTokenProvider;
import com.vmware.cis.license.server.common.sso.SsoClientHelperProvider;
import com.vmware.cis.license.server.common.sso.SsoProviderException;
import com.vmware.vim.sso.client.SamlToken;

public class SsoBearerTokenProviderImpl implements SsoBearerTokenProvider {
    private final SsoClientHelperProvider _ssoClientHelperProvider;

    public SsoBearerTokenProviderImpl(SsoClientHelperProvider ssoClientHelperProvider) {
        _ssoClientHelperProvider = ssoClientHelperProvider;
    }

    @Override
    public SamlToken acquireBearerToken(String userName, String password, long tokenLifeTimeSecs)
            throws SsoProviderException {
        try {
            ClientHelper clientHelper = _ssoClientHelperProvider.getClientHelper();
            SamlToken token =
                    clientHelper.acquireBearerToken(userName, password.toCharArray(),
                            tokenLifeTimeSecs);
            return token;
        } catch (Exception e) {
            throw new SsoProviderException("Unable to obtain bearer token.", e);
        }
    }

    @Override
    public void destroy() {
        invalidate();
    }

    @Override
    public void invalidate() {
    }
}
