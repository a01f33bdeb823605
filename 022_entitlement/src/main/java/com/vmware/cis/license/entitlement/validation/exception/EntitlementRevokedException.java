package com.vmware.cis.license.entitlement.validation.exception;

import java.util.UUID;

/**
 * Exception where an entitlement has been revoked
 */
public class EntitlementRevokedException extends EntitlementValidationException {

    /**
     * The message is fixed; only the allocation id varies between instances.
     */
    public EntitlementRevokedException(final UUID allocationId) {
        super("Entitlement revoked", allocationId);
    }

}
