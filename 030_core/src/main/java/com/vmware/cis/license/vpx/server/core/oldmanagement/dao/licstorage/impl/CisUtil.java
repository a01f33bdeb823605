package com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.impl;

import com.vmware.cis.license.common.domain.CloudSubscriptionUtil;
import com.vmware.cis.license.common.domain.FeatureUtil;
import com.vmware.cis.license.common.domain.ProductUtil;
import com.vmware.cis.license.common.domain.RestrictionUtil;
import com.vmware.cis.license.common.misc.CodecUtil;
import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.serialization.SerializeException;
import com.vmware.cis.license.embedded.server.core.dlf.DlfUtil;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SerialKeyLicenseDescriptionEntity;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.embedded.server.core.misc.CostUnitUtil;
import com.vmware.cis.license.embedded.server.core.misc.LicenseUtil;
import com.vmware.cis.license.embedded.server.core.subscription.client.impl.SerializeUtil;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.License;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseEntityIdentification;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseFile;
import com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.LicenseStorageException;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.AssetIdentifier;
import com.vmware.vim.binding.cis.license.AssetInfo;
import com.vmware.vim.binding.cis.license.CostUnit;
import com.vmware.vim.binding.cis.license.CostUnitLimit;
import com.vmware.vim.binding.cis.license.CostUnitUsage;
import com.vmware.vim.binding.cis.license.Feature;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.cis.license.ProductFamily;
import com.vmware.vim.binding.cis.license.ProductUsage;
import com.vmware.vim.binding.cis.license.SerialKeyLicenseInfo;
import com.vmware.vim.binding.cis.license.management.AssetRegisterSpec;
import com.vmware.vim.binding.cis.license.management.AssetUpdateLicenseSpec;
import com.vmware.vim.binding.cis.license.management.AssetUpdateSpec;
import com.vmware.vim.binding.cis.license.management.EvalSpec;
import com.vmware.vim.binding.cis.license.management.EvalUpdateSpec;
import com.vmware.vim.binding.cis.license.management.FeatureUsage;
import com.vmware.vim.binding.cis.license.management.SerialKeyEvalSpec;
import com.vmware.vim.binding.cis.license.management.SerialKeyLicenseAddSpec;
import com.vmware.vim.binding.impl.cis.license.AssetIdentifierImpl;
import com.vmware.vim.binding.impl.cis.license.CostUnitUsageImpl;
import com.vmware.vim.binding.impl.cis.license.management.AssetRegisterSpecImpl;
import com.vmware.vim.binding.impl.cis.license.management.AssetUpdateLicenseSpecImpl;
import com.vmware.vim.binding.impl.cis.license.management.AssetUpdateSpecImpl;
import com.vmware.vim.binding.impl.cis.license.management.EvalUpdateSpecImpl;
import com.vmware.vim.binding.impl.cis.license.management.SerialKeyEvalSpecImpl;
import com.vmware.vim.binding.impl.cis.license.management.SerialKeyLicenseAddSpecImpl;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/*
 Utility class providing methods for conversions
 between VPX license entities and CIS model,
 for manipulating features, product family, evaluations,
 etc.
 */
public class CisUtil {

   /**
    * Placeholders that let a null, empty or whitespace-only entity name become a usable asset
    * name; convertAssetNameToEntityName reverses them, so the name survives a round trip.
    */
   static final String ENTITY_NAME_NULL = "<none>";
   static final String ENTITY_NAME_EMPTY = "<empty>";
   static final String ENTITY_NAME_WHITESPACE_PREFIX = "<whitespace>";

   // Expiration in days of permanent evaluation keys.
   public static final int EXPIRY_DAYS_FOR_PERMENENT_EVAL_KEYS = 60;

   /**
    * Only the license key is carried over from the DAO license; usage, total and product data are
    * not part of the add spec.
    */
   public static SerialKeyLicenseAddSpec createCisSkLicenseAddSpecFromDaoLicense(
         License license, String index) {
      String serialKey = license.getLicenseKey();
      return createCisSkLicenseAddSpecFromSerialKey(serialKey, index);
   }

   /**
    * The name is "License <index>", or "License 1" when index is null. The spec always holds
    * exactly one serial key.
    */
   public static SerialKeyLicenseAddSpec createCisSkLicenseAddSpecFromSerialKey(String serialKey,
         String index) {
      SerialKeyLicenseAddSpec spec = new SerialKeyLicenseAddSpecImpl();
      if (index != null) {
         spec.setName("License " + index);
      } else {
         spec.setName("License 1");
      }
      spec.setSerialKeys(new String[] { serialKey });
      return spec;
   }

   /**
    * Creates License using information obtained from {@link SerialKeyLicenseInfo} and
    * {@link ProductUsage}
    * 
    * @param serialKeyLicenseInfo
    *           - {@link SerialKeyLicenseInfo} instance used in the process of creation
    *           {@link License} object
    * @param productUsages
    *           - list of all ProductUsage for serialKeyLicenseInfo
    * @return Dao License object
    */
   public static License createDaoLicenseFromCisSkLicenseInfo(
         SerialKeyLicenseInfo serialKeyLicenseInfo, ProductUsage[] productUsages) {
      // Reads only the first serial key, the first restriction and the first product usage. The
      // asserts run only when assertions are enabled; otherwise a null or empty array fails at the
      // index with NullPointerException or ArrayIndexOutOfBoundsException.
      License license = new License();

      // Get serial keys from license info
      String[] cisSerialKeys = serialKeyLicenseInfo.getSerialKeys();
      /*
       * license info object should have at least one serial key
       */
      assert cisSerialKeys != null && cisSerialKeys.length != 0;
      license.setLicenseKey(cisSerialKeys[0]);

      // Get total amount of license
      LicenseProductRestriction[] restrictions = serialKeyLicenseInfo.getRestrictions();
      /*
       * license info object should have at least one restriction object
       */
      assert (restrictions != null && restrictions.length != 0);
      CostUnitLimit[] costUnitsLimit = restrictions[0].getCostUnitsLimit();
      int licenseTotal = 0;
      if (costUnitsLimit != null && costUnitsLimit.length > 0) {
         // Only the first cost-unit limit counts as the total. The cast narrows the value to int,
         // so a limit outside int range does not keep its magnitude.
         licenseTotal = (int) costUnitsLimit[0].getValue();
      }
      license.setLicenseTotal(licenseTotal);

      // Get product name and version
      Product product = restrictions[0].getProduct();
      // The product and its family must be non-null here; neither is checked.
      license.setProductName(product.getFamily().getName());
      license.setProductVersion(product.getFamily().getVersion());

      assert productUsages != null && productUsages.length != 0;

      // There may be no usage information; the usage then stays 0.
      CostUnitUsage[] costUnitUsages = productUsages[0].getCostUnitsUsage();
      Integer usage = 0;
      if (costUnitUsages != null && costUnitUsages.length != 0) {
         usage = (int) costUnitUsages[0].getValue();
      }
      license.setUsage(usage);
      return license;
   }

   /**
    * Creates AssetUpdateLicenseSpec object using information from LicenseEntity
    * 
    * @param entity
    *           - {@link LicenseEntity} object for which is created
    *           {@link AssetUpdateLicenseSpec}
    * @param assetId
    *           - ID of the asset to update
    * @param existingLicenseId
    *           - ID of already existing CIS license
    * @return AssetUpdateLicenseSpec instance
    */
   public static AssetUpdateLicenseSpec createCisAssetUpdateLicenseSpecFromDaoLicenseEntity(
         LicenseEntity entity, URI assetId, URI existingLicenseId) throws LicenseStorageException {
      // Returns null when the entity's license key is null, so the caller leaves the asset's
      // license assignment as it is. A non-null key always yields a spec: eval sentinel, empty key
      // (detach license) or a real key.
      AssetUpdateLicenseSpec spec = new AssetUpdateLicenseSpecImpl();

      /*
       * AssetUpdateLicenseSpec update is done only when licenseKey is defined
       */
      boolean shouldUpdateLicense = false;

      spec.setAssetId(assetId);

      String licenseKey = entity.getLicenseKey();
      if (licenseKey != null) {
         // This is the same sentinel extractLicenseKey writes for an asset in evaluation, so an
         // entity converted from such an asset maps back to eval mode.
         if (licenseKey.equals("00000-00000-00000-00000-00000")) {
            // Placing the asset in eval mode.
            spec.setPlaceInEval(true);
         } else if (licenseKey.length() == 0) {
            // Remove only the license from the asset without deleting the
            // asset: LicenseId and LicenseAddSpec are null and PlaceInEval
            // is explicitly false.
            spec.setLicenseId(null);
            spec.setLicenseAddSpec(null);
            spec.setPlaceInEval(false);
         } else {
            // An already known CIS license id is preferred, so the key is not added a second time.
            // Otherwise a new add spec is built, which is always named "License 1" because no
            // index is passed.
            if (existingLicenseId != null) {
               spec.setLicenseId(existingLicenseId);
            } else {
               SerialKeyLicenseAddSpec serialKeylicenseAddSpec =
                     createCisSkLicenseAddSpecFromSerialKey(licenseKey, null);
               spec.setLicenseAddSpec(serialKeylicenseAddSpec);
            }
         }
         shouldUpdateLicense = true;
      }

      return shouldUpdateLicense ? spec : null;
   }

   /**
    * Creates AssetUpdateLicenseSpec object using provided by API parameters
    * 
    * @param assetId
    *           - Asset ID for which is created {@link AssetUpdateLicenseSpec}
    * @param licenseId
    *           - License which should be assigned to the asset
    * @return AssetUpdateLicenseSpec instance
    */
   public static AssetUpdateLicenseSpec createCisAssetUpdateLicenseSpecForCisLicenseId(
         URI assetId, URI licenseId) {
      // The spec is always built but returned only when both ids are non-null; otherwise the
      // result is null.
      AssetUpdateLicenseSpec spec = new AssetUpdateLicenseSpecImpl();
      spec.setAssetId(assetId);
      spec.setLicenseId(licenseId);
      return assetId != null && licenseId != null ? spec : null;
   }

   /**
    * Creation of AssetRegisterSpec object using information from LicenseEntity
    * 
    * @param entity
    *           - {@link LicenseEntity} object for which is created
    *           {@link AssetRegisterSpec}
    * @return AssetRegisterSpec instance
    * @throws ManagementException
    */
   public static AssetRegisterSpec createCisAssetRegisterSpecFromDaoLicenseEntity(
         LicenseEntity entity, ScopeResolver scopeResolver) throws ManagementException {
      // The entity identification must be non-null. The scope resolver maps the legacy scope to
      // the CIS scope; the reverse mapping goes through getLegacyScope.
      AssetRegisterSpec spec = new AssetRegisterSpecImpl();

      // Set instance Id
      spec.setInstanceId(entity.getEntityIdentification().getEntityId());

      // Set scope id
      String scopeId = scopeResolver.getCisScope(entity.getEntityIdentification());
      spec.setScopeId(scopeId);

      // Set name.
      String name = convertEntityNameToAssetName(entity.getEntityName());
      spec.setName(name);

      // Set product family
      ProductFamily productFamily = createProductFamilyFromLicenseEntity(entity);
      // The product family may be null when the entity's product name or version is null or empty.
      spec.setProductFamily(productFamily);

      // Set version
      spec.setVersion(entity.getFileVersion());

      // Set eval: Eval information from the entity should
      // be registered eval spec: evalSerialKey and expiryDate
      EvalSpec evalSpec = createCisEvalSpecFromDaoLicenseEntity(entity);
      // The eval spec is null unless the entity has both an eval key and an expiry date.
      spec.setEval(evalSpec);

      return spec;
   }

   /**
    * Creation of AssetUpdateSpec object using information from LicenseEntity
    * 
    * @param entityForAdd
    *           - {@link LicenseEntity} object for which is created
    *           {@link AssetUpdateSpec}
    * @return AssetUpdateSpec instance
    */
   public static AssetUpdateSpec createCisAssetUpdateSpecForUsageFromNewDaoLicenseEntity(
         LicenseEntity entityForAdd) {
      // A new entity's cost is reported under the "initial" cost unit. This is the unit id that
      // getFirstCostUnitUsageMatchRestriction falls back to when the asset has no restriction.
      AssetUpdateSpec spec = new AssetUpdateSpecImpl();

      CostUnitUsage usage = new CostUnitUsageImpl();
      usage.setUnit(CostUnitUtil.buildCostUnit("initial"));
      usage.setValue(entityForAdd.getLicenseCost());

      spec.setCostUnitsUsage(new CostUnitUsage[] { usage });
      return spec;
   }

   /**
    * Creates AssetUpdateSpec object which contains information about:
    * 
    * <pre>
    * 1) In use features - features that are used; there are two options:<br>
    *    - features in use list is set
    *    - feature in use list is empty and in this case features in use are removed
    * 2) Cost units usage
    * 3) Human readable asset name
    * 4) Evaluation information - evaluation expiration time
    * </pre>
    * 
    * Parameters shouldUpdateFeaturesInUse and shouldUpdateCostUnitsUsage define which of points above
    * will be set to AssetUpdateSpec object.
    * 
    * @param entity
    *           - {@link LicenseEntity} object from which all available information is correctly
    *           translated to the CIS model
    * @param asset
    *           - the asset object for which is built {@link AssetUpdateSpec}
    * @param shouldUpdateFeaturesInUse
    *           - indicates if update operation should modify features in use
    * @param shouldUpdateCostUnitsUsage
    *           - indicates if update operation could modify cost units usage
    * @return AssetUpdateSpec instance, or null if nothing needs to be updated
    */
   public static AssetUpdateSpec createCisAssetUpdateSpecFromDaoLicenseEntity(LicenseEntity entity,
         Asset asset, boolean shouldUpdateFeaturesInUse, boolean shouldUpdateCostUnitsUsage) {
      // The two flags gate only features and cost usage. Name, version and eval expiry are added
      // whenever the entity has them. The result is null only when no field was set.
      AssetUpdateSpec spec = new AssetUpdateSpecImpl();
      AssetInfo assetInfo = asset.getInfo();

      // If update needed (one of the fields below is modified)
      boolean isUpdateNeeded = false;

      // Update "In use" features
      if (shouldUpdateFeaturesInUse) {
         String[] inUseFeatures = entity.getInUseFeatureList();
         // A null or empty in-use list clears the asset's features in use rather than replacing
         // them. A non-empty list is merged against the features currently in use.
         if (!Util.isNullOrEmpty(inUseFeatures)) {
            Feature[] cisInUseFeatures = assetInfo.getFeaturesInUse();
            FeatureUsage[] featuresUsage =
                  FeatureUtil.buildFeaturesUsageForReplace(inUseFeatures, cisInUseFeatures);
            spec.setFeaturesUsage(featuresUsage);
            isUpdateNeeded = true;
         } else {
            spec.setClearFeaturesInUse(true);
            isUpdateNeeded = true;
         }
      }

      // Update Cost units usage
      if (shouldUpdateCostUnitsUsage) {
         LicenseProductRestriction restriction = RestrictionUtil.getLicenseProductRestriction(assetInfo);
         // When the asset's restriction has no cost-unit limit, cost usage is left unchanged even
         // if shouldUpdateCostUnitsUsage is true.
         CostUnit firstCostUnit = getFirstCostUnitFromRestriction(restriction);
         if (firstCostUnit != null) {
            List<CostUnitUsage> costUnitsToUpdate = new ArrayList<CostUnitUsage>();
            CostUnitUsage licensableCostUnitUsage = new CostUnitUsageImpl();
            licensableCostUnitUsage.setUnit(firstCostUnit);
            licensableCostUnitUsage.setValue(entity.getLicenseCost());
            costUnitsToUpdate.add(licensableCostUnitUsage);

            // Every other unit already reported is resent with value 0, so only the licensable
            // unit carries usage. Example: reported {A:5, B:3}, first unit A, entity cost 7 gives
            // {A:7, B:0}.
            CostUnitUsage[] alreadyReportedUsages = assetInfo.getCostUnitUsage();
            if (alreadyReportedUsages != null) {
               for (CostUnitUsage alreadyReportedUsage : alreadyReportedUsages) {
                  // Each reported usage must have a unit with a non-null id.
                  if (!alreadyReportedUsage.getUnit().getId().equals(firstCostUnit.getId())) {
                     CostUnitUsage nonLicensableCostUnitUsage = new CostUnitUsageImpl();
                     nonLicensableCostUnitUsage.setUnit(alreadyReportedUsage.getUnit());
                     nonLicensableCostUnitUsage.setValue(0L);
                     costUnitsToUpdate.add(nonLicensableCostUnitUsage);
                  }
               }
            }

            spec.setCostUnitsUsage(costUnitsToUpdate.toArray(new CostUnitUsage[costUnitsToUpdate.size()]));
            isUpdateNeeded = true;
         }
      }

      // Update asset name
      if (entity.getEntityName() != null) {
         // A null entity name leaves the asset name unchanged; empty or whitespace-only names are
         // sent as their placeholder form.
         String name = convertEntityNameToAssetName(entity.getEntityName());
         spec.setName(name);
         isUpdateNeeded = true;
      }

      if (entity.getFileVersion() != null) {
         // Update product version
         spec.setVersion(entity.getFileVersion());
         isUpdateNeeded = true;
      }

      // The expiry is updated only when the asset already has eval info; an entity expiry date
      // alone does not start an evaluation.
      if (entity.getEvalExpiryDate() != null && assetInfo.getEvalInfo() != null) {
         // Update eval expiry date
         EvalUpdateSpec evalUpdateSpec = new EvalUpdateSpecImpl();
         evalUpdateSpec.setExpiry(LicenseUtil.getStringAsDate(entity.getEvalExpiryDate()));
         spec.setEvalUpdateSpec(evalUpdateSpec);
         isUpdateNeeded = true;
      }

      return isUpdateNeeded ? spec : null;
   }

   /**
    * Converts {@link LicenseEntityIdentification} object to
    * {@link AssetIdentifier}
    * 
    * @param entityIdentification
    *           - {@link LicenseEntityIdentification} instance which need to be
    *           converted
    * @return {@link AssetIdentifier} object
    */
   public static AssetIdentifier convertDaoLicenseEntityIdentificationToCisAssetIdentifier(
         LicenseEntityIdentification entityIdentification, ScopeResolver scopeResolver) {
      // Inverse of convertCisAssetInfoToDaoLicenseEntityIdentification. The scope is translated by
      // the resolver, while the entity id is used as the instance id unchanged.
      AssetIdentifier assetIdentifier =
            new AssetIdentifierImpl(entityIdentification.getEntityId(),
                  scopeResolver.getCisScope(entityIdentification));
      return assetIdentifier;
   }

   /**
    * Converts {@link AssetInfo} object to
    * {@link LicenseEntityIdentification}
    * 
    * @param assetInfo
    *           {@link AssetInfo} instance which need to be converted
    * @return {@link LicenseEntityIdentification} object
    */
   public static LicenseEntityIdentification convertCisAssetInfoToDaoLicenseEntityIdentification(
         AssetInfo assetInfo, ScopeResolver scopeResolver) {
      String entityId = assetInfo.getInstanceId();
      String scopeId = scopeResolver.getLegacyScope(assetInfo);
      LicenseEntityIdentification entityIdentification =
            new LicenseEntityIdentification(entityId, scopeId);
      return entityIdentification;
   }

   private static String convertEntityNameToAssetName(String name) {
      if (name == null) {
         return ENTITY_NAME_NULL;
      } else if (name.length() == 0) {
         return ENTITY_NAME_EMPTY;
      } else if (name.trim().length() == 0) {
         return ENTITY_NAME_WHITESPACE_PREFIX + name;
      } else {
         return name;
      }
   }

   /**
    * Reverses convertEntityNameToAssetName. A null name passes every test and stays null. Example:
    * "<whitespace>  " trims to the prefix, so the 12-character prefix is cut and "  " is returned.
    */
   private static String convertAssetNameToEntityName(String name) {
      if (ENTITY_NAME_NULL.equals(name)) {
         return null;
      } else if (ENTITY_NAME_EMPTY.equals(name)) {
         return "";
      } else if (name != null && ENTITY_NAME_WHITESPACE_PREFIX.equals(name.trim())) {
         return name.substring(ENTITY_NAME_WHITESPACE_PREFIX.length());
      } else {
         return name;
      }
   }

   /**
    * Creation of ProductFamily object using information from LicenseEntity
    * 
    * @param entity
    *           - {@link LicenseEntity} object for which is created
    *           {@link ProductFamily}
    * @return ProductFamily instance
    */
   private static ProductFamily createProductFamilyFromLicenseEntity(LicenseEntity entity) {
      // Both the product name and version are required; if either is missing, no family is sent.
      if (Util.isNullOrEmpty(entity.getProductName())
            || Util.isNullOrEmpty(entity.getProductVersion())) {
         return null;
      }

      ProductFamily productFamily =
            ProductUtil.createProductFamily(entity.getProductName(), entity.getProductVersion());
      return productFamily;
   }

   public static SerialKeyLicenseDescriptionEntity createCisSerialKeyLicenseDescriptionEntityFromDaoLicenseFile(
         LicenseFile licenseFile) {
      String name = licenseFile.getName();
      // Content is trimmed before hashing and storing, so copies differing only in surrounding
      // whitespace get the same id. A null content throws NullPointerException.
      String content = licenseFile.getContent().trim();
      String id = DlfUtil.buildStorageLicenseFileHash(content);
      List<Pair<String, String>> properties = licenseFile.getProperties();
      SerialKeyLicenseDescriptionEntity serialKeyLicenseDescriptionEntity =
            new SerialKeyLicenseDescriptionEntity(id, name, content, properties);
      return serialKeyLicenseDescriptionEntity;
   }

   /**
    * The stored hash is the entity id, i.e. the hash computed over the trimmed content when the
    * entity was created.
    */
   public static LicenseFile createDaoLicenseFileFromCisSerialKeyLicenseDescriptionEntity(
         SerialKeyLicenseDescriptionEntity skLicenseDescriptionEntity) {
      LicenseFile licenseFile = new LicenseFile();
      licenseFile.setHash(skLicenseDescriptionEntity.getId());
      licenseFile.setName(skLicenseDescriptionEntity.getName());
      licenseFile.setContent(skLicenseDescriptionEntity.getContent());
      licenseFile.setProperties(skLicenseDescriptionEntity.getProperties());
      return licenseFile;
   }

   private static SerialKeyEvalSpec createCisEvalSpecFromDaoLicenseEntity(
         LicenseEntity licenseEntity) {
      String evalSerialKey = licenseEntity.getEvalLicenseKey();
      String evalExpiryDate = licenseEntity.getEvalExpiryDate();
      // An eval spec needs both the key and the date; if either is missing, none is built.
      if (Util.isNullOrEmpty(evalSerialKey) || Util.isNullOrEmpty(evalExpiryDate)) {
         return null;
      }
      SerialKeyEvalSpec spec = new SerialKeyEvalSpecImpl();
      spec.setEvalSerialKey(evalSerialKey);
      spec.setExpiry(LicenseUtil.getStringAsDate(evalExpiryDate));
      return spec;
   }

   /**
    * Convert cis asset to dao license entity.
    * 
    * @param asset
    *           - the CIS asset to convert
    * @return the converted {@link LicenseEntity}
    * @throws LicenseStorageException
    */
   public static LicenseEntity convertCisAssetToDaoLicenseEntity(Asset asset, ScopeResolver scopeResolver)
         throws LicenseStorageException {
      // The asset info, product and product family must be non-null. The name placeholders are
      // undone here, so an entity name survives a round trip through an asset.
      LicenseEntity entity = new LicenseEntity();
      AssetInfo assetInfo = asset.getInfo();

      // Entity identification
      LicenseEntityIdentification entityIdentification =
            convertCisAssetInfoToDaoLicenseEntityIdentification(assetInfo, scopeResolver);
      entity.setEntityIdentification(entityIdentification);

      // Product family name and version
      ProductFamily productFamily = assetInfo.getProduct().getFamily();
      entity.setProductName(productFamily.getName());
      entity.setProductVersion(productFamily.getVersion());

      // File version
      entity.setFileVersion(assetInfo.getVersion());

      // Entity name
      String entityName = convertAssetNameToEntityName(assetInfo.getName());
      entity.setEntityName(entityName);

      // License cost
      int licenseCost = extractLicenseCost(asset);
      entity.setLicenseCost(licenseCost);

      // License key
      String licenseKey = extractLicenseKey(assetInfo);
      entity.setLicenseKey(licenseKey);

      // License additional properties
      KeyAnyValue[] licenseAdditionalProperties = extractLicenseAdditionalProperties(asset);
      entity.setLicenseAdditionalProperties(licenseAdditionalProperties);

      // Evaluation expiry date
      String evalExpiryDate = extractEvalExpiryDate(assetInfo);
      entity.setEvalExpiryDate(evalExpiryDate);

      // Features in use
      String[] inUseFeatures = extractInUseFeatures(assetInfo);
      entity.setInUseFeatureList(inUseFeatures);

      return entity;
   }

   private static String extractLicenseKey(AssetInfo assetInfo) {
      String licenseKey;
      // Evaluation takes precedence over any assigned license. The sentinel and the empty key
      // match the cases handled in createCisAssetUpdateLicenseSpecFromDaoLicenseEntity.
      if (assetInfo.isInEvaluation()) {
         licenseKey = "00000-00000-00000-00000-00000";
      } else {
         com.vmware.vim.binding.cis.license.License license = assetInfo.getLicense();
         if (license == null) {
            licenseKey = "";
         } else {
            licenseKey = extractSerialKey(assetInfo);
         }
      }
      return licenseKey;
   }

   public static String[] extractInUseFeatures(AssetInfo assetInfo) {
      String[] feaureIds = FeatureUtil.getFeatureIds(assetInfo.getFeaturesInUse());
      return feaureIds;
   }

   /**
    * Cost is 0 when no usage matches. The value is narrowed to int by the cast.
    */
   private static int extractLicenseCost(Asset asset) throws LicenseStorageException {
      int licenseCost = 0;
      AssetInfo assetInfo = asset.getInfo();
      CostUnitUsage[] costUnitUsages = assetInfo.getCostUnitUsage();
      LicenseProductRestriction restriction = RestrictionUtil.getLicenseProductRestriction(assetInfo);
      CostUnitUsage costUnitUsage =
            getFirstCostUnitUsageMatchRestriction(costUnitUsages, restriction);
      if (costUnitUsage != null) {
         licenseCost = (int) costUnitUsage.getValue();
      }
      return licenseCost;
   }

   /**
    * Only the first serial key is used. A license that is neither serial-key nor subscription
    * yields "", the same value as having no license.
    */
   private static String extractSerialKey(AssetInfo assetInfo) {
      LicenseInfo licenseInfo =
            assetInfo.getLicense().getInfo();
      if (licenseInfo instanceof SerialKeyLicenseInfo) {
         SerialKeyLicenseInfo serialKeyLicenseInfo =
               (SerialKeyLicenseInfo) licenseInfo;
         String[] serialKeys = serialKeyLicenseInfo.getSerialKeys();
         assert serialKeys != null && serialKeys.length > 0;
         return serialKeys[0];
      } else if (CloudSubscriptionUtil.isSubscriptionLicense(licenseInfo)) {
         /*
          * Subscription licenses have no serial key of their own; use the license key applicable
          * for the product family and version of the subscribed asset.
          */
         String productFamilyName = assetInfo.getProduct().getFamily().getName();
         String productVersion = assetInfo.getProduct().getFamily().getVersion();
         return SubscriptionLicenseKeyUtil.getApplicableLicenseKeyForSubscribedAsset(
               productFamilyName, productVersion);
      }
      return "";
   }

   private static KeyAnyValue[] extractLicenseAdditionalProperties(Asset asset)
         throws LicenseStorageException {
      com.vmware.vim.binding.cis.license.License license =
            asset.getInfo().getLicense();
      // Only subscription licenses produce properties. All others get an empty array, never null.
      if (license != null && CloudSubscriptionUtil.isSubscriptionLicense(license)) {
         LicenseInfo licenseInfo = license.getInfo();
         // The license info properties must be non-null; Arrays.asList throws NullPointerException
         // on a null array.
         KeyAnyValue[] licenceInfoProperties = licenseInfo.getProperties();
         ArrayList<KeyAnyValue> resultProperties =
               new ArrayList<KeyAnyValue>(Arrays.asList(licenceInfoProperties));

         /*
          * For subscription licenses add the gzipped, Base64 encoded restrictions to the
          * additional properties.
          */
         byte[] serializedRestrictions;
         // A serialization failure is wrapped as a LicenseStorageException with reason OTHER.
         try {
            LicenseProductRestriction restriction =
                  RestrictionUtil.getLicenseProductRestriction(asset);
            serializedRestrictions =
                  SerializeUtil.serialzeRestrictionsToGzippedByteArray(new LicenseProductRestriction[] { restriction });
         } catch (SerializeException e) {
            throw new LicenseStorageException(e);
         }
         String encodedRestrictions = CodecUtil.encodeBase64(serializedRestrictions);
         // The encoded restriction is appended after the license info's own properties, under the
         // key "encodedRestrictions".
         resultProperties.add(new KeyAnyValueImpl("encodedRestrictions",
               encodedRestrictions));

         return resultProperties.toArray(new KeyAnyValue[0]);
      }
      return new KeyAnyValue[0];
   }

   private static String extractEvalExpiryDate(AssetInfo assetInfo) {
      String evalExpiryDate = null;
      com.vmware.vim.binding.cis.license.License evalInfo = assetInfo.getEvalInfo();
      if (evalInfo != null) {
         // evalInfo.getInfo() must be non-null. A null expiration leaves the date null, so no eval
         // expiry is written to the entity.
         Calendar expiration = evalInfo.getInfo().getExpiration();
         if (expiration != null) {
            evalExpiryDate = LicenseUtil.getDateAsString(expiration);
         }
      }
      return evalExpiryDate;
   }

   /**
    * Only the unit of the first limit counts as the licensable unit; later limits are ignored.
    */
   private static CostUnit getFirstCostUnitFromRestriction(LicenseProductRestriction restriction) {
      if (restriction == null) {
         return null;
      }
      CostUnitLimit[] costUnitLimits = restriction.getCostUnitsLimit();
      if (!Util.isNullOrEmpty(costUnitLimits)) {
         return costUnitLimits[0].getUnit();
      }
      return null;
   }

   private static CostUnitUsage getFirstCostUnitUsageMatchRestriction(
         CostUnitUsage[] costUnitUsages, LicenseProductRestriction restriction) {
      // Without a restriction, the usage is looked up under the "initial" unit, the unit
      // createCisAssetUpdateSpecForUsageFromNewDaoLicenseEntity reports.
      if (restriction == null) {
         if (Util.isNullOrEmpty(costUnitUsages)) {
            return null;
         }
         for (CostUnitUsage usage : costUnitUsages) {
            if (usage.getUnit().getId().equals("initial")) {
               return usage;
            }
         }
         return null;
      } else {
         CostUnitLimit[] costUnitLimits = restriction.getCostUnitsLimit();
         if (Util.isNullOrEmpty(costUnitLimits) || Util.isNullOrEmpty(costUnitUsages)) {
            return null;
         }
         // Limits are scanned in their own order, so the first limit that has any matching usage
         // wins. Example: limits [A, B], usages [B:2, A:5] give A:5.
         for (CostUnitLimit costUnitLimit : costUnitLimits) {
            for (CostUnitUsage costUnitUsage : costUnitUsages) {
               if (costUnitUsage.getUnit().getId().equals(costUnitLimit.getUnit().getId())) {
                  return costUnitUsage;
               }
            }
         }
         return null;
      }
   }
}
