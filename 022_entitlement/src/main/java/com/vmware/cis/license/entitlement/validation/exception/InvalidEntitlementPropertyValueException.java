/*
 * Reports a property that is present but unusable. It either lists the rejected value with the
 * supported set or gives a free-text cause, as in "Invalid value for property [name]. Cause is:
 * String property cannot be empty".
 */
package com.vmware.cis.license.entitlement.validation.exception;

import java.util.Collection;
import java.util.UUID;

public class InvalidEntitlementPropertyValueException extends EntitlementValidationException {

    public InvalidEntitlementPropertyValueException(final String propertyName, final Object invalidValue, final Collection<?> supportedValues, final UUID allocationId) {
        super(String.format("Invalid value [%s] for property [%s]. Supported values are: %s", invalidValue, propertyName, supportedValues), allocationId);
    }

    public InvalidEntitlementPropertyValueException(final String propertyName, final String causeMessage, final UUID allocationId) {
        super(String.format("Invalid value for property [%s]. Cause is: %s", propertyName, causeMessage), allocationId);
    }

}
