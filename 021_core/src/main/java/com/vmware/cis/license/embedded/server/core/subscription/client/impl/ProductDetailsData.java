/*
 * Plain data holder whose fields match the JSON shape used to store product restrictions: an id, a
 * name, an edition, feature ids and cost unit entries. The no-argument constructors let Jackson
 * create instances while reading JSON. The full constructors are used when building from
 * restrictions. The toString methods print arrays element by element through Arrays.toString.
 */
package com.vmware.cis.license.embedded.server.core.subscription.client.impl;

import java.util.Arrays;

public class ProductDetailsData {
   /**
    * When built by the serializer this holds the product family name; the converter uses it as
    * product id and as the prefix of the product key.
    */
   private String id;
   private String name;
   private String licenseEdition;
   /**
    * Feature identifiers taken from a single capability. The getter returns this array itself.
    */
   private String[] features;
   private CostUnitData[] costUnitsData;

   public ProductDetailsData() {
   }

   public ProductDetailsData(
      String id, String name, String licenseEdition,
      String[] features, CostUnitData[] costUnitsData) {
      this.id = id;
      this.name = name;
      this.licenseEdition = licenseEdition;
      this.features = features;
      this.costUnitsData = costUnitsData;
   }

   public String getId() {
      return id;
   }

   public String getName() {
      return name;
   }

   public String getLicenseEdition() {
      return licenseEdition;
   }

   public String[] getFeatures() {
      return features;
   }

   public CostUnitData[] getCostUnitsData() {
      return costUnitsData;
   }

   @Override
   public String toString() {
      return "ProductDetailsData{" +
         "id='" + id + '\'' +
         ", name='" + name + '\'' +
         ", licenseEdition='" + licenseEdition + '\'' +
         ", features=" + Arrays.toString(features) +
         ", costUnitsData=" + Arrays.toString(costUnitsData) +
         '}';
   }

   /**
    * One cost unit limit: unit id, numeric limit and enforcement type, nested so the whole
    * structure reads as one JSON document.
    */
   public static class CostUnitData {

      private String costUnitId;
      private long value;
      private String enforcementType;

      public CostUnitData() {
      }

      public CostUnitData(String costUnitId, long value, String enforcementType) {
         this.costUnitId = costUnitId;
         this.value = value;
         this.enforcementType = enforcementType;
      }

      public String getCostUnitId() {
         return costUnitId;
      }

      public long getValue() {
         return value;
      }

      public String getEnforcementType() {
         return enforcementType;
      }

      @Override
      public String toString() {
         return "CostUnitData{" +
            "costUnitId='" + costUnitId + '\'' +
            ", value=" + value +
            ", enforcementType='" + enforcementType + '\'' +
            '}';
      }
   }

}
