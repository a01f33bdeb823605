package com.vmware.cis.license.entitlement.security.jws.exception;

import java.util.UUID;

/**
 * Exception which occurs when JSON Web Signature decoding fails.
 */
public class JwsSecurityException extends JwsDecodeException {

    private final UUID allocationId;

    /**
     * Keeps the allocation id so callers can tell which entitlement failed signature decoding.
     */
    public JwsSecurityException(final Exception error, final UUID allocationId) {
        super(error);
        this.allocationId = allocationId;
    }

    public UUID getAllocationId() {
        return allocationId;
    }
}
