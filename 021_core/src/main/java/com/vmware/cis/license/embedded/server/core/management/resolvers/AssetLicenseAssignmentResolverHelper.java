/*
 * Binds one license-storage query helper to a license-assignment resolver so that callers can run
 * several assignment queries without passing the helper each time. Each method forwards its
 * arguments unchanged to the resolver method of the same name, inserting the stored helper as the
 * second argument. Any search parameters come after it. Results and exceptions from the resolver
 * pass straight through with no caching or changes. Every operation on one instance uses the same
 * helper, so their queries share whatever context that helper holds.
 */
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
 * This class allows you to get license assignment info through a single
 * {@link CisLicenseStorageDaoQueryHelper}, which is shared for all the operations in this class
 */
public class AssetLicenseAssignmentResolverHelper {

   /**
    * All operations delegate to this resolver; this class adds no resolution logic of its own.
    */
   private final AssetLicenseAssignmentResolver _assetLicenseAssignmentResolver;

   /**
    * Set only in the constructor and never reassigned here, so every call on an instance uses the
    * same helper.
    */
   private CisLicenseStorageDaoQueryHelper _storageDaoQueryHelper;

   /**
    * Neither argument is checked; a null passes through to the resolver on the first call.
    */
   public AssetLicenseAssignmentResolverHelper(AssetLicenseAssignmentResolver
                                                 assetLicenseAssignmentResolver,
                                               CisLicenseStorageDaoQueryHelper
                                                 storageDaoQueryHelper) {
      _assetLicenseAssignmentResolver = assetLicenseAssignmentResolver;
      _storageDaoQueryHelper = storageDaoQueryHelper;
   }

   /**
    * Forwards the candidate ids with the shared helper; the resolver decides which are removable
    * and may throw NotFoundException.
    */
   public List<String> filterRemovableLicenseEntitiesIds(List<String> licenseEntitiesIds)
                         throws StorageException, NotFoundException {
      return _assetLicenseAssignmentResolver.filterRemovableLicenseEntitiesIds(licenseEntitiesIds,
                                                                               _storageDaoQueryHelper);
   }

   /**
    * Takes no search parameters; the result maps each given asset entity to the license entity the
    * resolver finds for it.
    */
   public Map<AssetEntity, LicenseEntity> getLicenseEntitiesAssignedToAssetEntities(
                                                     List<AssetEntity> assetEntities)
                                                     throws StorageException {
      return _assetLicenseAssignmentResolver.getLicenseEntitiesAssignedToAssetEntities(assetEntities,
                                                                                       _storageDaoQueryHelper);
   }

   /**
    * The resolver receives the entities, the shared helper and then the search parameters, an
    * order that differs from this method's own signature.
    */
   public Map<LicenseEntity, List<AssetEntity>> getAssetEntitiesAssignedWithLicenseEntities(
                                                     List<LicenseEntity> licenseEntities,
                                                     AssetsSearchParameters assetsSearchParameters)
                                                     throws StorageException {
      return _assetLicenseAssignmentResolver.getAssetEntitiesAssignedWithLicenseEntities(licenseEntities,
                                                                                         _storageDaoQueryHelper,
                                                                                         assetsSearchParameters);
   }

   /**
    * Same as the entity-based lookup, but keyed by License objects, so callers holding only
    * licenses need no entity conversion.
    */
   public Map<License, List<AssetEntity>> getAssetEntitiesAssignedWithLicenses(
                                                     License[] licenses,
                                                     AssetsSearchParameters assetsSearchParameters)
                                                     throws StorageException {
      return _assetLicenseAssignmentResolver.getAssetEntitiesAssignedWithLicenses(licenses,
                                                                                  _storageDaoQueryHelper,
                                                                                  assetsSearchParameters);
   }

   /**
    * The state argument selects licensed, evaluation or unlicensed assets, with the search
    * parameters applied by the resolver.
    */
   public List<AssetEntity> getAssetsWithLicenseAssignmentState(
                                                     LicenseState licenseAssignmentState,
                                                     AssetsSearchParameters assetsSearchParameters)
                                                     throws StorageException {
      return _assetLicenseAssignmentResolver.getAssetsWithLicenseAssignmentState(licenseAssignmentState,
                                                                                 _storageDaoQueryHelper,
                                                                                 assetsSearchParameters);
   }

   /**
    * Returns, for each license, a map from product id to the set of cost unit usages, built by the
    * resolver from the shared helper.
    */
   public Map<License, Map<String, Set<CostUnitUsageEntity>>>
                  getLicenseToProductAndCostUnitUsagesByLicenses(
                                    License[] licenses,
                                    AssetsSearchParameters assetSearchParameters)
                                    throws StorageException {

      return _assetLicenseAssignmentResolver.getLicenseToProductAndCostUnitUsagesByLicenses(licenses,
                                                                                            _storageDaoQueryHelper,
                                                                                            assetSearchParameters);

   }

}
