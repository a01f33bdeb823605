/*
 * Common checked base for validation failures. Each one carries the allocation id of the
 * entitlement, which is null when that id itself was missing.
 */
package com.vmware.cis.license.entitlement.validation.exception;

import java.util.UUID;

/**
 * Base exception for entitlement cannot be used
 */
public class EntitlementValidationException extends Exception {

    private final UUID allocationId;

    public EntitlementValidationException(final String message, final UUID allocationId) {
        super(message);
        this.allocationId = allocationId;
    }

    public UUID getAllocationId() {
        return allocationId;
    }

}
