/*
 * Groups asset snapshots by product id and cost unit from the base class, plus asset id, name and
 * scope, so the category can serve as a map key. The snapshot-based constructor sets the product
 * name to an empty string. Equality and hashing require a non-null asset id but allow a null name
 * or scope.
 */
package com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot;

import com.vmware.cis.license.embedded.server.core.reporting.data.AssetSnapshot;

public class AssetSnapshotCategory extends SnapshotCategory {

   private final String _assetId;
   private final String _assetName;
   private final String _assetScope;

   public AssetSnapshotCategory(String productId, AssetSnapshot snapshot) {
      // The product name is fixed to an empty string here; the base class leaves product name out
      // of equals and hashCode, so it does not affect grouping.
      this(productId, "", snapshot.getAssetId(), snapshot.getAssetName(), snapshot
         .getAssetScope(), snapshot.getCostUnit());
   }

   public AssetSnapshotCategory(String productId, String productName,
      String assetId, String assetName, String assetScope, String costUnit)
   {
      super(productId, costUnit, productName);
      this._assetId = assetId;
      this._assetName = assetName;
      this._assetScope = assetScope;
   }

   public String getAssetId() {
      return _assetId;
   }

   public String getAssetName() {
      return _assetName;
   }

   public String getAssetScope() {
      return _assetScope;
   }

   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof AssetSnapshotCategory)) {
         return false;
      }

      if (!super.equals(obj)) {
         return false;
      }

      final AssetSnapshotCategory other = (AssetSnapshotCategory) obj;
      // _assetId is dereferenced without a null check, so it must be non-null for equals and
      // hashCode to work.
      if (!_assetId.equals(other._assetId)) {
         return false;
      }

      // Name and scope are compared null-safely: two nulls count as equal, while one null and one
      // value do not.
      if (this._assetName != null) {
         if (!this._assetName.equals(other._assetName)) {
            return false;
         }
      }
      else if (other._assetName != null) {
         return false;
      }

      if (this._assetScope != null) {
         return this._assetScope.equals(other._assetScope);
      }
      else
         return (other._assetScope == null);
   }

   @Override
   public int hashCode() {
      // A null name or scope adds nothing, matching the null rules in equals; the base hash is
      // folded in last, so product id and cost unit also take part.
      int hash = _assetId.hashCode();

      if (_assetName != null) {
         hash += 31 * _assetName.hashCode();
      }

      if (_assetScope != null) {
         hash += 31 * _assetScope.hashCode();
      }

      hash = 31 * hash + super.hashCode();

      return hash;
   }

}
