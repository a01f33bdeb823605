/*
 * Mutable snapshot bean that extends SnapshotImpl with a license id and name, a product id, a
 * cost-unit count, an expired flag and an array of AssetSnapshot entries. Its accessors read and
 * write their fields directly.
 */
package com.vmware.cis.license.embedded.server.core.reporting.data.impl;

import com.vmware.cis.license.embedded.server.core.reporting.data.LicenseSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.data.AssetSnapshot;

/**
 * Bean of {@link LicenseSnapshot}.
 */
public class LicenseSnapshotImpl extends SnapshotImpl implements LicenseSnapshot {
   private static final long serialVersionUID = 1L;

   private String _licenseId;
   private String _licenseName;
   private String _productId;
   /**
    * An int, unlike the long counters in SnapshotImpl; it starts at 0.
    */
   private int _costUnitNum;
   private boolean _expired;
   /**
    * The array is stored and returned by reference, not copied, so element changes a caller makes
    * after setMultiVcAssets show through getMultiVcAssets. It is null until set.
    */
   private AssetSnapshot[] _multiVcAssets;

   @Override
   public String getLicenseId() {
      return _licenseId;
   }

   @Override
   public void setLicenseId(String licenseId) {
      _licenseId = licenseId;
   }

   @Override
   public String getLicenseName() {
      return _licenseName;
   }

   @Override
   public void setLicenseName(String licenseName) {
      _licenseName = licenseName;
   }

   @Override
   public String getProductId() {
      return _productId;
   }

   @Override
   public void setProductId(String productId) {
      _productId = productId;
   }

   @Override
   public int getCostUnitNum() {
      return _costUnitNum;
   }

   @Override
   public void setCostUnitNum(int costUnitNum) {
      _costUnitNum = costUnitNum;
   }

   @Override
   public boolean isExpired() {
      return _expired;
   }

   @Override
   public void setExpired(boolean expired) {
      _expired = expired;
   }

   @Override
   public AssetSnapshot[] getMultiVcAssets() {
      return _multiVcAssets;
   }

   @Override
   public void setMultiVcAssets(AssetSnapshot[] multiVcAssets) {
      _multiVcAssets = multiVcAssets;
   }
}
