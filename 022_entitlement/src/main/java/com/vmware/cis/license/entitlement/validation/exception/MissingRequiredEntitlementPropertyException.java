/*
 * Reports a required property that is null, naming it in brackets and optionally adding a cause,
 * as in "Missing value for required property [components]. Cause is: components cannot be null".
 */
package com.vmware.cis.license.entitlement.validation.exception;

import java.util.UUID;

public class MissingRequiredEntitlementPropertyException extends EntitlementValidationException {

    public MissingRequiredEntitlementPropertyException(final String propertyName, final UUID allocationId) {
        super(String.format("Missing value for required property [%s]", propertyName), allocationId);
    }

    public MissingRequiredEntitlementPropertyException(final String propertyName, final String causeMessage, final UUID allocationId) {
        super(String.format("Missing value for required property [%s]. Cause is: %s", propertyName, causeMessage), allocationId);
    }
}
