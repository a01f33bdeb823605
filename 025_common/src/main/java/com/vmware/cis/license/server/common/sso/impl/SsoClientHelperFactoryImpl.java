/*
 * Builds ClientHelperImpl instances from STS and admin endpoint URIs, giving each one the executor
 * passed to the constructor and whichever trust store was last set.
 */
package com.vmware.cis.license.server.common.sso.impl;

import com.vmware.cis.license.server.common.sso.ClientHelper;
import com.vmware.cis.license.server.common.sso.SsoClientHelperFactory;
import com.vmware.cis.license.server.common.sso.SsoException;

import java.net.URI;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;

public class SsoClientHelperFactoryImpl implements
        SsoClientHelperFactory {

    private final ExecutorService _executorService;
    private KeyStore _trustStore;

    public SsoClientHelperFactoryImpl(ExecutorService executorService) {
        _executorService = executorService;
    }

    /**
     * Only affects helpers created after this call, because the field is read at creation time.
     */
    public void setTrustStore(KeyStore trustStore) {
        _trustStore = trustStore;
    }


    @Override
    public ClientHelper createClientHelper(
            URI ssoStsEndpointUri,
            URI ssoAdminEndpointUri)
            throws SsoException {
        // These checks run only when assertions are enabled; otherwise a null URI fails at toURL
        // and is wrapped as SsoException below.
        assert(ssoAdminEndpointUri != null);
        assert(ssoStsEndpointUri != null);
        try {
            // The order differs here: this method takes the STS URI first, but the helper
            // constructor takes the admin URL first.
            ClientHelperImpl ssoClientHelper =
                    new ClientHelperImpl(
                            ssoAdminEndpointUri.toURL(),
                            ssoStsEndpointUri.toURL(),
                            _trustStore,
                            null,
                            null);
            ssoClientHelper.setExecutorService(_executorService);
            return ssoClientHelper;
        } catch (Exception e) {
            throw new SsoException(String.format(
                    "Unable to create client helper for admin url %s and sts url %s: ",
                    ssoAdminEndpointUri,
                    ssoStsEndpointUri),
                    e);
        }
    }
}
