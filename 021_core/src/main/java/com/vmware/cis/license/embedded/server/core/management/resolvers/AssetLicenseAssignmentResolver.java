package com.vmware.cis.license.embedded.server.core.management.resolvers;

import com.vmware.cis.license.embedded.server.common.AssetsSearchParameters;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoQueryHelper;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CostUnitUsageEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.exception.NotFoundException;
import com.vmware.cis.license.embedded.server.core.management.exception.StorageException;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseState.LicenseState;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  Retrieves assets with specified licenseState or specified assigned License
 *  or LicenseEntity
 *
 */
public interface AssetLicenseAssignmentResolver {

   /**
    * Returns an asset to assigned license mapping by mapping asset entity to licenseEntity they use
    */
   public Map<AssetEntity, LicenseEntity> getLicenseEntitiesAssignedToAssetEntities(
                                 List<AssetEntity> assetEntities,
                                 CisLicenseStorageDaoQueryHelper storageDaoQueryHelper)
                                 throws StorageException;

   /**
    * Returns all Assets with license in specific {@link LicenseState}
    * state
    */
   public List<AssetEntity> getAssetsWithLicenseAssignmentState(
                                 LicenseState licenseAssignmentState,
                                 CisLicenseStorageDaoQueryHelper storageDaoQueryHelper,
                                 AssetsSearchParameters assetsSearchParameters)
                                 throws StorageException;

   /**
    * Get all asset entities that are assigned with each passed license entity.<br>
    *
    * @param licenseEntities
    * @return Returns a map of license entities and the assets using each one
    * @throws {@link StorageException} thrown when an internal error occurs while accessing the
    *         storage
    */
   public Map<LicenseEntity, List<AssetEntity>> getAssetEntitiesAssignedWithLicenseEntities(
                                 List<LicenseEntity> licenseEntities,
                                 CisLicenseStorageDaoQueryHelper storageDaoQueryHelper,
                                 AssetsSearchParameters assetsSearchParameters)
                                 throws StorageException;

   /**
    * Get all asset entities that are assigned for each passed license.<br>
    *
    * @param licenses
    * @return Returns a map of licenses and the assets using each one
    * @throws {@link StorageException} thrown when an internal error occurs while accessing the
    *         storage
    */
   public Map<License, List<AssetEntity>> getAssetEntitiesAssignedWithLicenses(
                                 License[] licenses,
                                 CisLicenseStorageDaoQueryHelper storageDaoQueryHelper,
                                 AssetsSearchParameters assetsSearchParameters)
                                 throws StorageException;

   /**
    * Maps each license to its product ids and the cost unit usages for each product.
    * @return license -> {product id -> set of cost unit usages}
    * @throws StorageException
    */
   public Map<License, Map<String, Set<CostUnitUsageEntity>>>
                     getLicenseToProductAndCostUnitUsagesByLicenses(License[] licenses,
                                              CisLicenseStorageDaoQueryHelper storageDaoQueryHelper,
                                              AssetsSearchParameters assetsSearchParameters)
                                              throws StorageException;

   /**
    * Returns list of LicenseEntityIds that can be removed.
    *
    * @throws StorageException
    * @throws NotFoundException
    */
   public List<String> filterRemovableLicenseEntitiesIds(List<String> verifiedLicenseEntitiesIds,
                                   CisLicenseStorageDaoQueryHelper storageDaoQueryHelper)
                                   throws StorageException, NotFoundException;
}
