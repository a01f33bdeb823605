// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.AssetInfo (outside code).
package com.vmware.vim.binding.cis.license;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

public interface AssetInfo extends DynamicData {
   String getInstanceId();

   void setInstanceId(String instanceId);

   String getScopeId();

   void setScopeId(String scopeId);

   String getName();

   void setName(String name);

   String getOwnerServiceId();

   void setOwnerServiceId(String ownerServiceId);

   String getVersion();

   void setVersion(String version);

   Product getProduct();

   void setProduct(Product product);

   License getLicense();

   void setLicense(License license);

   License getEvalInfo();

   void setEvalInfo(License evalInfo);

   boolean isInEvaluation();

   void setInEvaluation(boolean inEvaluation);

   CostUnitUsage[] getCostUnitUsage();

   void setCostUnitUsage(CostUnitUsage[] costUnitUsage);

   Feature[] getFeaturesInUse();

   void setFeaturesInUse(Feature[] featuresInUse);

   KeyAnyValue[] getProperties();

   void setProperties(KeyAnyValue[] properties);
}
