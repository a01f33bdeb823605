// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.AssetUpdateSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.CostUnitUsage;
import com.vmware.vim.binding.cis.license.management.AssetUpdateSpec;
import com.vmware.vim.binding.cis.license.management.EvalUpdateSpec;
import com.vmware.vim.binding.cis.license.management.FeatureUsage;
import com.vmware.vim.binding.cis.license.management.LicenseDescriptionAddSpec;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

public class AssetUpdateSpecImpl implements AssetUpdateSpec {
   private String _name;
   private String _version;
   private KeyAnyValue[] _properties;
   private CostUnitUsage[] _costUnitsUsage;
   private FeatureUsage[] _featuresUsage;
   private Boolean _clearFeaturesInUse;
   private EvalUpdateSpec _evalUpdateSpec;
   private LicenseDescriptionAddSpec[] _licenseDescriptions;

   @Override
   public String getName() {
      return _name;
   }

   @Override
   public void setName(String name) {
      _name = name;
   }

   @Override
   public String getVersion() {
      return _version;
   }

   @Override
   public void setVersion(String version) {
      _version = version;
   }

   @Override
   public KeyAnyValue[] getProperties() {
      return _properties;
   }

   @Override
   public void setProperties(KeyAnyValue[] properties) {
      _properties = properties;
   }

   @Override
   public CostUnitUsage[] getCostUnitsUsage() {
      return _costUnitsUsage;
   }

   @Override
   public void setCostUnitsUsage(CostUnitUsage[] costUnitsUsage) {
      _costUnitsUsage = costUnitsUsage;
   }

   @Override
   public FeatureUsage[] getFeaturesUsage() {
      return _featuresUsage;
   }

   @Override
   public void setFeaturesUsage(FeatureUsage[] featuresUsage) {
      _featuresUsage = featuresUsage;
   }

   @Override
   public Boolean getClearFeaturesInUse() {
      return _clearFeaturesInUse;
   }

   @Override
   public void setClearFeaturesInUse(Boolean clearFeaturesInUse) {
      _clearFeaturesInUse = clearFeaturesInUse;
   }

   @Override
   public EvalUpdateSpec getEvalUpdateSpec() {
      return _evalUpdateSpec;
   }

   @Override
   public void setEvalUpdateSpec(EvalUpdateSpec evalUpdateSpec) {
      _evalUpdateSpec = evalUpdateSpec;
   }

   @Override
   public LicenseDescriptionAddSpec[] getLicenseDescriptions() {
      return _licenseDescriptions;
   }

   @Override
   public void setLicenseDescriptions(LicenseDescriptionAddSpec[] licenseDescriptions) {
      _licenseDescriptions = licenseDescriptions;
   }
}
