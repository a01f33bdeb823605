/*
 * Reports a property whose value is present but unacceptable. The three-argument form shows the
 * rejected value and the supported set; the two-argument form carries a free-text cause instead of
 * the value.
 */
package com.vmware.cis.license.entitlement.validation.exception;

import java.util.Collection;

public class InvalidEntitlementPropertyValueException extends EntitlementValidationException {

  public InvalidEntitlementPropertyValueException(
      String propertyName,
      Object invalidValue,
      Collection<?> supportedValues
  ) {
    super(String.format("Invalid value [%s] for property [%s]. Supported values are: %s",
        invalidValue, propertyName, supportedValues));
  }

  public InvalidEntitlementPropertyValueException(String propertyName, String causeMessage) {

    super(String.format("Invalid value for property [%s]. Cause is: %s", propertyName, causeMessage));
  }
}
