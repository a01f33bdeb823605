package com.vmware.cis.license.embedded.server.core.management.helpers;

import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CostUnitUsageEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSerialKeyException;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSubscriptionException;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.management.AssetRegisterSpec;
import com.vmware.vim.binding.cis.license.management.AssetUpdateSpec;
import com.vmware.vim.binding.cis.license.management.LicenseDescriptionAddSpec;

import java.util.List;
import java.util.Map;

/**
 * Utility class for translating asset entities from
 * {@code com.vmware.cis.license.embedded.server.core.management.dao.licstorage} package
 * to asset objects from {@code com.vmware.vim.binding.cis.license} package and
 * vice versa.
 */
public interface AssetBuilder {
   /**
    * Builds a list of {@code Asset} positionally from the given asset
    * entities. The order of assets in the returned list reflects the order of
    * asset entities.
    */
   List<Asset> buildAssetsFromAssetEntitiesAndLicenseEntities(List<AssetEntity> assetEntities,
         Map<AssetEntity, LicenseEntity> licenseEntitiesByAssetEntity)
               throws DecodeSerialKeyException, DecodeSubscriptionException;
   /**
    * Builds a list of {@code Asset} positionally from the given asset
    * entities. The order of assets in the returned list reflects the order of
    * asset entities.
    */
   List<Asset> buildAssetsFromAssetEntitiesAndLicenses(List<AssetEntity> assetEntities,
         Map<AssetEntity, License> licensesByAssetEntity) throws DecodeSerialKeyException;

   /**
    * Constructs a (stripped) LicenseInfo object for the given assetEntity and
    * licenseEntity.
    */
   LicenseInfo buildAssetEntityLicenseInfo(AssetEntity assetEntity,
         LicenseEntity licenseEntity, LicenseDescriptionAddSpec[] licenseDescriptionSpecs)
               throws DecodeSerialKeyException, DecodeSubscriptionException;

   /**
    * Builds an asset entity for an asset registration request.
    *
    * @param assetRegisterSpec contains the data for creating the entity
    * @param isEval indicates if entity is for "evaluation" asset
    */
   AssetEntity buildAssetEntityForAdd(AssetRegisterSpec assetRegisterSpec, boolean isEval);

   /**
    * Builds asset entity for an asset update request.
    *
    * @param assetEntity an existing asset
    * @param assetUpdateSpec contains the data for updating
    * @param licenseEntity an existing license
    */
   AssetEntity buildAssetEntityForUpdate(AssetEntity assetEntity,
         AssetUpdateSpec assetUpdateSpec, LicenseEntity licenseEntity);

   /**
    * Builds asset entities for an asset license update from each asset entity and its new license.
    * Extra cost unit usages are keyed by asset id string, not by AssetEntity, so the keys must
    * match the ids the entities carry. Unlike the Asset builders above, no result order is
    * promised here, because a Map has no fixed order of its own.
    */
   List<AssetEntity> buildAssetEntitiesForAssetLicenseUpdate(Map<AssetEntity, License> licensesByAssetEntity,
         Map<String, CostUnitUsageEntity[]> additionalCostUnitUsagesByAssetId);
}
