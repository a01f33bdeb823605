/*
 * Validates license-management requests (add, preview, update, search and license-description
 * specs) and checks lookup and removal results, reporting each problem as a typed exception that
 * usually carries the offending spec or ids. Most checks are self-contained; duplicate serial-key
 * detection uses a MiscLicenseUtil.SerialKeysCollector that is shared across all specs of one
 * call. The only instance state is the LicenseBuilder, which is used only by
 * validateLicenseUpdateSpecs to decode new serial keys and to rebuild the stored license for
 * comparison. validateLicenseUpdateSpecs does not itself reject a null or empty spec array and
 * asserts a non-empty entity map, so it suits being run after validateLicenseUpdateSpecsSanity and
 * after the entities have been loaded.
 */
package com.vmware.cis.license.embedded.server.core.management.helpers.impl;

import com.vmware.cis.license.common.domain.RestrictionUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.dlf.DlfProvider;
import com.vmware.cis.license.embedded.server.core.dlf.DlfProviderException;
import com.vmware.cis.license.embedded.server.core.dlf.impl.DirectContentDlfProviderImpl;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyLicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSerialKeyException;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSubscriptionException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidIdException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.DuplicateSerialKeysInAddSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.DuplicateSerialKeysInUpdateSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidLicenseAddSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidLicenseDescriptionAddSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidLicenseSearchSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidLicenseUpdateSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseRemovalNotAllowedException.LicenseAssignedException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseUpdateNotAllowedException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseUpdateNotAllowedException.IncompatibleSerialKeysException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseUpdateNotAllowedException.InvalidExpirationDateException;
import com.vmware.cis.license.embedded.server.core.management.exception.NotFoundException;
import com.vmware.cis.license.embedded.server.core.management.helpers.IdUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.LicenseBuilder;
import com.vmware.cis.license.embedded.server.core.management.helpers.LicenseValidator;
import com.vmware.cis.license.embedded.server.core.management.helpers.MiscLicenseUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.MiscLicenseUtil.SerialKeysCollector;
import com.vmware.cis.license.embedded.server.core.management.helpers.UriUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.ValidateProductUtil;
import com.vmware.cis.license.embedded.server.core.misc.DefaultUriSchemeUtil;
import com.vmware.cis.license.embedded.server.core.misc.LicenseUtil;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.MyVMwareLicenseDetails;
import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.LicenseDescriptionAddSpec;
import com.vmware.vim.binding.cis.license.management.LicenseSearchSpec;
import com.vmware.vim.binding.cis.license.management.LicenseSearchSpecByIds;
import com.vmware.vim.binding.cis.license.management.LicenseSearchSpecByProductId;
import com.vmware.vim.binding.cis.license.management.LicenseUpdateSpec;
import com.vmware.vim.binding.cis.license.management.MyVMwareSerialKeyLicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.MyVMwareSerialKeyLicenseUpdateSpec;
import com.vmware.vim.binding.cis.license.management.SerialKeyLicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.SerialKeyLicenseDescriptionAddSpec;
import com.vmware.vim.binding.cis.license.management.SerialKeyLicenseUpdateSpec;
import com.vmware.vim.binding.cis.license.management.SubscriptionLicenseAddSpec;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Holds no state besides the builder, so the checks depend only on their arguments and on what the
 * builder decodes.
 */
public class LicenseValidatorImpl implements LicenseValidator {

   /**
    * Used only by validateLicenseUpdateSpecs, both to decode the serial keys in an update spec and
    * to rebuild the stored license's info.
    */
   private final LicenseBuilder _licenseBuilder;

   public LicenseValidatorImpl(LicenseBuilder licenseBuilder) {
      _licenseBuilder = licenseBuilder;
   }


   /**
    * A null or empty search passes at once; an empty result reports every searched id as missing.
    * Otherwise only counts are compared: for example, 3 URIs and 3 entities return without
    * matching ids, while 3 URIs and 2 entities go to MiscLicenseUtil to name the missing ids.
    */
   @Override
   public void validateAllLicensesFound(URI[] searchLicenseUris, List<LicenseEntity> resultLicenseEntities)
         throws NotFoundException {
      if (Util.isNullOrEmpty(searchLicenseUris)) {
         return;
      }

      List<String> searchLicenseEntityIds = IdUtil.getIdsFromUris(searchLicenseUris);

      if (Util.isNullOrEmpty(resultLicenseEntities)) {
         throw new NotFoundException(
            NotFoundException.ReasonType.LICENSE_NOT_FOUND_ERROR,
            "Licenses not found: " + searchLicenseEntityIds,
            searchLicenseEntityIds.toArray(new String[0]));
      }

      if (searchLicenseUris.length == resultLicenseEntities.size()) {
         return;
      }

      List<String> missingLicenseEntityIds =
         MiscLicenseUtil.getMissingLicenseEntityIds(searchLicenseEntityIds, resultLicenseEntities);
      throw new NotFoundException(
         NotFoundException.ReasonType.LICENSE_NOT_FOUND_ERROR,
         "Licenses not found: " + missingLicenseEntityIds,
         missingLicenseEntityIds.toArray(new String[0]));
   }

   @Override
   public void validateAllLicensesRemovable(List<String> selectedLicenseIds, List<String> removableSelectedLicenseIds)
         throws LicenseAssignedException {
      // Equal sizes are taken as "all removable", which relies on the removable list being a
      // subset of the selected list.
      if (selectedLicenseIds.size() == removableSelectedLicenseIds.size()) {
         return;
      }

      // The assigned ids are the set difference: selected [a, b, c] with removable [b] gives {a,
      // c}. The HashSet drops duplicates and does not keep the order.
      HashSet<String> assignedLicensesIds = new HashSet<String>();
      assignedLicensesIds.addAll(selectedLicenseIds);
      assignedLicensesIds.removeAll(removableSelectedLicenseIds);
      throw new LicenseAssignedException("Cannot remove licenses: There are licenses assigned to assets",
                                         assignedLicensesIds.toArray(new String[assignedLicensesIds.size()]));
   }

   /**
    * The checks run in a fixed order and the first failure is thrown: null, supported type,
    * non-blank name, serial keys present, MyVMware details, subscription restrictions, and finally
    * duplicate keys within this one spec.
    */
   @Override
   public void validateLicenseAddSpec(LicenseAddSpec licenseAddSpec) throws InvalidLicenseAddSpecException {
      if (licenseAddSpec == null) {
         throw new InvalidLicenseAddSpecException("Invalid license add spec: Spec cannot be null");
      }

      // Any spec that is neither a serial-key spec nor a subscription spec is rejected here, so
      // the later type-specific branches see only these two kinds.
      if (!(licenseAddSpec instanceof SerialKeyLicenseAddSpec)
          && !(licenseAddSpec instanceof SubscriptionLicenseAddSpec)) {
         throw new InvalidLicenseAddSpecException(
               "Invalid license add spec: Only SerialKeyLicenseAddSpec and SubscriptionLicenseAddSpec are supported",
               licenseAddSpec);
      }

      // A name made only of whitespace counts as empty here, as does null.
      if (Util.isTrimNullOrEmpty(licenseAddSpec.getName())) {
         throw new InvalidLicenseAddSpecException(
               "Invalid license add spec: License name cannot be null or empty", licenseAddSpec);
      }

      if (licenseAddSpec instanceof SerialKeyLicenseAddSpec) {
         String[] serialKeys = ((SerialKeyLicenseAddSpec) licenseAddSpec).getSerialKeys();
         if (Util.isNullOrEmpty(serialKeys)) {
            throw new InvalidLicenseAddSpecException(
                  "Invalid license add spec: No serial keys found in spec", licenseAddSpec);
         }
      }

      if (licenseAddSpec instanceof MyVMwareSerialKeyLicenseAddSpec) {
         // Runs only after the serial-key emptiness check above, so the details can be counted
         // against a non-empty key list.
         validateMyVMwareLicenseAddSpec((MyVMwareSerialKeyLicenseAddSpec)licenseAddSpec);
      }

      if (licenseAddSpec instanceof SubscriptionLicenseAddSpec) {
         validateSubscriptionLicenseAddSpec((SubscriptionLicenseAddSpec) licenseAddSpec);
      }

      // Wrapping the single spec in an array reuses the duplicate check, so a spec listing the
      // same key twice fails here, as long as the collector reports those keys as duplicates after
      // formatting.
      validateSerialKeysInLicenseAddSpecs(new LicenseAddSpec[] { licenseAddSpec });
   }

   /**
    * Each spec is validated on its own, and the loop stops at the first invalid one. Duplicate
    * keys that span different specs are not caught here.
    */
   @Override
   public void validateLicenseAddSpecsForPreview(LicenseAddSpec[] licenseAddSpecs) throws InvalidLicenseAddSpecException {
      if (Util.isNullOrEmpty(licenseAddSpecs)) {
         throw new InvalidLicenseAddSpecException("Invalid license add spec: Spec cannot be null or empty");
      }

      for (LicenseAddSpec licenseAddSpec : licenseAddSpecs) {
         validateLicenseAddSpec(licenseAddSpec);
      }

   }

   @Override
   public void validateLicenseAddSpecsForAdd(LicenseAddSpec[] licenseAddSpecs) throws InvalidLicenseAddSpecException {
      // Adds the check across specs: spec A with [K1] and spec B with [K1] each pass preview, but
      // the shared collector then reports K1 as a duplicate.
      validateLicenseAddSpecsForPreview(licenseAddSpecs);

      validateSerialKeysInLicenseAddSpecs(licenseAddSpecs);
   }

   /**
    * Checks each update spec without touching storage. A single collector spans all specs, so a
    * serial key that appears in two different update specs is also rejected.
    */
   @Override
   public void validateLicenseUpdateSpecsSanity(LicenseUpdateSpec[] licenseUpdateSpecs)
         throws InvalidLicenseUpdateSpecException, InvalidIdException {
      if (Util.isNullOrEmpty(licenseUpdateSpecs)) {
         throw new InvalidLicenseUpdateSpecException("Invalid license update spec: Spec cannot be null or empty");
      }

      SerialKeysCollector serialKeysCollector = new SerialKeysCollector();
      for (LicenseUpdateSpec licenseUpdateSpec : licenseUpdateSpecs) {
         // Each license id URI is validated first, so a malformed id fails with InvalidIdException
         // before any name or key check on that spec.
         UriUtil.validateLicenseUri(licenseUpdateSpec.getLicenseId());

         // A null name passes; only a non-null name that is blank, such as "  ", is rejected.
         if (licenseUpdateSpec.getName() != null && Util.isTrimNullOrEmpty(licenseUpdateSpec.getName())) {
            throw new InvalidLicenseUpdateSpecException(
                  "Invalid license update spec: License name cannot be empty", licenseUpdateSpec);
         }

         if (licenseUpdateSpec instanceof SerialKeyLicenseUpdateSpec) {
            if (licenseUpdateSpec instanceof MyVMwareSerialKeyLicenseUpdateSpec) {
               // The MyVMware details are matched against the raw serial keys, before they are
               // formatted below.
               validateMyVMwareLicenseUpdateSpec((MyVMwareSerialKeyLicenseUpdateSpec)licenseUpdateSpec);
            }

            String[] serialKeys = LicenseUtil.formatSerialKeys(
                  ((SerialKeyLicenseUpdateSpec) licenseUpdateSpec).getSerialKeys());
            // Null keys skip the key checks entirely, while an empty array is an error. A MyVMware
            // spec with an empty key array and empty details passes the check above but fails
            // here.
            if (serialKeys != null) {
               if (serialKeys.length == 0) {
                  throw new InvalidLicenseUpdateSpecException(
                     "Invalid license update spec: Serial keys cannot be empty array",
                     licenseUpdateSpec);
               }

               // A collector rejection arrives as IllegalArgumentException and is rethrown with
               // the same message, tied to the spec being checked.
               try {
                  serialKeysCollector.collectSerialKeys(serialKeys);
               } catch (IllegalArgumentException e) {
                  throw new InvalidLicenseUpdateSpecException(e.getMessage(), licenseUpdateSpec);
               }

               // Checked after each spec, so the exception names the spec where a repeat first
               // appears: specs [K1, K2] then [K3, K1] fail on the second spec.
               boolean hasDuplicateKeys = !serialKeysCollector.getDuplicateKeys().isEmpty();
               if (hasDuplicateKeys) {
                  throw new DuplicateSerialKeysInUpdateSpecException(
                     "Invalid license update spec: Cannot have duplicate serial keys in LicenseUpdateSpecs: "
                     + LicenseUtil.maskSerialKeys(serialKeysCollector.getDuplicateKeys()),
                     serialKeysCollector.getDuplicateKeys().toArray(new String[0]),
                     licenseUpdateSpec);
               }
            }
         }
      }
   }

   /**
    * Compares update specs with the stored licenses, found by the id that DefaultUriSchemeUtil
    * extracts from each URI. A missing license, mismatched restrictions or a mismatched expiration
    * is thrown at once. Key decode failures are instead gathered across all specs and reported
    * together at the end.
    */
   @Override
   public void validateLicenseUpdateSpecs(LicenseUpdateSpec[] licenseUpdateSpecs,
                                          Map<String, LicenseEntity> licenseIdToLicenseEntityBeforeUpdate)
         throws NotFoundException, DecodeSerialKeyException, DecodeSubscriptionException,
                LicenseUpdateNotAllowedException {
      assert(!Util.isNullOrEmpty(licenseIdToLicenseEntityBeforeUpdate));

      List<String> invalidSerialKeys = new ArrayList<String>();
      for (LicenseUpdateSpec licenseUpdateSpec : licenseUpdateSpecs) {
         URI licenseUri = licenseUpdateSpec.getLicenseId();
         LicenseEntity licenseEntityBeforeUpdate =
               licenseIdToLicenseEntityBeforeUpdate.get(DefaultUriSchemeUtil.getId(licenseUri));
         if (licenseEntityBeforeUpdate == null) {
            throw new NotFoundException(
               NotFoundException.ReasonType.LICENSE_NOT_FOUND_ERROR,
               "Unable to update licenses - license not found: " + licenseUri,
               DefaultUriSchemeUtil.getId(licenseUri));
         }

         // Only updates carrying new serial keys are checked against the existing license.
         if (licenseUpdateSpec instanceof SerialKeyLicenseUpdateSpec
             && !Util.isNullOrEmpty(((SerialKeyLicenseUpdateSpec) licenseUpdateSpec).getSerialKeys())) {
            // Stays null when decoding fails; the comparison below is then skipped and the failing
            // keys are queued for the combined exception.
            LicenseInfo updatedLicenseInfo = null;
            try {
               updatedLicenseInfo = _licenseBuilder.buildLicenseInfoFromLicenseUpdateSpec(licenseUpdateSpec);
            } catch (DecodeSerialKeyException e) {
               assert(!Util.isNullOrEmpty(e.getSerialKeys()));
               invalidSerialKeys.addAll(Arrays.asList(e.getSerialKeys()));
            }

            if (updatedLicenseInfo != null) {
               // The stored entity is turned back into license info so that both sides are
               // compared in the same form.
               LicenseInfo licenseInfoBeforeUpdate =
                  _licenseBuilder.buildLicenseFromLicenseEntity(licenseEntityBeforeUpdate, true).getInfo();

               // The new keys must give restrictions that RestrictionUtil treats as equivalent to
               // those of the existing license.
               boolean areEquivalentRestrictions =
                  RestrictionUtil.areEquivalentLicenseProductRestrictions(licenseInfoBeforeUpdate.getRestrictions(),
                                                                          updatedLicenseInfo.getRestrictions());
               if (!areEquivalentRestrictions) {
                  throw new IncompatibleSerialKeysException(
                        "Invalid license update spec: Cannot update license with serial keys with different "
                        + "characteristics than the ones the license was originally created with. "
                        + "License Id: " + licenseUri,
                        DefaultUriSchemeUtil.getId(licenseUri),
                        ((SerialKeyLicenseEntity)licenseEntityBeforeUpdate).getSerialKeys(),
                        ((SerialKeyLicenseUpdateSpec)licenseUpdateSpec).getSerialKeys());
               }

               // Both expirations are reduced to nullable Dates so that they can be compared
               // safely. Two nulls count as equal, while a license with no expiration that is
               // updated with keys that carry one is rejected.
               Date oldExpiration = licenseInfoBeforeUpdate.getExpiration() == null
                                    ? null : licenseInfoBeforeUpdate.getExpiration().getTime();
               Date newExpiration = updatedLicenseInfo.getExpiration() == null
                                    ? null : updatedLicenseInfo.getExpiration().getTime();
               boolean areEquivalentExpirations = Util.areEqualOrNull(oldExpiration, newExpiration);
               if (!areEquivalentExpirations) {
                  throw new InvalidExpirationDateException(
                        "Invalid license update spec: Cannot update license with serial keys with different"
                        + " expiration date than the one the license was originally created with. " + "License Id: "
                        + licenseUri,
                        DefaultUriSchemeUtil.getId(licenseUri),
                        oldExpiration,
                        newExpiration);
               }
            }
         }
      }

      // Runs only after every spec has passed the per-spec checks. The message shows masked keys,
      // while the exception's array carries the keys unmasked.
      if (!Util.isNullOrEmpty(invalidSerialKeys)) {
         throw new DecodeSerialKeyException(
            String.format("Invalid license update specs: The following license keys are invalid: %1$s",
                          LicenseUtil.maskSerialKeys(invalidSerialKeys)),
            invalidSerialKeys.toArray(new String[invalidSerialKeys.size()]));
      }
   }

   /**
    * Unlike the other entry points, a null or empty array is accepted silently.
    */
   @Override
   public void validateSerialKeysInLicenseAddSpecs(LicenseAddSpec[] licenseAddSpecs)
         throws InvalidLicenseAddSpecException {
      if (Util.isNullOrEmpty(licenseAddSpecs)) {
         return;
      }

      SerialKeysCollector serialKeysCollector = new SerialKeysCollector();
      for (LicenseAddSpec licenseAddSpec : licenseAddSpecs) {
         // Subscription specs carry no serial keys and are skipped. Keys from all serial-key specs
         // go into one collector, so duplicates are detected both within and across specs.
         if (licenseAddSpec instanceof SerialKeyLicenseAddSpec) {
            String[] serialKeys = LicenseUtil.formatSerialKeys(
                  ((SerialKeyLicenseAddSpec) licenseAddSpec).getSerialKeys());
            try {
               serialKeysCollector.collectSerialKeys(serialKeys);
            } catch (IllegalArgumentException e) {
               throw new InvalidLicenseAddSpecException(e.getMessage(), licenseAddSpec);
            }
         }
      }

      // The check runs once after all specs, so one exception lists every duplicate key and
      // carries the whole spec array, not a single spec.
      boolean hasDuplicateKeys = !serialKeysCollector.getDuplicateKeys().isEmpty();
      if (hasDuplicateKeys) {
         throw new DuplicateSerialKeysInAddSpecException(
            "Invalid license add spec: Cannot have duplicate serial keys in licenseAddSpecs: "
            + LicenseUtil.maskSerialKeys(serialKeysCollector.getDuplicateKeys()),
            serialKeysCollector.getDuplicateKeys().toArray(new String[0]),
            licenseAddSpecs);
      }
   }


   @Override
   public void validateLicenseSearchSpec(LicenseSearchSpec licenseSearchSpec)
         throws InvalidIdException, InvalidLicenseSearchSpecException {
      // A null spec is allowed and means that no search filter needs checking.
      if (licenseSearchSpec == null) {
         // no search spec, nothing to validate
         return;
      }

      if (licenseSearchSpec instanceof LicenseSearchSpecByIds) {
         URI[] licenseIds = ((LicenseSearchSpecByIds) licenseSearchSpec).getLicenseIds();
         // Only the presence of ids is checked here; the individual URIs are not validated.
         if (Util.isNullOrEmpty(licenseIds)) {
            throw new InvalidIdException(
                  InvalidIdException.ReasonType.LICENSE_ID_ERROR,
                  "License ids cannot be null or empty.", UriUtil.uriArrToStringArr(licenseIds));
         }
      } else if (licenseSearchSpec instanceof LicenseSearchSpecByProductId) {
         String productId = ((LicenseSearchSpecByProductId) licenseSearchSpec).getProductId();
         // The product id checks and their exception are left to ValidateProductUtil.
         ValidateProductUtil.validateProductId(productId);
      } else {
         // Unexpected: LicenseSearchSpec is not one of its types.
         throw new InvalidLicenseSearchSpecException("Unexpected LicenseSearchSpec", licenseSearchSpec);
      }
   }

   @Override
   public void validateLicenseDescriptions(LicenseDescriptionAddSpec[] licenseDescriptions)
      throws InvalidLicenseDescriptionAddSpecException {
      // Null and empty are rejected with separate messages, so the caller can tell the two cases
      // apart.
      if (licenseDescriptions == null) {
         throw new InvalidLicenseDescriptionAddSpecException(
               "License descriptions cannot be null", licenseDescriptions);
      }
      if (licenseDescriptions.length == 0) {
         throw new InvalidLicenseDescriptionAddSpecException(
               "License descriptions cannot be empty", licenseDescriptions);
      }

      for (LicenseDescriptionAddSpec licenseDescription : licenseDescriptions) {
         if (!(licenseDescription instanceof SerialKeyLicenseDescriptionAddSpec)) {
            throw new InvalidLicenseDescriptionAddSpecException(
                  "Invalid license description spec: Only SerialKeyLicenseDescription supported",
                  licenseDescription);
         }
         SerialKeyLicenseDescriptionAddSpec skLicenseDescription =
               (SerialKeyLicenseDescriptionAddSpec) licenseDescription;

         // A blank name counts as empty, while the content check below uses isNullOrEmpty on the
         // untrimmed text.
         if (Util.isTrimNullOrEmpty(skLicenseDescription.getName())) {
            throw new InvalidLicenseDescriptionAddSpecException(
               "Invalid license description spec: License description name cannot be null or empty",
               licenseDescription);
         }

         if (Util.isNullOrEmpty(skLicenseDescription.getContent())) {
            throw new InvalidLicenseDescriptionAddSpecException(
                  "Invalid license description spec: License description content cannot be null or empty",
                  licenseDescription);
         }

         // The content is checked by parsing it through a DirectContentDlfProviderImpl; the parsed
         // result is discarded and only a DlfProviderException matters. Trimming first means that
         // whitespace around the content does not affect the result.
         try {
            // Trim surrounding whitespace from the content before parsing it
            String dlfContent = skLicenseDescription.getContent().trim();
            DlfProvider provider = new DirectContentDlfProviderImpl(new String[] { dlfContent });
            provider.getDlfs();
         } catch (DlfProviderException e) {
            throw new InvalidLicenseDescriptionAddSpecException(
                  "Invalid license description spec: License description content is not valid." +
                     e.getMessage(),
                  licenseDescription);
         }

         // Properties are checked only after the content has parsed.
         validateLicenseDescriptionAddSpecProperties(skLicenseDescription);
      }
   }

   /**
    * Null or empty properties are allowed. Every value present must be a String, so a property
    * with a null value is also rejected, because null is not an instance of String.
    */
   private static void validateLicenseDescriptionAddSpecProperties(SerialKeyLicenseDescriptionAddSpec spec)
         throws InvalidLicenseDescriptionAddSpecException {
      KeyAnyValue[] properties = spec.getProperties();

      // Properties, if any, may only have String values
      if (Util.isNullOrEmpty(properties)) {
         return;
      }

      for (KeyAnyValue property : properties) {
         if (!(property.getValue() instanceof String)) {
            throw new InvalidLicenseDescriptionAddSpecException(
                  "Invalid license description spec: Invalid properties, only String values permitted.", spec);
         }
      }
   }

   /**
    * A subscription spec must carry at least one product restriction; no other subscription field
    * is checked here.
    */
   private static void validateSubscriptionLicenseAddSpec(SubscriptionLicenseAddSpec subscriptionLicenseAddSpec)
         throws InvalidLicenseAddSpecException {
      LicenseProductRestriction[] restrictions = subscriptionLicenseAddSpec.getRestrictions();
      if (Util.isNullOrEmpty(restrictions)) {
         throw new InvalidLicenseAddSpecException(
               "Invalid license add spec: No restrictions found in spec", subscriptionLicenseAddSpec);
      }
   }

   /**
    * Requires non-empty details, one entry per serial key, and for each entry a non-empty version
    * and non-null data. The count uses the raw key array, before formatting.
    */
   private static void validateMyVMwareLicenseAddSpec(MyVMwareSerialKeyLicenseAddSpec myVMwareLicenseAddSpec)
         throws InvalidLicenseAddSpecException {
      MyVMwareLicenseDetails[] myVMwareLicensesDetails = myVMwareLicenseAddSpec.getLicenseDetails();
      if (Util.isNullOrEmpty(myVMwareLicensesDetails)) {
         throw new InvalidLicenseAddSpecException(
            "Invalid license add spec: MyVMware license details cannot be null or empty", myVMwareLicenseAddSpec);
      }

      String[] serialKeys = myVMwareLicenseAddSpec.getSerialKeys();
      // For example, two serial keys with one details entry fail here, before any entry is
      // inspected.
      if (myVMwareLicensesDetails.length != serialKeys.length) {
         throw new InvalidLicenseAddSpecException(
            "Invalid license add spec: MyVMware license details count must match the serial keys", myVMwareLicenseAddSpec);
      }

      for (MyVMwareLicenseDetails myVMwareLicenseDetails : myVMwareLicensesDetails) {
         if (Util.isNullOrEmpty(myVMwareLicenseDetails.getVersion())) {
            throw new InvalidLicenseAddSpecException(
               "Invalid license add spec: MyVMware license details version cannot be null or empty", myVMwareLicenseAddSpec);
         }

         if (myVMwareLicenseDetails.getData() == null) {
            throw new InvalidLicenseAddSpecException(
               "Invalid license add spec: MyVMware license details data cannot be null", myVMwareLicenseAddSpec);
         }
      }
   }

   /**
    * Keys and details must be both null (nothing to check) or both present with equal lengths.
    * Either one null without the other, or different lengths, gives the same error.
    */
   private static void validateMyVMwareLicenseUpdateSpec(MyVMwareSerialKeyLicenseUpdateSpec myVMwareLicenseUpdateSpec)
      throws InvalidLicenseUpdateSpecException {
      MyVMwareLicenseDetails[] myVMwareLicensesDetails = myVMwareLicenseUpdateSpec.getLicenseDetails();
      String[] serialKeys = myVMwareLicenseUpdateSpec.getSerialKeys();
      if (serialKeys == null) {
         if (myVMwareLicensesDetails != null) {
            throw new InvalidLicenseUpdateSpecException(
               "Invalid license update spec: MyVMware license details must match the serial keys", myVMwareLicenseUpdateSpec);
         }
         return;
      } else {
         if (myVMwareLicensesDetails == null) {
            throw new InvalidLicenseUpdateSpecException(
               "Invalid license update spec: MyVMware license details must match the serial keys", myVMwareLicenseUpdateSpec);
         }
         if (myVMwareLicensesDetails.length != serialKeys.length) {
            throw new InvalidLicenseUpdateSpecException(
               "Invalid license update spec: MyVMware license details must match the serial keys", myVMwareLicenseUpdateSpec);
         }
      }

      // The details array is non-null here, because the null cases have already returned or thrown
      // above.
      for (MyVMwareLicenseDetails myVMwareLicenseDetails : myVMwareLicensesDetails) {
         if (Util.isNullOrEmpty(myVMwareLicenseDetails.getVersion())) {
            throw new InvalidLicenseUpdateSpecException(
               "Invalid license update spec: MyVMware license details version cannot be null or empty", myVMwareLicenseUpdateSpec);
         }

         if (myVMwareLicenseDetails.getData() == null) {
            throw new InvalidLicenseUpdateSpecException(
               "Invalid license update spec: MyVMware license details data cannot be null", myVMwareLicenseUpdateSpec);
         }
      }
   }

}
