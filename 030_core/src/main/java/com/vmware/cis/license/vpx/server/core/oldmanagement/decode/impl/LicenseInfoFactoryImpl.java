/*
 * Builds LicenseInfo objects from decoded license data in four forms: full, leaf, evaluation and
 * unlicensed. Every path that has data goes through createLicenseInfoInt. It copies the key,
 * edition, name, cost unit and total onto a new object, then collects properties in a side list in
 * a fixed order: product identity, expiry, features and addons, subscription, encrypted serial,
 * then free-form properties. When no data is given, eval and unlicensed results are assembled by
 * hand with a zero total and an empty cost unit.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.decode.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData;
import com.vmware.cis.license.vpx.server.core.oldmanagement.SuiteLicenseUtil;
import com.vmware.cis.license.vpx.server.core.oldmanagement.decode.LicenseInfoFactory;
import com.vmware.cis.license.vpx.server.core.oldmanagement.impl.LicenseExpirationUtil;
import com.vmware.vim.binding.vim.LicenseManager.LicenseInfo;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LicenseInfoFactoryImpl implements LicenseInfoFactory {
   /**
    * Returns a not-null instance
    * @param licenseData DlfLicenseData
    * @return LicenseInfo object
    */
   @Override
   public LicenseInfo createLicenseInfo(DlfLicenseData licenseData) {
      // createLicenseInfo and createLeafLicenseInfo both delegate to createLicenseInfoInt, so for
      // the same data they produce equal content; the distinction only matters to the callers
      // choosing between them.
      LicenseInfo licenseInfo = createLicenseInfoInt(licenseData);

      return licenseInfo;
   }

   /**
    * Returns a not-null instance
    * @param licenseData DlfLicenseData
    * @return LicenseInfo object
    */
   @Override
   public LicenseInfo createLeafLicenseInfo(DlfLicenseData licenseData) {
      LicenseInfo licenseInfo = createLicenseInfoInt(licenseData);

      return licenseInfo;
   }

   @Override
   public LicenseInfo createEvalLicenseInfo(DlfLicenseData licenseData, Calendar evalExpiry) {
      LicenseInfo res;
      // With data, the result keeps the decoded edition, name and properties, but its serial key
      // is still replaced below by the fixed eval key, so every result of this method carries that
      // key.
      if (licenseData != null) {
         res = createLicenseInfoInt(licenseData);
      } else {
         // no license data: create a generic evaluation license info
         res = new LicenseInfo();
         res.setEditionKey("eval");
         res.setTotal(0);
         res.setCostUnit("");
         res.setName("Product Evaluation");
         res.setProperties(new KeyAnyValue[] {});
      }
      res.setLicenseKey("00000-00000-00000-00000-00000");
      // Expiry is embedded on both branches after the key is set; evalExpiry is passed through
      // without a null check.
      LicenseExpirationUtil.embedExpiryInformation(evalExpiry, res);
      return res;
   }

   @Override
   public LicenseInfo createUnlicensedLicenseInfo(String licenseKey) {
      LicenseInfo res  = new LicenseInfo();

      // A null key becomes an empty string, so the unlicensed result's key is never null.
      licenseKey = licenseKey != null  ? licenseKey : "";

      res.setProperties(new KeyAnyValue[] {});
      res.setEditionKey("Unlicensed");
      res.setLicenseKey(licenseKey);
      res.setTotal(0);
      res.setCostUnit("");
      res.setName("Unlicensed");

      return res;
   }

   //=========================================================================
   // Private methods
   //=========================================================================

   /**
    * Returns a not-null instance
    * @param licenseData DlfLicenseData
    */
   private LicenseInfo createLicenseInfoInt(DlfLicenseData licenseData) {
      LicenseInfo licenseInfo = new LicenseInfo();
      ArrayList<KeyAnyValue> licenseInfoProps = new ArrayList<KeyAnyValue>();

      fillLicenseInfoData(licenseInfo, licenseData);
      fillLicenseInfoProperties(licenseInfoProps, licenseData);
      // The side list is merged into whatever properties the new object already holds, which
      // nothing earlier in this method sets.
      licenseInfo.setProperties(EvdatixUtil.mergeKeyValues(licenseInfoProps, licenseInfo.getProperties()));

      // Called last, after fillLicenseInfoData has set the cost unit and total that this
      // adjustment depends on.
      SuiteLicenseUtil.setUnlimitedTotalIfSuiteLicenseHasNoCostUnit(licenseInfo);

      return licenseInfo;
   }

   /**
    * Fill in the license info data with provided license data information
    * @param licenseData DlfLicenseData
    */
   private void fillLicenseInfoData(LicenseInfo licenseInfo, DlfLicenseData licenseData) {
      licenseInfo.setLicenseKey(licenseData.getSerialKey());
      licenseInfo.setEditionKey(licenseData.getEditionKey());
      licenseInfo.setName(licenseData.getEditionName());

      List<DlfLicenseData.CostUnit> units = licenseData.getCostUnits();
      if (!Util.isNullOrEmpty(units)) {
         // Only the first cost unit is used and any others are ignored; its capacity is narrowed
         // by the int cast, so a value outside int range does not carry over unchanged.
         DlfLicenseData.CostUnit costUnit = units.get(0);
         licenseInfo.setCostUnit(costUnit.getId());
         licenseInfo.setTotal((int) costUnit.getCapacity());
      } else {
         // Without cost units, the cost unit is empty and the total comes from getTotalUnits
         // instead.
         licenseInfo.setCostUnit("");
         licenseInfo.setTotal(licenseData.getTotalUnits());
      }
   }

   /**
    * Fill in the licenseInfo object data with properties from the provided licenseData
    * @param licenseInfoProps ArrayList<KeyAnyValue> will contain the properties form the LicenseData. A parallel set
    *                                                to LicenseInfo properties.
    * @param licenseData DlfLicenseData
    */
   private void fillLicenseInfoProperties(ArrayList<KeyAnyValue> licenseInfoProps,
                                          DlfLicenseData licenseData) {
      // The order of these calls fixes the order of entries in the resulting property array.
      fillLicenseInfoMainProperties(licenseInfoProps, licenseData);
      fillLicenseInfoExpirationProperties(licenseInfoProps, licenseData);
      fillLicenseInfoFeatures(licenseInfoProps, licenseData);
      fillLicenseInfoSubscription(licenseInfoProps, licenseData);
      fillLicenseInfoEoem(licenseInfoProps, licenseData);
      fillLicenseInfoOtherProperties(licenseInfoProps, licenseData);
   }

   /**
    * Fill main properties of the non expiry related licenseInfo
    * @param licenseInfoProps ArrayList<KeyAnyValue>
    * @param licenseData DlfLicenseData
    */
   private void fillLicenseInfoMainProperties(ArrayList<KeyAnyValue> licenseInfoProps,
                                              DlfLicenseData licenseData) {

      EvdatixUtil.addKeyValue("ProductName", licenseData.getProductName(), licenseInfoProps);
      EvdatixUtil.addKeyValue("ProductVersion", licenseData.getProductVersion(), licenseInfoProps);
      EvdatixUtil.addKeyValue("FileVersion", licenseData.getFileVersion(), licenseInfoProps);
   }

   /**
    * Fill expiration licenseInfo fields with provided licensedata expiry date
    * @param licenseInfoProps ArrayList<KeyAnyValue>
    * @param licenseData DlfLicenseData
    */
   private void fillLicenseInfoExpirationProperties(ArrayList<KeyAnyValue> licenseInfoProps,
                                                    DlfLicenseData licenseData) {
      // Expiry goes into the property list rather than onto the object's own fields, unlike the
      // eval path, which embeds it into the LicenseInfo directly.
      LicenseExpirationUtil.embedExpiryInformation(licenseData.getExpirationDate(), licenseInfoProps);
   }

   /**
    * Fill and add license features to the licenseInfo related data
    * @param licenseInfoProps ArrayList<KeyAnyValue>
    * @param licenseData DlfLicenseData
    */
   private void fillLicenseInfoFeatures(ArrayList<KeyAnyValue> licenseInfoProps,
                                        DlfLicenseData licenseData) {

      // Both lists are iterated without a null check, so the data must supply non-null lists; each
      // entry adds its own "feature" or "addon" pair, so these keys repeat, e.g. three features
      // give three "feature" entries.
      List<String> features = licenseData.getFeatures();
      for (String feature : features) {
         EvdatixUtil.addKeyValue("feature", feature, licenseInfoProps);
      }

      List<String> addonFeatures = licenseData.getAddonFeatures();
      for (String addonFeature : addonFeatures) {
         EvdatixUtil.addKeyValue("addon", addonFeature, licenseInfoProps);
      }
   }

   private void fillLicenseInfoSubscription(ArrayList<KeyAnyValue> licenseInfoProps,
                                            DlfLicenseData licenseData) {
      // Subscription and encrypted serial are added only when present; an absent value adds no key
      // at all rather than a null value.
      if (licenseData != null && licenseData.getSubscription() != null) {
         EvdatixUtil.addKeyValue("subscription", licenseData.getSubscription(), licenseInfoProps);
      }
   }

   private void fillLicenseInfoEoem(ArrayList<KeyAnyValue> licenseInfoProps,
                                    DlfLicenseData licenseData) {
      if (licenseData != null && licenseData.getEncryptedSerialKey() != null) {
         EvdatixUtil.addKeyValue("eoemData", licenseData.getEncryptedSerialKey(), licenseInfoProps);
      }
   }

   private void fillLicenseInfoOtherProperties(ArrayList<KeyAnyValue> licenseInfoProps,
                                               DlfLicenseData licenseData) {

      // Each free-form property is copied with its own key and value unchanged, in the map's
      // keySet iteration order; the map must be non-null.
      Map<String,Object> properties = licenseData.getProperties();

      Set<String> keys = properties.keySet();
      for (String key : keys) {
         Object value = properties.get(key);
         EvdatixUtil.addKeyValue(key, value, licenseInfoProps);
      }
   }

}
