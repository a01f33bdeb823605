package com.vmware.license.rest.client;

/**
 * Exception occurs below http, consists of Socket/Connection level.
 */
public class RestClientNetworkException extends Exception {

    /**
     * Base type, also thrown directly for client failures that are neither timeouts nor connect
     * failures.
     */
    public RestClientNetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
