package com.vmware.license.rest.client;

/**
 * Exception occurs when there is a problem connecting to the server.
 */
public class RestClientConnectionException extends RestClientNetworkException {

    /**
     * Thrown when the direct cause of the failure is a java.net.ConnectException.
     */
    public RestClientConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
