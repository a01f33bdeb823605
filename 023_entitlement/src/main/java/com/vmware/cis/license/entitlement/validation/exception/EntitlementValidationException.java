/*
 * Checked base exception for entitlement content failures; subclasses format the message.
 */
package com.vmware.cis.license.entitlement.validation.exception;

public class EntitlementValidationException extends Exception {

  public EntitlementValidationException(String message) {
    super(message);
  }
}
