/*
 * Serves the license report managed object through the asynchronous overloads. Each one logs its
 * inputs at info level, delegates to ReportManager or ImportExportManager, and then completes the
 * caller's Future with either the value or a ReportFault built from the caught exception. Every
 * synchronous overload throws the AssertionError supplied by EvdatixUtil. Report errors map
 * DATA_TAMPERED to a dataTampered reason with a matching message key and map everything else to
 * other; import and export errors always map to other. clearHistoricalData delegates to
 * AssetUsageHistoryManager and completes its Future normally even when clearing fails.
 */
package com.vmware.cis.license.embedded.server.core.reporting.vmomi;

import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsageHistoryManagementException;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsageHistoryManager;
import com.vmware.cis.license.embedded.server.core.history.importexport.ImportExportException;
import com.vmware.cis.license.embedded.server.core.history.importexport.ImportExportManager;
import com.vmware.cis.license.embedded.server.core.misc.CisEvdatixObjectDump;
import com.vmware.cis.license.embedded.server.core.reporting.ReportException;
import com.vmware.cis.license.embedded.server.core.reporting.ReportManager;
import com.vmware.vim.binding.cis.license.fault.DataExportFault;
import com.vmware.vim.binding.cis.license.fault.DataImportFault;
import com.vmware.vim.binding.cis.license.fault.ReportFault;
import com.vmware.vim.binding.cis.license.report.DumpResult;
import com.vmware.vim.binding.cis.license.report.HistoricalData;
import com.vmware.vim.binding.cis.license.report.HistoricalDataExportSpec;
import com.vmware.vim.binding.cis.license.report.HistoricalDataImportSpec;
import com.vmware.vim.binding.cis.license.report.ReportAssetResult;
import com.vmware.vim.binding.cis.license.report.ReportLicenseResult;
import com.vmware.vim.binding.cis.license.report.ReportProductResult;
import com.vmware.vim.binding.cis.license.report.ReportService;
import com.vmware.vim.binding.impl.vmodl.LocalizableMessageImpl;
import com.vmware.vim.binding.vmodl.LocalizableMessage;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.vmomi.core.Future;

import java.net.URI;
import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of the ReportService.
 * <p/>
 * Invariant: methods should delegate to ReportManager, AssetUsageHistoryManager
 * and/or ImportExportManager.
 */
public class ReportServiceMoImpl implements ReportService {

   /**
    * Logger keyed by the class name, shared by all instances.
    */
   private static final Log _log = LogFactory.getLog(ReportServiceMoImpl.class.getName());

   private final ReportManager _reportManager;
   private final AssetUsageHistoryManager _assetUsageHistoryManager;
   private final ImportExportManager _historyImportExportManager;
   private final ManagedObjectReference _ref;

   /**
    * Turns calendars and results into log text; it is used only inside the info-level guards, so
    * it costs nothing when info logging is off.
    */
   private final CisEvdatixObjectDump cisEvdatixObjectDump = new CisEvdatixObjectDump();

   /**
    * MO_REF_ID and MO_REF_TYPE are combined once into _ref in the constructor.
    */
   private static final String MO_REF_ID = "cis.license.report.ReportService";
   private static final String MO_REF_TYPE = "CisLicenseReportReportService";

   public ReportServiceMoImpl(ReportManager reportManager,
         AssetUsageHistoryManager assetUsageHistoryManager,
         ImportExportManager historyImportExportManager) {

      _reportManager = reportManager;
      _assetUsageHistoryManager = assetUsageHistoryManager;
      _historyImportExportManager = historyImportExportManager;
      // Built once, so every _getRef call returns the same reference object.
      _ref = new ManagedObjectReference(MO_REF_TYPE, MO_REF_ID);
   }

   @Override
   public void queryReportProductsUtilizations(Calendar start, Calendar end,
         Future<ReportProductResult> result) {
      try {
         // The guard skips the dumpObject calls on both calendars when info logging is off.
         if (_log.isInfoEnabled()) {
            _log.info(String.format("queryReportProductsUtilizations start: '%s' end: '%s'",
                  cisEvdatixObjectDump.dumpObject(start), cisEvdatixObjectDump.dumpObject(end)));
         }

         ReportProductResult productResult =
               _reportManager.queryReportProductsUtilizations(start, end);
         // The Future is completed before the result is logged. Only ReportException is caught, so
         // any other exception thrown by the manager leaves this method without completing the
         // Future.
         result.set(productResult);

         if (_log.isInfoEnabled()) {
            _log.info(String.format("queryReportProductsUtilizations result: %s",
                  cisEvdatixObjectDump.dumpObject(productResult)));
         }
      } catch (ReportException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e.getMessage(), e);
         }
         // For example, a ReportException with reason DATA_TAMPERED becomes a ReportFault with
         // reason dataTampered and the key cis.license.error.report.DataTampered.
         result.setException(createFault(e));
      }
   }

   @Override
   public ReportProductResult queryReportProductsUtilizations(Calendar start, Calendar end)
         throws ReportFault {
      // Only the Future-based overload is served here; calling the returning form always throws.
      throw createNoServerSideImplAssertionError();
   }

   @Override
   public void queryReportLicensesUtilizationsByProduct(String productId, Calendar start,
         Calendar end, Future<ReportLicenseResult> result) {
      try {
         if (_log.isInfoEnabled()) {
            // productId is logged as given; only the calendars go through the dumper, and a null
            // productId prints as "null".
            _log.info(String.format(
                  "queryReportLicensesUtilizationsByProduct "
                        + "productId: '%s' start: '%s' end: '%s'",
                  productId,
                  cisEvdatixObjectDump.dumpObject(start),
                  cisEvdatixObjectDump.dumpObject(end)));
         }

         ReportLicenseResult licenseResult =
               _reportManager.queryReportLicensesUtilizationsByProduct(productId, start, end);
         result.set(licenseResult);

         if (_log.isInfoEnabled()) {
            _log.info(String.format("queryReportLicensesUtilizationsByProduct result: %s",
                  cisEvdatixObjectDump.dumpObject(licenseResult)));
         }
      } catch (ReportException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e.getMessage(), e);
         }
         result.setException(createFault(e));
      }
   }

   @Override
   public ReportLicenseResult queryReportLicensesUtilizationsByProduct(String productId,
         Calendar start, Calendar end) throws ReportFault {
      throw createNoServerSideImplAssertionError();
   }

   @Override
   public void queryReportAssetsUtilizationsByLicense(String productId, URI licenseId,
         String costUnit, Calendar start, Calendar end, Future<ReportAssetResult> result) {
      try {
         if (_log.isInfoEnabled()) {
            _log.info(String.format("queryReportAssetsUtilizationsByLicense "
                  + "productId: '%s' licenseId: '%s' costUnit: '%s' start: '%s' end: '%s'",
                  productId, licenseId, costUnit,
                  cisEvdatixObjectDump.dumpObject(start),
                  cisEvdatixObjectDump.dumpObject(end)));
         }

         // Same flow as the other queries: productId, licenseId and costUnit are passed through to
         // ReportManager unchanged.
         ReportAssetResult assetResult = _reportManager
               .queryReportAssetsUtilizationsByLicense(productId, licenseId, costUnit, start, end);
         result.set(assetResult);

         if (_log.isInfoEnabled()) {
            _log.info(String.format("queryReportAssetsUtilizationsByLicense result: %s",
                  cisEvdatixObjectDump.dumpObject(assetResult)));
         }
      } catch (ReportException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e.getMessage(), e);
         }
         result.setException(createFault(e));
      }
   }

   @Override
   public ReportAssetResult queryReportAssetsUtilizationsByLicense(String productId,
         URI licenseId, String costUnit, Calendar start, Calendar end) throws ReportFault {
      throw createNoServerSideImplAssertionError();
   }

   @Override
   public void getUsageDump(Calendar start, Calendar end, Future<DumpResult> result) {
      try {
         if (_log.isInfoEnabled()) {
            _log.info(String.format("getUsageDump start: '%s' end: '%s'",
                  cisEvdatixObjectDump.dumpObject(start),
                  cisEvdatixObjectDump.dumpObject(end)));
         }

         // The dump covers the same start and end range that was logged above.
         DumpResult dumpResult = _reportManager.getUsageDump(start, end);
         result.set(dumpResult);

         if (_log.isInfoEnabled()) {
            _log.info(String.format("getUsageDump result: %s",
                  cisEvdatixObjectDump.dumpObject(dumpResult)));
         }
      } catch (ReportException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e.getMessage(), e);
         }
         result.setException(createFault(e));
      }
   }

   @Override
   public DumpResult getUsageDump(Calendar start, Calendar end) throws ReportFault {
      throw createNoServerSideImplAssertionError();
   }

   @Override
   public void importHistoricalData(HistoricalDataImportSpec importSpec)
         throws DataImportFault {
      throw createNoServerSideImplAssertionError();
   }

   @Override
   public void importHistoricalData(HistoricalDataImportSpec importSpec, Future<Void> result) {
      try {
         // Unlike the report queries, import and export log nothing on success, only on failure.
         _historyImportExportManager.importHistoricalData(importSpec);
         // The no-argument set completes a Future<Void> without a value.
         result.set();
      } catch (ImportExportException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e.getMessage(), e);
         }
         // Overload resolution by the static exception type picks the ImportExportException form
         // of createFault, so the reason is always other.
         result.setException(createFault(e));
      }
   }

   @Override
   public HistoricalData exportHistoricalData(HistoricalDataExportSpec exportSpec)
         throws DataExportFault {
      throw createNoServerSideImplAssertionError();
   }

   @Override
   public void exportHistoricalData(HistoricalDataExportSpec exportSpec,
         Future<HistoricalData> result) {
      try {
         HistoricalData data = _historyImportExportManager.exportHistoricalData(exportSpec);
         result.set(data);
      } catch (ImportExportException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e.getMessage(), e);
         }
         result.setException(createFault(e));
      }
   }

   public void clearHistoricalData()
         throws ReportFault {
      // The synchronous form throws like the other synchronous overloads.
      throw createNoServerSideImplAssertionError();
   }

   public void clearHistoricalData(Future<Void> result) {
      try {
         // Delegates to AssetUsageHistoryManager rather than to the import/export manager.
         _assetUsageHistoryManager.clearAssetUsageHistory();
         result.set();
      } catch (AssetUsageHistoryManagementException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e.getMessage(), e);
         }
         // The failure is only logged and the Future completes normally, so a caller gets the same
         // outcome whether clearing succeeded or failed.
         result.set();
      }
   }

   @Override
   public ManagedObjectReference _getRef() {
      return _ref;
   }

   private static AssertionError createNoServerSideImplAssertionError() {
      // Every synchronous overload throws the error built here.
      return EvdatixUtil.createNoServerSideImplAssertionError();
   }

   /**
    * The fault is filled with a reason, the exception's message and a localizable message;
    * getReasonType and createLocalizableMessage test the same DATA_TAMPERED case, so the reason
    * and the key always match.
    */
   private static MethodFault createFault(ReportException e) {
      ReportFault fault = new ReportFault();
      ReportFault.ReasonType faultReasonType = getReasonType(e);
      // The reason is stored as the string form of the enum constant, not as the enum itself.
      fault.setReason(faultReasonType.toString());
      EvdatixUtil.setEvdatixFaultMessage(fault, e.getMessage());
      localizeFault(fault, e);

      return fault;
   }

   private static MethodFault createFault(ImportExportException e) {
      ReportFault fault = new ReportFault();
      // Import and export exceptions are not mapped to a reason type, so every one of them reports
      // other.
      fault.setReason(ReportFault.ReasonType.other.toString());
      EvdatixUtil.setEvdatixFaultMessage(fault, e.getMessage());
      localizeFault(fault, e);

      return fault;
   }

   private static ReportFault.ReasonType
         getReasonType(ReportException e) {

      ReportException.ReasonType exceptionReasonType = e.getReasonType();

      ReportFault.ReasonType faultReasonType;
      // Only DATA_TAMPERED is told apart here; every other reason collapses to other.
      if (exceptionReasonType.equals(ReportException.ReasonType.DATA_TAMPERED)) {
         faultReasonType = ReportFault.ReasonType.dataTampered;
      } else {
         faultReasonType = ReportFault.ReasonType.other;
      }
      return faultReasonType;
   }

   private static void localizeFault(Exception fault, ReportException originalError) {
      LocalizableMessage localizableMessage =
            createLocalizableMessage(originalError);
      EvdatixUtil.setEvdatixFaultLocalizeMessage(fault, localizableMessage);
   }

   private static void localizeFault(Exception fault, ImportExportException originalError) {
      // Import and export faults get the fixed Other key whatever the exception says.
      LocalizableMessage localizableMessage = new LocalizableMessageImpl();
      localizableMessage
            .setKey("cis.license.error.report.Other");
      EvdatixUtil.setEvdatixFaultLocalizeMessage(fault, localizableMessage);
   }

   private static com.vmware.vim.binding.vmodl.LocalizableMessage
         createLocalizableMessage(ReportException e) {

      ReportException.ReasonType exceptionReasonType = e.getReasonType();
      String messageKey;
      // Same test as getReasonType, so DATA_TAMPERED gives the DataTampered key and every other
      // reason gives the Other key.
      if (exceptionReasonType.equals(ReportException.ReasonType.DATA_TAMPERED)) {
         messageKey = "cis.license.error.report.DataTampered";
      } else {
         messageKey = "cis.license.error.report.Other";
      }

      LocalizableMessage localizableMessage = new LocalizableMessageImpl();
      localizableMessage.setKey(messageKey);
      return localizableMessage;
   }
}
