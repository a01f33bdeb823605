/*
 * Static helpers for the license management layer. They index licenses, license entities,
 * descriptions and utilizations into maps keyed by URI or entity id, pull id lists out of specs
 * and entities, compare licenses with each other and with add specs, filter by product, and detect
 * duplicate serial keys. Duplicate detection runs through SerialKeysCollector: repository keys are
 * fed in first, any duplicates already there are logged and cleared, and then the new licenses'
 * keys are fed in, so only clashes involving new keys are reported. getNewLicenseSpecs relies on
 * filterSameLicenseAddSpecs to drop add specs whose formatted serial key sets repeat. The only
 * shared state is the logger, but the excluding variant of getDuplicateSerialKeys removes entries
 * from the caller's repository collection.
 */
package com.vmware.cis.license.embedded.server.core.management.helpers;

import com.vmware.cis.license.common.domain.ProductUtil;
import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseDescriptionEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyLicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.embedded.server.core.management.exception.NotFoundException;
import com.vmware.cis.license.embedded.server.core.misc.DefaultUriSchemeUtil;
import com.vmware.cis.license.embedded.server.core.misc.LicenseUtil;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.LicenseUtilization;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.cis.license.SerialKeyLicenseInfo;
import com.vmware.vim.binding.cis.license.management.AssetUpdateLicenseSpec;
import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.LicenseUpdateSpec;
import com.vmware.vim.binding.cis.license.management.SerialKeyLicenseAddSpec;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MiscLicenseUtil {

   /**
    * Used only to warn when the repository already holds the same serial key more than once.
    */
   private static Log _log = LogFactory.getLog(MiscLicenseUtil.class.getName());

   /**
    * A null license is never an evaluation license; otherwise its id is compared with the
    * evaluation URI.
    */
   public static boolean isEvalLicense(License license) {
      return license != null && isEvalLicenseId(license.getId());
   }

   /**
    * licenseId must be non-null, because equals is called on it and a null id throws
    * NullPointerException.
    */
   public static boolean isEvalLicenseId(URI licenseId) {
      return licenseId.equals(UriUtil.getEvaluationLicenseUri());
   }

   /**
    * Check if the given license is expired. The license is expired if it has
    * expiry date and the expiry date is not in the future.
    *
    * @param licenseInfo
    *           license info.
    * @return true if the given license is expired, otherwise false.
    */
   public static boolean isExpiredLicense(LicenseInfo licenseInfo) {
      if (licenseInfo == null) {
         return false;
      }

      Calendar expiryDate = licenseInfo.getExpiration();
      // A license with no expiration never counts as expired, and an expiration that is not in the
      // future counts as expired.
      return expiryDate != null ?
            !DateUtil.isDateInTheFuture(expiryDate.getTime()) : false;
   }

   /**
    * Only the product of the first restriction is checked. An empty restrictions array throws
    * ArrayIndexOutOfBoundsException, and a null license or info throws NullPointerException.
    */
   public static boolean isDecodeErrorLicense(License license) {
      return ProductUtil.isDecodeErrorProduct(license.getInfo().getRestrictions()[0].getProduct());
   }

   /**
    * Follows the same first-restriction rule as isDecodeErrorLicense, but tests for the not-found
    * product.
    */
   public static boolean isNotFoundErrorLicense(License license) {
      return ProductUtil.isNotFoundErrorProduct(license.getInfo().getRestrictions()[0].getProduct());
   }

   /**
    * The map is keyed by license URI, and a later license with the same id replaces an earlier
    * one. Null or empty input gives a new mutable HashMap. Unlike the entity variants, null
    * elements are not skipped and throw on getId.
    */
   public static Map<URI, License> buildLicenseUriToLicenseMap(
                                       List<License> licenses) {

      if (Util.isNullOrEmpty(licenses)) {
         return new HashMap<>();
      }

      Map<URI, License> uriToLicense = new HashMap<>();
      for (License license : licenses) {
         uriToLicense.put(license.getId(), license);
      }

      return uriToLicense;
   }

   /**
    * The map is keyed by entity id, null entries are skipped, and the last entity wins on a
    * repeated id. Null or empty input returns an immutable empty map, so callers must not add to
    * it in that case.
    */
   public static Map<String, LicenseEntity>
   buildLicenseEntityIdToLicenseEntityMap(List<LicenseEntity> licenses) {
      if (Util.isNullOrEmpty(licenses)) {
         return Collections.emptyMap();
      }

      Map<String, LicenseEntity> licenseEntityIdToLicenseEntity =
         new HashMap<>();

      for (LicenseEntity license : licenses) {
         if (null != license) {
            licenseEntityIdToLicenseEntity.put(license.getId(), license);
         }
      }

      return licenseEntityIdToLicenseEntity;
   }

   /**
    * Each key is the entity id taken from the license URI by IdUtil, so the keys line up with
    * buildLicenseEntityIdToLicenseEntityMap and let callers match wire licenses to stored
    * entities.
    */
   public static Map<String, License>
   buildLicenseEntityIdToLicenseMap(License[] licenses) {
      if (Util.isNullOrEmpty(licenses)) {
         return Collections.emptyMap();
      }

      Map<String, License> licenseEntityIdToLicense =
         new HashMap<>();

      for (License license : licenses) {
         if (null != license) {
            String licenseEntityId = IdUtil.getIdFromUri(license.getId());
            licenseEntityIdToLicense.put(licenseEntityId, license);
         }
      }

      return licenseEntityIdToLicense;
   }

   /**
    * The map is keyed by the URI of each utilization's license. Empty input gives a mutable map,
    * and every non-null utilization must carry a non-null license.
    */
   public static Map<URI,
   LicenseUtilization> buildLicenseIdToLicenseUtilizationMap(
                                       LicenseUtilization[] licenseUtilizations) {
      if (Util.isNullOrEmpty(licenseUtilizations)) {
         return new HashMap<>();
      }

      Map<URI, LicenseUtilization> licenseEntityIdToUtilization =
         new HashMap<>();

      for (LicenseUtilization licenseUtilization : licenseUtilizations) {
         if (null != licenseUtilization) {
            URI licenseId = licenseUtilization.getLicense().getId();
            licenseEntityIdToUtilization.put(licenseId, licenseUtilization);
         }
      }

      return licenseEntityIdToUtilization;
   }

   /**
    * Null entries are skipped and a repeated id keeps the last entity. Null or empty input returns
    * an immutable empty map.
    */
   public static Map<String, LicenseDescriptionEntity>
   buildLicenseDescIdToLicenseDescriptionEntityMap(List<LicenseDescriptionEntity> licenseDescriptions){
      if (Util.isNullOrEmpty(licenseDescriptions)) {
         return Collections.emptyMap();
      }

      Map<String, LicenseDescriptionEntity> licenseDescIdToLicenseDescriptionEntity =
         new HashMap<>();

      for (LicenseDescriptionEntity licenseDescription : licenseDescriptions){
         if(null != licenseDescription){
            licenseDescIdToLicenseDescriptionEntity.put(licenseDescription.getId(), licenseDescription);
         }
      }

      return licenseDescIdToLicenseDescriptionEntity;
   }

   /**
    * Each spec's license URI is turned into an entity id by DefaultUriSchemeUtil. The result keeps
    * spec order and duplicates, and a null array throws.
    */
   public static List<String> getLicenseEntityIdsFromSpecs(LicenseUpdateSpec[] licenseUpdateSpecs) {
      List<String> licenseIds = new ArrayList<>();
      for (LicenseUpdateSpec licenseUpdateSpec : licenseUpdateSpecs) {
         licenseIds.add(DefaultUriSchemeUtil.getId(licenseUpdateSpec.getLicenseId()));
      }
      return licenseIds;
   }

   /**
    * There is no null or empty check, so a null array throws. The List overload below returns an
    * empty list instead.
    */
   public static List<String> getLicenseEntityIdsFromLicenseEntities(LicenseEntity[] licenseEntities) {
      List<String> licenseIds = new ArrayList<>();
      for (LicenseEntity licenseEntity : licenseEntities) {
         licenseIds.add(licenseEntity.getId());
      }
      return licenseIds;
   }

   /**
    * Null or empty input returns an immutable empty list. Otherwise ids come back in list order.
    */
   public static List<String> getLicenseEntityIdsFromLicenseEntities(List<LicenseEntity> licenseEntities) {
      if(Util.isNullOrEmpty(licenseEntities)) {
         return Collections.emptyList();
      }
      List<String> licenseIds = new ArrayList<>();
      for (LicenseEntity licenseEntity : licenseEntities) {
         licenseIds.add(licenseEntity.getId());
      }
      return licenseIds;
   }

   /**
    * Assets without a license are skipped, so the result can be shorter than the input. An id
    * repeats when several assets share one license.
    */
   public static List<String> getAssignedLicenseEntityIdsFromAssetEntities(List<AssetEntity> assetEntities) {
      if(Util.isNullOrEmpty(assetEntities)) {
         return Collections.emptyList();
      }
      List<String> licenseIds = new ArrayList<>();
      for (AssetEntity assetEntity : assetEntities) {
         if(assetEntity.getLicenseId() != null) {
            licenseIds.add(assetEntity.getLicenseId());
         }
      }
      return licenseIds;
   }

   /**
    * The set drops duplicate URIs, so two assets assigned the same license give one entry. The
    * list follows HashSet iteration order, not spec order, and specs carrying only an add spec
    * contribute nothing.
    */
   public static List<URI> getExistingLicenseUris(
                              AssetUpdateLicenseSpec[] assetUpdateLicenseSpecs) {
      Set<URI> existingLicenseUris = new HashSet<>();
      for (AssetUpdateLicenseSpec updateSpec : assetUpdateLicenseSpecs) {
         URI licenseUri = updateSpec.getLicenseId();
         if (licenseUri != null) {
            existingLicenseUris.add(licenseUri);
         }
      }
      return new ArrayList<>(existingLicenseUris);
   }

   /**
    * Inline add specs are collected and then passed through filterSameLicenseAddSpecs. Several
    * assets naming the same serial keys therefore yield a single add spec.
    */
   public static LicenseAddSpec[]
               getNewLicenseSpecs(AssetUpdateLicenseSpec[] assetUpdateLicenseSpecs) {
      List<LicenseAddSpec> newLicenseSpecs = new ArrayList<>();
      for (AssetUpdateLicenseSpec updateSpec : assetUpdateLicenseSpecs) {
         LicenseAddSpec licenseAddSpec = updateSpec.getLicenseAddSpec();
         if (licenseAddSpec != null) {
            newLicenseSpecs.add(licenseAddSpec);
         }
      }
      return filterSameLicenseAddSpecs(newLicenseSpecs
               .toArray(new LicenseAddSpec[newLicenseSpecs.size()]));
   }

   /**
    * Two nulls count as the same license and one null counts as different. Otherwise the license
    * URIs are compared.
    */
   public static boolean isSameLicense(License source, License target) {
      boolean equal;

      if (source == null && target == null) {
         equal = true;
      } else if (source != null && target != null) {
         equal = target.getId().equals(source.getId());
      } else {
         equal = false;
      }

      return equal;
   }

   /**
    * The entity id is compared with the id part of the license URI, so the stored and wire forms
    * of one license compare as equal.
    */
   public static boolean isSameLicense(LicenseEntity source, License target) {
      boolean equal;

      if (source == null && target == null) {
         equal = true;
      } else if (source != null && target != null) {
         equal = source.getId().equals(IdUtil.getIdFromUri(target.getId()));
      } else {
         equal = false;
      }

      return equal;
   }

   /**
    * Every search id absent from the entities is returned, keeping search order and duplicates.
    * For example, searching [a, b, c] against entities a and c yields [b]. The result list is
    * searched linearly for each search id.
    */
   public static List<String>
               getMissingLicenseEntityIds(List<String> searchLicenseIds, List<LicenseEntity> resultLicenseEntities) {
      List<String> resultLicenseEntityIds = getLicenseEntityIdsFromLicenseEntities(resultLicenseEntities.toArray(new LicenseEntity[0]));
      List<String> missingLicenseIds = new ArrayList<>();
      for (String searchLicenseId : searchLicenseIds) {
         if (!resultLicenseEntityIds.contains(searchLicenseId)) {
            missingLicenseIds.add(searchLicenseId);
         }
      }
      return missingLicenseIds;
   }

   /**
    * Matches come back in entity-list order, not search order. If either list is null or empty, an
    * immutable empty list is returned.
    */
   public static List<LicenseEntity>getLicenseEntitiesByIds(List<String> searchLicenseIds, List<LicenseEntity> licenseEntities) {
      if(Util.isNullOrEmpty(searchLicenseIds) || Util.isNullOrEmpty(licenseEntities)) {
         return Collections.emptyList();
      }
      List<LicenseEntity> matchingLicenseEntities = new ArrayList<>();
      for (LicenseEntity licenseEntity : licenseEntities) {
         if(searchLicenseIds.contains(licenseEntity.getId())) {
            matchingLicenseEntities.add(licenseEntity);
         }
      }

      return matchingLicenseEntities;
   }

   /**
    * Only a serial-key add spec can match, and only a license whose info is SerialKeyLicenseInfo.
    * The spec's keys pass through LicenseUtil.formatSerialKeys, while the license's keys are used
    * as stored. Comparison is by set, so order and repeats are ignored: spec keys [A, B, A] match
    * stored [B, A]. The license must be non-null.
    */
   public static boolean areLicenseAddSpecAndLicenseSame(LicenseAddSpec licenseAddSpec, License license) {
      if (licenseAddSpec == null ||
            !(licenseAddSpec instanceof SerialKeyLicenseAddSpec)) {
         return false;
      }

      LicenseInfo licenseInfo = license.getInfo();
      if (!(licenseInfo instanceof SerialKeyLicenseInfo)) {
         return false;
      }

      SerialKeyLicenseAddSpec skLicenseAddSpec = (SerialKeyLicenseAddSpec) licenseAddSpec;
      SerialKeyLicenseInfo skLicenseInfo = (SerialKeyLicenseInfo) licenseInfo;

      Set<String> addSpecKeysSet =
                  new HashSet<>(Arrays.asList(LicenseUtil.formatSerialKeys(skLicenseAddSpec.getSerialKeys())));
      Set<String> licenseKeysSet =
                  new HashSet<>(Arrays.asList(skLicenseInfo.getSerialKeys()));

      return addSpecKeysSet.equals(licenseKeysSet);
   }

   /**
    * Specs that are not serial-key specs always pass through. Serial-key specs are deduplicated by
    * their set of formatted keys, keeping the first occurrence and the input order. For example,
    * specs with {A, B}, {B, A} and {C} keep the first and the third.
    */
   private static LicenseAddSpec[] filterSameLicenseAddSpecs(LicenseAddSpec[] inputSpecs) {
      List<LicenseAddSpec> filteredSpecs = new ArrayList<>();
      Set<Set<String>> addSpecsLicenseKeys = new HashSet<>();

      for (LicenseAddSpec licenseAddSpec : inputSpecs) {
         if (!(licenseAddSpec instanceof SerialKeyLicenseAddSpec)) {
            filteredSpecs.add(licenseAddSpec);
         } else {
            String[] serialKeys =
                        LicenseUtil.formatSerialKeys(((SerialKeyLicenseAddSpec) licenseAddSpec).getSerialKeys());
            Set<String> uniqueSerialKeys = new HashSet<>(Arrays.asList(serialKeys));
            if (!addSpecsLicenseKeys.contains(uniqueSerialKeys)) {
               addSpecsLicenseKeys.add(uniqueSerialKeys);
               filteredSpecs.add(licenseAddSpec);
            }
         }
      }

      return filteredSpecs.toArray(new LicenseAddSpec[filteredSpecs.size()]);
   }

   /**
    * Accumulates trimmed keys across calls. A key that is seen again goes into the duplicate list
    * on each repeat, so a key seen three times appears there twice. One instance is reused for the
    * repository pass and the new-license pass.
    */
   public static class SerialKeysCollector {

      private Set<String> _uniqueKeys = new HashSet<>();
      private List<String> _duplicateKeys = new ArrayList<>();

      /**
       * Returns the live list rather than a copy, which getDuplicateSerialKeys relies on when it
       * clears the list.
       */
      public List<String> getDuplicateKeys() {
         return _duplicateKeys;
      }

      /**
       * A null or empty array is ignored. A null or blank entry aborts the call with
       * IllegalArgumentException, but keys earlier in the same array stay collected.
       */
      public void collectSerialKeys(String[] serialKeys) {
         if (Util.isNullOrEmpty(serialKeys)) {
            return;
         }

         for (String serialKey : serialKeys) {

            if (serialKey == null) {
               throw new IllegalArgumentException("Serial key cannot be null");
            }
            // Trimming before the set check makes " A" and "A" count as the same key.
            serialKey = serialKey.trim();
            if (serialKey.isEmpty()) {
               throw new IllegalArgumentException("Serial key cannot be empty");
            }

            if (_uniqueKeys.add(serialKey) == false) {
               // add failed, serial key is duplicate
               _duplicateKeys.add(serialKey);
            }
         }
      }
   }

   /**
    * Find duplicate serial keys/SN
    *
    * When we are updating existing licenses, the list of duplicate serial keys
    * should not include serial keys which belong to the updated licenses.
    * But the newly added serial keys (e.g. adding new keys to existing license)
    * are still checked for duplicates.
    *
    * @param repositoryLicenses
    *            the existing licenses in the repository
    * @param licensesForUpdate
    *            the licenses passed to the update operation
    * @param excludeExistingLicenses
    *            whether the updated licenses should be removed from the
    *            repository licenses before the check
    * @return list of duplicate serial keys
    */
   public static List<String> getDuplicateSerialKeys(
         Collection<LicenseEntity> repositoryLicenses,
         Collection<LicenseEntity> licensesForUpdate,
         boolean excludeExistingLicenses) {
      // An empty or null repository returns null rather than a list, so in that case keys repeated
      // among the licenses for update are not reported.
      if (Util.isNullOrEmpty(repositoryLicenses)) {
         return null;
      }
      // Exclusion removes entries from the caller's repositoryLicenses, so that collection must be
      // modifiable. Dropping the licenses being updated keeps their stored keys from clashing with
      // their own new versions.
      if (excludeExistingLicenses) {
         // delete the licenses which are updated from the in memory list of
         // existing licenses
         excludeExistingLicenses(repositoryLicenses, licensesForUpdate);
      }
      // detect duplicate keys in repoLicenses + licensesForUpdate
      return getDuplicateSerialKeys(repositoryLicenses, licensesForUpdate);

   }

   /**
    * Find duplicate serial keys/SN.
    *
    * @param repositoryLicenses
    *           the existing licenses in the repository
    * @param newLicenses
    *           the new licenses
    * @return list of duplicate serial keys
    */
   public static List<String> getDuplicateSerialKeys(
         Collection<LicenseEntity> repositoryLicenses,
         Collection<LicenseEntity> newLicenses) {
      // The order of steps matters: repository keys must be collected before the new ones so that
      // the clear step forgets only pre-existing duplicates.
      SerialKeysCollector serialKeysCollector = new SerialKeysCollector();
      for (LicenseEntity license : repositoryLicenses) {
         if (license instanceof SerialKeyLicenseEntity) {
            serialKeysCollector.collectSerialKeys(((SerialKeyLicenseEntity) license).getSerialKeys());
         }
      }

      // If serial keys are already in the repository more than once this is a
      // bug
      if (!Util.isNullOrEmpty(serialKeysCollector.getDuplicateKeys())) {
         if (_log.isWarnEnabled()) {
            _log.warn(String.format("Detected inconsistent state in repository: " +
                  "Serial keys: %1$s exist in the repository more " +
                  "then once", LicenseUtil.maskSerialKeys(serialKeysCollector.getDuplicateKeys())));
         }
         // Pre-existing duplicates are forgotten, but their keys stay in the unique set, so a new
         // license reusing any of them is still reported.
         serialKeysCollector.getDuplicateKeys().clear();
      }

      for (LicenseEntity license : newLicenses) {
         if (license instanceof SerialKeyLicenseEntity) {
            serialKeysCollector.collectSerialKeys(((SerialKeyLicenseEntity) license).getSerialKeys());
         }
      }

      // For example, repository keys {A, B} and new licenses with A and C give [A].
      return serialKeysCollector.getDuplicateKeys();
   }

   /**
    * For each updated serial-key license that has keys, at most one repository serial-key entity
    * with the same id is removed. Updated licenses without keys leave their repository entry in
    * place, so its stored keys still count.
    */
   private static void excludeExistingLicenses(
         Collection<LicenseEntity> repositoryLicenses,
         Collection<LicenseEntity> existingLicenses) {
      for (LicenseEntity updatedLicense : existingLicenses) {
         if (!(updatedLicense instanceof SerialKeyLicenseEntity)) {
            continue;
         }
         String[] updatedSerialKeys =
               ((SerialKeyLicenseEntity) updatedLicense).getSerialKeys();
         if (Util.isNullOrEmpty(updatedSerialKeys)) {
            continue;
         }

         Iterator<LicenseEntity> iterator = repositoryLicenses.iterator();
         while (iterator.hasNext()) {
            LicenseEntity licenseInRepo = iterator.next();
            if (!(licenseInRepo instanceof SerialKeyLicenseEntity)) {
               continue;
            }
            if (updatedLicense.getId().equals(licenseInRepo.getId())) {
               // delete the updated license from the in memory list of existing licenses
               iterator.remove();
               // Ids are treated as unique, so the search stops at the first match.
               break;
            }
         }
      }
   }

   /**
    * Licenses with any restriction whose product id equals productId are kept, in input order.
    */
   public static License[] filterLicensesByProduct(String productId,
         License[] licenses) {
      List<License> resultLicenses = new ArrayList<License>();
      for (License license : licenses) {
         if (isLicenseForProduct(license, productId)) {
            resultLicenses.add(license);
         }
      }

      return resultLicenses.toArray(new License[0]);
   }

   /**
    * A utilization is kept when its license passes the same product test.
    */
   public static LicenseUtilization[] filterLicenseUtilizationsByProduct(
         String productId, LicenseUtilization[] licenseUtilizations) {
      List<LicenseUtilization> resultLicenseUtilizations =
            new ArrayList<LicenseUtilization>();
      for (LicenseUtilization licenseUtilization : licenseUtilizations) {
         if (isLicenseForProduct(licenseUtilization.getLicense(), productId)) {
            resultLicenseUtilizations.add(licenseUtilization);
         }
      }

      return resultLicenseUtilizations.toArray(new LicenseUtilization[0]);
   }

   /**
    * The license matches when getProductFromLicense finds a restriction for the product.
    */
   private static boolean isLicenseForProduct(License license, String productId) {
      Product product = getProductFromLicense(productId, license);
      return product != null;
   }

   /**
    * An empty result comes back only when both arrays are null or empty. Without product ids,
    * every distinct product is returned; otherwise there is one product per requested id, in
    * request order and with repeats kept. The first id that no license carries throws
    * NotFoundException, which an empty license array triggers at once.
    */
   public static Product[] getProductsFromLicenses(String[] productIds,
         License[] licenses) throws ManagementException {
      if (Util.isNullOrEmpty(licenses) && Util.isNullOrEmpty(productIds)) {
         return new Product[0];
      }

      List<Product> products = null;
      if (Util.isNullOrEmpty(productIds)) {
         products = getAllProductsFromLicenses(licenses);
      } else {
         products = new ArrayList<Product>();
         for (String productId : productIds) {
            Product product = getProductFromLicenses(productId, licenses);
            if (product == null) {
               throw new NotFoundException(
                     NotFoundException.ReasonType.PRODUCT_NOT_FOUND_ERROR,
                     "Unable to find product: " + productId, productId);
            }
            products.add(product);
         }
      }

      return products.toArray(new Product[0]);
   }

   private static List<Product> getAllProductsFromLicenses(
         License[] licenses) {
      // LinkedHashMap keeps first-seen order and the first Product object for each id, so later
      // restrictions with the same id are ignored.
      Map<String, Product> productIdToProduct =
            new LinkedHashMap<String, Product>();
      for (License license : licenses) {
         for (LicenseProductRestriction restriction : license.getInfo()
               .getRestrictions()) {
            if (!productIdToProduct.containsKey(restriction.getProduct()
                  .getId())) {
               productIdToProduct.put(restriction.getProduct().getId(),
                     restriction.getProduct());
            }
         }
      }

      return new ArrayList<>(productIdToProduct.values());
   }

   /**
    * The first license carrying the product wins, and null means no license has it.
    */
   private static Product getProductFromLicenses(String productId,
         License[] licenses) {
      for (License license : licenses) {
         Product product = getProductFromLicense(productId, license);
         if (product != null) {
            return product;
         }
      }
      return null;
   }

   /**
    * productId must be non-null. The product of the first restriction with that id is returned, or
    * null if none has it.
    */
   private static Product getProductFromLicense(String productId,
         License license) {
      for (LicenseProductRestriction restriction : license.getInfo()
            .getRestrictions()) {
         if (productId.equals(restriction.getProduct().getId())) {
            return restriction.getProduct();
         }
      }
      return null;
   }

}
