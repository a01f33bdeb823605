/*
 * Rebuilds LicenseProductRestriction objects from deserialized product details. Each input element
 * yields exactly one restriction, at the same index. Each restriction holds one capability at the
 * fixed version "7.0", its features built through FeatureUtil, and one cost unit limit per cost
 * unit entry.
 */
package com.vmware.cis.license.embedded.server.core.subscription.client.impl;

import com.vmware.cis.license.common.domain.FeatureUtil;
import com.vmware.cis.license.common.domain.ProductUtil;
import com.vmware.vim.binding.cis.license.CostUnitLimit;
import com.vmware.vim.binding.cis.license.Feature;
import com.vmware.vim.binding.cis.license.LicenseProductCapability;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.impl.cis.license.CostUnitImpl;
import com.vmware.vim.binding.impl.cis.license.CostUnitLimitImpl;
import com.vmware.vim.binding.impl.cis.license.LicenseProductCapabilityImpl;
import com.vmware.vim.binding.impl.cis.license.LicenseProductRestrictionImpl;

/**
 * Converts array of ProductDetailsData object into array of
 * LicenseProductRestriction
 *
 */
public class ProductDetailsDataToProductRestrictionConverter {

   public static LicenseProductRestriction[] buildLicenseProductRestrictions(ProductDetailsData[] productDetails) {
      LicenseProductRestriction[] restrictions = new LicenseProductRestriction[productDetails.length];
      for (int i = 0; i < productDetails.length; i++) {
         // The product key is the id concatenated with the edition. For example, id "fam" and
         // edition "std" give "famstd". The version argument is fixed at "7.0", and the fourth
         // argument is passed as null.
         Product product = ProductUtil.createProduct(
               productDetails[i].getId() + productDetails[i].getLicenseEdition(),
               productDetails[i].getId(),
               "7.0",
               null,
               productDetails[i].getName(),
               productDetails[i].getLicenseEdition());

         // Both arrays are read by length further down, so each element must carry non-null
         // features and cost unit data. The serializer always writes an array for cost units.
         String[] features = productDetails[i].getFeatures();
         ProductDetailsData.CostUnitData[] costUnitsData = productDetails[i].getCostUnitsData();

         LicenseProductRestriction restriction = buildRestriction(
               product, "7.0", features, costUnitsData);

         restrictions[i] = restriction;
      }

      return restrictions;
   }

   private static LicenseProductRestriction buildRestriction(
         Product product, String version, String[] features, ProductDetailsData.CostUnitData[] costUnitsData) {
      LicenseProductRestriction restriction = new LicenseProductRestrictionImpl();
      restriction.setProduct(product);

      LicenseProductCapability capability = new LicenseProductCapabilityImpl();
      capability.setVersion(version);
      // Each feature id becomes one Feature, keeping the JSON order.
      Feature[] featuresList = new Feature[features.length];
      for (int i = 0; i < features.length; i++) {
         featuresList[i] = FeatureUtil.buildFeature(features[i]);
      }
      capability.setFeatures(featuresList);

      // The restriction always gets a single-element capability array, which matches the
      // serializer reading only the first capability.
      restriction.setCapability(new LicenseProductCapability[] { capability });
      restriction.setCostUnitsLimit(buildCostUnitsLimitsFromCostUnitsData(costUnitsData));

      return restriction;
   }

   private static CostUnitLimit[] buildCostUnitsLimitsFromCostUnitsData(ProductDetailsData.CostUnitData[] costUnitsData) {
      // One CostUnitLimit is created per entry, copying unit id, value and enforcement type in
      // order.
      CostUnitLimit[] costUnitsLimits = new CostUnitLimit[costUnitsData.length];
      for (int i = 0; i < costUnitsData.length; i++) {
         costUnitsLimits[i] = new CostUnitLimitImpl(
               new CostUnitImpl(costUnitsData[i].getCostUnitId()),
                                costUnitsData[i].getValue(),
                                costUnitsData[i].getEnforcementType());
      }

      return costUnitsLimits;
   }

}
