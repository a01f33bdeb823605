/*
 * Mutable bean that extends SnapshotImpl with a product id, a product name and an array of
 * LicenseSnapshot. Through LicenseSnapshotImpl, each license can carry AssetSnapshot entries in
 * turn.
 */
package com.vmware.cis.license.embedded.server.core.reporting.data.impl;

import com.vmware.cis.license.embedded.server.core.reporting.data.ProductSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.data.LicenseSnapshot;

/**
 * Bean of {@link ProductSnapshot}.
 */
public class ProductSnapshotImpl extends SnapshotImpl implements ProductSnapshot {
   private static final long serialVersionUID = 1L;

   private String _productId;
   private String _productName;
   /**
    * Shared by reference with the caller of setLicenses, not copied; it is null until set.
    */
   private LicenseSnapshot[] _licenses;

   @Override
   public String getProductId() {
      return _productId;
   }

   @Override
   public void setProductId(String productId) {
      _productId = productId;
   }

   @Override
   public String getProductName() {
      return _productName;
   }

   @Override
   public void setProductName(String productName) {
      _productName = productName;
   }

   @Override
   public LicenseSnapshot[] getLicenses() {
      return _licenses;
   }

   @Override
   public void setLicenses(LicenseSnapshot[] licenses) {
      _licenses = licenses;
   }
}
