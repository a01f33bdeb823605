package com.vmware.cis.license.server.common.sso;

import java.net.URI;

/**
 * Contains URL of sso endpoint and corresponding certificates to use for SSL communication.
 */
public class SsoEndpoint {
    private final URI _url;
    private final String [] _sslTrust;

    public SsoEndpoint(URI url, String [] sslTrust) {
        _url = url;
        // The array is kept as given, not copied, so changes through the caller's array or the
        // getter's result are seen here.
        _sslTrust = sslTrust;
    }

    public URI getUrl() {
        return _url;
    }

    public String [] getSslTrust() {
        return _sslTrust;
    }
}
