package com.vmware.cis.license.embedded.server.core.reporting.vmomi;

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
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.Future;

import java.net.URI;
import java.util.Calendar;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

/**
 * Wrapper of a {@link ReportService} MO decorator, that synchronizes the MO methods.
 * <p/>
 * This is a wrapper of {@link ReportService} decorator. It provides support of
 * multithreaded system behavior.
 */
public class ConcurrentReportServiceWrapperMoImpl implements ReportService {
   /**
    * All locking here hinges on _readLock and _writeLock coming from one ReadWriteLock. A
    * write-locked call waits for every read-locked call to finish and blocks new ones, while
    * read-locked calls may run together. Wrappers that must exclude each other need the same
    * ReadWriteLock instance.
    */
   private final ReportService _rs;
   private final Lock _readLock;
   private final Lock _writeLock;

   public ConcurrentReportServiceWrapperMoImpl(ReportService rs, ReadWriteLock readWriteLock) {
      _rs = rs;
      _readLock = readWriteLock.readLock();
      _writeLock = readWriteLock.writeLock();
   }

   /**
    * The blocking overloads forward without taking any lock. Only the Future-based overloads below
    * are guarded.
    */
   @Override
   public ReportProductResult queryReportProductsUtilizations(Calendar start, Calendar end)
         throws ReportFault {
      return _rs.queryReportProductsUtilizations(start, end);
   }

   @Override
   public void queryReportProductsUtilizations(Calendar start, Calendar end,
         Future<ReportProductResult> result) {
      // This method reads the current configuration or the current usage history,
      // which in turn means that other methods cannot change them at the same time. So we
      // use read lock.
      _readLock.lock();
      // The lock is taken before the try, so the finally block only unlocks a lock this thread
      // actually holds. The lock covers just the delegate call. Anything the delegate completes on
      // the Future after returning runs outside the lock.
      try {
         _rs.queryReportProductsUtilizations(start, end, result);
      } finally {
         _readLock.unlock();
      }
   }

   @Override
   public ReportLicenseResult queryReportLicensesUtilizationsByProduct(String productId,
         Calendar start, Calendar end) throws ReportFault {
      return _rs.queryReportLicensesUtilizationsByProduct(productId, start, end);
   }

   @Override
   public void queryReportLicensesUtilizationsByProduct(String productId, Calendar start,
         Calendar end, Future<ReportLicenseResult> result) {
      // This method reads the current configuration or the current usage history,
      // which in turn means that other methods cannot change them at the same time. So we
      // use read lock.
      _readLock.lock();
      // Read lock, so several queries and exports can run at once, but none overlaps an import.
      try {
         _rs.queryReportLicensesUtilizationsByProduct(productId, start, end, result);
      } finally {
         _readLock.unlock();
      }
   }

   @Override
   public ReportAssetResult queryReportAssetsUtilizationsByLicense(String productId,
         URI licenseId, String costUnit, Calendar start, Calendar end) throws ReportFault {
      return _rs.queryReportAssetsUtilizationsByLicense(productId, licenseId, costUnit, start, end);
   }

   @Override
   public void queryReportAssetsUtilizationsByLicense(String productId, URI licenseId,
         String costUnit, Calendar start, Calendar end, Future<ReportAssetResult> result) {
      // This method reads the current configuration or the current usage history,
      // which in turn means that other methods cannot change them at the same time. So we
      // use read lock.
      _readLock.lock();
      try {
         _rs.queryReportAssetsUtilizationsByLicense(productId, licenseId, costUnit, start, end,
               result);
      } finally {
         _readLock.unlock();
      }
   }

   @Override
   public DumpResult getUsageDump(Calendar start, Calendar end) throws ReportFault {
      return _rs.getUsageDump(start, end);
   }

   @Override
   public void getUsageDump(Calendar start, Calendar end, Future<DumpResult> result) {
      // This method reads the current configuration or the current usage history,
      // which in turn means that other methods cannot change them at the same time. So we
      // use read lock.
      _readLock.lock();
      try {
         _rs.getUsageDump(start, end, result);
      } finally {
         _readLock.unlock();
      }
   }

   @Override
   public ManagedObjectReference _getRef() {
      // We currently don't need to synchronize this method.
      return _rs._getRef();
   }

   @Override
   public void importHistoricalData(HistoricalDataImportSpec importSpec)
         throws DataImportFault {
      _rs.importHistoricalData(importSpec);
   }

   @Override
   public void importHistoricalData(HistoricalDataImportSpec importSpec,
         Future<Void> result) {
      // This method changes the current usage history,
      // which in turn means that other methods cannot
      // use them at the same time. So we use write lock.
      _writeLock.lock();
      // The import waits until every running query and export has released the read lock. No
      // read-locked method starts until the import returns.
      try {
         _rs.importHistoricalData(importSpec, result);
      }
      finally {
         _writeLock.unlock();
      }
   }

   @Override
   public HistoricalData exportHistoricalData(HistoricalDataExportSpec exportSpec)
         throws DataExportFault {
      return _rs.exportHistoricalData(exportSpec);
   }

   @Override
   public void exportHistoricalData(HistoricalDataExportSpec exportSpec,
         Future<HistoricalData> result) {
      // This method reads the current configuration or the
      // current usage history,
      // which in turn means that other methods cannot change them at
      // the same time. So we
      // use read lock.
      _readLock.lock();
      // Export only reads the history, so it shares the read lock with the queries and is excluded
      // only by an import.
      try {
         _rs.exportHistoricalData(exportSpec, result);
      }
      finally {
         _readLock.unlock();
      }
   }
}
