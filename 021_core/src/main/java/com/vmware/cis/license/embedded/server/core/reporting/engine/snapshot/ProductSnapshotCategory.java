/*
 * Groups product snapshots by product id and cost unit only; the product name is carried for
 * display but, as in the base class, plays no part in equality.
 */
package com.vmware.cis.license.embedded.server.core.reporting.engine.snapshot;

import com.vmware.cis.license.embedded.server.core.reporting.data.ProductSnapshot;

public class ProductSnapshotCategory extends SnapshotCategory {

   public ProductSnapshotCategory(ProductSnapshot snapshot) {
      this(snapshot.getProductId(), snapshot.getCostUnit(), snapshot
         .getProductName());
   }

   public ProductSnapshotCategory(String productId, String costUnit,
      String productName)
   {
      super(productId, costUnit, productName);
   }

   @Override
   public String getProductName() {
      return _productName;
   }

   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof ProductSnapshotCategory)) {
         return false;
      }

      // The other object must also be a ProductSnapshotCategory; beyond that the base comparison
      // decides, so the base hashCode stays consistent.
      return super.equals(obj);
   }

   @Override
   public int hashCode() {
      return super.hashCode();
   }
}
