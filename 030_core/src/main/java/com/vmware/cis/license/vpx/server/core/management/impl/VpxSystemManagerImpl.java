/*
 * Extends the system manager so that, before license assignments are applied, host assets that are
 * getting a license rather than being unlicensed also list esxHost among their features in use.
 * Once those feature lists are adjusted, the remaining pre-assignment work is handed to the base
 * class.
 */
package com.vmware.cis.license.vpx.server.core.management.impl;

import com.vmware.cis.license.embedded.server.core.dlf.DlfProvider;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDao;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoQueryHelper;
import com.vmware.cis.license.embedded.server.core.management.helpers.impl.SubscriptionLicenseHelperImpl;
import com.vmware.cis.license.embedded.server.core.management.impl.SystemManagerImpl;
import com.vmware.cis.license.embedded.server.core.management.resolvers.AssetLicenseAssignmentResolver;
import com.vmware.cis.license.embedded.server.core.management.resolvers.AssetLicenseAssignmentStateUtil;
import com.vmware.cis.license.embedded.server.core.serialkey.decode.SerialKeyLicenseDecoder;
import com.vmware.cis.license.embedded.server.core.subscription.decode.SubscriptionLicenseDecoder;
import com.vmware.cis.license.vpx.server.core.management.VpxUtil;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseState;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VpxSystemManagerImpl extends SystemManagerImpl {

   public VpxSystemManagerImpl(CisLicenseStorageDao licenseStorageDao,
         DlfProvider dlfProvider, SerialKeyLicenseDecoder serialKeyLicenseDecoder,
         SubscriptionLicenseDecoder subscriptionLicenseDecoder,
         AssetLicenseAssignmentResolver assetLicenseAssignmentResolver,
         CisLicenseStorageDaoQueryHelper storageDaoQueryHelper,
         SubscriptionLicenseHelperImpl subscriptionLicenseHelper) {
      super(licenseStorageDao, dlfProvider, serialKeyLicenseDecoder,
            subscriptionLicenseDecoder, assetLicenseAssignmentResolver,
            storageDaoQueryHelper, subscriptionLicenseHelper);
   }

   /**
    * Add host feature (esxHost) to features in use.
    */
   @Override
   protected void onPreAssignment(List<AssetEntity> assetEntitiesForLicenseUpdate,
         Map<String, AssetEntity> assetIdToOriginalAssetEntity,
         Map<AssetEntity, License> originalAssetEntityToNewLicense) {

      // Each update entity is matched to its original by asset id; an id missing from the map
      // gives null, which isHostAsset treats as not a host, so that entity is left unchanged.
      for (AssetEntity assetEntityForLicenseUpdate : assetEntitiesForLicenseUpdate) {

         AssetEntity originalAssetEntity = assetIdToOriginalAssetEntity
               .get(assetEntityForLicenseUpdate.getId());

         if (VpxUtil.isHostAsset(originalAssetEntity)) {
            // The new-license map is keyed by the original entity, not by the update copy, so the
            // lookup must use originalAssetEntity.
            License assetNewLicense = originalAssetEntityToNewLicense
                  .get(originalAssetEntity);
            AssetSearchSpecByLicenseState.LicenseState assetNewLicenseAssignmentState =
                  AssetLicenseAssignmentStateUtil.getAssetNewLicenseAssignmentState(assetNewLicense);

            // don't include the esxHost feature in features in use when unlicensing
            if (!AssetSearchSpecByLicenseState.LicenseState.unlicensed.equals(
                  assetNewLicenseAssignmentState)) {
               // Builds from the original entity's features, which must be non-null for
               // Arrays.asList, and the set drops duplicates. For example, original features
               // [vmotion] give [vmotion, esxHost] in no fixed order, and if esxHost is already
               // present it appears once.
               Set<String> featuresInUse = new HashSet<String>(
                     Arrays.asList(originalAssetEntity.getFeaturesInUse()));
               featuresInUse.add("esxHost");
               assetEntityForLicenseUpdate.setFeaturesInUse(
                     featuresInUse.toArray(new String[0]));
            }
         }
      }

      // The base hook runs after the loop, so it sees the adjusted feature lists on host assets.
      super.onPreAssignment(assetEntitiesForLicenseUpdate, assetIdToOriginalAssetEntity,
            originalAssetEntityToNewLicense);
   }
}
