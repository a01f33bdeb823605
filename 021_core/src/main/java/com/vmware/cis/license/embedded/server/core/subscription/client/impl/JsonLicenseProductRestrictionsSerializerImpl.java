/*
 * Writes an array of LicenseProductRestriction as a compact JSON array of ProductDetailsData, the
 * same shape the matching deserializer reads. Each restriction is flattened into its product
 * family name as id, product name, edition key, the feature ids of its first capability, and its
 * cost unit limits. A fresh ObjectMapper is configured for each call. IOExceptions from writing
 * are wrapped in SerializeException.
 */
package com.vmware.cis.license.embedded.server.core.subscription.client.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.vmware.cis.license.common.serialization.SerializeException;
import com.vmware.cis.license.common.serialization.impl.BaseSerializer;
import com.vmware.vim.binding.cis.license.CostUnitLimit;
import com.vmware.vim.binding.cis.license.Feature;
import com.vmware.vim.binding.cis.license.LicenseProductCapability;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializes array of LicenseProductRestriction into json format
 *
 */
public class JsonLicenseProductRestrictionsSerializerImpl
     extends BaseSerializer<LicenseProductRestriction[]>
{

   @Override
   public void serializeData(LicenseProductRestriction[] value, OutputStream outputStream)
         throws SerializeException, IOException {
     ObjectMapper objectMapper = new ObjectMapper();
     configureObjectMapper(objectMapper);

      try {
        serializeRestrictions(outputStream, value, objectMapper);
      } catch (IOException e) {
         throw new SerializeException("Failed to serialize value in json format", e);
      }
   }

   private static void serializeRestrictions(
      OutputStream outputStream, LicenseProductRestriction[] restrictions,
         ObjectMapper objectMapper) throws JsonGenerationException, JsonMappingException, IOException {

      List<ProductDetailsData> productDetails = new ArrayList<>();

      for (LicenseProductRestriction licenseProductRestriction : restrictions) {
         // The product family name goes into the id field. When read back, the converter builds
         // the product key as id plus edition, so family "fam" with edition "std" becomes key
         // "famstd".
         ProductDetailsData productDetail = new ProductDetailsData(
               licenseProductRestriction.getProduct().getFamily().getName(),
               licenseProductRestriction.getProduct().getName(),
               licenseProductRestriction.getProduct().getEditionKey(),
               buildFeatureArray(licenseProductRestriction.getCapability()),
               buildCostUnitsDataArray(licenseProductRestriction.getCostUnitsLimit()));

         productDetails.add(productDetail);
      }

      // The list is written as one top-level JSON array, one object per restriction, in input
      // order.
      objectMapper.writeValue(outputStream, productDetails);
   }

   private static String[] buildFeatureArray(LicenseProductCapability[] capability) {
      // Only the first capability's features are written; any further capabilities in the array
      // are not serialized.
      Feature[] features = capability[0].getFeatures();

      String[] featuresLiterals = new String[features.length];
      for (int i = 0; i < features.length; i++) {
        featuresLiterals[i] = features[i].getId();
      }

      return featuresLiterals;
   }

  private static ProductDetailsData.CostUnitData[] buildCostUnitsDataArray(CostUnitLimit[] costUnitLimits) {
     // A null limit array is written as an empty JSON array. This matters because the converter
     // reads the cost unit array's length when deserializing.
     if (costUnitLimits == null) {
         return new ProductDetailsData.CostUnitData[0];
      }

      ProductDetailsData.CostUnitData[] costUnitsData = new ProductDetailsData.CostUnitData[costUnitLimits.length];
      for (int i = 0; i < costUnitLimits.length; i++) {
         // Each limit becomes its unit id, numeric value and enforcement type, in the same order.
         costUnitsData[i] = new ProductDetailsData.CostUnitData(costUnitLimits[i].getUnit().getId(),
                                             costUnitLimits[i].getValue(),
                                             costUnitLimits[i].getEnforcementType());
      }

      return costUnitsData;
   }

  private static void configureObjectMapper(ObjectMapper objectMapper) {
     // Output is written on one line, dates become numeric timestamps, and ALWAYS makes null
     // fields appear explicitly as JSON nulls instead of being left out.
     objectMapper.configure(SerializationFeature.INDENT_OUTPUT, false);
     objectMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, true);
     objectMapper.setSerializationInclusion(JsonInclude.Include.ALWAYS);
  }
}
