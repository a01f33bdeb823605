package com.vmware.cis.license.embedded.server.core.reporting.vmomi;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.evdatix.DataObfuscator;
import com.vmware.cis.license.embedded.server.core.misc.EoemUtil;
import com.vmware.cis.license.embedded.server.core.misc.ObfuscationUtil;
import com.vmware.vim.binding.cis.license.report.ReportLicenseResult;
import com.vmware.vim.binding.cis.license.report.ReportLicenseUtilization;
import com.vmware.vim.binding.cis.license.report.ReportProduct;
import com.vmware.vim.binding.cis.license.report.ReportProductUtilization;
import com.vmware.vim.binding.vmodl.DataObject;

/**
 * Implementation of LicenseService's DataObfuscator interface.
 * <p/>
 * In case of obfuscation of data objects which are not needed to be sanitized
 * it will do nothing. Else it will mask some data in specific evdatix
 * types.
 */
public class LicenseDataObfuscatorImpl implements DataObfuscator {

   @Override
   public void obfuscateDataObject(DataObject... dataObjects) {
      // A null array and a zero-length array both end here, so callers may pass either without any
      // effect.
      if (Util.isNullOrEmpty(dataObjects)) {
         return;
      }

      for (DataObject dataObject : dataObjects) {
         obfuscateDataObject(dataObject);
      }
   }

   private void obfuscateDataObject(DataObject dataObject) {
      // Null elements inside a non-empty array are skipped one by one, so they do not stop the
      // elements after them from being checked.
      if (dataObject == null) {
         return;
      }
      // The check goes by runtime type: a product or asset result passes through unchanged.
      if (dataObject instanceof ReportLicenseResult) {
         obfuscateReportLicenseResult((ReportLicenseResult) dataObject);
      }
   }

   private static void obfuscateReportLicenseResult(ReportLicenseResult licenseResult) {
      // This only runs when JVM assertions are enabled; the only caller has already excluded null.
      assert (licenseResult != null);
      maskSerialKeysInReportLicenseResult(licenseResult);
   }

   private static void maskSerialKeysInReportLicenseResult(ReportLicenseResult reportLicenseResult) {
      if (reportLicenseResult == null) {
         return;
      }
      // Masking applies to the whole result: if one license utilization out of three holds an OEM
      // product, the serial keys are handed to maskSerialKeys for all three.
      if (isEmbeddedOemReportLicenseResult(reportLicenseResult)) {
         ObfuscationUtil.maskSerialKeys(reportLicenseResult);
      }
   }

   // Goes through the ReportLicenseResult related to the products
   // and checks if there is at least one OEM product
   private static boolean isEmbeddedOemReportLicenseResult(ReportLicenseResult result) {
      if (result == null) {
         return false;
      }
      if (Util.isNullOrEmpty(result.getReportLicenseUtilizations())) {
         return false;
      }

      for (ReportLicenseUtilization licUtil : result.getReportLicenseUtilizations()) {
         // The nested loops return on the first OEM product they find, so the rest of the result
         // is not scanned.
         for (ReportProductUtilization prodUtil : licUtil.getAggregatedProductsUtilization()) {
            if (isEmbeddedOemReportProduct(prodUtil.getProduct())) {
               return true;
            }
         }
      }

      return false;
   }

   private static boolean isEmbeddedOemReportProduct(ReportProduct product) {
      // A missing product counts as non-OEM rather than failing the whole check.
      if (product == null) {
         return false;
      }
      return EoemUtil.isEmbeddedOemProductName(product.getName());
   }
}
