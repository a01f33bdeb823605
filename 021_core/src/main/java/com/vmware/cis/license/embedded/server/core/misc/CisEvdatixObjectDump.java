/*
 * Extends the generic EvdatixObjectDump to render licensing binding objects such as assets,
 * licenses, products and cost units as readable text. The two overrides at the end,
 * dumpCustomTypes and dumpValueArray, route each licensing type to a dedicated dumper below. They
 * also mask serial keys through LicenseUtil, so raw keys are not written into the output. The
 * inherited dumpShort flag, fixed at construction, selects between a compact form and a longer
 * form with more fields. Nested values such as arrays and calendars are rendered by calling back
 * into the base class's dumpObject.
 */
package com.vmware.cis.license.embedded.server.core.misc;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.evdatix.EvdatixObjectDump;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.AssetIdentifier;
import com.vmware.vim.binding.cis.license.AssetInfo;
import com.vmware.vim.binding.cis.license.CostUnitLimit;
import com.vmware.vim.binding.cis.license.CostUnitUsage;
import com.vmware.vim.binding.cis.license.Feature;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.cis.license.ProductFamily;
import com.vmware.vim.binding.cis.license.SerialKeyLicenseInfo;
import com.vmware.vim.binding.cis.license.management.FeatureUsage;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.net.URI;
import java.util.Calendar;
import java.util.Set;

/**
 * CIS licensing EVDATIX object dump
 */
public class CisEvdatixObjectDump extends EvdatixObjectDump {

   /**
    * The no-argument form selects the long, multi-field output (dumpShort false).
    */
   public CisEvdatixObjectDump() {
      super(false);
   }

   // To dump objects on the same line, pass in true
   public CisEvdatixObjectDump(boolean dumpShort) {
      super(dumpShort);
   }

   /**
    * Only a null asset is handled here; the asset's info is passed on and must be non-null.
    */
   protected String dumpAsset(Asset asset) {
      if (asset == null) {
         return "null";
      }

      return dumpAssetInfo(asset.getId(), asset.getInfo());
   }

   protected String dumpAssetInfo(URI assetId, AssetInfo assetInfo) {
      // Nothing below checks assetInfo or its product for null before dereferencing them, so
      // callers must supply both.
      String instanceId = assetInfo.getInstanceId();
      String scopeId = assetInfo.getScopeId();
      String assetName = assetInfo.getName();
      String assetVersion = assetInfo.getVersion();
      String productId = assetInfo.getProduct().getId();
      // Computed in both modes but printed only in the long form.
      String productFamily = dumpProductFamily(assetInfo.getProduct()
              .getFamily());
      String ownerServiceId = assetInfo.getOwnerServiceId();
      CostUnitUsage[] costUnitUsage = assetInfo.getCostUnitUsage();
      Feature[] featuresInUse = assetInfo.getFeaturesInUse();
      License evalInfo = assetInfo.getEvalInfo();
      License license = assetInfo.getLicense();
      KeyAnyValue[] properties = assetInfo.getProperties();

      StringBuilder sb = new StringBuilder();

      // The short form drops productFamily, evalInfo and properties, flattens the features list
      // and lists cost usage inline.
      if (dumpShort) {
         sb_append(sb, "{", assetId);
         sb_append(sb, " instanceId: ", instanceId);
         if (!Util.isNullOrEmpty(scopeId)) {
            sb_append(sb, " scopeId: ", scopeId);
         }
         if (!Util.isNullOrEmpty(ownerServiceId)) {
            sb_append(sb, " ownerServiceId: ", ownerServiceId);
         }
         sb_append(sb, " name: ", assetName);
         sb_append(sb, " version: ", assetVersion);
         sb_append(sb, " productId: ", productId);
         // Writes unit=value pairs separated by commas, e.g. two usages on units u1 and u2 with
         // values 4 and 2 give " cost: [u1=4, u2=2]".
         if (!Util.isNullOrEmpty(costUnitUsage)) {
            sb_append(sb, " cost: [");
            boolean notFirst = false;
            for (CostUnitUsage cost : costUnitUsage) {
               if (notFirst) {
                  sb.append(", ");
               }
               sb.append("").append(cost.getUnit().getId()).append("=");
               sb.append(cost.getValue());
               notFirst = true;
            }
            sb.append("]");
         }
         if (!Util.isNullOrEmpty(featuresInUse)) {
            String featuresInUseStr = dumpObject(featuresInUse);
            // dumpObject output can span several lines; trimming it and removing newlines keeps
            // the short form on one line.
            featuresInUseStr = featuresInUseStr.trim().replace("\n", "");
            sb_append(sb, " inUse: ", featuresInUseStr);
         }
         if (license != null) {
            sb_append(sb, " license: ", dumpLicense(license));
         }
         sb_append(sb, "}");
      } else {
         // A null id means a bare AssetInfo was passed (as dumpCustomTypes does), so the header
         // names the type instead of an id.
         if (assetId != null) {
            sb_append(sb, "Asset ", assetId);
         } else {
            sb_append(sb, "AssetInfo");
         }
         sb_append(sb, " instanceId: ", instanceId);
         if (!Util.isNullOrEmpty(scopeId)) {
            sb_append(sb, " scopeId: ", scopeId);
         }
         sb_append(sb, " name: ", assetName);
         sb_append(sb, " version: ", assetVersion);
         sb_append(sb, " productId: ", productId);
         sb_append(sb, " productFamily: ", productFamily);
         if (!Util.isNullOrEmpty(ownerServiceId)) {
            sb_append(sb, " ownerServiceId: ", ownerServiceId);
         }
         if (!Util.isNullOrEmpty(costUnitUsage)) {
            sb_append(sb, " costUnitUsage: ", dumpObject(costUnitUsage));
         }
         if (!Util.isNullOrEmpty(featuresInUse)) {
            sb_append(sb, " featuresInUse: ", dumpObject(featuresInUse));
         }
         if (evalInfo != null) {
            String evalInfoStr;
            // When the eval license has the same id as the assigned license, the eval entry prints
            // "<recursion>" rather than a second full dump of that license. The assigned license's
            // id must be non-null for this comparison.
            if (license != null && license.getId().equals(evalInfo.getId())) {
               evalInfoStr = "<recursion>";
            } else {
               evalInfoStr = dumpLicense(evalInfo);
            }
            sb_append(sb, " evalInfo: ", evalInfoStr);
         }
         if (license != null) {
            sb_append(sb, " license: ", dumpLicense(license));
         }
         if (!Util.isNullOrEmpty(properties)) {
            sb_append(sb, " properties: ", dumpObject(properties));
         }
      }

      return sb.toString();
   }

   protected String dumpFeature(Feature feature) {
      if (feature == null) {
         return "null";
      }

      // A feature is rendered by its id alone, with no quoting.
      return feature.getId();
   }

   protected String dumpProductFamily(ProductFamily productFamily) {
      if (productFamily == null) {
         return "null";
      }

      // A family named X with version 1.0 renders as "{X, 1.0}"; null name or version print as
      // "null".
      return String.format("{%s, %s}", productFamily.getName(),
                                       productFamily.getVersion());
   }

   protected String dumpProduct(Product product) {
      if (product == null) {
         return "null";
      }

      StringBuilder sb = new StringBuilder();
      // Name and suite name are appended only when non-empty; quoting is decided by the base
      // class's addQuotesIfNeeded.
      sb.append("{").append(addQuotesIfNeeded(product.getId()));
      if (!Util.isNullOrEmpty(product.getName())) {
         sb.append(" name: ").append(addQuotesIfNeeded(product.getName()));
      }
      if (!Util.isNullOrEmpty(product.getSuiteName())) {
         sb.append(" suiteName: ");
         sb.append(addQuotesIfNeeded(product.getSuiteName()));
      }
      sb.append("}");
      return sb.toString();
   }

   protected String dumpLicense(License license) {
      if (license == null) {
         return "null";
      }

      return dumpLicenseInfo(license.getId(), license.getInfo());
   }

   protected String dumpLicenseInfo(URI licenseId, LicenseInfo licenseInfo) {
      String name = licenseInfo.getName();
      Calendar expiration = licenseInfo.getExpiration();
      LicenseProductRestriction[] restrictions = licenseInfo.getRestrictions();
      String[] serialKeys = null;
      // Only serial-key licenses carry keys, and they are masked before either form uses them, so
      // the builder never holds the unmasked keys.
      if (licenseInfo instanceof SerialKeyLicenseInfo) {
         SerialKeyLicenseInfo serialKeyLicenseInfo =
                 (SerialKeyLicenseInfo) licenseInfo;
         serialKeys = serialKeyLicenseInfo.getSerialKeys();
         serialKeys = LicenseUtil.maskSerialKeys(serialKeys);
      }
      StringBuilder sb = new StringBuilder();
      if (dumpShort) {
         sb.append("{").append(licenseId);
         sb.append(" name: ").append(addQuotesIfNeeded(name));
         // The short form lists keys only when there is at least one; the long form below prints
         // any non-null array, including an empty one.
         if (!Util.isNullOrEmpty(serialKeys)) {
            sb.append(" [");
            boolean notFirst = false;
            for (String serialKey : serialKeys) {
               if (notFirst) {
                  sb.append(", ");
               }
               sb.append(serialKey);
               notFirst = true;
            }
            sb.append("]");
         }
         sb.append("}");
      } else {
         // As for assets, a null id marks a bare LicenseInfo passed in from dumpCustomTypes.
         if (licenseId != null) {
            sb_append(sb, "License ", licenseId);
         } else {
            sb_append(sb, "LicenseInfo");
         }
         sb_append(sb, " name: ", name);
         if (expiration != null) {
            sb_append(sb, " expiration: ", dumpObject(expiration));
         }
         if (serialKeys != null) {
            sb_append(sb, " serialKeys: ", dumpObject(serialKeys));
         }
         if (!Util.isNullOrEmpty(restrictions)) {
            sb_append(sb, " restrictions: ", dumpObject(restrictions));
         }
      }
      return sb.toString();
   }

   protected String dumpAssetIdentifier(AssetIdentifier assetIdentifier) {
      if (assetIdentifier == null) {
         return "null";
      }

      // The scope is left out when null or empty, e.g. instance i1 with no scope gives
      // "{instanceId: i1}".
      if (Util.isNullOrEmpty(assetIdentifier.getScopeId())) {
         return String.format(
                 "{instanceId: %s}", assetIdentifier.getInstanceId());
      }
      else {
         return String.format(
                 "{instanceId: %s, scopeId: %s}",
                 assetIdentifier.getInstanceId(),
                 assetIdentifier.getScopeId());
      }
   }

   protected String dumpCostUnitUsage(CostUnitUsage costUnitUsage) {
      if (costUnitUsage == null) {
         return "null";
      }

      // A usage of 4 on unit u1 renders as "{u1, usage: 4}"; the unit must be non-null.
      return String.format("{%s, usage: %d}",
                           costUnitUsage.getUnit().getId(),
                           costUnitUsage.getValue());
   }

   protected String dumpFeatureUsage(FeatureUsage featureUsage) {
      if (featureUsage == null) {
         return "null";
      }

      // A feature f1 that is in use renders as "{f1, inUse: true}".
      return String.format("{%s, inUse: %b}", featureUsage.getFeature().getId(),
                                              featureUsage.isInUse());
   }

   protected String dumpCostUnitLimit(CostUnitLimit costUnitLimit) {
      if (costUnitLimit == null) {
         return "null";
      }

      StringBuilder sb = new StringBuilder();
      sb.append("{").append(costUnitLimit.getUnit().getId());
      sb.append(", limit: ").append(costUnitLimit.getValue());
      // The enforcement type is appended only when non-empty, e.g. "{u1, limit: 10}" without it.
      if (!Util.isNullOrEmpty(costUnitLimit.getEnforcementType())) {
         sb.append(", enforcementType: ")
                 .append(costUnitLimit.getEnforcementType());
      }
      sb.append("}");
      return sb.toString();
   }

   @Override
   protected String dumpValueArray(String name, Object value,
                                          Set<Object> dumpStack) {
      String valueStr;
      // Masks only String arrays reported under the exact name "serialKeys"; arrays under other
      // names go to the base class unmasked, and single key strings are handled in
      // dumpCustomTypes.
      if (value instanceof String[] && name.equals("serialKeys")) {
         String[] serialKeys = LicenseUtil.maskSerialKeys((String[]) value);
         valueStr = dumpObject(serialKeys);
      } else {
         valueStr = super.dumpValueArray(name, value, dumpStack);
      }
      return valueStr;
   }

   @Override
   protected String dumpCustomTypes(String name, Object value) {
      String valueStr;
     // Checks run in order and the first match wins, so if a licensing type extends another listed
     // here, the earlier check decides its rendering.
     if (value instanceof License) {
        valueStr = dumpLicense((License) value);
     }
     else if (value instanceof LicenseInfo) {
        valueStr = dumpLicenseInfo(null, (LicenseInfo) value);
     }
     else if (value instanceof Asset) {
        valueStr = dumpAsset((Asset) value);
     }
     else if (value instanceof AssetInfo) {
        valueStr = dumpAssetInfo(null, (AssetInfo) value);
     }
     else if (value instanceof AssetIdentifier) {
        valueStr = dumpAssetIdentifier((AssetIdentifier) value);
     }
     else if (value instanceof ProductFamily) {
        valueStr = dumpProductFamily((ProductFamily) value);
     }
     else if (value instanceof Product) {
        valueStr = dumpProduct((Product) value);
     }
     else if (value instanceof CostUnitUsage) {
        valueStr = dumpCostUnitUsage((CostUnitUsage) value);
     }
     else if (value instanceof CostUnitLimit) {
        valueStr = dumpCostUnitLimit((CostUnitLimit) value);
     }
     else if (value instanceof FeatureUsage) {
        valueStr = dumpFeatureUsage((FeatureUsage) value);
     }
     else if (value instanceof Feature) {
        valueStr = dumpFeature((Feature) value);
     }
     else if (value instanceof String && name.toLowerCase().contains("serialkey")) {
        valueStr = LicenseUtil.maskLicenseKey((String) value);
     }
     else {
        // Every value not matched above falls back to the base class's rendering.
        valueStr = super.dumpCustomTypes(name, value);
     }
      return valueStr;
   }
}
