/*
 * Builds a new LicenseProductCapability from one DLF data object. Its features come from the base
 * and add-on feature ids and its version from the DLF file version. Its properties follow a fixed
 * order: DLF properties, subscription, encrypted-key data, then expiration entries.
 */
package com.vmware.cis.license.embedded.server.core.serialkey.decode.impl;

import com.vmware.cis.license.common.domain.FeatureUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData;
import com.vmware.cis.license.embedded.server.core.misc.ExpirationUtil;
import com.vmware.cis.license.embedded.server.core.serialkey.decode.LicenseProductCapabilityFactory;
import com.vmware.vim.binding.cis.license.Feature;
import com.vmware.vim.binding.cis.license.LicenseProductCapability;
import com.vmware.vim.binding.impl.cis.license.LicenseProductCapabilityImpl;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Builds LicenseProductCapability objects based on the given DLF license data.
 */
public class LicenseProductCapabilityFactoryImpl implements LicenseProductCapabilityFactory {

   @Override
   public LicenseProductCapability createProductCapability(DlfLicenseData dlfData, Calendar endUserDate) {
      LicenseProductCapability capability = new LicenseProductCapabilityImpl();

      // The linked set keeps base features before add-ons and drops repeats; for example, features
      // [A,B] and add-ons [B,C] yield A, B, C.
      LinkedHashSet<String> featureIds = new LinkedHashSet<String>();
      if (!Util.isNullOrEmpty(dlfData.getFeatures())) {
         featureIds.addAll(dlfData.getFeatures());
      }
      if (!Util.isNullOrEmpty(dlfData.getAddonFeatures())) {
         featureIds.addAll(dlfData.getAddonFeatures());
      }
      capability.setFeatures(buildFeatures(featureIds));

      capability.setVersion(dlfData.getFileVersion());

      ArrayList<KeyAnyValue> properties = new ArrayList<KeyAnyValue>();
      if (dlfData.getProperties() != null) {
         // Replaces the empty list with one holding each DLF property in the map's iteration
         // order.
         properties = getProperties(dlfData.getProperties());
      }

      if (dlfData.getSubscription() != null) {
         KeyAnyValue property = new KeyAnyValueImpl();
         property.setKey("subscription");
         property.setValue(dlfData.getSubscription());
         properties.add(property);
      }

      // The encrypted serial key is exposed as eoemData only when the DLF properties contain an
      // eoem key and the encrypted key is present.
      if (dlfData.getProperties() != null && dlfData.getProperties().containsKey("eoem") &&
            dlfData.getEncryptedSerialKey() != null) {
         KeyAnyValue property = new KeyAnyValueImpl();
         property.setKey("eoemData");
         property.setValue(dlfData.getEncryptedSerialKey());
         properties.add(property);
      }

      // Expiration entries come from the end-user date argument, not from the DLF expiration date,
      // and are appended after all other properties.
      List<KeyAnyValue> expirationProperties =
            ExpirationUtil.getExpirationProperties(endUserDate);
      properties.addAll(expirationProperties);

      capability.setProperties(properties.toArray(new KeyAnyValue[properties.size()]));

      return capability;
   }

   /**
    * Follows the collection's iteration order, building one Feature per id through FeatureUtil.
    */
   private static Feature[] buildFeatures(Collection<String> featureIds) {
      Feature[] resultFeatures = new Feature[featureIds.size()];
      int i = 0;
      for (String featureId : featureIds) {
         resultFeatures[i++] = FeatureUtil.buildFeature(featureId);
      }
      return resultFeatures;
   }

   /**
    * Copies each map entry into a key/value property object.
    */
   private static ArrayList<KeyAnyValue> getProperties(Map<String, Object> props) {

      ArrayList<KeyAnyValue> properties = new ArrayList<KeyAnyValue>();

      for (Map.Entry<String, Object> propEntry : props.entrySet()) {
         KeyAnyValue property = new KeyAnyValueImpl();
         property.setKey(propEntry.getKey());
         property.setValue(propEntry.getValue());
         properties.add(property);
      }
      return properties;
   }

}
