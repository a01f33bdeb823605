// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.report.ReportAssetUtilizationImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.report;

import com.vmware.vim.binding.cis.license.CostUnitUsage;
import com.vmware.vim.binding.cis.license.report.ReportAsset;
import com.vmware.vim.binding.cis.license.report.ReportAssetUtilization;

public class ReportAssetUtilizationImpl implements ReportAssetUtilization {
   private static final long serialVersionUID = 1L;

   private ReportAsset _asset;
   private String _productId;
   private CostUnitUsage[] _aggregatedCostUnitsUsage;

   public ReportAssetUtilizationImpl(ReportAsset asset, String productId, CostUnitUsage[] aggregatedCostUnitsUsage) {
      _asset = asset;
      _productId = productId;
      _aggregatedCostUnitsUsage = aggregatedCostUnitsUsage;
   }

   @Override
   public ReportAsset getAsset() {
      return _asset;
   }

   @Override
   public String getProductId() {
      return _productId;
   }

   @Override
   public CostUnitUsage[] getAggregatedCostUnitsUsage() {
      return _aggregatedCostUnitsUsage;
   }
}
