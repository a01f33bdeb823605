/*
 * Supplies a shared ClientHelper, building one through the factory from the STS and admin
 * endpoints and keeping it in a time-based cache under a single fixed key. Callers get the cached
 * helper for as long as the cache returns it. After that the endpoints are resolved again and a
 * new helper is created. A feature switch, read at each rebuild, decides whether the general
 * endpoints provider or the SSO endpoint provider supplies the URIs.
 */
package com.vmware.cis.license.server.common.sso.impl;

import com.vmware.cis.license.common.cache.Cache;
import com.vmware.cis.license.common.cache.impl.SimpleTimeBasedCacheImpl;
import com.vmware.cis.license.common.misc.FssUtil;
import com.vmware.cis.license.server.common.provider.EndpointsProvider;
import com.vmware.cis.license.server.common.sso.ClientHelper;
import com.vmware.cis.license.server.common.sso.SsoClientHelperFactory;
import com.vmware.cis.license.server.common.sso.SsoClientHelperProvider;
import com.vmware.cis.license.server.common.sso.SsoEndpointProvider;
import com.vmware.cis.license.server.common.sso.SsoException;

import java.net.URI;
import java.net.URISyntaxException;

public class SsoClientHelperProviderImpl implements SsoClientHelperProvider {
    private final SsoEndpointProvider _ssoEndpointProvider;
    private final EndpointsProvider _endpointsProvider;
    private final SsoClientHelperFactory _ssoClientHelperFactory;

    /**
     * Twenty minutes; the cache receives it as 1200000 ms.
     */
    private static final long DEFAULT_CLIENT_HELPER_REFRESH_INTERVAL_SECONDS = 1200;
    private static final String CLIENT_HELPER_CACHE_TAG = "clientHelper";
    private final Cache<String, ClientHelper> _clientHelperCache;

    public SsoClientHelperProviderImpl(SsoEndpointProvider ssoEndpointProvider,
            EndpointsProvider endpointsProvider,
            SsoClientHelperFactory ssoClientHelperFactory) {

        this(
                ssoEndpointProvider,
                endpointsProvider,
                ssoClientHelperFactory,
                DEFAULT_CLIENT_HELPER_REFRESH_INTERVAL_SECONDS);
    }

    public SsoClientHelperProviderImpl(SsoEndpointProvider ssoEndpointProvider,
            EndpointsProvider endpointsProvider,
            SsoClientHelperFactory ssoClientHelperFactory,
            long clientHelperCacheRefreshIntervalInSeconds) {

        _ssoEndpointProvider = ssoEndpointProvider;
        _endpointsProvider = endpointsProvider;
        _ssoClientHelperFactory = ssoClientHelperFactory;
        // Seconds are converted to milliseconds here, e.g. the default 1200 becomes 1200000.
        _clientHelperCache = new SimpleTimeBasedCacheImpl<>(
                clientHelperCacheRefreshIntervalInSeconds * 1000,
                1);
    }

    @Override
    public ClientHelper getClientHelper() throws SsoException {
        ClientHelper clientHelper = _clientHelperCache.get(CLIENT_HELPER_CACHE_TAG);
        // A null from the cache counts as a miss. The new helper is stored only if creation
        // succeeds, because any SsoException leaves before the put. No lock is taken, so
        // concurrent misses may each build a helper.
        if (clientHelper == null) {
            clientHelper = getClientHelperInt();
            _clientHelperCache.put(CLIENT_HELPER_CACHE_TAG, clientHelper);

        }
        return clientHelper;
    }

    private ClientHelper getClientHelperInt() throws SsoException {
        URI ssoStsEndpointUri;
        try {
            // URI syntax errors are rethrown with a message naming the endpoint that failed.
            // SsoException from the endpoint lookup itself passes through unchanged.
            ssoStsEndpointUri = getSsoStsEndpoint();
        } catch (URISyntaxException e) {
            throw new SsoException("Unable to retrieve sts url.", e);
        }

        URI ssoAdminEndpointUri;
        try {
            ssoAdminEndpointUri = getSsoAdminEndpoint();
        } catch (URISyntaxException e) {
            throw new SsoException("Unable to retrieve sso admin url.", e);
        }

        // STS first, then admin, matching the factory's parameter order.
        return _ssoClientHelperFactory.createClientHelper(ssoStsEndpointUri, ssoAdminEndpointUri);
    }

    private URI getSsoStsEndpoint() throws URISyntaxException, SsoException {
        // The feature switch is read on each call, so a change takes effect at the next rebuild of
        // the helper.
        return FssUtil.getEnvoySidecarFssState()
                ? _endpointsProvider.getEndpoint(EndpointsProvider.EndpointType.SsoSts)
                : _ssoEndpointProvider.getStsEndpoint();
    }

    private URI getSsoAdminEndpoint() throws URISyntaxException, SsoException {
        return FssUtil.getEnvoySidecarFssState()
                ? _endpointsProvider.getEndpoint(EndpointsProvider.EndpointType.SsoAdmin)
                : _ssoEndpointProvider.getAdminEndpoint();
    }
}
