/*
 * Implements serial-key decoding by delegating to a SerialKeyLicenseDecoder and resolving license
 * content through a DlfProvider. Public methods gather the license name, serial keys, an optional
 * expiry and optional MyVMware license details from an entity or spec, choose a provider, then
 * call decodeEvalLicenseInfo or decodeLicenseInfo. Those two methods turn
 * DlfLicenseDataDecoderException into DecodeSerialKeyException, with masked keys in the message
 * and the raw keys attached. Non-evaluation results are then decorated with MyVMware details,
 * which are appended as properties on the license and on its first capability. Every call shares
 * the store-backed provider, and nothing replaces it.
 */
package com.vmware.cis.license.embedded.server.core.management.decode.impl;

import com.vmware.cis.license.common.misc.CodecUtil;
import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoderException;
import com.vmware.cis.license.embedded.server.core.dlf.DlfProvider;
import com.vmware.cis.license.embedded.server.core.dlf.impl.CompositeDlfProviderImpl;
import com.vmware.cis.license.embedded.server.core.dlf.impl.DirectContentDlfProviderImpl;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.MyVMwareLicenseDetailsEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyEvalInfoEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyLicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.decode.SerialKeyLicenseDecodeHelper;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSerialKeyException;
import com.vmware.cis.license.embedded.server.core.misc.LicenseUtil;
import com.vmware.cis.license.embedded.server.core.serialkey.decode.SerialKeyLicenseDecoder;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseProductCapability;
import com.vmware.vim.binding.cis.license.MyVMwareLicenseDetails;
import com.vmware.vim.binding.cis.license.SerialKeyLicenseInfo;
import com.vmware.vim.binding.cis.license.management.LicenseDescriptionAddSpec;
import com.vmware.vim.binding.cis.license.management.MyVMwareSerialKeyLicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.MyVMwareSerialKeyLicenseUpdateSpec;
import com.vmware.vim.binding.cis.license.management.SerialKeyEvalSpec;
import com.vmware.vim.binding.cis.license.management.SerialKeyLicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.SerialKeyLicenseDescriptionAddSpec;
import com.vmware.vim.binding.cis.license.management.SerialKeyLicenseUpdateSpec;
import com.vmware.vim.binding.impl.cis.license.MyVMwareLicenseDetailsImpl;
import com.vmware.vim.binding.impl.vmodl.BinaryImpl;
import com.vmware.vim.binding.vmodl.Binary;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SerialKeyLicenseDecodeHelperImpl implements SerialKeyLicenseDecodeHelper {

   private static Log _log =
         LogFactory.getLog(SerialKeyLicenseDecodeHelperImpl.class);

   /**
    * Does the actual key decoding, while this class only prepares the inputs and translates
    * errors.
    */
   private final SerialKeyLicenseDecoder _skLicenseDecoder;
   /**
    * Provider backed by the stored DLF content, used as is unless a call supplies extra license
    * descriptions.
    */
   private final DlfProvider _dlfProvider;

   public SerialKeyLicenseDecodeHelperImpl(SerialKeyLicenseDecoder skLicenseDecoder,
         DlfProvider dlfProvider) {
      _skLicenseDecoder = skLicenseDecoder;
      _dlfProvider = dlfProvider;
   }

   @Override
   public SerialKeyLicenseInfo decodeSkEvalInfoEntity(SerialKeyEvalInfoEntity skEvalInfoEntity)
         throws DecodeSerialKeyException {
      // Passes null descriptions, so only the stored DLF content is consulted.
      return decodeSkEvalInfoEntity(skEvalInfoEntity, null);
   }

   @Override
   public SerialKeyLicenseInfo decodeSkEvalInfoEntity(SerialKeyEvalInfoEntity skEvalInfoEntity,
         LicenseDescriptionAddSpec[] licenseDescriptions)
         throws DecodeSerialKeyException {
      DlfProvider provider = determineDlfProvider(_dlfProvider, licenseDescriptions);
      // A missing expiration stays null and is passed to the decoder as null, while a present one
      // is copied from the stored Date into a GMT calendar.
      Calendar evalExpiration = null;
      if (skEvalInfoEntity.getExpiration() != null) {
         evalExpiration = DateUtil.createGMTCalendar();
         evalExpiration.setTime(skEvalInfoEntity.getExpiration());
      }
      // Evaluation licenses are always named "Evaluation" and are decoded from exactly one serial
      // key.
      SerialKeyLicenseInfo licenseInfo =
            decodeEvalLicenseInfo("Evaluation", new String[]{skEvalInfoEntity.getSerialKey()},
                  evalExpiration, provider);
      return licenseInfo;
   }

   @Override
   public SerialKeyLicenseInfo decodeSkEvalSpec(SerialKeyEvalSpec skEvalSpec,
         LicenseDescriptionAddSpec[] licenseDescriptions) throws DecodeSerialKeyException {
      DlfProvider provider = determineDlfProvider(_dlfProvider, licenseDescriptions);
      // Unlike the entity path, the spec's expiry is already a Calendar and is passed through
      // without conversion.
      SerialKeyLicenseInfo licenseInfo =
            decodeEvalLicenseInfo("Evaluation", new String[]{skEvalSpec.getEvalSerialKey()},
                  skEvalSpec.getExpiry(), provider);
      return licenseInfo;
   }

   @Override
   public SerialKeyLicenseInfo decodeSkLicenseEntity(SerialKeyLicenseEntity skLicenseEntity)
         throws DecodeSerialKeyException {
      return decodeSkLicenseEntity(skLicenseEntity, null);
   }

   @Override
   public SerialKeyLicenseInfo decodeSkLicenseEntity(SerialKeyLicenseEntity skLicenseEntity,
         LicenseDescriptionAddSpec[] licenseDescriptions) throws DecodeSerialKeyException {
      DlfProvider provider = determineDlfProvider(_dlfProvider, licenseDescriptions);

      // Stays null when the entity has no detail entities, and decoration then adds nothing.
      MyVMwareLicenseDetails[] myVMwareLicensesDetails = null;
      if (!Util.isNullOrEmpty(skLicenseEntity.getLicenseDetailsEntities())) {
         myVMwareLicensesDetails =
               buildMyVMwareLicensesDetails(skLicenseEntity.getLicenseDetailsEntities());
      }

      SerialKeyLicenseInfo licenseInfo =
            decodeLicenseInfo(skLicenseEntity.getName(), skLicenseEntity.getSerialKeys(),
                  myVMwareLicensesDetails, provider);
      return licenseInfo;
   }

   @Override
   public List<LicenseInfo> decodeSkLicenseAddSpecs(List<SerialKeyLicenseAddSpec> skLicenseAddSpecs)
         throws DecodeSerialKeyException {
      List<LicenseInfo> skLicenseInfos = new ArrayList<LicenseInfo>();
      // Failures do not stop the loop, so every spec is attempted and all bad keys can be reported
      // at once, but any failure discards the results that did decode.
      List<String> invalidSerialKeys = new ArrayList<String>();
      for (SerialKeyLicenseAddSpec skLicenseAddSpec : skLicenseAddSpecs) {
         try {
            // Only the MyVMware subtype carries license details, so plain specs are decoded
            // without decoration.
            MyVMwareLicenseDetails[] myVMwareLicensesDetails = null;
            if (skLicenseAddSpec instanceof MyVMwareSerialKeyLicenseAddSpec) {
               myVMwareLicensesDetails =
                     ((MyVMwareSerialKeyLicenseAddSpec)skLicenseAddSpec).getLicenseDetails();
            }

            // Add specs bring no license descriptions, so only the stored DLF provider is
            // consulted.
            SerialKeyLicenseInfo skLicenseInfo =
                  decodeLicenseInfo(skLicenseAddSpec.getName(), skLicenseAddSpec.getSerialKeys(),
                        myVMwareLicensesDetails, _dlfProvider);
            skLicenseInfos.add(skLicenseInfo);
         }
         catch (DecodeSerialKeyException e) {
            if (_log.isErrorEnabled()) {
               // The log masks the keys with maskSerialKeys, whereas the exception thrown below
               // builds its message with commaSeparateKeys and also carries the raw keys as an
               // array.
               _log.error(
                     String.format("Error decoding license '%1$s' with serial keys: %2$s",
                           skLicenseAddSpec.getName(),
                           LicenseUtil.maskSerialKeys(Arrays.asList(skLicenseAddSpec.getSerialKeys()))),
                     e.getCause());
            }

            // Example: spec S1 has key A and spec S2 has keys B and C, and S2 fails. B and C are
            // collected, S1's result is dropped, and the exception names B and C. Only
            // DecodeSerialKeyException is caught here, so any other exception ends the loop at
            // once.
            invalidSerialKeys.addAll(Arrays.asList(skLicenseAddSpec.getSerialKeys()));
         }
      }

      if (!Util.isNullOrEmpty(invalidSerialKeys)) {
         throw new DecodeSerialKeyException(
               String.format("The following license keys are invalid: %1$s",
                     LicenseUtil.commaSeparateKeys(invalidSerialKeys)),
               invalidSerialKeys.toArray(new String[invalidSerialKeys.size()]));
      }
      return skLicenseInfos;
   }

   @Override
   public SerialKeyLicenseInfo decodeSkLicenseUpdateSpec(SerialKeyLicenseUpdateSpec skLicenseUpdateSpec)
         throws DecodeSerialKeyException {
      try {
         MyVMwareLicenseDetails[] myVMwareLicensesDetails = null;
         // Same subtype check as the add path, and the update spec is also resolved against the
         // stored provider only.
         if (skLicenseUpdateSpec instanceof MyVMwareSerialKeyLicenseUpdateSpec) {
            myVMwareLicensesDetails =
                  ((MyVMwareSerialKeyLicenseUpdateSpec)skLicenseUpdateSpec).getLicenseDetails();
         }

         SerialKeyLicenseInfo skLicenseInfo =
               decodeLicenseInfo(skLicenseUpdateSpec.getName(),
                     skLicenseUpdateSpec.getSerialKeys(), myVMwareLicensesDetails,
                     _dlfProvider);
         return skLicenseInfo;
      }
      catch (DecodeSerialKeyException e) {
         // The error is logged with the license id and then rethrown unchanged, so callers still
         // receive the serial keys carried by the exception.
         if (_log.isErrorEnabled()) {
            _log.error(String.format(
                  "Error decoding license info for license update spec, license id: '%1$s', invalid serial keys: %2$s. Reason: %3$s",
                  skLicenseUpdateSpec.getLicenseId(),
                  LicenseUtil.maskSerialKeys(Arrays.asList(e.getSerialKeys())),
                  e.getMessage()));
         }
         throw e;
      }
   }

   /**
    * Wraps the decoder's evaluation path. A DlfLicenseDataDecoderException becomes a
    * DecodeSerialKeyException whose message shows masked keys, with the original exception as
    * cause and the raw keys attached.
    */
   private SerialKeyLicenseInfo decodeEvalLicenseInfo(String licenseName,
         String[] serialKeys, Calendar evalExpiry, DlfProvider dlfProvider)
         throws DecodeSerialKeyException {
      try {
         return _skLicenseDecoder.decodeEvalLicense(licenseName, serialKeys,
               evalExpiry, dlfProvider);
      } catch (DlfLicenseDataDecoderException e) {
         throw new DecodeSerialKeyException(String.format(
               "The following license keys are invalid: %1$s",
               LicenseUtil.maskSerialKeys(Arrays.asList(serialKeys))), e,
               serialKeys);
      }
   }

   /**
    * Uses the same error translation as decodeEvalLicenseInfo, but for regular licenses, and it
    * decorates the decoded info with MyVMware details before returning it.
    */
   private SerialKeyLicenseInfo decodeLicenseInfo(String licenseName,
         String[] serialKeys, MyVMwareLicenseDetails[] myVMwareLicensesDetails,
         DlfProvider dlfProvider) throws DecodeSerialKeyException {
      try {
         SerialKeyLicenseInfo skLicenseInfo =
               _skLicenseDecoder.decodeLicense(licenseName, serialKeys,
                     dlfProvider);

         // Decoration changes the returned object in place.
         decorateLicenseInfoWithMyVMwareMetadata(skLicenseInfo,
               myVMwareLicensesDetails);

         return skLicenseInfo;
      } catch (DlfLicenseDataDecoderException e) {
         throw new DecodeSerialKeyException(String.format(
               "The following license keys are invalid: %1$s",
               LicenseUtil.maskSerialKeys(Arrays.asList(serialKeys))), e,
               serialKeys);
      }
   }

   /**
    * Returns the storage provider alone when descriptions are null or empty. Otherwise it returns
    * a composite whose array lists the storage provider first and the description-backed provider
    * second.
    */
   private static DlfProvider determineDlfProvider(
         DlfProvider storageDlfProvider,
         LicenseDescriptionAddSpec[] licenseDescriptions) {
      DlfProvider provider;
      // check if any specs are provided for this operation
      // as the license specs can refer content which may not be added to the
      // DLF store yet
      if (!Util.isNullOrEmpty(licenseDescriptions)) {
         DlfProvider providerForSpecs =
               createDlfProviderForSpecs(licenseDescriptions);
         // create composite provider which is a union of persisted and in-place
         // provided content
         provider =
               new CompositeDlfProviderImpl(new DlfProvider[]{storageDlfProvider, providerForSpecs});
      } else {
         // just use the provider set by the storage daos
         provider = storageDlfProvider;
      }
      return provider;
   }

   private static DlfProvider createDlfProviderForSpecs(
         LicenseDescriptionAddSpec[] licenseDescriptions) {
      // Reached only after determineDlfProvider has checked that the array is non-empty.
      assert licenseDescriptions != null;
      String[] contents = new String[licenseDescriptions.length];
      for (int i = 0; i < licenseDescriptions.length; i++) {
         // Each description must be a SerialKeyLicenseDescriptionAddSpec, and any other subtype
         // fails this cast with ClassCastException.
         SerialKeyLicenseDescriptionAddSpec skDescAddSpec =
               (SerialKeyLicenseDescriptionAddSpec) licenseDescriptions[i];
         // removing leading and trailing whitespaces from license content if any
         contents[i] = skDescAddSpec.getContent().trim();
      }
      // The contents keep the order of the descriptions they came from.
      DlfProvider dlfProvider = new DirectContentDlfProviderImpl(contents);
      return dlfProvider;
   }

   private static void decorateLicenseInfoWithMyVMwareMetadata(LicenseInfo licenseInfo,
         MyVMwareLicenseDetails[] myVMwareLicensesDetails) {

      // A null or empty array leaves the license untouched, and otherwise each detail is merged in
      // array order.
      if (Util.isNullOrEmpty(myVMwareLicensesDetails)) {
         return;
      }

      for (MyVMwareLicenseDetails myVMwareLicenseDetails : myVMwareLicensesDetails) {
         decorateLicenseInfoWithMyVMwareMetadata(licenseInfo,
               myVMwareLicenseDetails);
      }
   }

   /**
    * Expects the license to have at least one restriction with at least one capability, because
    * only index 0 of each is read. Further restrictions or capabilities receive no metadata.
    */
   private static void decorateLicenseInfoWithMyVMwareMetadata(LicenseInfo licenseInfo,
         MyVMwareLicenseDetails myVMwareLicenseDetails) {
      // setup license properties
      KeyAnyValue[] mergedProperties =
         addMetadataToProperties(licenseInfo.getProperties(),
               myVMwareLicenseDetails);
      // The setter is needed because addMetadataToProperties returns a new array instead of
      // changing the old one.
      licenseInfo.setProperties(mergedProperties);

      // setup license capability product properties
      // setup is with the assumption that there is single product descriptor
      LicenseProductCapability capability =
            licenseInfo.getRestrictions()[0].getCapability()[0];
      mergedProperties =
         addMetadataToProperties(capability.getProperties(),
               myVMwareLicenseDetails);
      capability.setProperties(mergedProperties);
   }

   /**
    * Copies the existing properties into a list, starting empty when they are null or empty. It
    * then hands the list to EvdatixUtil.addKeyValue under the key "myVMwareLicenseDetails" and
    * returns a fresh array, leaving the input array unmodified.
    */
   private static KeyAnyValue[] addMetadataToProperties(KeyAnyValue[] properties,
         MyVMwareLicenseDetails myVMwareLicenseDetails) {
      ArrayList<KeyAnyValue> mergedProperties = new ArrayList<>();
      if (!Util.isNullOrEmpty(properties)) {
         mergedProperties.addAll(Arrays.asList(properties));
      }

      EvdatixUtil.addKeyValue("myVMwareLicenseDetails", myVMwareLicenseDetails,
            mergedProperties);

      return mergedProperties.toArray(new KeyAnyValue[mergedProperties.size()]);
   }

   /**
    * Converts stored detail entities to binding objects by Base64-decoding the data into a Binary,
    * copying the version, and turning the last-update timestamp into a UTC calendar. Null or empty
    * input yields an empty array rather than null.
    */
   private static MyVMwareLicenseDetails[] buildMyVMwareLicensesDetails(
         MyVMwareLicenseDetailsEntity[] myVMwareLicensesDetailsEntities) {

      if (Util.isNullOrEmpty(myVMwareLicensesDetailsEntities)) {
         return new MyVMwareLicenseDetails[0];
      }

      List<MyVMwareLicenseDetails> myVMwareLicensesDetails =
            new ArrayList<MyVMwareLicenseDetails>();
      for (MyVMwareLicenseDetailsEntity myVMwareLicensesDetailsEntity : myVMwareLicensesDetailsEntities) {

         Binary data =
            new BinaryImpl(CodecUtil.decodeBase64(myVMwareLicensesDetailsEntity.getData()));
         String version = myVMwareLicensesDetailsEntity.getVersion();
         Calendar lastUpdateTimestamp =
               DateUtil.createUTCCalendar(myVMwareLicensesDetailsEntity.getLastUpdateTimestamp());
         myVMwareLicensesDetails.add(new MyVMwareLicenseDetailsImpl(data,
               version, lastUpdateTimestamp));
      }

      return myVMwareLicensesDetails.toArray(new MyVMwareLicenseDetails[myVMwareLicensesDetails.size()]);
   }
}
