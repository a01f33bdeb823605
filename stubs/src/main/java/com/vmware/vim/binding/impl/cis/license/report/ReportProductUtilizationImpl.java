// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.report.ReportProductUtilizationImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.report;

import com.vmware.vim.binding.cis.license.CostUnitLimit;
import com.vmware.vim.binding.cis.license.CostUnitUsage;
import com.vmware.vim.binding.cis.license.report.ReportProduct;
import com.vmware.vim.binding.cis.license.report.ReportProductUtilization;

public class ReportProductUtilizationImpl implements ReportProductUtilization {
   private static final long serialVersionUID = 1L;

   private ReportProduct _product;
   private CostUnitLimit[] _aggregatedCostUnitsLimit;
   private boolean _treatZeroLimitAsNoCapacity;
   private CostUnitUsage[] _aggregatedCostUnitsUsage;

   public ReportProductUtilizationImpl(ReportProduct product, CostUnitLimit[] aggregatedCostUnitsLimit, boolean treatZeroLimitAsNoCapacity, CostUnitUsage[] aggregatedCostUnitsUsage) {
      _product = product;
      _aggregatedCostUnitsLimit = aggregatedCostUnitsLimit;
      _treatZeroLimitAsNoCapacity = treatZeroLimitAsNoCapacity;
      _aggregatedCostUnitsUsage = aggregatedCostUnitsUsage;
   }

   @Override
   public ReportProduct getProduct() {
      return _product;
   }

   @Override
   public CostUnitLimit[] getAggregatedCostUnitsLimit() {
      return _aggregatedCostUnitsLimit;
   }

   @Override
   public boolean getTreatZeroLimitAsNoCapacity() {
      return _treatZeroLimitAsNoCapacity;
   }

   @Override
   public CostUnitUsage[] getAggregatedCostUnitsUsage() {
      return _aggregatedCostUnitsUsage;
   }
}
