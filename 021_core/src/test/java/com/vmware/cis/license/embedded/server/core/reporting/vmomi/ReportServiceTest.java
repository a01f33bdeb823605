/*
 * Checks the report service over a real history chain. Setup builds a repository-backed history
 * DAO, an asset usage history manager with JSON snapshot serialisers, and a history data provider
 * shared by the report generator and the CSV dump generator. It then stores two snapshots inside a
 * five-day window. The tests query product utilisation, unpack and verify the signed usage dump,
 * read the same history through a second repository id, clear the history and mask serial keys.
 */
package com.vmware.cis.license.embedded.server.core.reporting.vmomi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.license.common.misc.CodecUtil;
import com.vmware.cis.license.embedded.server.common.repository.impl.InMemoryRepositoryImpl;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsage;
import com.vmware.cis.license.embedded.server.core.history.assetusage.impl.AssetUsageHistoryManagerImpl;
import com.vmware.cis.license.embedded.server.core.history.assetusage.impl.JsonAssetUsageHistorySnapshotDeserializerImpl;
import com.vmware.cis.license.embedded.server.core.history.assetusage.impl.JsonAssetUsageHistorySnapshotSerializerImpl;
import com.vmware.cis.license.embedded.server.core.history.dao.impl.RepositoryHistoryDaoImpl;
import com.vmware.cis.license.embedded.server.core.history.dao.impl.RepositoryIdProviderImpl;
import com.vmware.cis.license.embedded.server.core.reporting.dump.impl.CsvDumpGeneratorFactoryImpl;
import com.vmware.cis.license.embedded.server.core.reporting.engine.algorithms.impl.AlgorithmFactoryImpl;
import com.vmware.cis.license.embedded.server.core.reporting.engine.impl.ReportGeneratorFactoryImpl;
import com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.assetusage.HistoryDataProviderImpl;
import com.vmware.cis.license.embedded.server.core.reporting.impl.ReportManagerImpl;
import com.vmware.vim.binding.cis.license.SerialKeyLicenseInfo;
import com.vmware.vim.binding.cis.license.fault.ReportFault;
import com.vmware.vim.binding.cis.license.report.DumpResult;
import com.vmware.vim.binding.cis.license.report.ReportLicense;
import com.vmware.vim.binding.cis.license.report.ReportLicenseResult;
import com.vmware.vim.binding.cis.license.report.ReportLicenseUtilization;
import com.vmware.vim.binding.cis.license.report.ReportProductResult;
import com.vmware.vim.binding.cis.license.report.ReportProductUtilization;
import com.vmware.vim.binding.impl.cis.license.report.ReportLicenseImpl;
import com.vmware.vim.binding.impl.cis.license.report.ReportLicenseResultImpl;
import com.vmware.vim.binding.impl.cis.license.report.ReportLicenseUtilizationImpl;
import com.vmware.vim.binding.impl.cis.license.report.ReportProductImpl;
import com.vmware.vim.binding.impl.cis.license.report.ReportProductUtilizationImpl;
import com.vmware.vim.binding.impl.cis.license.report.SerialKeyReportLicenseInfoImpl;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ReportServiceTest {
   /**
    * One day in milliseconds.
    */
   private static final long DAY = 24 * 3600 * 1000L;
   /**
    * The only serial key in the stored history; the dump and masking checks search for it.
    */
   private static final String SERIAL_KEY = "AAAAA-BBBBB-CCCCC-DDDDD-EEEEE";

   /**
    * Both bounds are in UTC so day boundaries do not shift with the machine's zone.
    */
   private final Calendar _start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
   private final Calendar _end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
   /**
    * Shared by every service built in a test, so a second service reads the history the first one
    * stored.
    */
   private final InMemoryRepositoryImpl _repository = new InMemoryRepositoryImpl();
   /**
    * Set by createReportService as a side effect, so it always belongs to the last service built.
    */
   private AssetUsageHistoryManagerImpl _historyManager;
   private ReportServiceMoImpl _reportService;

   /** Two daily snapshots of one asset on one serial-key license: usage 2 then 4, capacity 8 then 10. */
   @BeforeEach
   void setUp() throws Exception {
      // The DAO stores history under id provider "repo-1"; initHistory runs before anything is
      // inserted.
      RepositoryHistoryDaoImpl historyDao = new RepositoryHistoryDaoImpl(_repository, new RepositoryIdProviderImpl("repo-1"));
      historyDao.initHistory();
      // clear() zeroes every field, so after set() the start is midnight of that day with no time
      // left over from getInstance.
      _start.clear();
      _start.set(2024, Calendar.JANUARY, 10);
      // The window ends five days after start.
      _end.setTimeInMillis(_start.getTimeInMillis() + 5 * DAY);
      // Must run before the inserts below, because it is what creates _historyManager.
      _reportService = createReportService(historyDao);
      // Snapshots half a day and one and a half days after start fall on two different days inside
      // the window.
      _historyManager.insertAssetUsageHistory(new Date(_start.getTimeInMillis() + DAY / 2), Arrays.asList(usage(2, 8)));
      _historyManager.insertAssetUsageHistory(new Date(_start.getTimeInMillis() + 3 * DAY / 2), Arrays.asList(usage(4, 10)));
   }

   /**
    * Builds a fresh history manager on the given DAO and replaces _historyManager with it. Both
    * the report generator factory and the dump generator factory read through the same provider.
    * The null last argument is passed straight to the service.
    */
   private ReportServiceMoImpl createReportService(RepositoryHistoryDaoImpl historyDao) {
      _historyManager = new AssetUsageHistoryManagerImpl(historyDao,
            new JsonAssetUsageHistorySnapshotSerializerImpl(), new JsonAssetUsageHistorySnapshotDeserializerImpl());
      HistoryDataProviderImpl provider = new HistoryDataProviderImpl(_historyManager);
      return new ReportServiceMoImpl(
            new ReportManagerImpl(new ReportGeneratorFactoryImpl(provider, new AlgorithmFactoryImpl()),
                  new CsvDumpGeneratorFactoryImpl(provider)),
            _historyManager, null);
   }

   @Test
   void reportsProductUtilizationOverHistoryPeriod() throws Exception {
      ReportProductUtilization[] utilizations = queryProducts().getReportProductUtilizations();

      // Both snapshots are for one product, so one utilisation entry.
      assertEquals(1, utilizations.length);
      assertEquals("product-1", utilizations[0].getProduct().getId());
      assertEquals("cpu", utilizations[0].getAggregatedCostUnitsUsage()[0].getUnit().getId());
      // daily maxima 2 and 4 averaged; capacity is the last one
      assertEquals(3, utilizations[0].getAggregatedCostUnitsUsage()[0].getValue());
      // Limit 10 comes from the second snapshot, not the first one's 8.
      assertEquals(10, utilizations[0].getAggregatedCostUnitsLimit()[0].getValue());
   }

   @Test
   void usageDumpIsZippedCsvWithMatchingSignature() throws Exception {
      BlockingFuture<DumpResult> future = new BlockingFuture<>();
      // The dump covers the same window as the product query.
      _reportService.getUsageDump(_start, _end, future);

      // The dump bytes are a zip whose first entry holds the CSV.
      ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(future.get().getDump()));
      ZipEntry entry = zip.getNextEntry();
      assertEquals("licenseUsageReport.csv", entry.getName());
      String csv = new String(zip.readAllBytes(), StandardCharsets.UTF_8);

      // A data row starts with the serial key, then the product name and the cost unit id.
      assertTrue(csv.contains("\n" + SERIAL_KEY + ",Product One,cpu,"), csv);
      // Splitting on newline-plus-key yields one more piece than there are matches, so minus one
      // counts the rows that start with the key: two here.
      assertEquals(2, csv.split("\n" + SERIAL_KEY).length - 1);
      // The last line starting "Signature:," carries the signature as its second comma field.
      int signatureAt = csv.lastIndexOf("\nSignature:,");
      String signature = csv.substring(signatureAt).split(",")[1];
      // The signed content is everything up to, but not including, the newline before the
      // signature line.
      byte[] signed = csv.substring(0, signatureAt).getBytes(StandardCharsets.UTF_8);
      // The expected signature is the base64 text of the SHA-256 digest of those UTF-8 bytes.
      assertEquals(CodecUtil.encodeBase64(MessageDigest.getInstance("SHA-256").digest(signed)), signature);
   }

   @Test
   void usageDumpOfHistoryFromAnotherRepositoryFailsAsTampered() throws Exception {
      // Same repository but id provider "repo-2"; history written under "repo-1" is refused when
      // this service builds the dump.
      ReportServiceMoImpl otherService =
            createReportService(new RepositoryHistoryDaoImpl(_repository, new RepositoryIdProviderImpl("repo-2")));
      BlockingFuture<DumpResult> future = new BlockingFuture<>();
      otherService.getUsageDump(_start, _end, future);

      ExecutionException e = assertThrows(ExecutionException.class, future::get);
      // The fault arrives as the future's cause, and its reason is the dataTampered reason text.
      assertEquals(ReportFault.ReasonType.dataTampered.toString(), ((ReportFault) e.getCause()).getReason());
   }

   @Test
   void clearHistoricalDataEmptiesTheReports() throws Exception {
      BlockingFuture<Void> cleared = new BlockingFuture<>();
      // clearHistoricalData also answers on a future; get() waits until the clearing is done.
      _reportService.clearHistoricalData(cleared);
      cleared.get();

      // With no history left, the same window yields no product entries.
      assertEquals(0, queryProducts().getReportProductUtilizations().length);
   }

   @Test
   void obfuscatorMasksSerialKeysOfEmbeddedOemLicenseResultsOnly() {
      // The two results differ only in product name.
      ReportLicenseResult oem = licenseResult("Product for Embedded OEMs");
      ReportLicenseResult plain = licenseResult("Product One");
      // Both results go into one call; only the one whose product name says Embedded OEMs is
      // changed.
      new LicenseDataObfuscatorImpl().obfuscateDataObject(oem, plain);

      // The first and last key groups are kept and the three middle ones are replaced with X.
      assertArrayEquals(new String[] { "AAAAA-XXXXX-XXXXX-XXXXX-EEEEE" }, serialKeys(oem));
      assertArrayEquals(new String[] { SERIAL_KEY }, serialKeys(plain));
   }

   /**
    * Builds one licence with one serial key and one product utilisation, leaving the product's
    * other fields null or false.
    */
   private static ReportLicenseResult licenseResult(String productName) {
      ReportLicense license = new ReportLicenseImpl(URI.create("urn:license-1"),
            new SerialKeyReportLicenseInfoImpl("License One", new String[] { SERIAL_KEY }));
      ReportProductUtilization productUtilization =
            new ReportProductUtilizationImpl(new ReportProductImpl("product-1", productName), null, false, null);
      ReportLicenseResult result = new ReportLicenseResultImpl();
      result.setReportLicenseUtilizations(new ReportLicenseUtilization[] {
            new ReportLicenseUtilizationImpl(license, new ReportProductUtilization[] { productUtilization }) });
      return result;
   }

   private static String[] serialKeys(ReportLicenseResult result) {
      return ((SerialKeyLicenseInfo) result.getReportLicenseUtilizations()[0].getLicense().getInfo()).getSerialKeys();
   }

   private ReportProductResult queryProducts() throws Exception {
      BlockingFuture<ReportProductResult> future = new BlockingFuture<>();
      _reportService.queryReportProductsUtilizations(_start, _end, future);
      return future.get();
   }

   /**
    * Builds one asset snapshot: one host on one licence with one cpu usage and capacity.
    */
   private static AssetUsage usage(long used, long capacity) {
      AssetUsage.License license = new AssetUsage.License();
      license.setLicenseId("license-1");
      license.setLicenseName("License One");
      license.setSerialKeys(new String[] { SERIAL_KEY });
      AssetUsage.Usage usage = new AssetUsage.Usage();
      usage.setCostUnitId("cpu");
      usage.setCostUnitUsage(used);
      usage.setCostUnitCapacity(capacity);
      AssetUsage assetUsage = new AssetUsage();
      assetUsage.setProductId("product-1");
      assetUsage.setProductName("Product One");
      assetUsage.setAssetId("host-1");
      assetUsage.setAssetScopeId("vc-1");
      assetUsage.setLicense(license);
      assetUsage.setUsages(new AssetUsage.Usage[] { usage });
      return assetUsage;
   }
}
