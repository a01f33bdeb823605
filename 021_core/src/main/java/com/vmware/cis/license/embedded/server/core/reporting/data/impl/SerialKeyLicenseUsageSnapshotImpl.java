/*
 * Adds a serial-key array to LicenseUsageSnapshotImpl, kept by reference and returned as stored,
 * so a caller that edits the array after setSerialKeys also changes this snapshot.
 */
package com.vmware.cis.license.embedded.server.core.reporting.data.impl;

import com.vmware.cis.license.embedded.server.core.reporting.data.SerialKeyLicenseUsageSnapshot;

/**
 * Bean of {@link SerialKeyLicenseUsageSnapshot}.
 */
public class SerialKeyLicenseUsageSnapshotImpl extends LicenseUsageSnapshotImpl implements SerialKeyLicenseUsageSnapshot {
   private static final long serialVersionUID = 1L;

   private String[] _serialKeys;

   @Override
   public String[] getSerialKeys() {
      return _serialKeys;
   }

   @Override
   public void setSerialKeys(String[] serialKeys) {
      _serialKeys = serialKeys;
   }
}
