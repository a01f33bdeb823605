/*
 * Holds a proxy's host, port, scheme and optional username and password, all fixed at
 * construction. The constructor checks the values once, so any instance that exists has passed
 * validation. Readers such as the proxy client builder can then use the getters without checking
 * again.
 */
package com.vmware.license.rest.client;

/**
 * Configuration for Proxy server.
 * Required when applications want to go through proxy to server.
 */
public class ProxyConfiguration {

    private final String _host;
    private final int _port;
    private final String _scheme;
    private final String _username;
    private final String _password;

    /**
     * Validation runs only after every field is assigned, because it reads the values through the
     * getters.
     */
    public ProxyConfiguration(String host, int port, String scheme, String username, String password) {
        _host = host;
        _port = port;
        _scheme = scheme;
        _username = username;
        _password = password;
        validateParameters();
    }

    public ProxyConfiguration(String host, int port, String scheme) {
        this(host, port, scheme, null, null);
    }

    public String getHost() {
        return _host;
    }

    public int getPort() {
        return _port;
    }

    public String getScheme() {
        return _scheme;
    }

    public String getUsername() {
        return _username;
    }

    public String getPassword() {
        return _password;
    }

    /**
     * True only when both are non-null; an empty string still counts as set.
     */
    public boolean hasCredentials() {
        return getUsername() != null && getPassword() != null;
    }

    private void validateParameters() throws IllegalArgumentException {
        if (isNullOrEmpty(getHost())) {
            throw new IllegalArgumentException("The host of a proxyConfiguration cannot be null or empty");
        }
        // Zero, the default of an unset int, is rejected, and so is any negative port.
        if (getPort() <= 0) {
            throw new IllegalArgumentException("The port of a proxyConfiguration cannot be unset");
        }
        if (getScheme() == null) {
            throw new IllegalArgumentException("The scheme of a proxyConfiguration cannot be unset");
        }
        // Rejects a lone credential: username "u" with a null password fails, while both null or
        // both set pass.
        if ((getUsername() != null || getPassword() != null) && !hasCredentials()) {
            throw new IllegalArgumentException("The username and password should either both be set or both be null in a proxyConfiguration.");
        }
    }

    private boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Lists host, port, scheme and username, and leaves the password out of the text.
     */
    @Override
    public String toString() {
        return "ProxyConfiguration{" +
                "_host='" + _host + '\'' +
                ", _port=" + _port +
                ", _scheme='" + _scheme + '\'' +
                ", _username='" + _username + '\'' +
                '}';
    }
}
