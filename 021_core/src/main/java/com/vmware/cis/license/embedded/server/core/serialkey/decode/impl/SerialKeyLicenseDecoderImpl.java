/*
 * Turns one or more serial keys into a single SerialKeyLicenseInfo. Both public entry points go
 * through the private decodeLicense. That method formats the keys and removes duplicates, then
 * asks the injected DLF decoder for license data per key and picks an expiration date. Next it
 * builds product restrictions with a builder that shares this class's capability factory. Last, it
 * reads extra info properties from the highest-version capability of the first restriction. The
 * eval path differs only in that the caller supplies the expiry instead of it being read from the
 * decoded data.
 */
package com.vmware.cis.license.embedded.server.core.serialkey.decode.impl;

import com.vmware.cis.license.common.domain.RestrictionUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoder;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoderException;
import com.vmware.cis.license.embedded.server.core.dlf.DlfProvider;
import com.vmware.cis.license.embedded.server.core.misc.ExpirationUtil;
import com.vmware.cis.license.embedded.server.core.misc.LicenseUtil;
import com.vmware.cis.license.embedded.server.core.serialkey.decode.LicenseProductCapabilityFactory;
import com.vmware.cis.license.embedded.server.core.serialkey.decode.SerialKeyLicenseDecoder;
import com.vmware.vim.binding.cis.license.LicenseProductCapability;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.SerialKeyLicenseInfo;
import com.vmware.vim.binding.impl.cis.license.SerialKeyLicenseInfoImpl;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SerialKeyLicenseDecoderImpl implements SerialKeyLicenseDecoder {

   private final DlfLicenseDataDecoder           _dlfLicenseDataDecoder;
   private final LicenseProductCapabilityFactory _capabilityFactory;
   private final LicenseProductRestrictionsBuilder _restrictionsBuilder;

   /**
    * Only the DLF decoder comes from the caller. The capability factory and restrictions builder
    * are created here, and the builder is handed the same factory instance that this class holds.
    */
   public SerialKeyLicenseDecoderImpl(DlfLicenseDataDecoder dlfLicenseDataDecoder) {
      _dlfLicenseDataDecoder = dlfLicenseDataDecoder;
      _capabilityFactory = new LicenseProductCapabilityFactoryImpl();
      _restrictionsBuilder = new LicenseProductRestrictionsBuilder(_capabilityFactory);
   }

   @Override
   public SerialKeyLicenseInfo decodeLicense(
      String licenseName, String[] serialKeys,
      DlfProvider dlfProvider)
   throws DlfLicenseDataDecoderException {

      // Passing a null expiry tells the shared path to take the expiration date from the decoded
      // license data.
      return decodeLicense(licenseName, serialKeys, null, dlfProvider);
   }

   @Override
   public SerialKeyLicenseInfo decodeEvalLicense(
      String licenseName, String[] serialKeys,
      Calendar evalExpiry, DlfProvider dlfProvider)
   throws DlfLicenseDataDecoderException {

      // The caller's evalExpiry replaces any expiry carried in the decoded data. It is used for
      // the restrictions, the properties and the result.
      return decodeLicense(licenseName, serialKeys, evalExpiry, dlfProvider);
   }

   private SerialKeyLicenseInfo decodeLicense(
      String licenseName, String[] serialKeys,
      Calendar licenseExpiry, DlfProvider dlfProvider)
   throws DlfLicenseDataDecoderException {

      // A null or empty key array is rejected before any formatting or decoding, with reason type
      // INTERNAL.
      if (Util.isNullOrEmpty(serialKeys)) {
         throw new DlfLicenseDataDecoderException(
            DlfLicenseDataDecoderException.ReasonType.INTERNAL, "No serial keys provided.");
      }

      final String[] formattedKeys = LicenseUtil.formatSerialKeys(serialKeys);
      // A LinkedHashSet drops duplicates that remain after formatting but keeps first-seen order.
      // For example, formatted keys {A, B, A} become {A, B}. This same ordered set is sent to the
      // DLF decoder and stored in the result.
      final Set<String> uniqueKeys = new LinkedHashSet<>(
         Arrays.asList(formattedKeys));

      Map<String, List<DlfLicenseData>> serialKeyToLicensesData
         = _dlfLicenseDataDecoder.decodeLicense(new ArrayList<String>(uniqueKeys), dlfProvider);

      final Calendar expirationDate;
      if (licenseExpiry == null) {
         expirationDate = getLicenseExpiry(serialKeyToLicensesData);
      } else {
         expirationDate = licenseExpiry;
      }

      List<LicenseProductRestriction> restrictions = _restrictionsBuilder.build(serialKeyToLicensesData, expirationDate);

      // The first restriction is treated as the primary one. Its capability with the highest
      // version supplies the subscription and eoem values. The builder is therefore expected to
      // return at least one restriction.
      LicenseProductRestriction primaryRestriction = restrictions.get(0);
      LicenseProductCapability capability
         = RestrictionUtil.getCapabilityWithHighestVersion(primaryRestriction.getCapability());

      List<KeyAnyValue> properties = buildLicenseInfoProperties(expirationDate,
                                                                capability.getProperties());

      // The result carries the de-duplicated keys, not the raw input array. Restrictions and
      // properties are copied into arrays in list order.
      final SerialKeyLicenseInfo licenseInfo = new SerialKeyLicenseInfoImpl(
         licenseName, expirationDate,
         restrictions.toArray(new LicenseProductRestriction[restrictions.size()]),
         properties.toArray(new KeyAnyValue[properties.size()]),
         uniqueKeys.toArray(new String[uniqueKeys.size()])
      );

      return licenseInfo;
   }

   private Calendar getLicenseExpiry(Map<String, List<DlfLicenseData>> serialKeyToLicensesData) {
      // Takes the first data entry of whichever map value the iterator yields first, so the result
      // depends on the map's iteration order. An empty map or empty list would throw here.
      DlfLicenseData licenseData = serialKeyToLicensesData.values().iterator().next().get(0);
      return licenseData.getExpirationDate();
   }

   /**
    * Properties are added in a fixed order: expiration entries first, then subscription, then eoem
    * and eoemData. The last three appear only if present in the capability properties.
    */
   private static List<KeyAnyValue> buildLicenseInfoProperties(
      Calendar expirationDate,
      KeyAnyValue[] capabilityProperties) {

      final ArrayList<KeyAnyValue> licenseInfoProperties = new ArrayList<KeyAnyValue>();
      populateExpirationProperties(licenseInfoProperties, expirationDate);
      populateSubscriptionProperties(licenseInfoProperties, capabilityProperties);
      populateEoemProperties(licenseInfoProperties, capabilityProperties);
      return licenseInfoProperties;
   }

   private static void populateExpirationProperties(final ArrayList<KeyAnyValue> licenseInfoProperties, Calendar expirationDate) {
      List<KeyAnyValue> expirationProperties = ExpirationUtil.getExpirationProperties(expirationDate);
      licenseInfoProperties.addAll(expirationProperties);
   }

   private static void populateSubscriptionProperties(
      final ArrayList<KeyAnyValue> licenseInfoProperties,
      KeyAnyValue[] capabilityProperties) {

      // Only the first "subscription" value is copied. A null result means no entry is added.
      Object subscription = EvdatixUtil.findFirstValue("subscription", capabilityProperties);
      if (subscription != null) {
         KeyAnyValue property = new KeyAnyValueImpl();
         property.setKey("subscription");
         property.setValue(subscription);
         licenseInfoProperties.add(property);
      }
   }

   private static void populateEoemProperties(
      final ArrayList<KeyAnyValue> licenseInfoProperties, KeyAnyValue[] capabilityProperties) {

      // eoem and eoemData are checked on their own, so either can appear in the result without the
      // other.
      Object eoem = EvdatixUtil.findFirstValue("eoem", capabilityProperties);
      if (eoem != null){
         KeyAnyValue property = new KeyAnyValueImpl();
         property.setKey("eoem");
         property.setValue(eoem);
         licenseInfoProperties.add(property);
      }

      Object eoemData = EvdatixUtil.findFirstValue("eoemData", capabilityProperties);
      if (eoemData != null){
         KeyAnyValue property = new KeyAnyValueImpl();
         property.setKey("eoemData");
         property.setValue(eoemData);
         licenseInfoProperties.add(property);
      }
   }

}
