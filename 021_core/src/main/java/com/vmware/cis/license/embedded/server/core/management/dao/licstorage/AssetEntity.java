package com.vmware.cis.license.embedded.server.core.management.dao.licstorage;

import com.vmware.cis.license.common.misc.Pair;

import java.util.List;

/**
 * Represents an Asset object as in the Storage DAO layer. It represents data as
 * it is stored in the storage.
 * 
 */
public class AssetEntity {
   // asset id
   private String _id;

   // id of the asset that is visible to the users
   private String _instanceId;

   // id of the scope that the asset belongs to
   private String _scopeId;

   // id of the owner, if any
   private String _ownerId;

   // name of the asset if the user overrides it
   private String _name;

   // asset version
   private String _version;

   // name of the asset product family
   private String _productFamilyName;

   // version of the asset product family
   private String _productFamilyVersion;

   // evaluation info attached to the asset (if in eval)
   private EvalInfoEntity _evalInfo;

   // id of the attached license
   private String _licenseId;

   // indicates if the asset is in evaluation
   private boolean _isInEvaluation;

   // resource usage by this asset (cost unit to quantity)
   private CostUnitUsageEntity[] _costUnitUsage;

   // ids of the features that are in use by this asset
   private String[] _featuresInUse;

   // other asset properties
   private List<Pair<String, String>> _properties;

   /**
    * Gets asset id
    * 
    * @return asset id
    */
   public String getId() {
      return _id;
   }

   /**
    * Sets asset id
    * 
    * @param id
    *           asset id
    */
   public void setId(String id) {
      // The addAsset contract leaves generating this id to the caller, so it must be set before
      // the entity is stored.
      _id = id;
   }

   /**
    * Gets id of the asset visible to the users
    * 
    * @return id of the asset visible to the users
    */
   public String getInstanceId() {
      return _instanceId;
   }

   /**
    * Sets id of the asset visible to the users
    * 
    * @param instanceId
    *           id of the asset visible to the users
    */
   public void setInstanceId(String instanceId) {
      // No check ties this value to the asset id; the two are set independently and may differ.
      _instanceId = instanceId;
   }

   /**
    * Gets id of the scope this asset belongs to
    * 
    * @return id of the scope this asset belongs to
    */
   public String getScopeId() {
      return _scopeId;
   }

   /**
    * Sets id of the scope this asset belongs to
    * 
    * @param scopeId
    *           id of the scope this asset belongs to
    */
   public void setScopeId(String scopeId) {
      _scopeId = scopeId;
   }

   /**
    * Gets owner id if any
    * 
    * @return owner id if any
    */
   public String getOwnerId() {
      return _ownerId;
   }

   /**
    * Sets owner id
    * 
    * @param ownerId
    *           owner id
    */
   public void setOwnerId(String ownerId) {
      _ownerId = ownerId;
   }

   /**
    * Gets asset name
    * 
    * @return asset name
    */
   public String getName() {
      return _name;
   }

   /**
    * Sets asset name
    * 
    * @param name
    *           asset name
    */
   public void setName(String name) {
      _name = name;
   }

   /**
    * Gets asset version
    * 
    * @return asset version
    */
   public String getVersion() {
      return _version;
   }

   /**
    * Sets asset version
    * 
    * @param version
    *           asset version
    */
   public void setVersion(String version) {
      _version = version;
   }

   /**
    * Gets asset product family name
    * 
    * @return asset product family name
    */
   public String getProductFamilyName() {
      return _productFamilyName;
   }

   /**
    * Sets asset product family name
    * 
    * @param productFamilyName
    *           asset product family name
    */
   public void setProductFamilyName(String productFamilyName) {
      _productFamilyName = productFamilyName;
   }

   /**
    * Gets asset product family version
    * 
    * @return asset product family version
    */
   public String getProductFamilyVersion() {
      return _productFamilyVersion;
   }

   /**
    * Sets asset product family version
    * 
    * @param productFamilyVersion
    *           asset product family version
    */
   public void setProductFamilyVersion(String productFamilyVersion) {
      _productFamilyVersion = productFamilyVersion;
   }

   /**
    * Gets evaluation info attached to the asset
    * 
    * @return evaluation info attached to the asset
    */
   public EvalInfoEntity getEvalInfo() {
      return _evalInfo;
   }

   /**
    * Sets evaluation info attached to the asset
    * 
    * @param evalInfo
    *           evaluation info attached to the asset
    */
   public void setEvalInfo(EvalInfoEntity evalInfo) {
      // Setting eval info does not change the in-evaluation flag; callers must keep the two
      // consistent themselves.
      _evalInfo = evalInfo;
   }

   /**
    * Gets id of the license attached to the asset, if any
    * 
    * @return id of the license attached to the asset, if any
    */
   public String getLicenseId() {
      return _licenseId;
   }

   /**
    * Sets id of the license attached to the asset, if any
    * 
    * @param licenseId
    *           id of the license attached to the asset, if any
    */
   public void setLicenseId(String licenseId) {
      // Stored as given with no check; null is accepted, so an asset may have no license id.
      _licenseId = licenseId;
   }

   /**
    * Gets whether the asset is in evaluation or not
    * 
    * @return whether the asset is in evaluation or not
    */
   public boolean isInEvaluation() {
      return _isInEvaluation;
   }

   /**
    * Sets whether the asset is in evaluation or not
    * 
    * @param isInEvaluation
    *           whether the asset is in evaluation or not
    */
   public void setInEvaluation(boolean isInEvaluation) {
      // Independent of the eval info field; setting this to false leaves any attached eval info in
      // place.
      _isInEvaluation = isInEvaluation;
   }

   /**
    * Gets cost units consumed by this asset
    * 
    * @return cost units consumed by this asset
    */
   public CostUnitUsageEntity[] getCostUnitUsage() {
      // Returns the stored array itself, not a copy, so changes to its elements change this
      // entity.
      return _costUnitUsage;
   }

   /**
    * Sets cost units consumed by this asset
    * 
    * @param costUnitUsage
    *           cost units consumed by this asset
    */
   public void setCostUnitUsage(CostUnitUsageEntity[] costUnitUsage) {
      // The array is kept by reference, so later changes to the caller's array show through this
      // entity.
      _costUnitUsage = costUnitUsage;
   }

   /**
    * Gets ids of the features in use by this asset
    * 
    * @return ids of the features that are in use by this asset
    */
   public String[] getFeaturesInUse() {
      // Returns the stored array itself; null comes back if the setter was never called.
      return _featuresInUse;
   }

   /**
    * Sets ids of the features in use by this asset
    * 
    * @param featureIds
    *           ids of the features in use by this asset
    */
   public void setFeaturesInUse(String[] featureIds) {
      // Kept by reference, not copied; null and duplicate ids are stored as given.
      _featuresInUse = featureIds;
   }

   /**
    * Gets additional properties of the asset
    * 
    * @return additional properties of the asset
    */
   public List<Pair<String, String>> getProperties() {
      return _properties;
   }

   /**
    * Sets additional properties of the asset
    * 
    * @param properties
    *           additional properties of the asset
    */
   public void setProperties(List<Pair<String, String>> properties) {
      // The list is kept by reference, so adding to it afterwards also changes this asset's
      // properties.
      _properties = properties;
   }
}
