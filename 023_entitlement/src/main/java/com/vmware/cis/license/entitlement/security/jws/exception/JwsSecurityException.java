package com.vmware.cis.license.entitlement.security.jws.exception;

/**
 * Exception is thrown when decoding JSON-Web-Signature fails on security-related
 * checks.
 */
public class JwsSecurityException extends JwsDecodeException {
    /**
     * Extends JwsDecodeException, so handlers catching that base type also catch this.
     */
    public JwsSecurityException(Exception error) {
        super(error);
    }
}
