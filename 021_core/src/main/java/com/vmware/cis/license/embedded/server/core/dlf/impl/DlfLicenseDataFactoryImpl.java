/*
 * Builds a DlfLicenseData from one serial key and one dormant license file. The key is checked
 * against that single DLF by a LicenseChecker, and the resulting LicenseAttributes are copied over
 * in a fixed order: main properties, then extended attributes (partly delegated to the cost unit,
 * entitlement, feature and property processors), then addon features and expiration. Last comes
 * post-processing that fills defaults and applies ESX 4.0 adjustments. Checker exceptions become
 * DlfLicenseDataDecoderException, with the reason extracted by DlfUtil, and missing required
 * fields raise INTERNAL.
 */
package com.vmware.cis.license.embedded.server.core.dlf.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData.CostUnit;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData.Entitlement;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoderException;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoderException.ReasonType;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataFactory;
import com.vmware.cis.license.embedded.server.core.dlf.DlfUtil;
import com.vmware.cis.license.embedded.server.core.dlf.impl.processors.CostUnitsProcessor;
import com.vmware.cis.license.embedded.server.core.dlf.impl.processors.EntitlementsProcessor;
import com.vmware.cis.license.embedded.server.core.dlf.impl.processors.FeaturesProcessor;
import com.vmware.cis.license.embedded.server.core.dlf.impl.processors.LimitValueEvaluator;
import com.vmware.cis.license.embedded.server.core.dlf.impl.processors.PropertiesProcessor;
import com.vmware.licensecheck.DLFException;
import com.vmware.licensecheck.DLFListFactory;
import com.vmware.licensecheck.DormantLicense;
import com.vmware.licensecheck.LicenseAttributes;
import com.vmware.licensecheck.LicenseChecker;
import com.vmware.licensecheck.SerialNumException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DlfLicenseDataFactoryImpl implements DlfLicenseDataFactory {

   private static final Log _log = LogFactory.getLog(DlfLicenseDataFactoryImpl.class.getName());
   private final LicenseChecker _licensechecker = new LicenseChecker(false);
   private final CostUnitsProcessor _costUnitsProcessor;
   private final EntitlementsProcessor _entitlementsProcessor;
   private final FeaturesProcessor _featuresProcessor;
   private final PropertiesProcessor _propertiesProcessor;
   /**
    * These constants are used only by the two ESX workaround methods at the end.
    */
   static final String ESX_PRODUCT_NAME = "VMware ESX Server";
   static final String ESX_VERSION_4_0 = "4.0";
   static final String ESX_EDITION_ENTERPRISE_PLUS = "esxEnterprisePlus";
   static final String ESX_EDITION_EVAL = "esxEval";
   static final String ESX_FEATURE_SPBM = "spbm";

   /**
    * The same evaluator is shared by the cost unit and entitlement processors.
    */
   public DlfLicenseDataFactoryImpl(LimitValueEvaluator limitValueEvaluator) {
      _costUnitsProcessor = new CostUnitsProcessor(limitValueEvaluator);
      _entitlementsProcessor = new EntitlementsProcessor(limitValueEvaluator);
      _featuresProcessor = new FeaturesProcessor();
      _propertiesProcessor = new PropertiesProcessor();
   }

   @Override
   public DlfLicenseData buildDlfLicenseData(
         String serialKey, DormantLicense dormantLicense, String failOverFileVersion) throws DlfLicenseDataDecoderException {
      // Decoding and parsing happen in order, and any failure in either stage propagates, so a
      // partially filled result is never returned.
      LicenseAttributes licenseAttributes = licenseCheckerDecode(serialKey, dormantLicense);

      DlfLicenseData dlfLicenseData = parseLicenseAttributes(licenseAttributes, failOverFileVersion);

      return dlfLicenseData;
   }

   private LicenseAttributes licenseCheckerDecode(String serialKey, DormantLicense dormantLicense)
         throws DlfLicenseDataDecoderException {
      // The checker is given a list holding only this DLF, so a successful check belongs to
      // exactly this file, which lets the decoder test DLFs one at a time.
      List<DormantLicense> dormantLicenses = new ArrayList<DormantLicense>();
      dormantLicenses.add(dormantLicense);

      DLFListFactory dlfListFactory = new DLFListFactory(dormantLicenses);
      try {
         LicenseAttributes licenseAttributes = _licensechecker.checkSerial(serialKey, dlfListFactory);
         return licenseAttributes;
      } catch (DLFException de) {
         // Both checked exception types map through DlfUtil to a reason type, and the cause is
         // kept; the decoder treats a LICENSE_FILE_NOT_FOUND reason as "no match".
         throw new DlfLicenseDataDecoderException(
               DlfUtil.extractDlfLicenseDataDecoderExceptionReason(de), de);
      } catch (SerialNumException sne) {
         throw new DlfLicenseDataDecoderException(
               DlfUtil.extractDlfLicenseDataDecoderExceptionReason(sne), sne);
      }
   }

   private DlfLicenseData parseLicenseAttributes(LicenseAttributes licenseAttributes, String failOverFileVersion)
         throws DlfLicenseDataDecoderException {
      DlfLicenseData licenseData = new DlfLicenseData();

      // The properties map must exist before parsing, because the data-export step merges into it
      // and post-processing checks it for "eoem".
      licenseData.setProperties(new HashMap<String, Object>());
      // Order matters: totalUnits is set by the main properties before the cost units read it, and
      // post-processing depends on the product version, edition and properties already being
      // filled.
      parseMainProperties(licenseData, licenseAttributes);
      parseExtendedAttributes(licenseData, licenseAttributes);
      parseAddonFeatures(licenseData, licenseAttributes);
      parseLicenseExpiration(licenseData, licenseAttributes);
      postprocessLicenseData(licenseData, failOverFileVersion);

      return licenseData;
   }

   private void parseMainProperties(DlfLicenseData licenseData, LicenseAttributes licenseAttributes)
         throws DlfLicenseDataDecoderException {
      licenseData.setEditionKey(licenseAttributes.getLicenseEdition());
      // Edition key, serial, product name and product version are required; total units is copied
      // without any check.
      checkAndThrowIfEmpty(licenseData.getEditionKey(), "editionKey");

      licenseData.setSerialKey(licenseAttributes.getSerial());
      checkAndThrowIfEmpty(licenseData.getSerialKey(), "serialKey");

      licenseData.setTotalUnits(licenseAttributes.getCount());

      licenseData.setProductName(licenseAttributes.getProductName());
      checkAndThrowIfEmpty(licenseData.getProductName(), "productName");

      licenseData.setProductVersion(licenseAttributes.getLicenseVersion());
      checkAndThrowIfEmpty(licenseData.getProductVersion(), "productVersion");
   }

   private void parseExtendedAttributes(DlfLicenseData licenseData, LicenseAttributes licenseAttributes)
         throws DlfLicenseDataDecoderException {
      // The lists start empty even when there are no extended attributes, so later add and addAll
      // calls never hit null; the entitlement list is later replaced by the processor's result.
      licenseData.setFeatures(new ArrayList<String>());
      licenseData.setCostUnits(new ArrayList<CostUnit>());
      licenseData.setEntitlements(new ArrayList<Entitlement>());

      HashMap<String, String> extendedAttributes = licenseAttributes.getExtendedAttributes();

      if (extendedAttributes != null) {
         processExtendedAttributeFileVersion(licenseData, extendedAttributes);
         // Entitlements must be set before cost units, since the cost unit processor receives the
         // entitlements and the total units.
         processExtendedAttributeEntitlement(licenseData, extendedAttributes);
         processExtendedAttributeCapacityType(licenseData, extendedAttributes);
         processExtendedAttributeEnable(licenseData, extendedAttributes);
         processExtendedAttributeDesc(licenseData, extendedAttributes);
         processExtendedAttributeSubscription(licenseData, extendedAttributes);
         processExtendedAttributeSuiteLicense(licenseData, extendedAttributes);
         processExtendedAttributeSuiteDesc(licenseData, extendedAttributes);
         processExtendedAttributeDataExport(licenseData, extendedAttributes);
      }
   }

   private void processExtendedAttributeFileVersion(DlfLicenseData licenseData,
         HashMap<String, String> extendedAttributes) {
      // When FileVersion is absent, the file version stays unset and post-processing derives it.
      String value = extendedAttributes.get("FileVersion");
      if (value != null) {
         licenseData.setFileVersion(value);
      }
   }

   private void processExtendedAttributeEntitlement(DlfLicenseData licenseData,
         Map<String, String> extendedAttributes) throws DlfLicenseDataDecoderException {
      List<Entitlement> entitlements = _entitlementsProcessor.getEntitlements(extendedAttributes);
      licenseData.setEntitlements(entitlements);
   }

   private void processExtendedAttributeCapacityType(DlfLicenseData licenseData,
         HashMap<String, String> extendedAttributes)
               throws DlfLicenseDataDecoderException {
      List<CostUnit> costUnits = _costUnitsProcessor.getCostUnits(extendedAttributes,
            licenseData.getEntitlements(), licenseData.getTotalUnits());

      // The cost units are appended to the list created above rather than replacing it.
      licenseData.getCostUnits().addAll(costUnits);
   }

   private void processExtendedAttributeEnable(DlfLicenseData licenseData,
         HashMap<String, String> extendedAttributes) {
      List<String> features = _featuresProcessor.getFeatures(extendedAttributes);
      // The features are appended here; the ESX workaround may add one more later.
      for (String feature : features) {
         licenseData.getFeatures().add(feature);
      }
   }

   private void processExtendedAttributeDesc(DlfLicenseData licenseData,
         HashMap<String, String> extendedAttributes) {
      // The "desc" attribute becomes the edition name; without it, post-processing falls back to
      // the product name.
      String value = extendedAttributes.get("desc");
      if (value != null) {
         licenseData.setEditionName(value);
      }
   }

   private void processExtendedAttributeSubscription(DlfLicenseData licenseData,
         HashMap<String, String> extendedAttributes) {
      String value = extendedAttributes.get("subscription");
      if (value != null) {
         licenseData.setSubscription(value);
      }
   }

   private void processExtendedAttributeSuiteLicense(DlfLicenseData licenseData,
         HashMap<String, String> extendedAttributes) {
      String value = extendedAttributes.get("suiteLicense");
      if (value != null) {
         licenseData.setSuiteLicense(value);
      }
   }

   private void processExtendedAttributeSuiteDesc(DlfLicenseData licenseData,
         HashMap<String, String> extendedAttributes) {
      String value = extendedAttributes.get("suiteDesc");
      if (value != null) {
         licenseData.setSuiteName(value);
      }
   }

   private void processExtendedAttributeDataExport(DlfLicenseData licenseData,
         Map<String, String> extendedAttributes) {
      Map<String, Object> propertiesToExport = _propertiesProcessor.getProperties(extendedAttributes);
      // The exported properties are merged into the shared map, and an "eoem" key among them later
      // triggers serial key encryption.
      licenseData.getProperties().putAll(propertiesToExport);
   }

   private void parseAddonFeatures(DlfLicenseData licenseData, LicenseAttributes licenseAttributes)
         throws DlfLicenseDataDecoderException {
      // A null array from the checker leaves an empty list, while a DLFException is logged with
      // product name and version and then rethrown as a decoder exception.
      licenseData.setAddonFeatures(new ArrayList<String>());
      String[] addonFeaturesArr = null;
      try {
         addonFeaturesArr = licenseAttributes.getAddonFeatures();
      } catch (DLFException de) {
         if (_log.isWarnEnabled()) {
            _log.warn(
                  String.format(
                        "Unable to decode DLF addon features, name: %1$s version: %2$s",
                        licenseAttributes.getProductName(), licenseAttributes.getLicenseVersion()),
                  de);
         }
         throw new DlfLicenseDataDecoderException(
               DlfUtil.extractDlfLicenseDataDecoderExceptionReason(de), de);
      }

      if (addonFeaturesArr != null) {
         for (String addonFeature : addonFeaturesArr) {
            licenseData.getAddonFeatures().add(addonFeature);
         }
      }
   }

   private void parseLicenseExpiration(DlfLicenseData licenseData, LicenseAttributes licenseAttributes)
         throws DlfLicenseDataDecoderException {
      // The date stays null for non-expiring licenses; only expiring ones have their date read,
      // and a read failure is fatal.
      licenseData.setExpirationDate(null);
      if (licenseAttributes.isExpiring()) {
         try {
            licenseData.setExpirationDate(licenseAttributes.getExpirationDate());
         } catch (DLFException de) {
            if (_log.isWarnEnabled()) {
               _log.warn(
                     String.format(
                           "Unable to decode DLF expiration date, name: %1$s version: %2$s",
                           licenseAttributes.getProductName(), licenseAttributes.getLicenseVersion()),
                     de);
            }
            throw new DlfLicenseDataDecoderException(
                  DlfUtil.extractDlfLicenseDataDecoderExceptionReason(de), de);
         }
      }
   }

   private void postprocessLicenseData(DlfLicenseData licenseData, String failOverFileVersion) {
      // Keys without a fileVersion field get the product version assigned to it.
      // For ESX 4.0 keys the file version is taken from failOverFileVersion instead.
      if (Util.isNullOrEmpty(licenseData.getFileVersion())) {
         // After this step, the file version equals the product version. Example: "VMware ESX
         // Server" 4.0 without FileVersion and a failover of "4.1" first gets "4.0", and the ESX
         // check then replaces it with "4.1".
         licenseData.setFileVersion(licenseData.getProductVersion());
         processEsxWorkaroundsForBuildnumber(licenseData, failOverFileVersion);
      }

      // An empty edition name falls back to the product name.
      if (Util.isNullOrEmpty(licenseData.getEditionName())) {
         licenseData.setEditionName(licenseData.getProductName());
      }

      // Encrypt eOem data.
      if (licenseData.getProperties().containsKey("eoem")) {
         // Encryption only happens when "eoem" was exported; a null result leaves the encrypted
         // key unset.
         String encryptedSerialKey = DlfUtil.encryptSerialKey(licenseData.getSerialKey());
         if (encryptedSerialKey != null) {
            licenseData.setEncryptedSerialKey(encryptedSerialKey);
         }
      }

      // This runs whether or not the file version was defaulted above.
      processEsxWorkarounds(licenseData);
   }

   private void checkAndThrowIfEmpty(String value, String valueName)
         throws DlfLicenseDataDecoderException {
      // Both null and empty values count as missing, and both are reported as INTERNAL.
      if (Util.isNullOrEmpty(value)) {
         throw new DlfLicenseDataDecoderException(
               ReasonType.INTERNAL, "The " + valueName + " should be not empty.");
      }
   }

   private void processEsxWorkarounds(DlfLicenseData licenseData) {
      // The product name is not checked here: any 4.0 license with edition esxEnterprisePlus or
      // esxEval (case-insensitive) gets the spbm feature appended.
      if (ESX_VERSION_4_0.equals(licenseData.getProductVersion())
            && (ESX_EDITION_ENTERPRISE_PLUS.equalsIgnoreCase(licenseData.getEditionKey())
             || ESX_EDITION_EVAL.equalsIgnoreCase(licenseData.getEditionKey()))) {
         licenseData.getFeatures().add(ESX_FEATURE_SPBM);
      }
   }

   private void processEsxWorkaroundsForBuildnumber(
         DlfLicenseData licenseData,
         String failOverFileVersion) {
      // Without a failover version there is nothing to substitute, so the defaulted file version
      // stays as it is.
      if (Util.isNullOrEmpty(failOverFileVersion)) {
         return;
      }

      // The file version is replaced only while it is still "4.0" on an ESX Server 4.0 license.
      if (ESX_PRODUCT_NAME.equals(licenseData.getProductName())
            && ESX_VERSION_4_0.equals(licenseData.getProductVersion())
            && ESX_VERSION_4_0.equals(licenseData.getFileVersion())) {
         licenseData.setFileVersion(failOverFileVersion);
      }
   }
}
