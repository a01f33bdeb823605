/*
 * Converts between stored asset records and the asset objects returned to callers, and builds the
 * stored records used to register, update and relicense assets. On read, each stored asset and its
 * resolved license go through buildAssetFromAssetEntityAndLicense, which fills an AssetInfo step
 * by step: evaluation info, then the license, then product, usage, features and properties. Later
 * steps read what earlier steps stored on the AssetInfo, so that order must be kept. Licenses
 * attached to an asset are trimmed to the single restriction and capability that apply to it. On
 * write, the update builders return sparse entities that carry the asset id and only the fields
 * that change.
 */
package com.vmware.cis.license.embedded.server.core.management.helpers.impl;

import com.vmware.cis.license.common.domain.CloudSubscriptionUtil;
import com.vmware.cis.license.common.domain.FeatureUtil;
import com.vmware.cis.license.common.domain.RestrictionUtil;
import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CostUnitUsageEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.EvalInfoEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyEvalInfoEntity;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSerialKeyException;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSubscriptionException;
import com.vmware.cis.license.embedded.server.core.management.exception.ExceptionUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.AssetBuilder;
import com.vmware.cis.license.embedded.server.core.management.helpers.IdUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.LicenseBuilder;
import com.vmware.cis.license.embedded.server.core.management.helpers.MiscAssetUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.MiscLicenseUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.UriUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.UsageUtil;
import com.vmware.cis.license.embedded.server.core.management.resolvers.AssetLicenseAssignmentStateUtil;
import com.vmware.cis.license.embedded.server.core.misc.LicenseUtil;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.AssetIdentifier;
import com.vmware.vim.binding.cis.license.AssetInfo;
import com.vmware.vim.binding.cis.license.CostUnitLimit;
import com.vmware.vim.binding.cis.license.CostUnitUsage;
import com.vmware.vim.binding.cis.license.Feature;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseProductCapability;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.cis.license.ProductFamily;
import com.vmware.vim.binding.cis.license.SerialKeyLicenseInfo;
import com.vmware.vim.binding.cis.license.management.AssetRegisterSpec;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseState.LicenseState;
import com.vmware.vim.binding.cis.license.management.AssetUpdateSpec;
import com.vmware.vim.binding.cis.license.management.EvalUpdateSpec;
import com.vmware.vim.binding.cis.license.management.LicenseDescriptionAddSpec;
import com.vmware.vim.binding.cis.license.management.SerialKeyEvalSpec;
import com.vmware.vim.binding.impl.cis.license.AssetIdentifierImpl;
import com.vmware.vim.binding.impl.cis.license.AssetImpl;
import com.vmware.vim.binding.impl.cis.license.AssetInfoImpl;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * {@link AssetBuilder} implementation using MOBs.
 */
public class AssetBuilderImpl implements AssetBuilder {

   /**
    * Used only to log warnings when evaluation info cannot be decoded or built for an asset.
    */
   private static final Log _log = LogFactory.getLog(AssetBuilderImpl.class);

   /**
    * Builds, clones and error-wraps License objects; it is the only instance state, so the class
    * adds no shared mutable state of its own.
    */
   private final LicenseBuilder _licenseBuilder;

   /**
    * Takes the license builder as a dependency; every read path that turns entities into licenses
    * goes through it.
    */
   public AssetBuilderImpl(LicenseBuilder licenseBuilder) {
      _licenseBuilder = licenseBuilder;
   }

   /**
    * Consumes its inputs: each processed asset is removed from the list and its entry from the
    * map. Both must therefore be mutable, and after a successful call the caller's list is empty.
    * A missing map entry yields a null license and the asset is built without one.
    */
   @Override
   public List<Asset> buildAssetsFromAssetEntitiesAndLicenseEntities(List<AssetEntity> assetEntities,
         Map<AssetEntity, LicenseEntity> assetEntityToResolvedLicenseEntity)
               throws DecodeSerialKeyException, DecodeSubscriptionException {
      // Optimization to avoid memory waste
      if (Util.isNullOrEmpty(assetEntities)) {
         // Returns a fresh list for null or empty input, leaving the map untouched.
         return new ArrayList<Asset>();
      }

      // Build all assets with licenses in MOB format
      List<Asset> assets = new ArrayList<>();
      // An explicit iterator is needed so that entries can be removed from the list during
      // iteration without a ConcurrentModificationException.
      Iterator<AssetEntity> assetEntitiesIterator = assetEntities.iterator();
      while (assetEntitiesIterator.hasNext()) {
         AssetEntity assetEntity = assetEntitiesIterator.next();
         // A get that returns null, for an asset with no resolved license, leads to an asset
         // without a license entity and so without a decoded license.
         LicenseEntity licenseEntity = assetEntityToResolvedLicenseEntity.get(assetEntity);

         // Each license entity is decoded by the license builder before the asset is built; a
         // decode failure propagates and stops the loop part way, leaving earlier assets already
         // removed from the inputs.
         Asset asset = buildAssetFromAssetEntityAndLicenseEntity(assetEntity, licenseEntity);
         assets.add(asset);

         // Optimization to avoid memory waste
         assetEntityToResolvedLicenseEntity.remove(assetEntity);
         // Removal happens after the asset is added, so a failure in the build above leaves the
         // current entity still in the list.
         assetEntitiesIterator.remove();
      }
      return assets;
   }

   /**
    * Same as the entity-based variant but takes already built licenses, so nothing is decoded and
    * the inputs are left unchanged.
    */
   @Override
   public List<Asset> buildAssetsFromAssetEntitiesAndLicenses(List<AssetEntity> assetEntities,
         Map<AssetEntity, License> assetEntityToResolvedLicense)
               throws DecodeSerialKeyException {
      // Optimization to avoid memory waste
      if (Util.isNullOrEmpty(assetEntities)) {
         return new ArrayList<Asset>();
      }

      // Build all assets with licenses in MOB format
      List<Asset> assets = new ArrayList<>();
      for (AssetEntity assetEntity : assetEntities) {
         // Missing map entries give a null license, which the license step turns into a not-found
         // error, an evaluation license or no license, depending on the asset's state.
         License license = assetEntityToResolvedLicense.get(assetEntity);

         Asset asset = buildAssetFromAssetEntityAndLicense(assetEntity, license);
         assets.add(asset);
      }
      return assets;
   }

   @Override
   public LicenseInfo buildAssetEntityLicenseInfo(AssetEntity assetEntity,
         LicenseEntity licenseEntityAssignedToAsset, LicenseDescriptionAddSpec[] licenseDescriptions)
               throws DecodeSerialKeyException, DecodeSubscriptionException {
      // Delegates to the state-based resolution below; the descriptions are passed through to the
      // license builder.
      LicenseInfo assetLicenseInfo =
            determineAssetEntityLicenseInfo(assetEntity, licenseEntityAssignedToAsset, licenseDescriptions);
      return assetLicenseInfo;
   }

   @Override
   public AssetEntity buildAssetEntityForAdd(AssetRegisterSpec assetRegisterSpec, boolean placeInEval) {
      // Builds a complete new entity from the register spec; no license id is set, so a new asset
      // starts unlicensed or in evaluation.
      AssetEntity assetEntity = new AssetEntity();

      // A nested asset identifier takes precedence over the flat instance and scope fields of the
      // spec; both ids come from the same source.
      String instanceId = assetRegisterSpec.getAssetIdentifier() != null
            ? assetRegisterSpec.getAssetIdentifier().getInstanceId()
            : assetRegisterSpec.getInstanceId();
      String scopeId = assetRegisterSpec.getAssetIdentifier() != null ? assetRegisterSpec
            .getAssetIdentifier().getScopeId() : assetRegisterSpec.getScopeId();
      // The stored id is derived from the instance id and scope id together, so the same instance
      // under two scopes gets two distinct ids.
      String assetId = IdUtil.buildAssetId(instanceId, scopeId);
      assetEntity.setId(assetId);
      assetEntity.setInstanceId(instanceId);
      assetEntity.setName(assetRegisterSpec.getName());
      // The product family must be present; a spec without it fails here with a
      // NullPointerException.
      assetEntity.setProductFamilyName(assetRegisterSpec.getProductFamily().getName());
      assetEntity.setProductFamilyVersion(assetRegisterSpec.getProductFamily().getVersion());
      // Optional fields are copied only when present, so absent values stay at the entity's
      // defaults.
      if (scopeId != null) {
         assetEntity.setScopeId(scopeId);
      }
      if (assetRegisterSpec.getOwnerServiceId() != null) {
         assetEntity.setOwnerId(assetRegisterSpec.getOwnerServiceId());
      }
      if (assetRegisterSpec.getVersion() != null) {
         assetEntity.setVersion(assetRegisterSpec.getVersion());
      }
      if (assetRegisterSpec.getEval() != null) {
         // Only serial key evaluation specs are handled; any other evaluation spec type fails this
         // cast.
         SerialKeyEvalSpec serialKeyEvalSpec = (SerialKeyEvalSpec) assetRegisterSpec.getEval();

         // The key is normalised with formatSerialKey before it is stored, so it can later be
         // matched and decoded in a consistent form.
         String evalSerialKey = LicenseUtil.formatSerialKey(serialKeyEvalSpec.getEvalSerialKey());
         // Evaluation info keeps the expiry's time value together with the formatted key.
         EvalInfoEntity evalInfo =
               new SerialKeyEvalInfoEntity(serialKeyEvalSpec.getExpiry().getTime(), evalSerialKey);
         assetEntity.setEvalInfo(evalInfo);

         // The in-evaluation flag is set only when evaluation info exists; placeInEval is ignored
         // for a spec without an eval part.
         assetEntity.setInEvaluation(placeInEval);
      }
      return assetEntity;
   }

   @Override
   public AssetEntity buildAssetEntityForUpdate(AssetEntity originalAssetEntity,
         AssetUpdateSpec assetUpdateSpec, LicenseEntity licenseEntityAssignedToAsset) {
      // The result is a sparse update entity: only the id and the fields present in the spec are
      // set, and everything else is left unset.
      AssetEntity assetEntityForUpdate = new AssetEntity();
      assetEntityForUpdate.setId(originalAssetEntity.getId());

      // Update name
      if (assetUpdateSpec.getName() != null) {
         assetEntityForUpdate.setName(assetUpdateSpec.getName());
      }

      // Update version
      if (assetUpdateSpec.getVersion() != null) {
         assetEntityForUpdate.setVersion(assetUpdateSpec.getVersion());
      }

      // Update Assets usage (even for unlicensed assets)
      if (!Util.isNullOrEmpty(assetUpdateSpec.getCostUnitsUsage())) {
         // Usage is merged from the original entity and the spec by UsageUtil. It is recorded
         // whatever the license state, so unlicensed assets still report usage.
         CostUnitUsageEntity[] costUnitUsageEntities = UsageUtil
               .determineAssetCostUnitUsageOnAssetUpdate(originalAssetEntity, assetUpdateSpec);
         assetEntityForUpdate.setCostUnitUsage(costUnitUsageEntities);
      }

      // Update Assets features usage and Clear Assets features
      LicenseState assetLicenseAssignmentState =
            AssetLicenseAssignmentStateUtil.getAssetLicenseAssignmentState(originalAssetEntity,
                  licenseEntityAssignedToAsset);
      // Feature usage is ignored for unlicensed assets. Otherwise an explicit clear request wins
      // over supplied feature usage, and clearing stores an empty array rather than leaving the
      // field unset.
      if (!LicenseState.unlicensed.equals(assetLicenseAssignmentState)) {
         if (Boolean.TRUE.equals(assetUpdateSpec.getClearFeaturesInUse())) {
            assetEntityForUpdate.setFeaturesInUse(new String[0]);
         } else if (!Util.isNullOrEmpty(assetUpdateSpec.getFeaturesUsage())) {
            String[] featureInUseIds = UsageUtil.determineAssetFeaturesInUseOnAssetUpdate(
                  originalAssetEntity, assetUpdateSpec);
            assetEntityForUpdate.setFeaturesInUse(featureInUseIds);
         }
      }

      // Update eval
      if (assetUpdateSpec.getEvalUpdateSpec() != null) {
         EvalUpdateSpec evalUpdateSpec = assetUpdateSpec.getEvalUpdateSpec();

         // Only the expiry can change through an update; the new evaluation info carries a null
         // serial key, so the stored key must be kept elsewhere.
         if (evalUpdateSpec.getExpiry() != null) {
            SerialKeyEvalInfoEntity evalInfo =
                  new SerialKeyEvalInfoEntity(evalUpdateSpec.getExpiry().getTime(), null);
            assetEntityForUpdate.setEvalInfo(evalInfo);
         }
      }

      // Update properties
      if (assetUpdateSpec.getProperties() != null) {
         List<Pair<String, String>> updateProps = new ArrayList<>();
         for (KeyAnyValue property : assetUpdateSpec.getProperties()) {
            // The assert runs only when assertions are enabled; without them, a property value
            // that is not a String fails at the cast below with a ClassCastException.
            assert property.getValue() instanceof String;
            updateProps.add(new Pair<String, String>(property.getKey(), (String) property
                  .getValue()));
         }
         // Properties replace the stored list as a whole. An empty but non-null array still
         // produces an empty list, which is different from leaving the field unset.
         assetEntityForUpdate.setProperties(updateProps);
      }

      return assetEntityForUpdate;
   }

   @Override
   public List<AssetEntity> buildAssetEntitiesForAssetLicenseUpdate(
         Map<AssetEntity, License> assetEntityToNewLicense,
         Map<String, CostUnitUsageEntity[]> assetEntityIdToCostUnitUsage) {
      List<AssetEntity> updateAssetEntities = new ArrayList<AssetEntity>();
      // One update entity is produced per map key. Usage is looked up by asset id and may be null
      // when the second map has no entry for it.
      for (AssetEntity assetEntity : assetEntityToNewLicense.keySet()) {
         String assetEntityId = assetEntity.getId();

         License newLicense = assetEntityToNewLicense.get(assetEntity);

         CostUnitUsageEntity[] usage = assetEntityIdToCostUnitUsage.get(assetEntityId);

         AssetEntity updatedAssetEntity =
               buildAssetEntityForAssetLicenseUpdate(assetEntity, newLicense, usage);
         updateAssetEntities.add(updatedAssetEntity);
      }

      return updateAssetEntities;
   }

   // Build Asset Entity for the specified asset, new license and cost unit usage.
   // This method is used when license is assigned/unassigned to an asset.
   // When unassigning license from asset, the license id is empty and the eval flag is false.
   private static AssetEntity buildAssetEntityForAssetLicenseUpdate(AssetEntity assetEntity,
         License newLicense, CostUnitUsageEntity[] costUnitUsage) {
      // Maps the new license to the pair (license id, in-evaluation flag). For example, a null
      // license gives ("", false), a regular license gives (the id taken from its URI, false), and
      // an evaluation license gives ("", true).
      String assetId = assetEntity.getId();
      String newLicenseId = "";
      if (newLicense != null) {
         // The license id is held as a URI and only its id part is stored on the entity.
         newLicenseId = IdUtil.getIdFromUri(newLicense.getId());
      }
      boolean placeInEval = false;
      if (newLicense != null && MiscLicenseUtil.isEvalLicense(newLicense)) {
         placeInEval = true;
         // Evaluation licenses are not stored by id; the asset is marked in evaluation instead and
         // the license id is cleared.
         newLicenseId = "";
      }
      AssetEntity updatedAssetEntity =
            buildAssetEntityForAssetLicenseUpdate(assetId, newLicenseId, placeInEval, costUnitUsage);
      return updatedAssetEntity;
   }

   // Build Asset Entity for the specified asset id, license id, eval license flag, cost unit usage.
   private static AssetEntity buildAssetEntityForAssetLicenseUpdate(String assetId,
         String licenseId, boolean inEval, CostUnitUsageEntity[] costUnitUsage) {
      // The entity carries only the id, license id, evaluation flag and usage; all other fields
      // stay unset for the update.
      AssetEntity entity = new AssetEntity();
      entity.setId(assetId);
      entity.setLicenseId(licenseId);
      entity.setInEvaluation(inEval);
      entity.setCostUnitUsage(costUnitUsage);

      return entity;
   }

   /**
    * Clones entity fields of the {@link AssetEntity}
    *
    * @param assetEntity
    *           {@link AssetEntity} to be cloned
    */
   public static AssetEntity cloneAssetEntity(AssetEntity assetEntity) {
      // A null input gives a null result instead of an empty entity.
      if (assetEntity == null) {
         return null;
      }
      // Scalar and reference fields are copied field by field through the setters.
      AssetEntity result = new AssetEntity();
      result.setId(assetEntity.getId());
      result.setInstanceId(assetEntity.getInstanceId());
      result.setScopeId(assetEntity.getScopeId());
      result.setOwnerId(assetEntity.getOwnerId());
      result.setName(assetEntity.getName());
      result.setVersion(assetEntity.getVersion());
      result.setProductFamilyName(assetEntity.getProductFamilyName());
      result.setProductFamilyVersion(assetEntity.getProductFamilyVersion());
      result.setEvalInfo(assetEntity.getEvalInfo());
      result.setLicenseId(assetEntity.getLicenseId());
      result.setInEvaluation(assetEntity.isInEvaluation());
      result.setCostUnitUsage(assetEntity.getCostUnitUsage());
      result.setFeaturesInUse(assetEntity.getFeaturesInUse());
      return result;
   }

   private Asset buildAssetFromAssetEntityAndLicenseEntity(AssetEntity assetEntity,
         LicenseEntity licenseEntity) throws DecodeSerialKeyException, DecodeSubscriptionException {
      // A null license entity means the asset has no assigned license; the subscription-aware
      // build is skipped and null is passed on.
      License license = null;
      if (licenseEntity != null) {
         // The flag value false is what distinguishes this call from the one in
         // determineAssetEntityLicenseInfo, which passes true.
         license = _licenseBuilder.buildLicenseFromLicenseEntity(licenseEntity, false);
      }
      Asset asset = buildAssetFromAssetEntityAndLicense(assetEntity, license);
      return asset;
   }

   private Asset buildAssetFromAssetEntityAndLicense(AssetEntity assetEntity, License license) {
      assert assetEntity != null;

      // Instantiate AssetInfo
      AssetInfo assetInfo = new AssetInfoImpl();

      // Set AssetInfo identifier
      AssetIdentifier assetIdentifier = new AssetIdentifierImpl();
      // The instance and scope ids are set both on the identifier object and directly on the info.
      // An empty scope id is treated the same as a missing one and left unset.
      assetIdentifier.setInstanceId(assetEntity.getInstanceId());
      if (!Util.isNullOrEmpty(assetEntity.getScopeId())) {
         assetIdentifier.setScopeId(assetEntity.getScopeId());
      }
      assetInfo.setInstanceId(assetEntity.getInstanceId());
      if (!Util.isNullOrEmpty(assetEntity.getScopeId())) {
         assetInfo.setScopeId(assetEntity.getScopeId());
      }

      // Set AssetInfo name
      assetInfo.setName(assetEntity.getName());

      // Set AssetInfo owner ID
      if (!Util.isNullOrEmpty(assetEntity.getOwnerId())) {
         assetInfo.setOwnerServiceId(assetEntity.getOwnerId());
      }

      // Set AssetInfo version
      if (!Util.isNullOrEmpty(assetEntity.getVersion())) {
         assetInfo.setVersion(assetEntity.getVersion());
      }

      // Set Eval info
      if (assetEntity.getEvalInfo() != null) {
         // Evaluation info must be built before the license step, because setAssetLicense reads it
         // back from the AssetInfo in the evaluation state.
         setAssetEvalInfo(assetInfo, assetEntity);
      }

      if (assetEntity.isInEvaluation()) {
         // The entity can be flagged in evaluation while its evaluation info failed to decode or
         // did not cover the asset; the asset is then returned without the evaluation flag.
         if (assetInfo.getEvalInfo() == null) {
            _log.warn(String.format("Asset is set in eval but eval LicenseInfo cannot be build, "+
                  "return AssetInfo in unlicensed mode. %s",
               ExceptionUtil.dumpAssetEntityForExceptionMsg(assetEntity)));
         } else {
            // Inside this branch the condition reduces to license == null, so an asset that
            // already has a resolved license is not reported as in evaluation.
            assetInfo.setInEvaluation(license == null && assetEntity.isInEvaluation());
         }
      }

      // Set license
      setAssetLicense(assetInfo, assetEntity, license);

      // Set product
      setAssetProduct(assetInfo, assetEntity);

      // Set usage details
      setAssetCostUnitsUsage(assetInfo, assetEntity);

      // Set features Usage
      setAssetFeaturesInUse(assetInfo, assetEntity);

      // Set Properties
      setAssetProperties(assetInfo, assetEntity);

      // The returned asset is addressed by a URI derived from the entity id.
      URI assetUri = UriUtil.createAssetUri(assetEntity.getId());
      return new AssetImpl(assetUri, assetInfo);
   }

   // Sets the license linked to the asset based on its license assignment state
   private void setAssetLicense(AssetInfo assetInfo, AssetEntity assetEntity, License license) {
      // Picks the license to expose from the assignment state: licensed uses the resolved license,
      // evaluation uses the evaluation license, a dangling license id gives a not-found error
      // license, and anything else gives null.
      License assetLicense;
      LicenseState assetLicenseAssignmentState =
            AssetLicenseAssignmentStateUtil.getAssetLicenseAssignmentState(assetEntity, license);
      if (LicenseState.licensed.equals(assetLicenseAssignmentState)) {
         // Return decode error licenses as is
         if (MiscLicenseUtil.isDecodeErrorLicense(license)) {
            // Licenses that already represent a decode error are passed through without stripping.
            assetLicense = license;
         }
         // If asset is associated with subscription license, keep only the restriction of the
         // asset product family reduced to its first capability
         else if (CloudSubscriptionUtil.isSubscriptionLicense(license)) {
            // Stripping is applied to the copy returned by cloneLicense rather than to the license
            // passed in.
            assetLicense = _licenseBuilder.cloneLicense(license);
            stripAssetSubscriptionLicense(assetEntity, assetLicense);
         } 
         // Asset is associated with product version specific serial key. Return
         // only the single restriction that is applicable to this asset.
         else {
            // The lookup checks that some restriction of a serial key license matches the asset;
            // stripAssetLicense assumes one exists.
            LicenseProductRestriction assetRestriction =
                  MiscAssetUtil.getProductRestriction(assetEntity, license.getInfo());
            if (assetRestriction != null) {
               assetLicense = _licenseBuilder.cloneLicense(license);
               stripAssetLicense(assetEntity, assetLicense);
            } else {
               // No restriction in the license applies to this asset; report a decode error
               assetLicense =
                     _licenseBuilder.buildLicenseForDecodeError(license.getId(), license.getInfo()
                           .getName(),
                           ((SerialKeyLicenseInfo) license.getInfo()).getSerialKeys());
            }
         }
      } else if (LicenseState.evaluation.equals(assetLicenseAssignmentState)) {
         if (assetInfo.getEvalInfo() != null) {
            // Reuses the evaluation license already built and stripped by setAssetEvalInfo.
            assetLicense = assetInfo.getEvalInfo();
         } else {
            // Evaluation info is missing when decoding failed or no restriction covered the asset;
            // the stored key is then wrapped in a decode error license. This assumes serial key
            // evaluation info.
            String evalSerialKey =
                  ((SerialKeyEvalInfoEntity) assetEntity.getEvalInfo()).getSerialKey();
            assetLicense = _licenseBuilder.buildLicenseForDecodeError(new String[] { evalSerialKey });
         }
      } else if (!Util.isNullOrEmpty(assetEntity.getLicenseId())) {
         // The entity points at a license id but no license was resolved for it, so a not-found
         // error license is exposed in place of nothing.
         assetLicense = _licenseBuilder.buildLicenseForNotFoundError(assetEntity.getLicenseId());
      } else {
         assetLicense = null;
      }

      assetInfo.setLicense(assetLicense);
   }

   // Build evaluation license info in Asset info
   private void setAssetEvalInfo(AssetInfo assetInfo, AssetEntity assetEntity) {
      License evalLicense;
      try {
         // Decoding failures are logged and swallowed, so an undecodable evaluation key never
         // stops the asset from being built.
         evalLicense = _licenseBuilder.buildEvalLicenseFromEvalInfoEntity(assetEntity.getEvalInfo());
      } catch (DecodeSerialKeyException e) {
         _log.warn(String.format("Failed to decode evaluation serial key: %s error: %s %s",
               LicenseUtil.maskLicenseKey(((SerialKeyEvalInfoEntity) assetEntity.getEvalInfo()).getSerialKey()),
               e.getMessage(), ExceptionUtil.dumpAssetEntityForExceptionMsg(assetEntity)));
         return;
      }

      // An evaluation license that has no restriction for this asset's product leaves the
      // evaluation info unset, which the caller then treats as unlicensed.
      LicenseProductRestriction assetRestriction =
            MiscAssetUtil.getProductRestriction(assetEntity, evalLicense.getInfo());
      if (assetRestriction == null) {
         // Evaluation license does not cover this asset; leave EvalInfo unset
         return;
      }

      // Trimmed like an assigned license, to the single restriction and capability for this asset.
      stripAssetLicense(assetEntity, evalLicense);
      assetInfo.setEvalInfo(evalLicense);
   }

   // Asset license info is deduced based on the type of asset license assignment:
   // licensed - info of the license assigned to the asset,
   // evaluation - info of the evaluation license,
   // otherwise null.
   private LicenseInfo determineAssetEntityLicenseInfo(AssetEntity assetEntity,
         LicenseEntity licenseEntityAssignedToAsset, LicenseDescriptionAddSpec[] licenseDescriptions)
               throws DecodeSerialKeyException, DecodeSubscriptionException {
      LicenseInfo assetLicenseInfo;
      // This info path has the same three states as setAssetLicense but does not strip. A dangling
      // license id or an unlicensed asset both give null, and decode failures propagate to the
      // caller instead of being logged.
      LicenseState assetLicenseAssignmentState =
            AssetLicenseAssignmentStateUtil.getAssetLicenseAssignmentState(assetEntity,
                  licenseEntityAssignedToAsset);
      if (LicenseState.licensed.equals(assetLicenseAssignmentState)) {
         // The license is built with the caller's descriptions and the flag set to true.
         License license = _licenseBuilder.buildLicenseFromLicenseEntity(
                                 licenseEntityAssignedToAsset,
                                 licenseDescriptions,
                                 true);
         assetLicenseInfo = license.getInfo();
      } else if (LicenseState.evaluation.equals(assetLicenseAssignmentState)) {
         License evalLicense = _licenseBuilder.buildEvalLicenseFromEvalInfoEntity(
               assetEntity.getEvalInfo(),
               licenseDescriptions);
         assetLicenseInfo = evalLicense.getInfo();
      } else if (!Util.isNullOrEmpty(assetEntity.getLicenseId())) {
         assetLicenseInfo = null;
      } else {
         // Unlicensed Asset
         assetLicenseInfo = null;
      }
      return assetLicenseInfo;
   }

   private static void setAssetProduct(AssetInfo assetInfo, AssetEntity assetEntity) {
      // Product resolution receives the AssetInfo, which by now holds the license and evaluation
      // info.
      Product product = MiscAssetUtil.resolveProduct(assetEntity, assetInfo);
      assetInfo.setProduct(product);
   }

   private static void setAssetCostUnitsUsage(AssetInfo assetInfo, AssetEntity assetEntity) {
      // Limits stay null when the asset has no license or no restriction matches, so usage is
      // computed without limits.
      CostUnitLimit[] costUnitLimits = null;

      if (assetInfo.getLicense() != null) {
         LicenseProductRestriction assetProductRestriction =
               MiscAssetUtil.getProductRestriction(assetEntity, assetInfo.getLicense().getInfo());
         if (assetProductRestriction != null) {
            costUnitLimits = assetProductRestriction.getCostUnitsLimit();
         }
      }

      CostUnitUsage[] usage =
            UsageUtil.determineAssetCostUnitUsagesOnAssetRead(assetEntity, costUnitLimits);
      // An empty usage result leaves the field unset rather than storing an empty array.
      if (usage.length > 0) {
         assetInfo.setCostUnitUsage(usage);
      }
   }

   private static void setAssetFeaturesInUse(AssetInfo assetInfo, AssetEntity assetEntity) {
      // Null or empty stored features leave the field unset on the AssetInfo.
      if (Util.isNullOrEmpty(assetEntity.getFeaturesInUse())) {
         return;
      }

      List<Feature> features = new ArrayList<>();
      for (String featureId : assetEntity.getFeaturesInUse()) {
         // Each stored feature id becomes a Feature built by FeatureUtil, in the stored order.
         features.add(FeatureUtil.buildFeature(featureId));
      }
      assetInfo.setFeaturesInUse(features.toArray(new Feature[0]));
   }

   private static void setAssetProperties(AssetInfo assetInfo, AssetEntity assetEntity) {
      // Null or empty stored properties leave the field unset.
      if (Util.isNullOrEmpty(assetEntity.getProperties())) {
         return;
      }

      List<KeyAnyValue> properties = new ArrayList<>();
      for (Pair<String, String> entityProperty : assetEntity.getProperties()) {
         KeyAnyValue property = new KeyAnyValueImpl();
         property.setKey(entityProperty.getFirst());
         // Stored values are plain strings, so every property value exposed here is a String.
         property.setValue(entityProperty.getSecond());
         properties.add(property);
      }

      assetInfo.setProperties(properties.toArray(new KeyAnyValue[properties.size()]));
   }

   // Keep only the product restriction of the asset product family, reduced to its first
   // capability.
   private static void stripAssetSubscriptionLicense(AssetEntity assetEntity,
         License assetSubscriptionLicense) {

      // The restriction is matched by product family with a null version argument, unlike the
      // asset-version-based match used for serial key licenses.
      ProductFamily assetProductFamily = MiscAssetUtil.getProductFamily(assetEntity);
      LicenseProductRestriction assetRestriction =
            RestrictionUtil.getLicenseProductRestriction(assetSubscriptionLicense.getInfo(),
                  assetProductFamily,
                  null /* version */);
      // If no restriction matches, or the matching restriction has no capabilities, the license is
      // left unchanged.
      if (assetRestriction == null) {
         return;
      }

      // Nothing to strip without capabilities
      LicenseProductCapability[] assetCapabilities = assetRestriction.getCapability();
      if (Util.isNullOrEmpty(assetCapabilities)) {
         return;
      }

      // For example, a matching restriction with capabilities [A, B, C] becomes a restriction
      // holding only [A], and the license info keeps only that one restriction.
      LicenseProductCapability assetCapability = assetCapabilities[0];

      // Remove all other features except one.
      assetRestriction.setCapability(new LicenseProductCapability[] { assetCapability });
      assetSubscriptionLicense.getInfo().setRestrictions(
            new LicenseProductRestriction[] { assetRestriction });
   }

   // Remove all product restrictions that does not match the asset restriction. The strip method
   // never assume that asset may contain empty restrictions (for eg, asset is not assigned to
   // license) and hence doesn't check for empty restrictions/capability.
   private static void stripAssetLicense(AssetEntity assetEntity, License license) {
      // The restriction is assumed non-null; both callers have already checked that a restriction
      // matches before calling this.
      LicenseProductRestriction assetRestriction =
            MiscAssetUtil.getProductRestriction(assetEntity, license.getInfo());

      // Remove all other features except one.
      LicenseProductCapability assetCapability =
            RestrictionUtil.getProductCapability(assetEntity.getVersion(),
                  assetRestriction.getCapability());
      assetRestriction.setCapability(new LicenseProductCapability[] { assetCapability });
      license.getInfo().setRestrictions(new LicenseProductRestriction[] { assetRestriction });

      // Always strip myVMwareLicenseDetails
      removeMyVMwareLicenseDetailsIfPresent(license);
   }

   // Remove myVMwareLicenseDetails from the license properties and from the properties of the
   // first capability, so it is not exposed in the license object linked to asset.
   private static void removeMyVMwareLicenseDetailsIfPresent(License license) {
      // The same fixed key is removed from the license-level properties and then from the single
      // remaining capability.
      LicenseInfo licenseInfo = license.getInfo();
      KeyAnyValue[] newProperties =
            EvdatixUtil
                  .removeKeyValue("myVMwareLicenseDetails",
                        licenseInfo.getProperties());
      licenseInfo.setProperties(newProperties);

      // Indexing element zero is valid only after stripAssetLicense has reduced the restrictions
      // and capabilities to one each.
      LicenseProductCapability capability =
            license.getInfo().getRestrictions()[0].getCapability()[0];
      newProperties =
            EvdatixUtil
                  .removeKeyValue("myVMwareLicenseDetails",
                        capability.getProperties());
      capability.setProperties(newProperties);
   }
}
