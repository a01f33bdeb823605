/*
 * Checked storage failure raised when a hardware ID would duplicate one already stored, with that
 * ID in its message.
 */
package com.vmware.cis.license.entitlement.management.licenseserver;

public class AssetStorageDaoHardwareIdUniquenessViolationException extends AssetsStorageDaoException {
  public AssetStorageDaoHardwareIdUniquenessViolationException(String hardwareId, Throwable cause) {
    super("An asset with hardware ID [%s] already exists.".formatted(hardwareId), cause);
  }
}
