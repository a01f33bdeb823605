/*
 * Extends LicenseSnapshotImpl with an array of serial keys, stored and returned by reference with
 * no copy or check. The array is null until setSerialKeys is called.
 */
package com.vmware.cis.license.embedded.server.core.reporting.data.impl;

import com.vmware.cis.license.embedded.server.core.reporting.data.SerialKeyLicenseSnapshot;

/**
 * Bean of {@link SerialKeyLicenseSnapshot}.
 */
public class SerialKeyLicenseSnapshotImpl extends LicenseSnapshotImpl implements SerialKeyLicenseSnapshot {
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
