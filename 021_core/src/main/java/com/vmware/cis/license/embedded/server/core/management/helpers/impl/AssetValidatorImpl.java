/*
 * Validates asset requests for the embedded license server before storage or assignments are
 * touched: asset registration, update, license-update and search specs, asset identifiers, and
 * whether a serial-key, embedded OEM, evaluation or subscription license may be assigned to an
 * asset. Sanity methods check only the shape of a spec and throw InvalidSpecException or
 * InvalidIdException. Context methods compare a spec or license against a stored AssetEntity and
 * its current license, and throw AssetUpdateNotAllowedException or LicenseAssignmentException
 * subtypes. validateLicensesAssignableToAssets rebuilds each stored current license through the
 * LicenseBuilder and passes each pair to validateLicenseAssignable, which branches into
 * subscription checks or serial-key checks. The subscription branches run only when a subscription
 * helper was supplied, and then need the query helper to be a
 * SubscriptionCisLicenseStorageDaoQueryHelper.
 */
package com.vmware.cis.license.embedded.server.core.management.helpers.impl;

import com.vmware.cis.license.common.domain.CloudSubscriptionUtil;
import com.vmware.cis.license.common.domain.FeatureUtil;
import com.vmware.cis.license.common.domain.ProductUtil;
import com.vmware.cis.license.common.domain.RestrictionUtil;
import com.vmware.cis.license.common.domain.SubscriptionUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.misc.VersionUtil;
import com.vmware.cis.license.embedded.server.common.AssetsSearchParameters;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CisLicenseStorageDaoQueryHelper;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionCisLicenseStorageDaoQueryHelper;
import com.vmware.cis.license.embedded.server.core.management.exception.AssetUpdateNotAllowedException;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSerialKeyException;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSubscriptionException;
import com.vmware.cis.license.embedded.server.core.management.exception.ExceptionUtil;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidIdException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidAssetRegisterSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidEvalSpecException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseAssignmentException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseAssignmentException.LicenseDowngradeException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseAssignmentException.LicenseExpiredException;
import com.vmware.cis.license.embedded.server.core.management.exception.LicenseAssignmentException.LicenseIncompatibleException;
import com.vmware.cis.license.embedded.server.core.management.exception.NotFoundException;
import com.vmware.cis.license.embedded.server.core.management.exception.StorageException;
import com.vmware.cis.license.embedded.server.core.management.helpers.AssetValidator;
import com.vmware.cis.license.embedded.server.core.management.helpers.IdUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.LicenseBuilder;
import com.vmware.cis.license.embedded.server.core.management.helpers.LicenseValidator;
import com.vmware.cis.license.embedded.server.core.management.helpers.MiscAssetUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.MiscLicenseUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.UriUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.ValidateProductUtil;
import com.vmware.cis.license.embedded.server.core.management.resolvers.AssetLicenseAssignmentStateUtil;
import com.vmware.cis.license.embedded.server.core.misc.EoemUtil;
import com.vmware.vim.binding.cis.license.AssetIdentifier;
import com.vmware.vim.binding.cis.license.CostUnitUsage;
import com.vmware.vim.binding.cis.license.Feature;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseProductCapability;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.ProductFamily;
import com.vmware.vim.binding.cis.license.management.AssetRegisterSpec;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpec;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByIdentifiers;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByIds;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseId;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseState;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseState.LicenseState;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByProductFamilyNames;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByProductId;
import com.vmware.vim.binding.cis.license.management.AssetUpdateLicenseSpec;
import com.vmware.vim.binding.cis.license.management.AssetUpdateSpec;
import com.vmware.vim.binding.cis.license.management.EvalSpec;
import com.vmware.vim.binding.cis.license.management.EvalUpdateSpec;
import com.vmware.vim.binding.cis.license.management.FeatureUsage;
import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.SerialKeyEvalSpec;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Keeps no per-call state: the four collaborators are set once in the constructor, and success is
 * signalled only by returning without an exception.
 */
public class AssetValidatorImpl implements AssetValidator {

    /**
     * Builds License and LicenseInfo domain objects from eval specs and from stored license
     * entities; this is how the class gets license data to check against.
     */
    private final LicenseBuilder _licenseBuilder;
    /**
     * Delegate for license-level checks: license descriptions, LicenseAddSpec contents and the
     * serial keys of a batch of add specs.
     */
    private final LicenseValidator _licenseValidator;
    /**
     * Storage query helper; the subscription checks cast it to
     * SubscriptionCisLicenseStorageDaoQueryHelper, so when a subscription helper is supplied this
     * must be that subtype or a ClassCastException follows.
     */
    private final CisLicenseStorageDaoQueryHelper _cisLicenseStorageDaoQueryHelper;
    /**
     * May be null; both subscription branches of validateLicenseAssignable test it against null,
     * so a null value leaves only the serial-key path.
     */
    private final SubscriptionLicenseHelperImpl _subscriptionLicenseHelper;

    /**
     * Asset validator constructor.
     * 
     * Note: Unused dependencies needed for Subscription support which are
     *       initialized to null by client's who don't need it.
     */
    public AssetValidatorImpl(LicenseBuilder licenseBuilder,
                              LicenseValidator licenseValidator,
                              CisLicenseStorageDaoQueryHelper cisLicenseStorageDaoQueryHelper,
                              SubscriptionLicenseHelperImpl subscriptionLicenseHelper) {
            // No argument is checked for null here; a missing collaborator only shows up when a
            // method that uses it runs.
            _licenseBuilder = licenseBuilder;
            _licenseValidator = licenseValidator;
            _cisLicenseStorageDaoQueryHelper = cisLicenseStorageDaoQueryHelper;
            _subscriptionLicenseHelper = subscriptionLicenseHelper;
    }

    /**
     * Compares requested ids with returned entities: an empty request passes, an empty result
     * reports every requested id, equal counts pass, and otherwise getNotFoundAssetIds works out
     * the gap. For example, searching [a, b, c] and finding entities a and c reports [b].
     */
    @Override
    public void
            validateAllAssetsFound(List<String> searchAssetIds, List<AssetEntity> resultAssetEntities)
                    throws NotFoundException {
        if (Util.isNullOrEmpty(searchAssetIds)) {
            // No ids specified when searching
            return;
        }
        // With no results every requested id is missing, so the whole search list goes into the
        // exception without a per-id comparison.
        if (Util.isNullOrEmpty(resultAssetEntities)) {
            // No assets found
            throw new NotFoundException(
                    NotFoundException.ReasonType.ASSET_NOT_FOUND_ERROR, "Assets not found: "
                            + searchAssetIds,
                    searchAssetIds.toArray(new String[] {}));
        }

        // Only the counts are compared here; a result list of the same size passes without its
        // individual ids being matched.
        if (searchAssetIds.size() == resultAssetEntities.size()) {
            // Same number of ids/entities => fine
            return;
        }

        // Construct not found assets
        List<String> missingAssetIds = getNotFoundAssetIds(searchAssetIds, resultAssetEntities);
        // The exception carries only the ids absent from the result, both in its message and as
        // its argument array.
        throw new NotFoundException(NotFoundException.ReasonType.ASSET_NOT_FOUND_ERROR, "Assets not found: " +
                                    missingAssetIds, missingAssetIds.toArray(new String[] {}));
    }

    /**
     * Checks a registration spec in a fixed order and throws on the first problem: spec presence,
     * instance and scope ids, owner service id, name, product family, version, license
     * descriptions, then the eval spec. It checks shape only; whether the eval key fits the asset
     * is decided by validateEvalLicenseAssignable.
     */
    @Override
    public void
            validateAssetRegisterSpecSanity(AssetRegisterSpec assetRegisterSpec)
                    throws InvalidSpecException {

        // TODO: Errors reported to user should be nicer / more localizable

        // -----------------
        // Spec

        if (assetRegisterSpec == null) {
            throw new InvalidSpecException.InvalidAssetRegisterSpecException(
                    "Invalid asset register spec: Spec cannot be null");
        }

        // -----------------
        // (Asset) instance id: cannot be null/empty/malformed

        String instanceId = assetRegisterSpec.getAssetIdentifier() != null ?
                assetRegisterSpec.getAssetIdentifier().getInstanceId() :
                    assetRegisterSpec.getInstanceId();
        // Both ids come from the AssetIdentifier when one is set, otherwise from the spec's own
        // instanceId and scopeId fields, so a set identifier overrides the flat fields completely,
        // even when its scope id is null.
        String scopeId = assetRegisterSpec.getAssetIdentifier() != null ?
                assetRegisterSpec.getAssetIdentifier().getScopeId() :
                    assetRegisterSpec.getScopeId();
        // Instance id is mandatory; null or empty fails before the format check, so IdUtil is only
        // given a non-empty value.
        if (Util.isNullOrEmpty(instanceId)) {
            throw new InvalidSpecException.InvalidAssetRegisterSpecException(
                    "Invalid asset register spec: Asset instance id cannot be null or empty",
                    assetRegisterSpec);
        }
        if (!IdUtil.isWellFormattedAssetInstanceId(instanceId)) {
            throw new InvalidSpecException.InvalidAssetRegisterSpecException(
                    "Invalid asset register spec: Asset instance id is not well formatted: "
                            + instanceId,
                    assetRegisterSpec);
        }
        // Scope id is optional: null means no scope, but a supplied value must be non-empty and
        // pass IdUtil's scope format check.
        if (scopeId != null) {
            if (Util.isNullOrEmpty(scopeId)) {
                throw new InvalidSpecException.InvalidAssetRegisterSpecException(
                        "Invalid asset register spec: Asset scope id cannot be empty",
                        assetRegisterSpec);
            }
            if (!IdUtil.isWellFormattedAssetScopeId(scopeId)) {
                throw new InvalidSpecException.InvalidAssetRegisterSpecException(
                        "Invalid asset register spec: Asset scope id is not well formatted: "
                                + scopeId,
                        assetRegisterSpec);
            }
        }

        // ------------------
        // Service id
        // Null - in that case a default value will be set by the platform
        // Non-null - cannot be empty or whitespace, but pretty much anything else
        if (assetRegisterSpec.getOwnerServiceId() != null &&
                Util.isTrimNullOrEmpty(assetRegisterSpec.getOwnerServiceId())) {
            throw new InvalidSpecException.InvalidAssetRegisterSpecException(
                    "Invalid asset register spec: Asset owner service id cannot be empty",
                    assetRegisterSpec);
        }

        // -----------------
        // Name cannot be null/empty

        if (Util.isTrimNullOrEmpty(assetRegisterSpec.getName())) {
            // The test trims first, so a whitespace-only name such as "  " is rejected along with
            // null and empty.
            throw new InvalidSpecException.InvalidAssetRegisterSpecException(
                    "Invalid asset register spec: Asset name cannot be null or empty",
                    assetRegisterSpec);
        }

        // -----------------
        // Product family

        this.validateProductFamily(assetRegisterSpec);

        // -----------------
        // Version

        validateAssetVersion(assetRegisterSpec);

        // -----------------
        // License descriptions

        if (assetRegisterSpec.getLicenseDescriptions() != null) {
            // License descriptions are optional; only a non-null array is handed to the license
            // validator.
            _licenseValidator.validateLicenseDescriptions(assetRegisterSpec.getLicenseDescriptions());
        }

        // -----------------
        // Evaluation

        this.validateEvaluationSpec(assetRegisterSpec.getEval());
    }

    /**
     * Shape-only checks for an update spec; none of them look at the stored asset or its license.
     * Most fields are optional and skipped when null, while a supplied value must be valid. The
     * license-aware part is done by validateAssetUpdateSpec.
     */
    @Override
    public void
            validateAssetUpdateSpecSanity(AssetUpdateSpec assetUpdateSpec)
                    throws InvalidSpecException {
        // TODO: Distinguish when throwing exception - if can/cannot pass to setter/platform

        // -----------------
        // Spec

        if (assetUpdateSpec == null) {
            throw new InvalidSpecException.InvalidAssetUpdateSpecException(
                    "Invalid asset update spec: Spec cannot be null");
        }

        // -----------------
        // Name

        if (assetUpdateSpec.getName() != null
                && Util.isTrimNullOrEmpty(assetUpdateSpec.getName())) {
            // A null name passes, but a supplied one that trims to empty, such as " ", fails.
            throw new InvalidSpecException.InvalidAssetUpdateSpecException(
                    "Invalid asset update spec: Name cannot be empty", assetUpdateSpec);
        }

        // -----------------
        // Version

        validateAssetVersion(assetUpdateSpec);

        // -----------------
        // Cost units usage

        validateCostUnitsUsage(assetUpdateSpec);

        // -----------------
        // Features in use

        // Validate only one of featuresUsage and clearFeaturesInUse is set
        if (!Util.isNullOrEmpty(assetUpdateSpec.getFeaturesUsage())
                && Boolean.TRUE.equals(assetUpdateSpec.getClearFeaturesInUse())) {
            // Features together with clearFeaturesInUse set to TRUE are contradictory and
            // rejected. A null or FALSE flag with features passes, and an empty features array
            // with TRUE passes this test but is then rejected by validateFeaturesInUseSanity.
            throw new InvalidSpecException.InvalidAssetUpdateSpecException(
                    "Invalid asset update spec: only one of featuresInUse and clearFeaturesInUse should be provided",
                    assetUpdateSpec);
        }

        // Entries are checked only for structure here; whether the asset's license supports them
        // is decided later in validateAssetUpdateSpec.
        validateFeaturesInUseSanity(assetUpdateSpec);

        // -----------------
        // Evaluation
        if (assetUpdateSpec.getEvalUpdateSpec() != null) {
            // An eval update must carry an expiry; validateAssetUpdateSpec separately requires the
            // asset to have been registered with eval info.
            if (assetUpdateSpec.getEvalUpdateSpec().getExpiry() == null) {
                throw new InvalidSpecException.InvalidEvalUpdateSpecException(
                        "Invalid asset update spec: Evaluation expiry cannot be null.",
                        assetUpdateSpec.getEvalUpdateSpec());
            }
        }
        
        // -----------------
        // Update License Descriptions
        if (assetUpdateSpec.getLicenseDescriptions() != null) {
            _licenseValidator.validateLicenseDescriptions(assetUpdateSpec.getLicenseDescriptions());
        }
        
        // -----------------
        // Miscellaneous Asset Properties
        
        validateAssetProperties(assetUpdateSpec);
        
    }

    /**
     * Validates an asset/features update spec based on the currently assigned license if any.
     */
    @Override
    public void
            validateAssetUpdateSpec(AssetUpdateSpec assetUpdateSpec,
                                    AssetEntity assetEntity,
                                    LicenseInfo licenseInfo)
                                            throws AssetUpdateNotAllowedException {

        // Validate asset (version/features) if license isn't licensed
        if (licenseInfo == null) {
            // With no license, features cannot be specified
            if (!Util.isNullOrEmpty(assetUpdateSpec.getFeaturesUsage())) {
                // Without a license no feature usage may be reported at all, even entries marked
                // not in use, because only the array's emptiness is tested; the exception lists
                // every feature id from the spec.
                throw new AssetUpdateNotAllowedException.FeatureNotAllowedException(
                        "Update of asset not allowed. Features in use cannot be updated if asset is unlicensed. "
                                + ExceptionUtil.dumpAssetEntityForExceptionMsg(assetEntity),
                        assetEntity.getId(),
                        FeatureUtil.getFeatureIds(assetUpdateSpec.getFeaturesUsage()));
            }
        } else {
        // With license, validate asset version/features against the license
            ProductFamily assetProductFamily = MiscAssetUtil.getProductFamily(assetEntity);

            // The version checked against the license is the requested one if the spec has it,
            // otherwise the stored one; for example stored 6.0 with spec 6.5 validates 6.5.
            String version = assetEntity.getVersion();
            if (assetUpdateSpec.getVersion() != null) {
                version = assetUpdateSpec.getVersion();
            }
            
            
            // For licenses CloudSubscriptionUtil identifies as subscriptions, the version is set
            // to null before the restriction lookup, so the lookup is done without a version.
            if (CloudSubscriptionUtil.isSubscriptionLicense(licenseInfo)) {
                // Subscription is independent of version.
               version = null;
            }

            // Find out if version is supported by the license
            LicenseProductRestriction restriction =
                    RestrictionUtil.getLicenseProductRestriction(licenseInfo,
                                                                 assetProductFamily,
                                                                 version);
            // No restriction means the license does not cover this product family and version; the
            // exception reports the version that was tried, which is null for subscriptions.
            if (restriction == null) {
                throw new AssetUpdateNotAllowedException.VersionNotAllowedException(
                        "Update of asset version not allowed. Version: "
                                + version + " not found among license product capabilities",
                        assetEntity.getId(),
                        version);
            }

            // Features in use cannot be specified without version
            if (!Util.isNullOrEmpty(assetUpdateSpec.getFeaturesUsage())) {
                // Validate feature in use based on asset's version against the license
                LicenseProductCapability assetVersionCapability =
                        RestrictionUtil.getProductCapability(version,
                                                             restriction.getCapability());
                // A version without a matching capability leaves the supported features null,
                // which validateFeatureInUse treats as supporting nothing.
                Feature[] supportedFeatures =
                        (assetVersionCapability != null) ?
                                assetVersionCapability.getFeatures() :
                                    null;

                // Only entries marked in use are checked against the license, and the first
                // unsupported one throws; entries with inUse false are accepted whatever the
                // license supports.
                for (FeatureUsage featureUsage : assetUpdateSpec.getFeaturesUsage()) {
                    if (featureUsage.isInUse()) {
                        validateFeatureInUse(featureUsage.getFeature(),
                                             supportedFeatures,
                                             assetEntity.getId(),
                                             licenseInfo);
                    }
                }
            }
        }

        // Validate evaluation expiry date
        EvalUpdateSpec evalUpdateSpec = assetUpdateSpec.getEvalUpdateSpec();
        // This check runs whether or not the asset is licensed, after the license-based checks
        // above.
        if (evalUpdateSpec != null) {
            // The update operation is valid only if the asset was registered with an eval spec.
            // Non existing eval info for an asset is represented by a null.
            if (assetEntity.getEvalInfo() == null) {
                throw new AssetUpdateNotAllowedException.EvalNotAllowedException(
                        "Invalid asset update spec: Evalualtion expiry cannot be updated if asset was not registered with evaluation info. "
                                + ExceptionUtil.dumpAssetEntityForExceptionMsg(assetEntity),
                        assetEntity.getId());
            }
        }
    }

    /**
     * Checks one license update request: the asset URI must be valid, at most one of licenseId,
     * licenseAddSpec and placeInEval may be set, and whichever license source is present is
     * validated. Setting none of them is allowed and passes through.
     */
    @Override
    public void
            validateAssetUpdateLicenseSpecSanity(AssetUpdateLicenseSpec assetUpdateLicenseSpec)
                    throws InvalidSpecException,
                            InvalidIdException {

        // -----------------
        // Spec

        if (assetUpdateLicenseSpec == null) {
            throw new InvalidSpecException.InvalidAssetUpdateLicenseSpecException(
                    "Invalid update license spec: Spec cannot be null");
        }

        // -----------------
        // Asset Id

        URI assetUri = assetUpdateLicenseSpec.getAssetId();
        // Asset URI checks are delegated to UriUtil; a failure there stops validation before any
        // license field is read.
        UriUtil.validateAssetUri(assetUri);

        // -----------------
        // One of [LicenseId/LicenseSpec/placeInEval] should be provided

        URI licenseUri = assetUpdateLicenseSpec.getLicenseId();
        LicenseAddSpec licenseAddSpec = assetUpdateLicenseSpec.getLicenseAddSpec();
        boolean placeInEval = assetUpdateLicenseSpec.isPlaceInEval();
        // The all-three case is tested first so its message names all three; then each pair is
        // tested. For example licenseId plus placeInEval with no add spec reaches the third
        // branch.
        if (licenseUri != null && licenseAddSpec != null && placeInEval) {
            throw new InvalidSpecException.InvalidAssetUpdateLicenseSpecException(
                    "Invalid update license spec: Only one of licenseId, licenseAddSpec or placeInEval should be provided",
                    assetUpdateLicenseSpec);
        } else if (licenseUri != null && licenseAddSpec != null) {
            throw new InvalidSpecException.InvalidAssetUpdateLicenseSpecException(
                    "Invalid update license spec: Only one of licenseId or licenseAddSpec should be provided",
                    assetUpdateLicenseSpec);
        } else if (licenseUri != null && placeInEval) {
            throw new InvalidSpecException.InvalidAssetUpdateLicenseSpecException(
                    "Invalid update license spec: Only one of licenseId or placeInEval should be provided",
                    assetUpdateLicenseSpec);
        } else if (licenseAddSpec != null && placeInEval) {
            throw new InvalidSpecException.InvalidAssetUpdateLicenseSpecException(
                    "Invalid update license spec: Only one of licenseAddSpec or placeInEval should be provided",
                    assetUpdateLicenseSpec);
        }
        // => only one of [licenseId/licenseSpec/placeInEval]
        // - could be has, could be null/false (nothing specified => remove from asset)

        // -----------------
        // License Id / License Spec / none
        if (licenseUri != null) {
            // Only the chosen source is validated further; placeInEval needs no extra check, and
            // the case with nothing chosen passes.
            UriUtil.validateLicenseUri(licenseUri);
        } else if (licenseAddSpec != null) {
            _licenseValidator.validateLicenseAddSpec(licenseAddSpec);
        }
    }

    /**
     * Batch form: a null or empty array is rejected, each spec is validated in order until the
     * first failure, and only then are the LicenseAddSpecs from all specs collected so their
     * serial keys are validated in one call.
     */
    @Override
    public void
            validateAssetsUpdateLicenseSpec(AssetUpdateLicenseSpec[] assetUpdateLicenseSpecs)
                    throws InvalidSpecException,
                            InvalidIdException {
        if (Util.isNullOrEmpty(assetUpdateLicenseSpecs)) {
            throw new InvalidSpecException.InvalidAssetUpdateLicenseSpecException(
                    "Update license spec array should not be null or empty");
        }
        // Validate each spec separately
        for (AssetUpdateLicenseSpec updateSpec : assetUpdateLicenseSpecs) {
            this.validateAssetUpdateLicenseSpecSanity(updateSpec);
        }

        // Get just the new license specs (instances of LicenseAddSpec)
        LicenseAddSpec[] newLicenseSpecs = MiscLicenseUtil.getNewLicenseSpecs(assetUpdateLicenseSpecs);
        // Validate new license serial keys
        _licenseValidator.validateSerialKeysInLicenseAddSpecs(newLicenseSpecs);
    }

    //
    // Search spec
    //

    @Override
    public void validateAssetSearchSpec(AssetSearchSpec assetSearchSpec) throws InvalidIdException,
    InvalidSpecException.InvalidAssetSearchSpecException {

        // Paging fields are checked for every spec type, then the concrete subtype selects one
        // extra check; a null spec passes with no checks, and a subtype not listed below gets only
        // the paging checks.
        if (assetSearchSpec == null)
            return;

        Integer offset = assetSearchSpec.getOffset();
        Integer maxResults = assetSearchSpec.getMaxResults();

        // Offset may be null or zero; only a negative value such as -1 fails.
        if (Util.isNotNullAndNegative(offset))
            throw new InvalidSpecException.InvalidAssetSearchSpecException(
                    "Unexpected AssetSearchSpec.offset: value cannot be a negative number.",
                    assetSearchSpec);

        // maxResults may be null, but if set it must be at least 1, so 0 fails as well as
        // negatives.
        if (Util.isNotNullAndNotPositive(maxResults))
            throw new InvalidSpecException.InvalidAssetSearchSpecException(
                    "Unexpected AssetSearchSpec.maxResults: value should be a positive number.",
                    assetSearchSpec);

        // Subtypes are tested with instanceof in this order and only the first match is checked.
        if (assetSearchSpec instanceof AssetSearchSpecByIds) {
            URI[] assetIds = ((AssetSearchSpecByIds) assetSearchSpec).getAssetIds();
            // The id array must be non-empty; the individual URIs are not checked here.
            if (Util.isNullOrEmpty(assetIds))
                throw new InvalidIdException(InvalidIdException.ReasonType.ASSET_ID_ERROR,
                        "Asset ids cannot be null or empty.", UriUtil.uriArrToStringArr(assetIds));

        } else if (assetSearchSpec instanceof AssetSearchSpecByIdentifiers) {
            AssetIdentifier[] assetIdentifiers =
                    ((AssetSearchSpecByIdentifiers) assetSearchSpec).getAssetIdentifiers();
            // Only emptiness is tested; the identifiers themselves can be checked with
            // validateAssetIdentifiers.
            if (Util.isNullOrEmpty(assetIdentifiers))
                throw new InvalidIdException(InvalidIdException.ReasonType.ASSET_ID_ERROR,
                        "Asset identifiers cannot be null or empty.");

        } else if (assetSearchSpec instanceof AssetSearchSpecByLicenseId) {
            URI licenseId = ((AssetSearchSpecByLicenseId) assetSearchSpec).getLicenseId();
            // A null license id is reported with a null id string, since there is no id to show.
            if (licenseId == null)
                throw new InvalidIdException(InvalidIdException.ReasonType.LICENSE_ID_ERROR,
                        "License id cannot be null.", (String) null);

        } else if (assetSearchSpec instanceof AssetSearchSpecByProductId) {
            String productId = ((AssetSearchSpecByProductId) assetSearchSpec).getProductId();
            // The product id format is checked by ValidateProductUtil.
            ValidateProductUtil.validateProductId(productId);

        } else if (assetSearchSpec instanceof AssetSearchSpecByLicenseState) {
            String licenseState = ((AssetSearchSpecByLicenseState) assetSearchSpec).getLicenseState();
            // The state must equal one of the three LicenseState constant names exactly, using
            // case-sensitive String.equals; "licensed" passes and "Licensed" fails.
            if (licenseState.equals(LicenseState.licensed.name())
                    || licenseState.equals(LicenseState.evaluation.name())
                    || licenseState.equals(LicenseState.unlicensed.name())) {
                return;
            } else {
                throw new InvalidSpecException.InvalidAssetSearchSpecException(
                        "Unexpected AssetSearchSpec.LicenseState", assetSearchSpec);
            }

        } else if (assetSearchSpec instanceof AssetSearchSpecByProductFamilyNames) {
            String[] productFamilyNames =
                    ((AssetSearchSpecByProductFamilyNames) assetSearchSpec).getProductFamilyNames();
            // At least one product family name is required; the names themselves are not checked.
            if (Util.isNullOrEmpty(productFamilyNames))
                throw new InvalidSpecException.InvalidAssetSearchSpecException(
                        "Unexpected AssetSearchSpec.productFamilyNames", assetSearchSpec);
        }
    }

    /**
     * Validates a batch of identifiers and stops at the first bad one: the array must be
     * non-empty, no element may be null, each needs a non-empty instance id, and a scope id is
     * optional but may not be empty. Unlike registration, no IdUtil format checks are applied.
     */
    @Override
    public void validateAssetIdentifiers(AssetIdentifier[] assetIdentifiers)
            throws InvalidIdException {

        if (Util.isNullOrEmpty(assetIdentifiers)) {
            throw new InvalidIdException(InvalidIdException.ReasonType.ASSET_ID_ERROR,
                    "Invalid asset identifiers - empty.");
        }

        for (AssetIdentifier assetIdentifier : assetIdentifiers) {
            if (assetIdentifier == null) {
                throw new InvalidIdException(InvalidIdException.ReasonType.ASSET_ID_ERROR,
                        "Invalid asset identifier - null.");
            }

            if (Util.isNullOrEmpty(assetIdentifier.getInstanceId())) {
                throw new InvalidIdException(InvalidIdException.ReasonType.ASSET_ID_ERROR,
                        "Invalid asset instance ID - empty or null.");
            }

            // A null scope id means unscoped and passes; only a present but empty scope id fails.
            if (assetIdentifier.getScopeId() != null && Util.isNullOrEmpty(assetIdentifier.getScopeId())) {
                throw new InvalidIdException(InvalidIdException.ReasonType.ASSET_ID_ERROR,
                        "Invalid asset scope ID - empty or null.");
            }
            
        }
    }

    //
    // Internals
    //

    private static List<String> getNotFoundAssetIds(List<String> searchAssetIds,
                                                    List<AssetEntity> resultAssetEntities) {

        // Get ids of found assets
        List<String> resultAssetIds =
                MiscAssetUtil.getAssetEntityIdsFromAssetEntities(resultAssetEntities.toArray(new AssetEntity[] {}));

        // Construct not found assets
        List<String> missingAssetIds = new ArrayList<String>();
        // Keeps the order of the search list and any duplicates in it: with search [a, b, b] and
        // found [a] the result is [b, b]. Each lookup is a linear List.contains, so the cost grows
        // with both list sizes.
        for (String searchAssetId : searchAssetIds) {
            if (!resultAssetIds.contains(searchAssetId)) {
                missingAssetIds.add(searchAssetId);
            }
        }
        return missingAssetIds;
    }

    /**
     * Registration needs a product family with a non-blank name and a version that is both
     * non-empty and accepted by VersionUtil.unpackVersion.
     */
    private static void
            validateProductFamily(AssetRegisterSpec assetRegisterSpec)
                    throws InvalidSpecException.InvalidAssetRegisterSpecException {

        ProductFamily productFamily = assetRegisterSpec.getProductFamily();

        if (productFamily == null) {
            throw new InvalidSpecException.InvalidAssetRegisterSpecException(
                    "Invalid asset register spec: Product family cannot be null",
                    assetRegisterSpec);
        }

        // Validate - name can't be null or empty
        if (Util.isTrimNullOrEmpty(productFamily.getName())) {
            throw new InvalidSpecException.InvalidAssetRegisterSpecException(
                    "Invalid asset register spec: Product family name cannot be null or empty",
                    assetRegisterSpec);
        }

        // Validate - version can't be null or empty
        if (Util.isNullOrEmpty(productFamily.getVersion())) {
            // The emptiness test here does not trim, so a whitespace-only version is left to the
            // parse step that follows.
            throw new InvalidSpecException.InvalidAssetRegisterSpecException(
                    "Invalid asset register spec: Product family version cannot be null or empty",
                    assetRegisterSpec);
        }
        // Cannot be non-empty, but also non-parseable
        try {
            // Called only to see whether it throws; its result is discarded and the
            // IllegalArgumentException message is appended to the spec error.
            VersionUtil.unpackVersion(productFamily.getVersion());
        } catch (IllegalArgumentException e) {
            throw new InvalidSpecException.InvalidAssetRegisterSpecException(
                    "Invalid asset register spec: Invalid product family version: " + e.getMessage(),
                    assetRegisterSpec);
        }
    }

    /**
     * The asset version is optional at registration: null or empty passes, anything else must
     * parse with VersionUtil.unpackVersion.
     */
    private static void
            validateAssetVersion(AssetRegisterSpec assetRegisterSpec)
                    throws InvalidSpecException.InvalidAssetRegisterSpecException {

        if (Util.isNullOrEmpty(assetRegisterSpec.getVersion())) {
            return;
        }

        // Cannot be non-empty, but also non-parseable
        try {
            VersionUtil.unpackVersion(assetRegisterSpec.getVersion());
        } catch (IllegalArgumentException e) {
            throw new InvalidSpecException.InvalidAssetRegisterSpecException(
                    "Invalid asset register spec: Invalid asset version: " + e.getMessage(),
                    assetRegisterSpec);
        }
    }

    /**
     * Same rule as the registration overload, but a parse failure is reported as an update-spec
     * error carrying the update spec.
     */
    private static void
            validateAssetVersion(AssetUpdateSpec assetUpdateSpec)
                    throws InvalidSpecException.InvalidAssetUpdateSpecException {

        if (Util.isNullOrEmpty(assetUpdateSpec.getVersion())) {
            return;
        }

        // Cannot be non-empty, but also non-parseable
        try {
            VersionUtil.unpackVersion(assetUpdateSpec.getVersion());
        } catch (IllegalArgumentException e) {
            throw new InvalidSpecException.InvalidAssetUpdateSpecException(
                    "Invalid asset update spec: Invalid asset version: " + e.getMessage(),
                    assetUpdateSpec);
        }
    }
    
    /**
     * Properties are optional; each supplied pair needs a non-empty key and a value that is a
     * String. Because instanceof is false for null, a null value is rejected too, and checking
     * stops at the first bad pair.
     */
    @Override
    public void validateAssetProperties(AssetUpdateSpec assetUpdateSpec) 
                                throws InvalidSpecException.InvalidAssetUpdateSpecException {
        if (Util.isNullOrEmpty(assetUpdateSpec.getProperties())) {
            return;
        }
        
        for (KeyAnyValue property : assetUpdateSpec.getProperties()) {
            
            //Validate key. cannot be null or empty
            if (Util.isNullOrEmpty(property.getKey())) {
                throw new InvalidSpecException.InvalidAssetUpdateSpecException(
                        "Invalid asset update spec: Asset property key cannot be null or empty.",
                        assetUpdateSpec);
            }
            
            //validate value. It is an object and we are restricting to string type
            if (!(property.getValue() instanceof String)) {
                throw new InvalidSpecException.InvalidAssetUpdateSpecException(
                        "Invalid asset update spec: Asset property value cannot be other than string.",
                        assetUpdateSpec);
            }
            
        }
        
        
    }

    /**
     * Eval data is optional at registration, but when given it must be a SerialKeyEvalSpec with an
     * expiry and a non-empty eval serial key; other EvalSpec subtypes are refused. The key is only
     * checked for presence here; decoding it happens in validateEvalLicenseAssignable.
     */
    private static void
            validateEvaluationSpec(EvalSpec evalSpec)
                    throws InvalidSpecException.InvalidEvalSpecException {
        if (evalSpec == null) {
            // No eval spec - fine
            return;
        }

        if (!(evalSpec instanceof SerialKeyEvalSpec)) {
            // Eval spec specified, but not an Eval Serial Key one
            throw new InvalidSpecException.InvalidEvalSpecException(
                    "Invalid asset register spec: Only SerialKeyEvalSpec supported", evalSpec);
        }

        // Check expiry is not null
        SerialKeyEvalSpec serialKeyEvalSpec = (SerialKeyEvalSpec) evalSpec;
        if (serialKeyEvalSpec.getExpiry() == null) {
            throw new InvalidSpecException.InvalidEvalSpecException(
                    "Invalid asset register spec: Evalualtion expiry cannot be null", evalSpec);
        }

        if (Util.isNullOrEmpty(serialKeyEvalSpec.getEvalSerialKey())) {
            throw new InvalidSpecException.InvalidEvalSpecException(
                    "Invalid asset register spec: Evaluation serial key cannot be null or empty",
                    evalSpec);
        }
    }

    /**
     * A null array passes, but an empty array is an error, so a caller must send null rather than
     * an empty array to skip cost units.
     */
    private static void
            validateCostUnitsUsage(AssetUpdateSpec assetUpdateSpec)
                    throws InvalidSpecException.InvalidAssetUpdateSpecException {

        if (assetUpdateSpec.getCostUnitsUsage() == null) {
            // No cost unit usages - fine
            return;
        }

        CostUnitUsage[] costUnitsUsages = assetUpdateSpec.getCostUnitsUsage();
        if (costUnitsUsages.length == 0) {
            throw new InvalidSpecException.InvalidAssetUpdateSpecException(
                    "Invalid asset update spec: Cost unit usages cannot be an empty array",
                    assetUpdateSpec);
        }

        // Each entry needs a unit with an id that is not blank after trimming and a value of zero
        // or more; a value of 0 passes and -1 fails. The first bad entry throws.
        for (CostUnitUsage costUnitUsage : costUnitsUsages) {
            if (costUnitUsage == null) {
                throw new InvalidSpecException.InvalidAssetUpdateSpecException(
                        "Invalid asset update spec: Cost unit usage cannot be null",
                        assetUpdateSpec);
            }
            if (costUnitUsage.getUnit() == null) {
                throw new InvalidSpecException.InvalidAssetUpdateSpecException(
                        "Invalid asset update spec: Cost unit cannot be null",
                        assetUpdateSpec);
            }
            if (Util.isTrimNullOrEmpty(costUnitUsage.getUnit().getId())) {
                throw new InvalidSpecException.InvalidAssetUpdateSpecException(
                        "Invalid asset update spec: Cost unit id cannot be null or empty",
                        assetUpdateSpec);
            }
            if (costUnitUsage.getValue() < 0) {
                throw new InvalidSpecException.InvalidAssetUpdateSpecException(
                        "Invalid asset update spec: Cost unit usage value cannot be a negative number",
                        assetUpdateSpec);
            }
        }
    }

    /*
     * Validate sanity of features in use, independent of any license the asset and/or features are licensed under,
     * if any.
     */
    private static void
            validateFeaturesInUseSanity(AssetUpdateSpec assetUpdateSpec)
                    throws InvalidSpecException.InvalidAssetUpdateSpecException {

        // Follows the cost-unit pattern: null passes, an empty array fails, and each entry needs a
        // feature with a non-empty id. Only structure is checked here.
        if (assetUpdateSpec.getFeaturesUsage() == null) {
            // No features in use - fine
            return;
        }

        FeatureUsage[] featuresUsage = assetUpdateSpec.getFeaturesUsage();
        if (featuresUsage.length == 0) {
            throw new InvalidSpecException.InvalidAssetUpdateSpecException(
                    "Invalid asset update spec: Features in use cannot be an empty array",
                    assetUpdateSpec);
        }

        for (FeatureUsage featureUsage : featuresUsage) {
            if (featureUsage == null) {
                throw new InvalidSpecException.InvalidAssetUpdateSpecException(
                        "Invalid asset update spec: Feature usage cannot be null",
                        assetUpdateSpec);
            }
            if (featureUsage.getFeature() == null) {
                throw new InvalidSpecException.InvalidAssetUpdateSpecException(
                        "Invalid asset update spec: Feature cannot be null",
                        assetUpdateSpec);
            }
            if (Util.isNullOrEmpty(featureUsage.getFeature().getId())) {
                throw new InvalidSpecException.InvalidAssetUpdateSpecException(
                        "Invalid asset update spec: Feature id cannot be null or empty",
                        assetUpdateSpec);
            }
        }
    }

    /**
     * Two failures are reported separately: the matched capability offers no features at all, or
     * it offers some but this feature is not licensable, either because it is not in the list or
     * because the license has expired without being a subscription.
     */
    private static void
            validateFeatureInUse(Feature inUseFeature,
                                 Feature[] supportedCapacityFeatures,
                                 String assetId,
                                 LicenseInfo licenseInfo)
                                         throws AssetUpdateNotAllowedException.FeatureNotAllowedException {

        if (Util.isNullOrEmpty(supportedCapacityFeatures)) {
            throw new AssetUpdateNotAllowedException.FeatureNotAllowedException(
                    "Update of features in use not allowed because asset's license doesn't support these features",
                    assetId,
                    inUseFeature.getId());
        }
        if (!isFeatureLicensable(inUseFeature,
                                 supportedCapacityFeatures,
                                 licenseInfo)) {
            throw new AssetUpdateNotAllowedException.FeatureNotAllowedException(
                    "Update of features in use not allowed. Feature: "
                            + inUseFeature.getId() + " not found among asset's license product capabilities",
                    assetId,
                    inUseFeature.getId());
        }
    }

    // Feature can be in use only if non expired license supports the feature
    private static boolean
            isFeatureLicensable(Feature feature,
                                Feature[] supportedCapacityFeatures,
                                final LicenseInfo licenseInfo) {
        // Expiry comes from MiscLicenseUtil and subscription status from SubscriptionUtil; an
        // expired subscription still goes on to the support check, while an expired
        // non-subscription license rejects every feature.
        boolean isExpiredLicense = MiscLicenseUtil.isExpiredLicense(licenseInfo);
        boolean isSubscriptionLicense = SubscriptionUtil.isSubscriptionLicense(licenseInfo);

        /*
         * Allow for un-expiring / updating expiring assets with features
         * if the license is a subscription.
         */
        if (isExpiredLicense && !isSubscriptionLicense) {
            return false;
        }
        return FeatureUtil.isFeatureSupported(feature, supportedCapacityFeatures);
    }

    /**
     * Central assignment check for single and batch assignment. Order matters: the subscription
     * guard runs first, a null or unlicensed target then only needs no features in use, an expired
     * non-subscription license fails next, and only then does the code branch on license kind.
     * Subscription licenses get the product-family, scope-product and scope-feature checks; all
     * others get the embedded OEM, product restriction and feature downgrade checks.
     */
    @Override
    public void
            validateLicenseAssignable(AssetEntity assetEntity,
                                      License newLicense,
                                      LicenseInfo currentAssignedLicenseInfo,
                                      boolean isPartOfAssetRegistrationWorkflow,
                                      boolean forceAllowEoemAssignment)
                                              throws LicenseAssignmentException, StorageException {

        /*
         * If asset is already under subscription
         * and the new license is not a subscription license
         * and the workflow isn't that of registration
         *   throw an exception
         */
        if (_subscriptionLicenseHelper != null) {
            // A null new license counts as not a subscription here, so removing the license from
            // an asset under subscription is refused outside registration.
            boolean isNewLicenseNotSubscription = ( (newLicense == null) ||
                    !CloudSubscriptionUtil.isSubscriptionLicense(newLicense.getInfo()) );
            if (isNewLicenseNotSubscription && !isPartOfAssetRegistrationWorkflow) {
                validateSerialKeyLicenseAssignableUnderSubscription(assetEntity);
            }
        }

        // Validate for unlicensed state
        // case : newLicense is null
        LicenseState newLicenseAssignmentState =
                AssetLicenseAssignmentStateUtil.getAssetNewLicenseAssignmentState(newLicense);
        // Code after this branch dereferences newLicense, so a null license has to be classified
        // as unlicensed here or a NullPointerException follows.
        if (LicenseState.unlicensed.equals(newLicenseAssignmentState)) {
            validateUnlicensedStateAllowed(assetEntity);
            return;
        }

        // Validate license expiry
        // case : newLicense is not null
        final LicenseInfo licenseInfo = newLicense.getInfo();
        final String licenseName = licenseInfo.getName();
        // Checked before the kind-specific branches, so an expired non-subscription license fails
        // with LicenseExpiredException whatever the product fit; expired subscriptions pass.
        validateLicenseExpiration(assetEntity, licenseInfo, licenseName);

        // The subscription branch needs both the helper and a license CloudSubscriptionUtil
        // identifies as subscription; with a null helper even a subscription license takes the
        // serial-key branch.
        if (_subscriptionLicenseHelper != null &&
                CloudSubscriptionUtil.isSubscriptionLicense(licenseInfo)) {
            validateSubscriptionLicenseIsBeingAssignedToVc(assetEntity, licenseName);
            // This check and the feature check after it query all assets that share the target
            // asset's scope id, not just the target asset.
            validateSubscriptionLicenseProductsAreDowngradeCompatible(assetEntity,
                                                                        newLicense,
                                                                        currentAssignedLicenseInfo,
                                                                        licenseName);
            validateSubscriptionLicenseFeaturesAreDowngradeCompatible(assetEntity,
                            newLicense,
                            licenseName);
        } else {
            // Embedded OEM switching is checked before product fit, so a refused OEM switch is
            // reported even when the product would match.
            validateSerialKeyLicenseEmbeddedOEM(assetEntity,
                                                newLicense, currentAssignedLicenseInfo,
                                                isPartOfAssetRegistrationWorkflow,
                                                forceAllowEoemAssignment,
                                                licenseName);

            // Validate license restriction with asset product family/version
            LicenseProductRestriction productRestriction =
                    MiscAssetUtil.getProductRestriction(assetEntity, licenseInfo);
            // A null restriction, meaning no product family or version match, fails here;
            // checkForInvalidLicenseDowngrade skips null restrictions, so this call has to come
            // first for such a license to be rejected.
            validateSerialKeyLicenseProductRestriction(assetEntity,
                                                       licenseName,
                                                       productRestriction);
            // Validates that the currently used features are compatible with
            // the desired downgrade license.
            // This check is not performed when the asset is in unlicensed
            // state.
            LicenseState currentLicenseAssignmentState =
                    AssetLicenseAssignmentStateUtil.getAssetLicenseAssignmentState(assetEntity,
                                                                                   currentAssignedLicenseInfo);
            // Compares the asset's features in use with what the matched capability supports; the
            // check is skipped when the asset is currently unlicensed.
            checkForInvalidLicenseDowngrade(assetEntity,
                                            currentLicenseAssignmentState,
                                            productRestriction,
                                            licenseName);
        }
    }

    private void validateLicenseExpiration(AssetEntity assetEntity,
                                           final LicenseInfo licenseInfo,
                                           final String licenseName)
                                                    throws LicenseExpiredException {
        // Subscriptions are exempted through SubscriptionUtil, not CloudSubscriptionUtil; the
        // exception carries the expiry value from getExpiration().getTime().
        if (MiscLicenseUtil.isExpiredLicense(licenseInfo) && !SubscriptionUtil
                .isSubscriptionLicense(licenseInfo)) {
            throw new LicenseAssignmentException.LicenseExpiredException(
                    String.format("License %s has expired", licenseName),
                    licenseName,
                    assetEntity.getId(),
                    licenseInfo.getExpiration().getTime());
        }
    }

    /**
     * Stops a new subscription from dropping a product family that the current subscription
     * enables while assets in the same scope still use it. Example: stored scope families {A, B,
     * C} and new license {A, C} leave B missing, so the scope is searched for B assets and any hit
     * throws. If nothing is missing, or the current license is not a subscription, the check
     * passes.
     */
    private void validateSubscriptionLicenseProductsAreDowngradeCompatible(AssetEntity assetEntity,

                    License newLicense,
                    LicenseInfo currentAssignedLicenseInfo,
                    String licenseName)
                    throws LicenseAssignmentException {
        if (!CloudSubscriptionUtil.isSubscriptionLicense(currentAssignedLicenseInfo)) {
            // Nothing to check if the currently assigned license is not a Subscription.
            return;
        }

        String scopeId = assetEntity.getScopeId();
        // The old families come from storage for the whole scope, not from
        // currentAssignedLicenseInfo, and need the subscription query helper.
        Set<String> subscriptionProductFamilyNames = getSubscriptionLicenseProductFamilyNamesInScope(scopeId);

        Set<String> newSubscriptionProductFamilyNames = RestrictionUtil.getProductFamilyNames(newLicense);

        // The set is copied before removeAll so the set returned by storage is left unchanged.
        Set<String> productsMissingInNewSubscription = new HashSet<>(subscriptionProductFamilyNames);
        productsMissingInNewSubscription.removeAll(newSubscriptionProductFamilyNames);

        if (productsMissingInNewSubscription.isEmpty()) {
            // New subscription enables all of the old subscriptions products.
            // Assignment is always allowed in this case.
            return;
        }

        // If the old subscription license enables a product which is no longer avialable in the new subscription,
        // We must make sure that no assets in this scope have the product:
        boolean areProductFamilyNamesInUse = areProductFamilyNamesInUseInSubscriptionScope(scopeId, productsMissingInNewSubscription);

        if (areProductFamilyNamesInUse) {
            throw new LicenseAssignmentException(String.format("License (%1$s) cannot be assigned to asset (%2$s) -  the new subscription"
                            + " license does not enable the following products: (%3$s).",
                            licenseName, assetEntity.getId(), productsMissingInNewSubscription.toString()));
        }
    }

    /**
     * Wraps StorageException in LicenseAssignmentException so callers see one failure type; the
     * cast needs the subscription query helper.
     */
    private Set<String> getSubscriptionLicenseProductFamilyNamesInScope(String scopeId)
            throws LicenseAssignmentException {
        try {
            return ((SubscriptionCisLicenseStorageDaoQueryHelper)_cisLicenseStorageDaoQueryHelper).getSubscriptionProductFamilyNamesForScopeId(scopeId);
        } catch (StorageException e) {
            throw new LicenseAssignmentException("Failed to retrieve product family names of existing subscription license.",
                                                 e);
        }
    }

    /**
     * Runs one search per missing family within the scope and stops at the first family with any
     * asset; a storage error is rethrown as LicenseAssignmentException naming every family being
     * checked.
     */
    private boolean areProductFamilyNamesInUseInSubscriptionScope(String subscriptionScopeId,
                                                               Collection<String> productFamilyNames)
                                                                       throws LicenseAssignmentException {
        boolean areProductFamilyNamesInUse = false;
        for (String productFamilyName : productFamilyNames) {
            try {
                AssetsSearchParameters assetsSearchParameters = new AssetsSearchParameters();
                assetsSearchParameters.setScopeId(subscriptionScopeId);
                // Only existence matters, so the search is capped at 100 results; one found asset
                // is enough.
                assetsSearchParameters.setMaxResults(100);
                // Subscribed assets are not excluded, so assets covered by the subscription count
                // as users of the family.
                assetsSearchParameters.setExcludeSubscribed(false);
                List<AssetEntity> assets =
                                _cisLicenseStorageDaoQueryHelper.queryAssetsByProductFamilyName(productFamilyName,
                                                                                                assetsSearchParameters);
                if (!assets.isEmpty()) {
                    areProductFamilyNamesInUse = true;
                    break;
                }
            } catch (StorageException e) {
                throw new LicenseAssignmentException(
                                String.format("Cannot validate if product family names %s are in use.",
                                              productFamilyNames.toString()),
                                e);
            }
        }
        return areProductFamilyNamesInUse;
    }

    /**
     * For each product family the new license enables, fetches the features in use by assets in
     * the asset's scope and throws if any is not enabled for that family by the new license.
     * Example: family X has {f1, f2} in use and the new license enables {f1}, so f2 is unsupported
     * and assignment fails. Families the new license does not enable are not part of the query.
     */
    private void
            validateSubscriptionLicenseFeaturesAreDowngradeCompatible(AssetEntity assetEntity,
                                                                        License newLicense,
                                                                        String licenseName)
                                                                                throws StorageException,
                                                                                LicenseAssignmentException {
        String assetScopeId = assetEntity.getScopeId();
        Map<String, Set<String>> newLicenseProductFamilyNameToFeatures =
                         RestrictionUtil.getProductFamilyNameToFeatures(newLicense);
        Set<String> newProductFamilyNames = newLicenseProductFamilyNameToFeatures.keySet();
        Map<String, Set<String>> inUseProductFamilyNamesToFeatures =
                ((SubscriptionCisLicenseStorageDaoQueryHelper) _cisLicenseStorageDaoQueryHelper)
                                          .queryAssetsFeaturesInUseByProductFamilyNames(newProductFamilyNames,
                                                                                        assetScopeId);
        // No features in use for the supported product family names
        if (inUseProductFamilyNamesToFeatures.isEmpty()) {
            // An empty map means no asset in the scope uses a feature of these families, so
            // nothing can be lost.
            return;
        }

        for (Entry<String, Set<String>> inUseProductFamilyNamesToFeaturesEntry : inUseProductFamilyNamesToFeatures
                .entrySet()) {
            String poductFamilyName = inUseProductFamilyNamesToFeaturesEntry.getKey();
            Set<String> inUseFeaturesForProductFamilyName = inUseProductFamilyNamesToFeaturesEntry.getValue();
            Set<String> newFeaturesForProductFamilyName = newLicenseProductFamilyNameToFeatures.get(poductFamilyName);
            // Features in use that the new license does not support
            String[] unsupportedFeatures =
                                FeatureUtil.getUnsupportedFeatures(inUseFeaturesForProductFamilyName
                                                                    .toArray(new String[0]),
                                                                   newFeaturesForProductFamilyName
                                                                    .toArray(new String[0]));
            // The first family with an unsupported feature ends the loop with an exception, and
            // the map argument ties the failure to this license and asset.
            if (!Util.isNullOrEmpty(unsupportedFeatures)) {
                String assetId = assetEntity.getId();
                // Create an Map holding the information that are going to be used
                // to build the exception
                Map<String, List<String>> licenseNameToAssetIds =
                                buildLicenseNameToAssetIdMap(assetId, licenseName);
                throw new LicenseAssignmentException(String.format("License (%1$s) cannot be assigned to asset (%2$s) -  the new subscription"
                                + " license does not enable the following features currently in use: (%3$s).",
                                licenseName, assetEntity.getId(),inUseProductFamilyNamesToFeatures.toString()),
                                licenseNameToAssetIds);
            }
        }
    }

    /**
     * Subscription licenses may only go to assets whose product family name equals one fixed
     * string exactly (case-sensitive); any other asset fails with the license-to-asset map
     * attached.
     */
    private void
            validateSubscriptionLicenseIsBeingAssignedToVc(AssetEntity assetEntity,
                                                             String licenseName)
                                                                     throws LicenseAssignmentException {
        String assetProductFamilyName = assetEntity.getProductFamilyName();
        boolean isVcAsset = assetProductFamilyName.equals("VMware VirtualCenter Server");

        if (!isVcAsset) {
            String assetId = assetEntity.getId();
            Map<String, List<String>> licenseNameToAssetIds =
                            buildLicenseNameToAssetIdMap(assetId, licenseName);
            throw new LicenseAssignmentException(String.format("Subscription License (%1$s) can only be assigned to assets of type (%2$s). It is being "
                            + "assigned to asset (%3$s) of type (%4$s).",
                            licenseName, "VMware VirtualCenter Server",
                            assetEntity.getId(), assetEntity.getProductFamilyName()),
                            licenseNameToAssetIds);
        }
    }

    /**
     * Asks the subscription helper whether the asset is covered implicitly by a subscription; if
     * so, any non-subscription assignment, removal included, is refused. Called only when the
     * helper is non-null.
     */
    private void validateSerialKeyLicenseAssignableUnderSubscription(AssetEntity assetEntity)
            throws LicenseAssignmentException, StorageException {
        // Check if the assignee asset is under subscription
        boolean isAssetUnderSubscription = _subscriptionLicenseHelper.isAssetImplicitUnderSubscription(assetEntity);

        // The asset is under subscription, so we cannot assign a
        // non-subscription license to it.
        if (isAssetUnderSubscription) {
            throw new LicenseAssignmentException(
                    String.format("Non-subscription license cannot be assigned to asset %s because the asset is under "
                            + "subscription license.",
                            assetEntity.getId()));
        }
    }

    /**
     * Applies only when moving from a non-OEM license to an embedded OEM one; keeping or leaving
     * OEM is not checked. The OEM value is looked up from the new license for the asset's product
     * family, family version and asset version, and together with the two flags decides whether
     * the switch is allowed.
     */
    private void validateSerialKeyLicenseEmbeddedOEM(AssetEntity assetEntity,
                                                             License newLicense,
                                                             LicenseInfo currentAssignedLicenseInfo,
                                                             boolean isPartOfAssetRegistrationWorkflow,
                                                             boolean forceAllowEoemAssignment,
                                                             String licenseName)
                                                                     throws LicenseAssignmentException {
        if (EoemUtil.isEmbeddedOemLicense(newLicense)
                && !EoemUtil.isEmbeddedOemLicenseInfo(currentAssignedLicenseInfo)) {
            // Switching to an embedded OEM license is allowed only during registration,
            // when the asset's embedded OEM value permits it, or when forced.

            String eoemValue = EoemUtil.getEmbeddedOemValue(
                                            newLicense,
                                            ProductUtil
                                                    .createProductFamily(assetEntity
                                                            .getProductFamilyName(),
                                                                         assetEntity
                                                                                 .getProductFamilyVersion()),
                                            assetEntity
                                                    .getVersion());

            // Any one of three conditions permits the switch: the registration workflow, an OEM
            // value that allows assignment from non-OEM, or the force flag.
            if (!isPartOfAssetRegistrationWorkflow
                    && !EoemUtil.isAssignmentFromNoneEoemAllowed(eoemValue)
                    && !forceAllowEoemAssignment) {
                String assetId = assetEntity.getId();
                // Create an Map holding the information that are going to be used
                // to build the exception
                Map<String, List<String>> licenseNameToAssetIds =
                                buildLicenseNameToAssetIdMap(assetId, licenseName);

                // Asset does not have license or has a none EoeM license
                throw new LicenseAssignmentException(
                        String.format("License (%1$s) cannot be assigned to asset (%2$s)"
                                + " because the asset was not previously assigned with embedded OEM license.",
                                licenseName, assetEntity.getId()),
                                licenseNameToAssetIds);
            }
        }
    }

    /**
     * Turns a missing product restriction into LicenseIncompatibleException; the format indexes
     * place family name and family version at %4$s and %5$s and the asset version at %3$s,
     * following the argument order after license name and asset id.
     */
    private void
    validateSerialKeyLicenseProductRestriction(AssetEntity assetEntity,
                                                    String licenseName,
                                                    LicenseProductRestriction productRestriction)
                                                            throws LicenseIncompatibleException {
        if (productRestriction == null) {
            throw new LicenseIncompatibleException(
                    String.format("License (%1$s) cannot be assigned to asset (%2$s)"
                            + " because asset's product family (%4$s, %5$s)"
                            + " and/or asset's version (%3$s)"
                            + " did not match any of the license product families or product capability versions",
                            licenseName,
                            assetEntity.getId(),
                            assetEntity.getVersion(),
                            assetEntity.getProductFamilyName(),
                            assetEntity.getProductFamilyVersion()),
                            licenseName,
                            assetEntity.getId(),
                            assetEntity.getProductFamilyName(),
                            assetEntity.getProductFamilyVersion(),
                            assetEntity.getVersion());
        }
    }

    /**
     * This method creates a Map holding the licenseName as a key and as an
     * associated value a singleton list containing the assetId. This map is
     * usually used when there is a need to build a LicenseAssignmentException.
     * 
     * @param assetId
     *      - The asset id.
     * @param licenseName
     *      - The name of the license.
     * @return
     *      - A Map in the form of [licenseName: assetId]
     */
    private Map<String, List<String>> buildLicenseNameToAssetIdMap(String assetId, String licenseName) {
        // A fresh mutable HashMap holding an immutable singleton list, so a caller can add entries
        // but not change the asset list.
        Map<String, List<String>> licenseNameToAssetIds = new HashMap<String, List<String>>();
        licenseNameToAssetIds.put(licenseName, Collections.singletonList(assetId));
        return licenseNameToAssetIds;
    }

    @Override
    public void
            validateEvalLicenseAssignable(AssetRegisterSpec assetRegisterSpec)
                    throws LicenseExpiredException,
                            InvalidEvalSpecException,
                            InvalidAssetRegisterSpecException {

        // This method should be called only for assets which needs to be registered with evaluation key.
        assert (assetRegisterSpec.getEval() instanceof SerialKeyEvalSpec);
        // The cast depends on the precondition above; the assert runs only when assertions are
        // enabled, so another eval type would fail here with ClassCastException.
        // validateAssetRegisterSpecSanity enforces the SerialKeyEvalSpec type beforehand.
        SerialKeyEvalSpec skEvalSpec = (SerialKeyEvalSpec) assetRegisterSpec.getEval();

        // Build license from eval serial key
        // => checks validity of eval serial key

        LicenseInfo evalLicenseInfo;
        try {
            // Decoding the eval key also builds the LicenseInfo used below; a decode failure
            // becomes an eval spec error carrying the decoder's message.
            evalLicenseInfo = _licenseBuilder.buildEvalLicenseInfoFromEvalSpec(skEvalSpec,
                    assetRegisterSpec.getLicenseDescriptions());
        } catch (DecodeSerialKeyException e) {
            throw new InvalidEvalSpecException(String.format(
                    "Invalid eval spec: Failed to decode evaluation serial key. Error: %s",
                    e.getMessage()), skEvalSpec);
        }

        // Find out if spec's asset can actually be licensed by the license
        ProductFamily assetProductFamily = assetRegisterSpec.getProductFamily();
        String assetVersion = assetRegisterSpec.getVersion();
        // The spec's product family and version are matched against the decoded key's
        // restrictions; null means the key is not for this asset.
        LicenseProductRestriction productRestriction =
                RestrictionUtil.getLicenseProductRestriction(evalLicenseInfo,
                                                             assetProductFamily,
                                                             assetVersion);

        boolean isLicenseForAsset = (productRestriction != null);
        if (!isLicenseForAsset) {
            throw new InvalidAssetRegisterSpecException(String.format(
                    "Invalid asset register spec: Asset's product family (%1$s, %2$s)"
                            + " and/or asset's version (%3$s)"
                            + " are not compatible with asset's evaluation key.",
                            assetProductFamily.getName(),
                            assetProductFamily.getVersion(),
                            assetVersion),
                            assetRegisterSpec);
        }

        // Asset can be licensed - validate that not expired
        String assetInstanceId = assetRegisterSpec.getAssetIdentifier() != null ? assetRegisterSpec.getAssetIdentifier()
                .getInstanceId() : assetRegisterSpec.getInstanceId();
        // Expiry is checked only after the product match, so an incompatible key is reported as
        // such even when it has expired. The message formats the one expiration argument as
        // month/day/year through the %1$tm/%1$te/%1$tY conversions.
        if (MiscLicenseUtil.isExpiredLicense(evalLicenseInfo)) {
            throw new LicenseExpiredException(String.format(
                    "Evaluation expiry date is set in the past: %1$tm/%1$te/%1$tY.",
                    evalLicenseInfo.getExpiration()), evalLicenseInfo.getName(), assetInstanceId,
                     evalLicenseInfo.getExpiration().getTime());
        }
    }

    @Override
    public void
            validateLicensesAssignableToAssets(Map<AssetEntity, License> assetEntityToNewLicense,
                                               Map<AssetEntity, LicenseEntity> assetEntityToCurrentAssignedLicenseEntity,
                                               boolean isPartOfAssetsRegistrationWorkflow,
                                               boolean forceAllowEoemAssignment)
                                                       throws LicenseAssignmentException,
                                                       DecodeSerialKeyException, DecodeSubscriptionException, StorageException {

        // Checks assets one at a time in the map's key order and stops at the first failure; an
        // asset missing from the current-license map, or a null map, counts as having no current
        // license.
        for (AssetEntity assetEntity : assetEntityToNewLicense.keySet()) {
            License newLicense = assetEntityToNewLicense.get(assetEntity);

            // Get the currently assigned license entity
            LicenseEntity currentAssignedLicenseEntity = null;

            if (assetEntityToCurrentAssignedLicenseEntity != null) {
                currentAssignedLicenseEntity = assetEntityToCurrentAssignedLicenseEntity.get(assetEntity);
            }

            LicenseInfo currentAssignedLicenseInfo = null;

            // The stored entity is rebuilt into a License by the builder so the same
            // LicenseInfo-based checks apply; this step can throw the declared decode exceptions.
            if (currentAssignedLicenseEntity != null) {
                // Convert the object to the doman model
                License currentAssignedLicense =
                        _licenseBuilder.buildLicenseFromLicenseEntity(currentAssignedLicenseEntity,
                                                                      true);
                currentAssignedLicenseInfo = currentAssignedLicense.getInfo();
            }

            // Validate whether the license can be assigned to the asset
            validateLicenseAssignable(assetEntity,
                    newLicense,
                    currentAssignedLicenseInfo,
                    isPartOfAssetsRegistrationWorkflow,
                    forceAllowEoemAssignment);
        }
    }

    /**
     * Any non-empty featuresInUse blocks removing the license; the exception names "Unlicensed" as
     * the target license and lists all features in use.
     */
    @Override
    public void validateUnlicensedStateAllowed(AssetEntity asset) throws LicenseDowngradeException {
        if (!Util.isNullOrEmpty(asset.getFeaturesInUse())) {
            throw new LicenseDowngradeException(String.format(
                    "Cannot remove asset's license - there are features in use: %s. Asset Id: %s",
                    Arrays.asList(asset.getFeaturesInUse()),
                    UriUtil.createAssetUri(asset.getId())),
                    "Unlicensed",
                    asset.getId(),
                    asset.getFeaturesInUse());
        }
    }

    private static void
    checkForInvalidLicenseDowngrade(AssetEntity asset,
                                    LicenseState assetCurrentLicenseAssignmentState,
                                    LicenseProductRestriction productRestriction,
                                    String licenseName)
                                            throws LicenseDowngradeException {
        // A null asset or restriction skips the check; in validateLicenseAssignable a null
        // restriction has already thrown before this point.
        if (asset == null || productRestriction == null) {
            // nothing to do
            return;
        }
        if (LicenseState.unlicensed.equals(assetCurrentLicenseAssignmentState)) {
            // there are no validations to make when the asset
            // is already in unlicensed state
            return;
        }
        // The capability is matched on the asset's stored version; no match leaves the supported
        // features null, and that null is passed to FeatureUtil as is.
        LicenseProductCapability assetVersionCapability =
                RestrictionUtil.getProductCapability(asset.getVersion(),
                                                     productRestriction.getCapability());
        Feature[] supportedCapacityFeatures =
                (assetVersionCapability != null) ?
                        assetVersionCapability.getFeatures() :
                            null;
                        String[] unsupportedFeatures = FeatureUtil.getUnsupportedFeatures(asset.getFeaturesInUse(),
                                                                                          supportedCapacityFeatures);
                        // Example: features in use {f1, f2} with capability features {f1} give
                        // [f2], so the assignment fails and the exception lists f2.
                        boolean isInvalidLicenseDowngrade = !Util.isNullOrEmpty(unsupportedFeatures);
                        if (isInvalidLicenseDowngrade) {
                            throw new LicenseAssignmentException.LicenseDowngradeException(
                                    String.format("The %1$s license cannot be assigned to %2$s because some features are in use",
                                                  licenseName,
                                                  asset.getId()),
                                    licenseName,
                                    asset.getId(),
                                    unsupportedFeatures);
                        }
    }
}
