package com.vmware.cis.license.entitlement.security.jws.exception;

/**
 * Exception is thrown when decoding JSON-Web-Signature fails as JWS part structure is invalid.
 */
public class JwsFormatException extends JwsDecodeException {
    /**
     * Extends JwsDecodeException, so handlers catching that base type also catch this.
     */
    public JwsFormatException(Exception error) {
        super(error);
    }
}
