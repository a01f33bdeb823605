/*
 * Base key for grouping snapshots: product id and cost unit decide equals and hashCode, while
 * product name is carried along without affecting them. Subclasses add their own fields and chain
 * to these methods.
 */
package com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot;

public class SnapshotCategory {
   protected String _productId;
   protected String _costUnit;
   protected String _productName;

   public SnapshotCategory(String productId, String costUnit,
      String productName)
   {
      this._productId = productId;
      this._costUnit = costUnit;
      this._productName = productName;
   }

   public String getProductId() {
      return _productId;
   }

   public String getCostUnit() {
      return _costUnit;
   }

   public String getProductName() {
      return _productName;
   }

   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof SnapshotCategory)) {
         return false;
      }

      SnapshotCategory other = (SnapshotCategory) obj;

      // Both fields are dereferenced without null checks, so product id and cost unit must be set
      // for any category used as a key.
      return _productId.equals(other._productId)
         && _costUnit.equals(other._costUnit);
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      // Example with field hashes 5 and 3: 31*1+5=36, then 31*36+3=1119.
      result = prime * result + _productId.hashCode();
      result = prime * result + _costUnit.hashCode();
      return result;
   }

}
