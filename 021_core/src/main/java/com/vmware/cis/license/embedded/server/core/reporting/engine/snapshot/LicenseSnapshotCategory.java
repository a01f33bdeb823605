/*
 * Groups license snapshots by product id, cost unit and license id, and also carries the license
 * name, cost unit number and, for serial-key snapshots, the serial keys. Only license id, cost
 * unit and the base class's product id take part in equals and hashCode, so categories differing
 * only in name, count or keys act as the same map key.
 */
package com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot;

import com.vmware.cis.license.embedded.server.core.reporting.data.LicenseSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.data.SerialKeyLicenseSnapshot;

public class LicenseSnapshotCategory extends SnapshotCategory {

   private String _licenseId;

   private int _costUnitNum;

   private String _licenseName;

   private String[] _serialKeys;

   public LicenseSnapshotCategory(String productId, String productName,
      LicenseSnapshot snapshot)
   {
      super(productId, snapshot.getCostUnit(), productName);

      this._licenseId = snapshot.getLicenseId();
      this._costUnitNum = snapshot.getCostUnitNum();
      this._licenseName = snapshot.getLicenseName();

      // _serialKeys stays null for any other snapshot type, and the second constructor never sets
      // it.
      if (snapshot instanceof SerialKeyLicenseSnapshot) {
         _serialKeys = ((SerialKeyLicenseSnapshot) snapshot).getSerialKeys();
      }
   }

   public LicenseSnapshotCategory(String productId, String productName,
      String licenseId, String licenseName, String costUnit, int costUnitNum)
   {
      super(productId, costUnit, productName);
      this._licenseId = licenseId;
      this._costUnitNum = costUnitNum;
      this._licenseName = licenseName;
   }

   public String getLicenseId() {
      return _licenseId;
   }

   public String getLicenseName() {
      return _licenseName;
   }

   public String[] getSerialKeys() {
      return _serialKeys;
   }

   public int getCostUnitNum() {
      return _costUnitNum;
   }

   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof LicenseSnapshotCategory)) {
         return false;
      }

      if (!super.equals(obj)) {
         return false;
      }

      LicenseSnapshotCategory licenseCategory = (LicenseSnapshotCategory) obj;

      // License id and cost unit must be non-null here; name, cost unit number and serial keys are
      // ignored.
      return (_licenseId.equals(licenseCategory._licenseId) && _costUnit
         .equals(licenseCategory._costUnit));
   }

   @Override
   public int hashCode() {
      // Example with field hashes: license id hash 7 and cost unit hash 2 give 7*31+2=219, then
      // 31*219 plus the base hash.
      int hash = _licenseId.hashCode() * 31 + _costUnit.hashCode();

      hash = 31 * hash + super.hashCode();

      return hash;
   }

}
