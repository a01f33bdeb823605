/*
 * Signals an entitlement whose start_date still lies after the current UTC time.
 */
package com.vmware.cis.license.entitlement.validation.exception;

import java.util.UUID;

public class EntitlementFutureStartDateException extends EntitlementValidationException {
    public EntitlementFutureStartDateException(final UUID allocationId) {
        super("Entitlement start_date is in the future", allocationId);
    }
}
