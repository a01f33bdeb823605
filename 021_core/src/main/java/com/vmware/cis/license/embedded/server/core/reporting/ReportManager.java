package com.vmware.cis.license.embedded.server.core.reporting;

import com.vmware.vim.binding.cis.license.report.DumpResult;
import com.vmware.vim.binding.cis.license.report.ReportAssetResult;
import com.vmware.vim.binding.cis.license.report.ReportLicenseResult;
import com.vmware.vim.binding.cis.license.report.ReportProductResult;

import java.net.URI;
import java.util.Calendar;

/**
 * Interface which specifies functionality for the report manager of the embedded licensing solution.
 */
public interface ReportManager {
   /**
    * Queries usage and capacity information for all products in the specified interval.
    *
    * @return Product usage/capacity report
    * @param  start Start calendar date of the interval for which the report has to be generated
    * @param  end End calendar date of the interval for which the report has to be generated
    * @throws ReportException if the report cannot be generated
    */
   ReportProductResult queryReportProductsUtilizations(Calendar start, Calendar end)
         throws ReportException;

   /**
    * Generates a report for the usage/capacity of the licenses of the specified product.
    *
    * @param  productId the product for which the report has to be generated
    * @param  start Start calendar of the interval for which the report has to be generated
    * @param  end End calendar of the interval for which the report has to be generated
    * @throws ReportException if the report cannot be generated
    */
   ReportLicenseResult queryReportLicensesUtilizationsByProduct(String productId, Calendar start, Calendar end)
         throws ReportException;

   /**
    * Generates a report for the usage/capacity of the assets of the specified license.
    *
    * @param  licenseId the license ID for which the report has to be generated
    * @param  vcUri host URI
    * @param  productId the product of the license
    * @param  start Start calendar date of the interval for which the report has to be generated
    * @param  end End calendar date of the interval for which the report has to be generated
    * @throws ReportException if the report cannot be generated
    */
   ReportAssetResult queryReportAssetsUtilizationsByLicense(final String licenseId, final URI vcUri, final String productId, final Calendar start, final Calendar end)
         throws ReportException;

   /**
    * Provides the usage data for the given {@link Calendar} interval.
    *
    * @param  start Start calendar date of the interval for which the report has to be generated
    * @param  end End calendar date of the interval for which the report has to be generated
    * @return All data available for the given interval
    * @throws ReportException if the dump cannot be generated
    */
   DumpResult getUsageDump(Calendar start, Calendar end)
         throws ReportException;
}
