/*
 * Turns a stored subscription license entity into a LicenseInfo. It checks the entity's product
 * name, version and extra properties, then takes the base64, gzip-serialized product restrictions
 * out of those properties and decodes them. Only the first restriction is used. Its product,
 * features and cost limit fill the result, and product, feature and key entries are added to a
 * copy of the property list.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.decode.impl;

import com.vmware.cis.license.common.misc.CodecUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSubscriptionException;
import com.vmware.cis.license.embedded.server.core.subscription.client.impl.SerializeUtil;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.impl.SubscriptionLicenseKeyUtil;
import com.vmware.cis.license.vpx.server.core.oldmanagement.decode.SubscriptionLicenseDecoder;
import com.vmware.vim.binding.cis.license.CostUnitLimit;
import com.vmware.vim.binding.cis.license.Feature;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.cis.license.ProductFamily;
import com.vmware.vim.binding.vim.LicenseManager;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.ArrayList;
import java.util.Arrays;

public class SubscriptionLicenseDecoderImpl implements SubscriptionLicenseDecoder {

   @Override
   public LicenseManager.LicenseInfo decodeSubscriptionLicense(LicenseEntity licenseEntity)
         throws DecodeSubscriptionException {
      String productFamilyName = licenseEntity.getProductName();
      String productVersion = licenseEntity.getProductVersion();
      KeyAnyValue[] licenseAdditionalProperties = licenseEntity.getLicenseAdditionalProperties();

      // Throws DecodeSubscriptionException when the name, the version or the property array is
      // null or empty, before any decoding starts.
      validateInput(productFamilyName, productVersion, licenseAdditionalProperties);

      LicenseManager.LicenseInfo licenseInfo = new LicenseManager.LicenseInfo();

      String encodedRestrictions = (String) EvdatixUtil.findFirstValue(
            "encodedRestrictions", licenseAdditionalProperties);

      // Arrays.asList gives a fixed-size list, so the properties are copied into an ArrayList that
      // can have entries removed and appended.
      ArrayList<KeyAnyValue> mutableLicenseAdditionalProperties =
            new ArrayList<KeyAnyValue>(Arrays.asList(licenseAdditionalProperties));
      // Drops the encoded blob so it is not returned among the LicenseInfo properties.
      EvdatixUtil.removeKeyValue("encodedRestrictions",
            mutableLicenseAdditionalProperties);

      // Only the first decoded restriction is used; an empty decoded array would fail here with an
      // index error.
      LicenseProductRestriction restriction =
            decodeSubscriptionRestrictions(encodedRestrictions)[0];

      Product product = restriction.getProduct();

      addProductProperties(licenseInfo, mutableLicenseAdditionalProperties, product);

      addFeatureProperties(mutableLicenseAdditionalProperties, restriction);

      // The key comes from the entity's family name and version, not from the decoded restriction.
      String licenseKey =
            SubscriptionLicenseKeyUtil.getApplicableLicenseKeyForSubscribedAsset(
                  productFamilyName, productVersion);
      // Must run before the list is turned into an array below, because it may append the eoem
      // entries.
      addLicenseKeyProperties(licenseKey, mutableLicenseAdditionalProperties);

      KeyAnyValue[] keyAnyValues = mutableLicenseAdditionalProperties.toArray(new KeyAnyValue[0]);
      licenseInfo.setProperties(keyAnyValues);

      licenseInfo.setLicenseKey(licenseKey);

      CostUnitLimit[] costUnitsLimits = restriction.getCostUnitsLimit();
      if (!Util.isNullOrEmpty(costUnitsLimits)) {
         // Only the first cost-unit limit counts, and its value is narrowed to int for the total.
         CostUnitLimit costUnit = costUnitsLimits[0];
         licenseInfo.setCostUnit(costUnit.getUnit().getId());
         licenseInfo.setTotal((int) costUnit.getValue());
      } else {
         // With no cost limits the result still gets defined values: an empty unit and a total of
         // 0.
         licenseInfo.setCostUnit("");
         licenseInfo.setTotal(0);
      }

      return licenseInfo;
   }

   private void validateInput(String productFamilyName, String fileVersion,
         KeyAnyValue[] licenseAdditionalProperties)
         throws DecodeSubscriptionException {
      boolean inputValid =
            !(Util.isNullOrEmpty(productFamilyName) || Util.isNullOrEmpty(fileVersion) || Util
                  .isNullOrEmpty(licenseAdditionalProperties));
      if (!inputValid) {
         throw new DecodeSubscriptionException("Invalid subscription license data.");
      }
   }

   /**
    * Base64-decodes the string, then deserializes the gzipped bytes into restrictions. A
    * DeserializeException is rethrown as DecodeSubscriptionException with the cause kept.
    */
   private static LicenseProductRestriction[] decodeSubscriptionRestrictions(
         String encodedRestrictions)
         throws DecodeSubscriptionException {
      try {
         byte[] data = CodecUtil.decodeBase64(encodedRestrictions);
         LicenseProductRestriction[] decodedRestrictions =
               SerializeUtil.deserialzeGzippedByteArrayToRestrictions(data);
         return decodedRestrictions;
      } catch (DeserializeException e) {
         throw new DecodeSubscriptionException(
               "Deserialization of product restrictions for subscription license failed.",
               e);
      }
   }

   private void addProductProperties(LicenseManager.LicenseInfo licenseToAssignInfo,
         ArrayList<KeyAnyValue> mutableLicenseAdditionalProperties, Product product) {
      licenseToAssignInfo.setName(product.getName());
      licenseToAssignInfo.setEditionKey(product.getEditionKey());

      ProductFamily productFamily = product.getFamily();
      // Family name and version come from the decoded product and are appended after the entity's
      // existing properties.
      EvdatixUtil.addKeyValue("ProductName", productFamily.getName(),
            mutableLicenseAdditionalProperties);
      EvdatixUtil.addKeyValue("ProductVersion", productFamily.getVersion(),
            mutableLicenseAdditionalProperties);
   }

   private void addFeatureProperties(
         ArrayList<KeyAnyValue> mutableLicenseAdditionalProperties,
         LicenseProductRestriction restriction) {
      // Only the first capability's features are read, and each feature id becomes its own
      // "feature" entry.
      Feature[] features = restriction.getCapability()[0].getFeatures();
      for (Feature feature : features) {
         EvdatixUtil.addKeyValue("feature", feature.getId(), mutableLicenseAdditionalProperties);
      }
   }

   private String addLicenseKeyProperties(String licenseKey,
         ArrayList<KeyAnyValue> mutableLicenseAdditionalProperties) {
      // For any key other than this fixed one, marks eoem as true and adds the encrypted form of
      // the key as eoemData; for the fixed key, neither entry is added.
      if (!licenseKey.equals("SUBSC-00000-00000-00000-RIBED")) {
         EvdatixUtil.addKeyValue("eoem", Boolean.TRUE.toString(),
               mutableLicenseAdditionalProperties);

         String encryptedSerialKey = SubscriptionLicenseKeyUtil.encryptSerialKey(licenseKey);
         EvdatixUtil.addKeyValue("eoemData", encryptedSerialKey,
               mutableLicenseAdditionalProperties);
      }
      return licenseKey;
   }
}
