// Stand-in for the licence API binding managed object com.vmware.vim.binding.cis.license.report.ReportService (outside code).
package com.vmware.vim.binding.cis.license.report;

import com.vmware.vim.binding.cis.license.fault.DataExportFault;
import com.vmware.vim.binding.cis.license.fault.DataImportFault;
import com.vmware.vim.binding.cis.license.fault.ReportFault;
import com.vmware.vim.binding.cis.license.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

import java.net.URI;
import java.util.Calendar;

/** The licence service's usage reports, usage dump and historical data transfer. */
@versionClass(version1.class)
@managed
@wsdlName("CisLicenseReportReportService")
public interface ReportService extends ManagedObject {
   ReportProductResult queryReportProductsUtilizations(Calendar start, Calendar end) throws ReportFault;

   void queryReportProductsUtilizations(Calendar start, Calendar end, Future<ReportProductResult> result);

   ReportLicenseResult queryReportLicensesUtilizationsByProduct(String productId, Calendar start, Calendar end)
         throws ReportFault;

   void queryReportLicensesUtilizationsByProduct(String productId, Calendar start, Calendar end,
         Future<ReportLicenseResult> result);

   ReportAssetResult queryReportAssetsUtilizationsByLicense(String productId, URI licenseId, String costUnit,
         Calendar start, Calendar end) throws ReportFault;

   void queryReportAssetsUtilizationsByLicense(String productId, URI licenseId, String costUnit,
         Calendar start, Calendar end, Future<ReportAssetResult> result);

   DumpResult getUsageDump(Calendar start, Calendar end) throws ReportFault;

   void getUsageDump(Calendar start, Calendar end, Future<DumpResult> result);

   void importHistoricalData(HistoricalDataImportSpec importSpec) throws DataImportFault;

   void importHistoricalData(HistoricalDataImportSpec importSpec, Future<Void> result);

   HistoricalData exportHistoricalData(HistoricalDataExportSpec exportSpec) throws DataExportFault;

   void exportHistoricalData(HistoricalDataExportSpec exportSpec, Future<HistoricalData> result);
}
