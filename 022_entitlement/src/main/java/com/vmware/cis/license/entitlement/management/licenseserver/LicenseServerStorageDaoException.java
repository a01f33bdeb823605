/*
 * Checked exception for license server detail storage failures, keeping message and cause.
 */
package com.vmware.cis.license.entitlement.management.licenseserver;

public class LicenseServerStorageDaoException extends Exception {
  public LicenseServerStorageDaoException(String message, Throwable cause) {
    super(message, cause);
  }
}
