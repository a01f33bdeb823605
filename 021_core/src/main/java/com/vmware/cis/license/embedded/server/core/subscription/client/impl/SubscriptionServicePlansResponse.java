/*
 * Maps the JSON reply for one service instance's plans into read-only objects. The top object
 * holds a plans array, and each plan holds a service instance record, an array of product
 * configurations and a restrictions object. Jackson sets the private fields by their JsonProperty
 * names, and each getter hands back that field as stored, arrays included, so callers share them.
 * Every value, even counts and dates, is kept as the raw string from the reply.
 */
package com.vmware.cis.license.embedded.server.core.subscription.client.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SubscriptionServicePlansResponse {

   @JsonProperty("plans")
   private Plan[] _plans;

   public Plan[] getPlans() {
      return _plans;
   }

   /**
    * Unknown keys in a plan are skipped, so extra data in the reply doesn't break reading it.
    */
   @JsonIgnoreProperties(ignoreUnknown = true)
   public static class Plan {

      /**
       * Read from the key serviceInstanceItem; this is a fuller record than the item class of the
       * instances response, which maps just two of these keys.
       */
      @JsonProperty("serviceInstanceItem")
      private ServiceInstanceItem _serviceInstanceItem;
      /**
       * The JSON keys are products and, below, restrictions, not the field names.
       */
      @JsonProperty("products")
      private ProductConfig[] _productConfigs;
      @JsonProperty("restrictions")
      private ProductsRestrictions _productsRestrictions;

      public ServiceInstanceItem getServiceInstanceItem() {
         return _serviceInstanceItem;
      }

      public ProductConfig[] getProductConfigs() {
         return _productConfigs;
      }

      public ProductsRestrictions getProductsRestrictions() {
         return _productsRestrictions;
      }

      /**
       * Describes the subscribed service: its account and instance IDs plus term, expiry, product
       * family, base SKU and status, each left as text for the caller to parse.
       */
      @JsonIgnoreProperties(ignoreUnknown = true)
      public static class ServiceInstanceItem {

         @JsonProperty("customerNumber")
         private String _customerNumber;
         @JsonProperty("entitlementAccountNumber")
         private String _entitlementAccountNumber;
         @JsonProperty("serviceInstanceID")
         private String _serviceInstanceID;
         @JsonProperty("tenantType")
         private String _tenantType;
         @JsonProperty("entitlementName")
         private String _entitlementName;
         @JsonProperty("subscriptionTerm")
         private String _subscriptionTerm;
         /**
          * Expiry date as the reply formats it; nothing here parses or validates it.
          */
         @JsonProperty("subscriptionExpDate")
         private String _subscriptionExpDate;
         @JsonProperty("productFamilyCode")
         private String _productFamilyCode;
         @JsonProperty("productFamilyDescription")
         private String _productFamilyDescription;
         @JsonProperty("termPraxis")
         private String _termPraxis;
         @JsonProperty("baseSku")
         private String _baseSku;
         @JsonProperty("baseSkuDesc")
         private String _baseSkuDesc;
         @JsonProperty("baseSkuLongDesc")
         private String _baseSkuLongDesc;
         @JsonProperty("status")
         private String _status;

         public String getCustomerNumber() {
            return _customerNumber;
         }

         public String getEntitlementAccountNumber() {
            return _entitlementAccountNumber;
         }

         public String getServiceInstanceID() {
            return _serviceInstanceID;
         }

         public String getTenantType() {
            return _tenantType;
         }

         public String getEntitlementName() {
            return _entitlementName;
         }

         public String getSubscriptionTerm() {
            return _subscriptionTerm;
         }

         public String getSubscriptionExpDate() {
            return _subscriptionExpDate;
         }

         public String getProductFamilyCode() {
            return _productFamilyCode;
         }

         public String getProductFamilyDescription() {
            return _productFamilyDescription;
         }

         public String getTermPraxis() {
            return _termPraxis;
         }

         public String getBaseSku() {
            return _baseSku;
         }

         public String getBaseSkuDesc() {
            return _baseSkuDesc;
         }

         public String getBaseSkuLongDesc() {
            return _baseSkuLongDesc;
         }

         public String getStatus() {
            return _status;
         }

      }

      /**
       * One licensed product within the plan, with its version, edition, quantity and unit,
       * capacity type and feature list.
       */
      @JsonIgnoreProperties(ignoreUnknown = true)
      public static class ProductConfig {

         @JsonProperty("productDescription")
         private String _productDescription;
         @JsonProperty("productID")
         private String _productID;
         @JsonProperty("licenseVersion")
         private String _licenseVersion;
         @JsonProperty("licenseEdition")
         private String _licenseEdition;
         @JsonProperty("fileVersion")
         private String _fileVersion;
         /**
          * Quantity stays a string, so any numeric use has to parse it and handle text that isn't
          * a number.
          */
         @JsonProperty("quantity")
         private String _quantity;
         @JsonProperty("unitOfMeasure")
         private String _unitOfMeasure;
         @JsonProperty("capacityType")
         private String _capacityType;
         /**
          * Features arrive as a JSON array of strings; the field stays null when the key is
          * absent.
          */
         @JsonProperty("features")
         private String[] _features;

         public String getProductDescription() {
            return _productDescription;
         }

         public String getProductID() {
            return _productID;
         }

         public String getLicenseVersion() {
            return _licenseVersion;
         }

         public String getLicenseEdition() {
            return _licenseEdition;
         }

         public String getFileVersion() {
            return _fileVersion;
         }

         public String getQuantity() {
            return _quantity;
         }

         public String getUnitOfMeasure() {
            return _unitOfMeasure;
         }

         public String getCapacityType() {
            return _capacityType;
         }

         public String[] getFeatures() {
            return _features;
         }

      }

      /**
       * Limits attached to the plan; only the host count is mapped, and other keys are ignored.
       */
      @JsonIgnoreProperties(ignoreUnknown = true)
      public static class ProductsRestrictions {

         /**
          * Host count is kept as text, like the other numeric fields.
          */
         @JsonProperty("numberOfHosts")
         private String _numberOfHosts;

         public String getNumberOfHosts() {
            return _numberOfHosts;
         }

      }

   }

}
