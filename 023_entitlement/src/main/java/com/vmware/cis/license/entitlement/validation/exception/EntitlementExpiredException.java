/*
 * Signals an entitlement past its expiration; carries only a message.
 */
package com.vmware.cis.license.entitlement.validation.exception;

public class EntitlementExpiredException extends EntitlementValidationException {

  public EntitlementExpiredException(String message) {
    super(message);
  }
}
