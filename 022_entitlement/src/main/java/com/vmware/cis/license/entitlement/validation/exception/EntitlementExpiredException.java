/*
 * Signals an entitlement whose policy expiration date plus grace period is already past, with a
 * fixed message.
 */
package com.vmware.cis.license.entitlement.validation.exception;

import java.util.UUID;

/**
 * Exception where the Entitlement has expired
 */
public class EntitlementExpiredException extends EntitlementValidationException {

    public EntitlementExpiredException(final UUID allocationId) {
        super("Entitlement has expired", allocationId);
    }
}
