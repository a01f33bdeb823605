/*
 * Holds a product name, a cost unit and a vcIds array. Unlike the snapshot beans, it does not
 * extend SnapshotImpl and is built through a three-argument constructor, though its setters can
 * still replace each field afterward.
 */
package com.vmware.cis.license.embedded.server.core.reporting.data.impl;

import com.vmware.cis.license.embedded.server.core.reporting.data.ProductVcGroup;

/**
 * Bean of {@link ProductVcGroup}.
 */
public class ProductVcGroupImpl implements ProductVcGroup {
   private static final long serialVersionUID = 1L;

   private String _productName;
   private String _costUnit;
   private String[] _vcIds;

   /**
    * Stores the arguments as given: nulls are accepted and the array is not copied.
    */
   public ProductVcGroupImpl(String productName, String costUnit, String[] vcIds) {
      _productName = productName;
      _costUnit = costUnit;
      _vcIds = vcIds;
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
   public String getCostUnit() {
      return _costUnit;
   }

   @Override
   public void setCostUnit(String costUnit) {
      _costUnit = costUnit;
   }

   @Override
   public String[] getVcIds() {
      return _vcIds;
   }

   @Override
   public void setVcIds(String[] vcIds) {
      _vcIds = vcIds;
   }
}
