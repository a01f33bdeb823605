/*
 * Static helpers that turn asset update specs and stored AssetEntity records into id lists,
 * scope-id sets and id-keyed maps, decide which Product an asset counts as, and filter asset lists
 * by product id, scope or product family name. Product resolution builds a ProductFamily from the
 * entity's stored family name and version. Where no usable license restriction exists, that family
 * is wrapped in an unlicensed or error product from ProductUtil. filterAssetEntitiesByProductIds
 * calls the LicenseInfo form of resolveProduct for each asset with an assigned license, so
 * filtering matches the product the asset resolves to. The class holds no state.
 */
package com.vmware.cis.license.embedded.server.core.management.helpers;

import com.vmware.cis.license.common.domain.CloudSubscriptionUtil;
import com.vmware.cis.license.common.domain.ProductUtil;
import com.vmware.cis.license.common.domain.RestrictionUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.vim.binding.cis.license.AssetInfo;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.cis.license.ProductFamily;
import com.vmware.vim.binding.cis.license.management.AssetUpdateLicenseSpec;
import com.vmware.vim.binding.impl.cis.license.ProductImpl;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MiscAssetUtil {
   /**
    * Converts each spec's asset URI with IdUtil.getIdFromUri, keeping array order and duplicates;
    * a null array throws NullPointerException on length.
    */
   public static List<String> getAssetEntityIds(AssetUpdateLicenseSpec[] assetUpdateLicenseSpecs) {
      List<String> assetEntityIds = new ArrayList<>();
      AssetUpdateLicenseSpec[] specs = assetUpdateLicenseSpecs;
      int specCount = assetUpdateLicenseSpecs.length;

      for(int i = 0; i < specCount; ++i) {
         AssetUpdateLicenseSpec updateSpec = specs[i];
         String assetEntityId = IdUtil.getIdFromUri(updateSpec.getAssetId());
         assetEntityIds.add(assetEntityId);
      }

      return assetEntityIds;
   }

   /**
    * Same walk as getAssetEntityIds but keeps the raw URIs, so for one array the two result lists
    * line up index by index.
    */
   public static List<URI> getAssetEntityUris(AssetUpdateLicenseSpec[] assetUpdateLicenseSpecs) {
      List<URI> assetEntityUris = new ArrayList<>();
      AssetUpdateLicenseSpec[] specs = assetUpdateLicenseSpecs;
      int specCount = assetUpdateLicenseSpecs.length;

      for(int i = 0; i < specCount; ++i) {
         AssetUpdateLicenseSpec updateSpec = specs[i];
         URI assetEntityId = updateSpec.getAssetId();
         assetEntityUris.add(assetEntityId);
      }

      return assetEntityUris;
   }

   /**
    * Copies each entity's id in array order, one entry per element, duplicates included.
    */
   public static List<String> getAssetEntityIdsFromAssetEntities(AssetEntity[] assetEntities) {
      List<String> assetEntityIds = new ArrayList<>();
      AssetEntity[] entities = assetEntities;
      int entityCount = assetEntities.length;

      for(int i = 0; i < entityCount; ++i) {
         AssetEntity assetEntity = entities[i];
         assetEntityIds.add(assetEntity.getId());
      }

      return assetEntityIds;
   }

   /**
    * Results go into a HashSet, so duplicates collapse and order is lost, and entities without a
    * scope id are skipped; scopes "a", "a", null give {"a"}.
    */
   public static Collection<String> getAssetEntityScopeIdsFromAssetEntities(List<AssetEntity> assetEntities) {
      Set<String> assetEntityIds = new HashSet<>();
      assetEntities.stream().forEach((assetEntity) -> {
         if (assetEntity.getScopeId() != null) {
            assetEntityIds.add(assetEntity.getScopeId());
         }

      });
      return assetEntityIds;
   }

   public static Map<String, AssetEntity> buildAssetEntityIdToAssetEntityMap(List<AssetEntity> assetEntities) {
      // Null or empty input returns the immutable Collections.emptyMap, so a caller cannot add to
      // the result in that case.
      if (Util.isNullOrEmpty(assetEntities)) {
         return Collections.emptyMap();
      } else {
         Map<String, AssetEntity> assetEntityIdToAssetEntity = new HashMap<>();
         Iterator<AssetEntity> assetEntityIterator = assetEntities.iterator();

         while(assetEntityIterator.hasNext()) {
            AssetEntity assetEntity = assetEntityIterator.next();
            // Null entries are skipped, and if two entities share an id the later one in the list
            // replaces the earlier.
            if (assetEntity != null) {
               assetEntityIdToAssetEntity.put(assetEntity.getId(), assetEntity);
            }
         }

         return assetEntityIdToAssetEntity;
      }
   }

   /**
    * Family comes only from the entity's stored name and version, with no license data involved.
    */
   public static ProductFamily getProductFamily(AssetEntity assetEntity) {
      return ProductUtil.createProductFamily(assetEntity.getProductFamilyName(), assetEntity.getProductFamilyVersion());
   }

   /**
    * Tried in order: no restriction gives an unlicensed product for the asset's family, a
    * decode-error marker gives a decode-error product, a not-found marker gives a not-found
    * product. A subscription license gives a copy of the restricted product's id, name, suite and
    * edition with the asset's family. Anything else returns the restriction's product as is.
    */
   public static Product resolveProduct(AssetEntity assetEntity, AssetInfo assetInfo) {
      Object product = null;
      LicenseProductRestriction restriction = RestrictionUtil.getLicenseProductRestriction(assetInfo);
      if (restriction == null) {
         ProductFamily productFamily = getProductFamily(assetEntity);
         product = ProductUtil.createUnlicensedProduct(productFamily);
      } else if (ProductUtil.isDecodeErrorProduct(restriction.getProduct())) {
         ProductFamily productFamily = getProductFamily(assetEntity);
         product = ProductUtil.createProductForLicenseDecodeError(productFamily);
      } else if (ProductUtil.isNotFoundErrorProduct(restriction.getProduct())) {
         ProductFamily productFamily = getProductFamily(assetEntity);
         product = ProductUtil.createProductForLicenseNotFoundError(productFamily);
      } else if (CloudSubscriptionUtil.isSubscriptionLicense(assetInfo.getLicense())) {
         // Subscription licenses take the product family from the asset itself
         ProductFamily productFamily = getProductFamily(assetEntity);
         product = new ProductImpl(restriction.getProduct().getId(), restriction.getProduct().getName(), restriction.getProduct().getSuiteName(), restriction.getProduct().getEditionKey(), productFamily);
      } else {
         product = restriction.getProduct();
      }

      return (Product)product;
   }

   /**
    * Unlike the AssetInfo form, the restriction is found by matching the asset's family and
    * version against the license info, and only a failed match falls back to an unlicensed
    * product.
    */
   public static Product resolveProduct(AssetEntity assetEntity, LicenseInfo assetAssignedLicenseInfo) {
      Object product = null;
      LicenseProductRestriction restriction = getProductRestriction(assetEntity, assetAssignedLicenseInfo);
      if (restriction != null) {
         product = restriction.getProduct();
      } else {
         ProductFamily productFamily = getProductFamily(assetEntity);
         product = ProductUtil.createUnlicensedProduct(productFamily);
      }

      return (Product)product;
   }

   public static LicenseProductRestriction getProductRestriction(AssetEntity assetEntity, LicenseInfo assetAssignedLicenseInfo) {
      // A null entity gives a null restriction here rather than an exception.
      if (assetEntity == null) {
         return null;
      } else {
         ProductFamily assetProductFamily = getProductFamily(assetEntity);
         return RestrictionUtil.getLicenseProductRestriction(assetAssignedLicenseInfo, assetProductFamily, assetEntity.getVersion());
      }
   }

   /**
    * A null or empty asset list or license map gives a new empty list, while null or empty
    * productIds returns the input list itself, unfiltered.
    */
   public static List<AssetEntity> filterAssetEntitiesByProductIds(List<AssetEntity> assetEntities, Map<AssetEntity, License> assetEntityToAssignedLicense, Set<String> productIds) {
      if (!Util.isNullOrEmpty(assetEntities) && !Util.isNullOrEmpty(assetEntityToAssignedLicense)) {
         if (Util.isNullOrEmpty(productIds)) {
            return assetEntities;
         } else {
            List<AssetEntity> assetEntitiesForProduct = new ArrayList<>();
            Iterator<AssetEntity> assetEntityIterator = assetEntities.iterator();

            while(assetEntityIterator.hasNext()) {
               AssetEntity assetEntity = assetEntityIterator.next();
               // Assets with no map entry are dropped; lookup is keyed on AssetEntity, so it
               // depends on that type's equals and hashCode.
               License assetAssignedLicense = assetEntityToAssignedLicense.get(assetEntity);
               if (assetAssignedLicense != null) {
                  Product assetProduct = resolveProduct(assetEntity, assetAssignedLicense.getInfo());
                  // With productIds {"p1"}, an asset is kept only if its resolved product id is
                  // "p1", which may be an unlicensed or error product's id.
                  if (productIds.contains(assetProduct.getId())) {
                     assetEntitiesForProduct.add(assetEntity);
                  }
               }
            }

            return assetEntitiesForProduct;
         }
      } else {
         return new ArrayList<>();
      }
   }

   public static List<AssetEntity> filterAssetEntitiesByScopeId(List<AssetEntity> assetEntities, String scopeId) {
      if (Util.isNullOrEmpty(assetEntities)) {
         return Collections.emptyList();
      } else {
         List<AssetEntity> assetEntitiesForScope = new ArrayList<>();
         Iterator<AssetEntity> assetEntityIterator = assetEntities.iterator();

         while(assetEntityIterator.hasNext()) {
            AssetEntity assetEntity = assetEntityIterator.next();
            // Because && binds tighter than ||, the test is (scopeId empty and asset unscoped) or
            // exact match; scopeId must be non-null since equals is called on it, and "s1" keeps
            // only assets scoped "s1".
            String assetEntityScopeId = assetEntity.getScopeId();
            // An empty scope id matches assets that have no scope
            if (scopeId.equals("") && assetEntityScopeId == null || scopeId.equals(assetEntityScopeId)) {
               assetEntitiesForScope.add(assetEntity);
            }
         }

         return assetEntitiesForScope;
      }
   }

   /**
    * Keeps assets whose family name is listed, i.e. inverseMatch false.
    */
   public static List<AssetEntity> filterAssetEntitiesByProductFamilyNames(List<AssetEntity> assetEntities, String[] productFamilyNames) {
      return filterAssetEntitiesByProductFamilyNames(assetEntities, productFamilyNames, false);
   }

   public static List<AssetEntity> filterAssetEntitiesByProductFamilyNames(List<AssetEntity> assetEntities, String[] productFamilyNames, boolean inverseMatch) {
      if (Util.isNullOrEmpty(assetEntities)) {
         return Collections.emptyList();
      } else {
         // Names go into a set, so repeats are harmless; with a non-empty asset list a null name
         // array throws NullPointerException.
         Set<String> namesSet = new HashSet<>();
         String[] names = productFamilyNames;
         int nameCount = productFamilyNames.length;

         for(int i = 0; i < nameCount; ++i) {
            String productFamilyName = names[i];
            namesSet.add(productFamilyName);
         }

         List<AssetEntity> filteredAssetEntities = new ArrayList<>();
         Iterator<AssetEntity> assetEntityIterator = assetEntities.iterator();

         while(assetEntityIterator.hasNext()) {
            AssetEntity assetEntity = assetEntityIterator.next();
            String assetProductFamilyName = assetEntity.getProductFamilyName();
            // inverseMatch selects complement: names {"X"} with families X, Y, Y yields the X
            // asset normally and the two Y assets when inverted.
            if (!inverseMatch && namesSet.contains(assetProductFamilyName)) {
               filteredAssetEntities.add(assetEntity);
            } else if (inverseMatch && !namesSet.contains(assetProductFamilyName)) {
               filteredAssetEntities.add(assetEntity);
            }
         }

         return filteredAssetEntities;
      }
   }
}
