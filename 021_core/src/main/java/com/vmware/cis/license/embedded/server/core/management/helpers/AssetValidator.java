package com.vmware.cis.license.embedded.server.core.management.helpers;

import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.exception.AssetUpdateNotAllowedException;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSerialKeyException;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSubscriptionException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidIdException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseAssignmentException;
import com.vmware.cis.license.embedded.server.core.management.exception.NotFoundException;
import com.vmware.cis.license.embedded.server.core.management.exception.StorageException;
import com.vmware.vim.binding.cis.license.AssetIdentifier;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.management.AssetRegisterSpec;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpec;
import com.vmware.vim.binding.cis.license.management.AssetUpdateLicenseSpec;
import com.vmware.vim.binding.cis.license.management.AssetUpdateSpec;

import java.util.List;
import java.util.Map;

/**
 * Validate various asset properties.
 */
public interface AssetValidator {
   /**
    * Throws {@link NotFoundException} if all assets related to ids weren't found.
    *
    * @param assetIds ids to be checked.
    * @param assetEntities existing asset entities.
    */
   void validateAllAssetsFound(List<String> assetIds, List<AssetEntity> assetEntities) throws NotFoundException;

   /**
    * Validates that the {@code assetRegisterSpec} contains meaningful values.
    *
    * @param assetRegisterSpec the asset register spec to validate
    */
   void validateAssetRegisterSpecSanity(AssetRegisterSpec assetRegisterSpec) throws InvalidSpecException;

   /**
    * Ensures that data provided in {@code assetUpdateSpec} is meaningful.
    * Throws {@link InvalidSpecException} in case any errors have been identified
    *
    * @param assetUpdateSpec the asset update spec to validate
    */
   void validateAssetUpdateSpecSanity(AssetUpdateSpec assetUpdateSpec) throws InvalidSpecException;

   /**
    * Validates whether the information in {@code assetUpdateSpec} matches
    * information found in the asset entity ({@code assetEntity})
    * and the license information {@code licenseInfo}.
    */
   void validateAssetUpdateSpec(AssetUpdateSpec updateSpec,
         AssetEntity assetEntity, LicenseInfo licenseInfo)
               throws AssetUpdateNotAllowedException;

   /**
    * Validates that the {@code assetUpdateLicenseSpec} contains meaningful values.
    */
   void validateAssetUpdateLicenseSpecSanity(AssetUpdateLicenseSpec assetUpdateLicenseSpec)
         throws InvalidSpecException, InvalidIdException;

   /**
    * Validates the assets update license spec in terms of each spec and relations between the specs.
    */
   void validateAssetsUpdateLicenseSpec(AssetUpdateLicenseSpec[] specs)
         throws InvalidSpecException, InvalidIdException;

   /**
    * Validates asset search spec, making sure that it contains not only invalid values.
    */
   void validateAssetSearchSpec(AssetSearchSpec assetSearchSpec)
         throws InvalidIdException,
         InvalidSpecException.InvalidAssetSearchSpecException;

   /**
    * Validates that all asset identifiers are properly specified, throwing
    * {@link InvalidIdException} otherwise.
    */
   void validateAssetIdentifiers(AssetIdentifier[] assetIdentifiers) throws InvalidIdException;

   /**
    * Checks whether the properties in the asset update spec are valid.
    * If they are invalid, throws {@link InvalidSpecException.InvalidAssetUpdateSpecException}.
    */
   void validateAssetProperties(AssetUpdateSpec assetUpdateSpec)
         throws InvalidSpecException.InvalidAssetUpdateSpecException;

   /**
    * Validates whether asset can be updated with the given license.
    * @param assetEntity The asset
    * @param license The license
    * @param licenseInfo The license information
    * @param ignoreCapacity Flag indicating whether the capacity should not be verified
    * @param ignoreExpiration Flag indicating whether the expiration date should not be validated
    * @throws {@link LicenseIncompatibleException} in case the license is incompatible with underlying asset
    *         {@link LicenseLimitExceededException} in case capacity is exceeded after assigning the license to the asset
    *         {@link LicenseExpiredException} in case license is expired
    *         {@link StorageException} in case of storage errors
    */
   void validateLicenseAssignable(AssetEntity assetEntity, License license, LicenseInfo licenseInfo,
         boolean ignoreCapacity, boolean ignoreExpiration)
               throws LicenseAssignmentException, StorageException;

   /**
    * Validates whether the evaluation license provided with the asset register spec can be the
    * underlying license of the evaluation asset.
    *
    * @param assetRegisterSpec AssetRegisterSpec containing the information of the evaluation
    *               asset which will be created and its license specification
    * @throws {@link LicenseExpiredException} in case the evaluation license is expired
    *         {@link InvalidEvalSpecException} in case the evaluation specification is invalid
    */
   void validateEvalLicenseAssignable(AssetRegisterSpec assetRegisterSpec)
         throws LicenseAssignmentException.LicenseExpiredException,
         InvalidSpecException.InvalidEvalSpecException,
         InvalidSpecException.InvalidAssetRegisterSpecException;

   /**
    * Validates whether the specified mapping of licenses and assets is valid; that is,
    * whether each license can be assigned to the respective asset key.
    *
    * @param licensesByAssetEntity Mapping between license and target asset
    * @param licenseEntitiesByAssetEntity Mapping between the entity representation of current license
    *        assigned to the asset and the asset
    * @param ignoreCapacity Flag indicating whether the capacity should not be verified
    * @param ignoreExpiration Flag indicating whether the expiration date should not be validated
    * @throws {@link LicenseIncompatibleException} in case at least one of the licenses is incompatible with underlying asset
    *         {@link LicenseLimitExceededException} in case at least one of capacities is exceeded after assigning the license to the asset
    *         {@link LicenseDowngradeException} in case at least one attempt to downgrade an asset license is made
    */
   void validateLicensesAssignableToAssets(
         Map<AssetEntity, License> licensesByAssetEntity,
         Map<AssetEntity, LicenseEntity> licenseEntitiesByAssetEntity,
         boolean ignoreCapacity, boolean ignoreExpiration) throws LicenseAssignmentException,
         DecodeSerialKeyException, DecodeSubscriptionException, StorageException;

   /**
    * Validates whether unlicensed state of the asset is allowed.
    *
    * @param assetEntity Asset entity the validation should be performed for
    * @throws {@link LicenseDowngradeException} in case asset unlicensed is not allowed
    */
   void validateUnlicensedStateAllowed(AssetEntity assetEntity)
         throws LicenseAssignmentException.LicenseDowngradeException;
}
