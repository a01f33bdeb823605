package com.vmware.license.rest.client;

/**
 * Exception occurs when there is a timeout connecting to the server.
 */
public class RestClientTimeoutException extends RestClientNetworkException {

    /**
     * Covers both read and connect timeouts; the message names which limit was exceeded.
     */
    public RestClientTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
