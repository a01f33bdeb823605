/*
 * Base checked exception for asset hardware ID storage failures, carrying message and cause.
 */
package com.vmware.cis.license.entitlement.management.licenseserver;

public class AssetsStorageDaoException extends Exception {
  public AssetsStorageDaoException(String message, Throwable cause) {
    super(message, cause);
  }
}
