// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.AssetInfoImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.AssetInfo;
import com.vmware.vim.binding.cis.license.CostUnitUsage;
import com.vmware.vim.binding.cis.license.Feature;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

public class AssetInfoImpl implements AssetInfo {
   private static final long serialVersionUID = 1L;

   private String _instanceId;
   private String _scopeId;
   private String _name;
   private String _ownerServiceId;
   private String _version;
   private Product _product;
   private License _license;
   private License _evalInfo;
   private boolean _inEvaluation;
   private CostUnitUsage[] _costUnitUsage;
   private Feature[] _featuresInUse;
   private KeyAnyValue[] _properties;

   public AssetInfoImpl() {
   }

   @Override
   public String getInstanceId() {
      return _instanceId;
   }

   @Override
   public void setInstanceId(String instanceId) {
      _instanceId = instanceId;
   }

   @Override
   public String getScopeId() {
      return _scopeId;
   }

   @Override
   public void setScopeId(String scopeId) {
      _scopeId = scopeId;
   }

   @Override
   public String getName() {
      return _name;
   }

   @Override
   public void setName(String name) {
      _name = name;
   }

   @Override
   public String getOwnerServiceId() {
      return _ownerServiceId;
   }

   @Override
   public void setOwnerServiceId(String ownerServiceId) {
      _ownerServiceId = ownerServiceId;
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
   public Product getProduct() {
      return _product;
   }

   @Override
   public void setProduct(Product product) {
      _product = product;
   }

   @Override
   public License getLicense() {
      return _license;
   }

   @Override
   public void setLicense(License license) {
      _license = license;
   }

   @Override
   public License getEvalInfo() {
      return _evalInfo;
   }

   @Override
   public void setEvalInfo(License evalInfo) {
      _evalInfo = evalInfo;
   }

   @Override
   public boolean isInEvaluation() {
      return _inEvaluation;
   }

   @Override
   public void setInEvaluation(boolean inEvaluation) {
      _inEvaluation = inEvaluation;
   }

   @Override
   public CostUnitUsage[] getCostUnitUsage() {
      return _costUnitUsage;
   }

   @Override
   public void setCostUnitUsage(CostUnitUsage[] costUnitUsage) {
      _costUnitUsage = costUnitUsage;
   }

   @Override
   public Feature[] getFeaturesInUse() {
      return _featuresInUse;
   }

   @Override
   public void setFeaturesInUse(Feature[] featuresInUse) {
      _featuresInUse = featuresInUse;
   }

   @Override
   public KeyAnyValue[] getProperties() {
      return _properties;
   }

   @Override
   public void setProperties(KeyAnyValue[] properties) {
      _properties = properties;
   }
}
