/*
 * Mutable bean that holds one usage record as a single flat object. License, product, expiration,
 * asset, scope and VCenter fields sit next to the capacity and usage fields inherited from
 * SnapshotImpl. Each accessor reads or writes only its own field, with no validation or derived
 * values. SerialKeyLicenseUsageSnapshotImpl extends this class with serial keys.
 */
package com.vmware.cis.license.embedded.server.core.reporting.data.impl;

import com.vmware.cis.license.embedded.server.core.reporting.data.LicenseUsageSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.data.VCenter;

/**
 * Bean of {@link LicenseUsageSnapshot}.
 */
public class LicenseUsageSnapshotImpl extends SnapshotImpl implements LicenseUsageSnapshot {
   private static final long serialVersionUID = 1L;

   private String _licenseId;
   private String _licenseName;
   /**
    * An int, the same as the count in LicenseSnapshotImpl; it starts at 0.
    */
   private int _costUnitNum;
   private String _productId;
   private String _productName;
   /**
    * A plain long with no range check; it reads 0 until setExpirationTimestamp is called.
    */
   private long _expirationTimestamp;
   private String _assetId;
   private String _assetName;
   /**
    * _scope and _vcName are free text, and nothing here checks them against the entries of
    * _vcGroup.
    */
   private String _scope;
   private String _vcName;
   /**
    * The VCenter array is kept by reference: getVcGroup returns the same array that setVcGroup
    * received, so a caller's later edits to it show here. It is null until set.
    */
   private VCenter[] _vcGroup;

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
   public int getCostUnitNum() {
      return _costUnitNum;
   }

   @Override
   public void setCostUnitNum(int costUnitNum) {
      _costUnitNum = costUnitNum;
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
   public String getProductName() {
      return _productName;
   }

   @Override
   public void setProductName(String productName) {
      _productName = productName;
   }

   @Override
   public long getExpirationTimestamp() {
      return _expirationTimestamp;
   }

   @Override
   public void setExpirationTimestamp(long expirationTimestamp) {
      _expirationTimestamp = expirationTimestamp;
   }

   @Override
   public String getAssetId() {
      return _assetId;
   }

   @Override
   public void setAssetId(String assetId) {
      _assetId = assetId;
   }

   @Override
   public String getAssetName() {
      return _assetName;
   }

   @Override
   public void setAssetName(String assetName) {
      _assetName = assetName;
   }

   @Override
   public String getScope() {
      return _scope;
   }

   @Override
   public void setScope(String scope) {
      _scope = scope;
   }

   @Override
   public String getVcName() {
      return _vcName;
   }

   @Override
   public void setVcName(String vcName) {
      _vcName = vcName;
   }

   @Override
   public VCenter[] getVcGroup() {
      return _vcGroup;
   }

   @Override
   public void setVcGroup(VCenter[] vcGroup) {
      _vcGroup = vcGroup;
   }
}
