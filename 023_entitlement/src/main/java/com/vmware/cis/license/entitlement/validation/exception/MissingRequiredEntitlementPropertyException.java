/*
 * Reports a required property that is null, naming it in brackets; the two-argument form appends a
 * cause, e.g. "Missing value for required property [components]. Cause is: components cannot be
 * null".
 */
package com.vmware.cis.license.entitlement.validation.exception;

public class MissingRequiredEntitlementPropertyException extends EntitlementValidationException {

  public MissingRequiredEntitlementPropertyException(String propertyName) {
    super(String.format("Missing value for required property [%s]", propertyName));
  }

  public MissingRequiredEntitlementPropertyException(String propertyName, String causeMessage) {
    super(String.format("Missing value for required property [%s]. Cause is: %s", propertyName, causeMessage));
  }
}
