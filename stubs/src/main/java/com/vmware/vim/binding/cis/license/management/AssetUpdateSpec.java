// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.AssetUpdateSpec (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.cis.license.CostUnitUsage;
import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

public interface AssetUpdateSpec extends DynamicData {
   String getName();

   void setName(String name);

   String getVersion();

   void setVersion(String version);

   KeyAnyValue[] getProperties();

   void setProperties(KeyAnyValue[] properties);

   CostUnitUsage[] getCostUnitsUsage();

   void setCostUnitsUsage(CostUnitUsage[] costUnitsUsage);

   FeatureUsage[] getFeaturesUsage();

   void setFeaturesUsage(FeatureUsage[] featuresUsage);

   Boolean getClearFeaturesInUse();

   void setClearFeaturesInUse(Boolean clearFeaturesInUse);

   EvalUpdateSpec getEvalUpdateSpec();

   void setEvalUpdateSpec(EvalUpdateSpec evalUpdateSpec);

   LicenseDescriptionAddSpec[] getLicenseDescriptions();

   void setLicenseDescriptions(LicenseDescriptionAddSpec[] licenseDescriptions);
}
