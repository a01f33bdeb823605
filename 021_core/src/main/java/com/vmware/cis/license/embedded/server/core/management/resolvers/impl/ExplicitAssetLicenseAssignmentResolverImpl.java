/*
 * Answers which licenses are tied to which assets by querying license storage through a
 * CisLicenseStorageDaoQueryHelper that the caller passes into every method. The class keeps no
 * fields, so each call stands alone. Lookups run both ways: from assets to their license entity,
 * from license entities or licenses to their assets, and from a license state to assets. Null or
 * empty input gives an empty result before any query is made. filterRemovableLicenseEntitiesIds
 * keeps only the license ids that no stored asset refers to. The cost-unit method builds on
 * getAssetEntitiesAssignedWithLicenses and groups each license's asset usages by product family
 * name.
 */
package com.vmware.cis.license.embedded.server.core.management.resolvers.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.common.AssetsSearchParameters;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoQueryHelper;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CostUnitUsageEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.exception.StorageException;
import com.vmware.cis.license.embedded.server.core.management.resolvers.AssetLicenseAssignmentResolver;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of the {@link AssetLicenseAssignmentResolver} interface.
 *
 */
public class ExplicitAssetLicenseAssignmentResolverImpl implements AssetLicenseAssignmentResolver {

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> filterRemovableLicenseEntitiesIds(List<String> licenseEntitiesIds,
        CisLicenseStorageDaoQueryHelper storageDaoQueryHelper) throws StorageException {

        // Null or empty input is answered here without any storage query.
        if (Util.isNullOrEmpty(licenseEntitiesIds)) {
            return Collections.emptyList();
        }

        // Null is passed as the search filter, and the list is loaded once and then scanned for
        // every id below, rather than queried once per id.
        List<AssetEntity> allAssetEntities =
            storageDaoQueryHelper.queryAssetEntities(null);

        // With no stored assets nothing can be assigned, so every given id counts as removable and
        // the input list itself is returned.
        if (Util.isNullOrEmpty(allAssetEntities)) {
            return licenseEntitiesIds;
        }

        List<String> unassignedLicenseEntitiesIds = new ArrayList<>();
        // Example: for ids [L1, L2] where only L1 is referenced by a stored asset, the result is
        // [L2]. Input order is kept, and an unassigned id that appears twice in the input appears
        // twice in the output.
        for (String licenseEntityId : licenseEntitiesIds) {
            if (!AssetLicenseAssignmentResolversUtil.isLicenseAssignedToAnyAssetEntity(
                licenseEntityId, allAssetEntities)) {
                unassignedLicenseEntitiesIds.add(licenseEntityId);
            }
        }
        return unassignedLicenseEntitiesIds;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<AssetEntity, LicenseEntity> getLicenseEntitiesAssignedToAssetEntities(
        List<AssetEntity> assetEntities, CisLicenseStorageDaoQueryHelper storageDaoQueryHelper)
        throws StorageException {

        if (Util.isNullOrEmpty(assetEntities)) {
            return Collections.emptyMap();
        }

        // The helper's map is returned as built, with no filtering or copying here.
        Map<AssetEntity, LicenseEntity> assetEntityToLicenseEntity =
            storageDaoQueryHelper.queryLicenseEntitiesByAssets(assetEntities);
        return assetEntityToLicenseEntity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<LicenseEntity, List<AssetEntity>> getAssetEntitiesAssignedWithLicenseEntities(
        List<LicenseEntity> licenseEntities,
        CisLicenseStorageDaoQueryHelper storageDaoQueryHelper, AssetsSearchParameters assetsSearchParameters)
        throws StorageException {

        if (Util.isNullOrEmpty(licenseEntities)) {
            return Collections.emptyMap();
        }

        Map<LicenseEntity, List<AssetEntity>> licenseEntityToAssetEntities =
            new HashMap<LicenseEntity, List<AssetEntity>>();

        // This makes one storage query per license entity and keys the result by the entity
        // itself. An equal entity that appears twice leaves a single entry holding the later
        // query's list.
        for (LicenseEntity licenseEntity : licenseEntities) {
            List<AssetEntity> licenseAssetEntities =
                storageDaoQueryHelper.queryAssetsByLicenseId(licenseEntity.getId(),
                    assetsSearchParameters);

            licenseEntityToAssetEntities.put(licenseEntity, licenseAssetEntities);
        }

        return licenseEntityToAssetEntities;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<License, List<AssetEntity>> getAssetEntitiesAssignedWithLicenses(
        License[] licenses, CisLicenseStorageDaoQueryHelper storageDaoQueryHelper,
        AssetsSearchParameters assetsSearchParameters) throws StorageException {

        if (Util.isNullOrEmpty(licenses)) {
            return Collections.emptyMap();
        }

        Map<License, List<AssetEntity>> licenseToAssetEntities =
            new HashMap<License, List<AssetEntity>>();
        for (License license : licenses) {
            // Null array elements are skipped, and each remaining license is looked up by its id
            // through queryAssetsByLicenseUri.
            if (license != null) {
                List<AssetEntity> licenseAssetEntities = storageDaoQueryHelper.queryAssetsByLicenseUri(license.getId(), assetsSearchParameters);

                licenseToAssetEntities.put(license, licenseAssetEntities);
            }
        }

        return licenseToAssetEntities;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<AssetEntity> getAssetsWithLicenseAssignmentState(AssetSearchSpecByLicenseState.LicenseState licenseAssignmentState,
        CisLicenseStorageDaoQueryHelper storageDaoQueryHelper, AssetsSearchParameters assetsSearchParameters)
        throws StorageException {

        // This passes straight through, so the state filter and the search parameters are applied
        // only by the helper.
        List<AssetEntity> assetEntities =
            storageDaoQueryHelper.queryAssetsByLicenseState(licenseAssignmentState, assetsSearchParameters);

        return assetEntities;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<License, Map<String, Set<CostUnitUsageEntity>>> getLicenseToProductAndCostUnitUsagesByLicenses(
        License[] licenses,
        CisLicenseStorageDaoQueryHelper storageDaoQueryHelper, AssetsSearchParameters assetSearchParameters)
        throws StorageException {

        /*
         * Builds, for each license, a map from the product family name of the
         * assets assigned with the license to the cost unit usages of those
         * assets.
         */

        Map<License, Map<String, Set<CostUnitUsageEntity>>> licenseToProductFamilyNameToCostUnitUsages =
            new HashMap<License, Map<String, Set<CostUnitUsageEntity>>>();

        /*
         * For each license we fetch all assets that are associated with it.
         */
        for (License license : licenses) {
            // This reuses the single-license form of getAssetEntitiesAssignedWithLicenses with
            // AssetsSearchParameters.EMPTY, so the given assetSearchParameters do not narrow which
            // assets are grouped.
            Map<License, List<AssetEntity>> licenseToAssetEntities =
                getAssetEntitiesAssignedWithLicenses(new License[] { license },
                    storageDaoQueryHelper, AssetsSearchParameters.EMPTY);

            // A license with no assets gets no entry in the result at all, rather than an empty
            // inner map.
            if (Util.isNullOrEmpty(licenseToAssetEntities.get(license))) {
                /*
                 * No assets for that license. No need to search further for
                 * this license.
                 */
                continue;
            }

            /*
             * For each license we aggregate all cost units usages by the
             * product family name of the associated with the license assets.
             */
            Map<String, Set<CostUnitUsageEntity>> productFamilyNameToCostUnitUsageEntities =
                new HashMap<String, Set<CostUnitUsageEntity>>();
            for (AssetEntity assetEntity : licenseToAssetEntities.get(license)) {
                String productFamilyName = assetEntity.getProductFamilyName();
                CostUnitUsageEntity[] costUnitUsageEntities = assetEntity.getCostUnitUsage();

                /*
                 * We iteratively add the cost units usage for each asset to
                 * the set of its product family.
                 */
                if (productFamilyNameToCostUnitUsageEntities.containsKey(productFamilyName)) {
                    // The set merges usages, so an equal usage reported by two assets of the same
                    // family is kept once. Example: family F with assets giving {u1, u2} and {u2,
                    // u3} ends as {u1, u2, u3}.
                    Set<CostUnitUsageEntity> currentCostUnitUsageEntities =
                        productFamilyNameToCostUnitUsageEntities.get(productFamilyName);
                    currentCostUnitUsageEntities.addAll(Arrays.asList(costUnitUsageEntities));
                    productFamilyNameToCostUnitUsageEntities.put(productFamilyName,
                        currentCostUnitUsageEntities);
                } else {
                    // A fresh HashSet is needed because later assets of the same family are added
                    // into it, and the fixed-size Arrays.asList view could not take them.
                    productFamilyNameToCostUnitUsageEntities.put(
                        productFamilyName,
                        new HashSet<CostUnitUsageEntity>(Arrays.asList(costUnitUsageEntities)));
                }

                // The same inner map object is stored on each pass, so the entry ends up holding
                // the usages of every asset of this license.
                licenseToProductFamilyNameToCostUnitUsages.put(license,
                    productFamilyNameToCostUnitUsageEntities);
            }
        }

        return licenseToProductFamilyNameToCostUnitUsages;
    }
}
