/*
 * Checked exception that parse and previewMyVMwareSync throw for an empty, unreadable or malformed
 * report, optionally wrapping the underlying cause.
 */
package com.vmware.license.myvmware.client.sync.internal.inventoryreport;

/**
 * The license inventory report cannot be read.
 */
public class LicenseInventoryReportParseException extends Exception {
   private static final long serialVersionUID = 1L;

   public LicenseInventoryReportParseException(String message) {
      super(message);
   }

   public LicenseInventoryReportParseException(String message, Throwable cause) {
      super(message, cause);
   }
}
