/*
 * Fetches two things from the SSO admin service through short-lived anonymous admin clients: the
 * system domain name, kept in a time-based cache under one fixed key, and the STS issuer
 * certificates, kept in a field guarded by one lock. Each fetch resolves the admin endpoint,
 * creates a client from the factory, reads the value and then disposes the client. The certificate
 * list is loaded on first read and can be refreshed on demand. invalidate or destroy clears it, so
 * the next read fetches it again.
 */
package com.vmware.cis.license.server.common.sso.impl;

import com.vmware.cis.license.common.cache.Cache;
import com.vmware.cis.license.common.cache.impl.SimpleTimeBasedCacheImpl;
import com.vmware.cis.license.common.misc.FssUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.server.common.provider.EndpointsProvider;
import com.vmware.cis.license.server.common.sso.SsoAdminClientFactory;
import com.vmware.cis.license.server.common.sso.SsoAdminProvider;
import com.vmware.cis.license.server.common.sso.SsoEndpointProvider;
import com.vmware.cis.license.server.common.sso.SsoException;
import com.vmware.cis.license.server.common.sso.SsoProviderException;
import com.vmware.cis.license.server.common.sso.StsCertManager;
import com.vmware.vim.sso.admin.client.AdminClient;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SsoAdminProviderImpl implements SsoAdminProvider {
    private static Log _logger = LogFactory.getLog(SsoAdminProviderImpl.class);

    private final SsoEndpointProvider _ssoEndpointProvider;
    private final EndpointsProvider _endpointsProvider;
    private final SsoAdminClientFactory _ssoAdminClientFactory;
    /**
     * Null until the first fetch and again after invalidate. Written only while holding
     * _ssoTrustedCertificatesLock.
     */
    private List<X509Certificate> _ssoTrustedCertificates;
    private final Object _ssoTrustedCertificatesLock = new Object();

    /**
     * Ten minutes; the constructor multiplies it by 1000, so the cache gets 600000 ms.
     */
    private static final long DEFAULT_SYSTEM_DOMAIN_REFRESH_INTERVAL_SECONDS = 600;
    private static final String SYSTEM_DOMAIN_CACHE_TAG = "systemDomain";
    private final Cache<String, String> _systemDomainCache;

    public SsoAdminProviderImpl(SsoEndpointProvider ssoEndpointProvider,
            EndpointsProvider endpointProvider,
            SsoAdminClientFactory ssoAdminClientFactory) {

        this(
                ssoEndpointProvider,
                endpointProvider,
                ssoAdminClientFactory,
                DEFAULT_SYSTEM_DOMAIN_REFRESH_INTERVAL_SECONDS);
    }

    public SsoAdminProviderImpl(SsoEndpointProvider ssoEndpointProvider,
            EndpointsProvider endpointProvider,
            SsoAdminClientFactory ssoAdminClientFactory,
            long systemDomainCacheRefreshIntervalInSeconds) {

        _ssoEndpointProvider = ssoEndpointProvider;
        _endpointsProvider = endpointProvider;
        _ssoAdminClientFactory = ssoAdminClientFactory;
        // The interval arrives in seconds and is converted to milliseconds for the cache, e.g. 600
        // becomes 600000.
        _systemDomainCache = new SimpleTimeBasedCacheImpl<>(
                systemDomainCacheRefreshIntervalInSeconds * 1000,
                1);
    }

    @Override
    public String getSystemDomain() throws SsoProviderException {
        String systemDomain = _systemDomainCache.get(SYSTEM_DOMAIN_CACHE_TAG);
        // A null from the cache is taken as a miss, so the admin service is queried and the result
        // stored. A failure surfaces as SsoProviderException and stores nothing. No lock is taken
        // on this path, so concurrent misses may each query the service.
        if (systemDomain == null) {
            systemDomain = getSystemDomainInt();
            _systemDomainCache.put(SYSTEM_DOMAIN_CACHE_TAG, systemDomain);

        }
        return systemDomain;
    }

    @Override
    public List<X509Certificate> getStsCertificates() {
        synchronized (_ssoTrustedCertificatesLock) {
            // Both null and empty lists trigger a fetch, so an empty list left by a failed fetch
            // is retried on the next call. Calling refetchStsCertificates here re-enters the same
            // monitor, which Java allows.
            if (Util.isNullOrEmpty(_ssoTrustedCertificates)) {
                refetchStsCertificates();
            }
            // Returns the shared list itself rather than a copy, so callers hold the same instance
            // until a refetch replaces the field.
            return _ssoTrustedCertificates;
        }
    }

    @Override
    public void refetchStsCertificates(StsCertManager.CompletionCallback callback) {
        synchronized (_ssoTrustedCertificatesLock) {
            refetchStsCertificates();
            // The callback runs while the lock is still held. It receives whatever list the
            // refetch left: the new certificates, or after a failure the previous list or an empty
            // one.
            callback.onCompletion(_ssoTrustedCertificates);
        }
    }

    @Override
    public List<X509Certificate> refetchStsCertificates() {
        synchronized (_ssoTrustedCertificatesLock) {
            try {
                URI ssoAdmingEndpointUri = getSsoAdminEndpoint();
                AdminClient adminClient = _ssoAdminClientFactory
                        .createAnonymousAdminClient(ssoAdmingEndpointUri);
                try {
                    // The issuers' certificates are copied into a new ArrayList, and the field is
                    // replaced only once that copy succeeds.
                    _ssoTrustedCertificates = new ArrayList<>(adminClient
                            .getServerConfigurator()
                            .getIssuersCertificates());
                } finally {
                    // Disposal sits in finally, so the anonymous client is released even when
                    // reading the certificates throws.
                    adminClient.dispose();
                }
            } catch (Exception e) {
                // Any failure, from endpoint lookup through client creation to the read, is logged
                // and swallowed, and the previously loaded list stays in place.
                if (_logger.isErrorEnabled()) {
                    _logger.error("Refetch STS certificates failed ", e);
                }
            }
            // Guarantees a non-null result even when the very first fetch fails. The empty list
            // then makes the next getStsCertificates try again.
            if (_ssoTrustedCertificates == null) {
                _ssoTrustedCertificates = new ArrayList<>();
            }
        }
        if (_logger.isDebugEnabled()) {
            _logger.debug("Fetched SSO trusted certificates len: "
                    + _ssoTrustedCertificates.size());
        }
        return _ssoTrustedCertificates;
    }

    @Override
    public void destroy() {
        invalidate();
    }

    @Override
    public void invalidate() {
        synchronized (_ssoTrustedCertificatesLock) {
            // Clearing to null makes the next getStsCertificates fetch again; lists already handed
            // out are not touched.
            _ssoTrustedCertificates = null;
        }
    }

    private String getSystemDomainInt() throws SsoProviderException {
        try {
            URI ssoAdminEndpointUri = getSsoAdminEndpoint();
            AdminClient adminClient = _ssoAdminClientFactory
                    .createAnonymousAdminClient(ssoAdminEndpointUri);
            try {
                return adminClient.getIdentitySourceManagement().getSystemDomainName();
            } finally {
                adminClient.dispose();
            }
        } catch (Exception e) {
            // Unlike the certificate fetch, failures here are wrapped and thrown, whether they are
            // URI errors, SsoException from the endpoint lookup or client errors. The finally
            // block disposes the client first.
            throw new SsoProviderException("Unable to obtain system domain name.", e);
        }
    }

    private URI getSsoAdminEndpoint() throws URISyntaxException, SsoException {
        // The feature-switch state is read on every call, so the provider that supplies the admin
        // endpoint can change between fetches without rebuilding this object.
        return FssUtil.getEnvoySidecarFssState()
                ? _endpointsProvider.getEndpoint(EndpointsProvider.EndpointType.SsoAdmin)
                : _ssoEndpointProvider.getAdminEndpoint();
    }
}
