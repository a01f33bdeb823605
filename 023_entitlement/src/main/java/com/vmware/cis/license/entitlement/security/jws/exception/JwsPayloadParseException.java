package com.vmware.cis.license.entitlement.security.jws.exception;

/**
 * Exception is thrown when decoding JSON-Web-Signature fails when parsing the JWS payload as JSON
 */
public class JwsPayloadParseException extends JwsDecodeException {
    /**
     * Extends JwsDecodeException, so handlers catching that base type also catch this.
     */
    public JwsPayloadParseException(Exception error) {
        super(error);
    }
}
