/*
 * Checked JWS decode failure that wraps the underlying exception as cause.
 */
package com.vmware.cis.license.entitlement.security.jws.exception;

/**
 * General JWS decode exception.
 */
public class JwsDecodeException extends Exception {
    public JwsDecodeException(Exception error) {
        super(error);
    }
}
