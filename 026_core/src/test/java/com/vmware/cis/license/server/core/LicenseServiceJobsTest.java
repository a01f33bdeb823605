/*
 * Calls the vmomi services of the running licence service through client stubs, each client logged
 * in by an SSO token or, in the session test, by password. Every test uses the one service that
 * LicenseServer.get starts, so the data one test writes is seen by the rest; the system management
 * test unregisters its assets and the report test re-initialises the history it cleared. Some
 * setup and clearing go straight to Spring beans (the system manager, notification manager, report
 * managed object and history DAO) instead of through vmomi. Results are checked by name or id and
 * by the fault type thrown.
 */
package com.vmware.cis.license.server.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.license.embedded.server.core.history.dao.impl.RepositoryHistoryDaoImpl;
import com.vmware.cis.license.embedded.server.core.management.helpers.SystemManagerFixture;
import com.vmware.cis.license.embedded.server.core.management.impl.SystemManagerImpl;
import com.vmware.cis.license.embedded.server.core.management.impl.ManagementFixture;
import com.vmware.cis.license.embedded.server.core.notification.NotificationManager;
import com.vmware.cis.license.embedded.server.core.reporting.vmomi.ReportServiceMoImpl;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.SessionManagementService;
import com.vmware.vim.binding.cis.license.fault.NotAuthenticatedFault;
import com.vmware.vim.binding.cis.license.management.AssetManagementService;
import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.LicenseUpdateSpec;
import com.vmware.vim.binding.cis.license.management.ManagementData;
import com.vmware.vim.binding.cis.license.management.SystemManagementService;
import com.vmware.vim.binding.cis.license.notification.Notification;
import com.vmware.vim.binding.cis.license.notification.NotificationService;
import com.vmware.vim.binding.cis.license.report.HistoricalData;
import com.vmware.vim.binding.cis.license.report.ReportService;
import com.vmware.vim.binding.impl.cis.license.AssetIdentifierImpl;
import com.vmware.vim.binding.impl.cis.license.management.AssetUpdateSpecImpl;
import com.vmware.vim.binding.impl.cis.license.management.ManagementDataImportSpecImpl;
import com.vmware.vim.binding.impl.cis.license.management.SerialKeyLicenseAddSpecImpl;
import com.vmware.vim.binding.impl.cis.license.management.SerialKeyLicenseUpdateSpecImpl;
import com.vmware.vim.binding.impl.cis.license.notification.NotificationSearchSpecImpl;
import com.vmware.vim.binding.impl.cis.license.report.HistoricalDataImportSpecImpl;
import com.vmware.vim.binding.cis.license.fault.ManagementFault;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The vmomi jobs of the started licence service, called through vmomi client stubs
 * logged in by SSO token: "admin" is in the licence administrators' group, "user" is not.
 */
public class LicenseServiceJobsTest {
   /**
    * Set once in start and shared by all tests of this class.
    */
   private static LicenseServer _server;

   /**
    * LicenseServer.get is synchronized and creates the service only when none exists, so other
    * test classes in the same JVM reuse this instance.
    */
   @BeforeAll
   static void start() throws Exception {
      _server = LicenseServer.get();
   }

   /**
    * Builds a stub from the managed object type and id, as LicenseServer.sessionService and
    * systemService do for their services.
    */
   private static AssetManagementService assetService(Client c) {
      return LicenseServer.stub(c, AssetManagementService.class,
            "CisLicenseManagementAssetManagementService", "cis.license.management.AssetManagementService");
   }

   @Test
   void systemManagementServesLicencesAssetsAndDataButRefusesSerialKeys() throws Exception {
      // A fresh client logged in by the admin token; the admin is in the licence administrators'
      // group.
      SystemManagementService admin = LicenseServer.systemService(_server.vmomiClient("admin"));
      assertNotNull(admin.querySystemTime());
      LicenseAddSpec[] serialKey = { new SerialKeyLicenseAddSpecImpl("key", new String[] { "AAAAA-BBBBB-CCCCC-DDDDD-EEEEE" }) };
      // Adding a serial key must fail with a ManagementFault; previewLicenses below is only
      // required to throw some exception.
      assertInstanceOf(ManagementFault.class, assertThrows(Exception.class, () -> admin.addLicenses(serialKey)));
      assertThrows(Exception.class, () -> admin.previewLicenses(serialKey));

      // subscriptions come in through the subscription service (it assigns them to a management server);
      // here straight through the manager
      SystemManagerImpl manager = _server.context().getBean(SystemManagerImpl.class);
      // The management server and the subscription are created through the manager bean, not
      // vmomi, and the subscription is then assigned to that server.
      URI vc = SystemManagerFixture.registerVc(manager, "vc-j51", "vc-j51");
      License subscription = SystemManagerFixture.addVcSubscription(manager, "J5.1 subscription", "vm", 10, "hardEnforced");
      SystemManagerFixture.assign(manager, vc, subscription.getId());
      // new serial keys for a licence are decoded by the key checker, which refuses them
      SerialKeyLicenseUpdateSpecImpl rekey = new SerialKeyLicenseUpdateSpecImpl();
      rekey.setLicenseId(subscription.getId());
      rekey.setSerialKeys(new String[] { "AAAAA-BBBBB-CCCCC-DDDDD-EEEEE" });
      // The fault must be a ManagementFault whose reason is "decoderError", so a refusal for any
      // other reason fails the test.
      ManagementFault refused = assertInstanceOf(ManagementFault.class,
            assertThrows(Exception.class, () -> admin.updateLicenses(new LicenseUpdateSpec[] { rekey })));
      assertEquals("decoderError", refused.getReason());
      // The host asset is registered through a separate admin client and is placed under the
      // vc-j51 server registered above.
      URI host = assetService(_server.vmomiClient("admin")).registerAsset(
            ManagementFixture.asset("j51-host", "vc-j51", ManagementFixture.FAMILY));

      // Every search is called with a null spec; the test only requires the results to include
      // what it created, or to be non-empty.
      assertTrue(names(admin.searchLicenses(null)).contains("J5.1 subscription"));
      assertTrue(admin.searchLicenseUtilizations(null).length > 0);
      assertTrue(Arrays.stream(admin.searchAssets(null)).anyMatch(a -> a.getId().equals(host)));
      assertTrue(admin.searchProducts(null).length > 0);
      assertNotNull(admin.queryLicenseDescriptions());

      // Round trip: the exported data is imported unchanged, and the subscription must still be
      // found afterwards.
      ManagementData exported = admin.exportManagementData(null);
      ManagementDataImportSpecImpl reimport = new ManagementDataImportSpecImpl();
      reimport.setData(exported);
      admin.importManagementData(reimport);
      assertTrue(names(admin.searchLicenses(null)).contains("J5.1 subscription"));

      // a caller outside the administrators' group gets the searches through the masking wrapper
      SystemManagementService user = LicenseServer.systemService(_server.vmomiClient("user"));
      // A caller outside the administrators' group must still see the licence name and the asset
      // id in its results.
      assertTrue(names(user.searchLicenses(null)).contains("J5.1 subscription"));
      assertTrue(Arrays.stream(user.searchAssets(null)).anyMatch(a -> a.getId().equals(host)));
      // the other tests of the started service find no management server asset of this one
      admin.unregisterAssets(new URI[] { vc, host });
   }

   @Test
   void assetManagementRegistersFindsUpdatesAndUnregisters() throws Exception {
      // registerAsset returns the URI that later identifies the asset in searches, updates and
      // removal.
      AssetManagementService assets = assetService(_server.vmomiClient("admin"));
      URI host = assets.registerAsset(ManagementFixture.asset("j52-host", "vc-j52", ManagementFixture.FAMILY));
      // Finding the asset by its identifier pair must give back the same URI that registration
      // returned.
      assertEquals(host, assets.searchAssetByIdentifier(new AssetIdentifierImpl("j52-host", "vc-j52")).getId());
      AssetUpdateSpecImpl update = new AssetUpdateSpecImpl();
      update.setName("renamed");
      // The update spec sets only the name; the read back checks that the new name is stored.
      assets.updateAsset(host, update);
      Asset found = assets.searchAsset(host);
      assertEquals("renamed", found.getInfo().getName());
      assets.unregisterAsset(host);
      // After removal, a lookup by the old URI must throw.
      assertThrows(Exception.class, () -> assets.searchAsset(host));
   }

   @Test
   void reportsUsageDumpAndHistoryExportImportClear() throws Exception {
      ReportService reports = LicenseServer.stub(_server.vmomiClient("admin"), ReportService.class,
            "CisLicenseReportReportService", "cis.license.report.ReportService");
      // A seven-day window ending now; start is a clone so moving it back does not move end.
      Calendar end = Calendar.getInstance();
      Calendar start = (Calendar) end.clone();
      start.add(Calendar.DAY_OF_YEAR, -7);
      assertNotNull(reports.queryReportProductsUtilizations(start, end).getReportProductUtilizations());

      // The dump is a zip; its first entry must be licenseUsageReport.csv, and reading the zip
      // stream gives that entry's bytes, which must contain a line starting "Signature:,".
      ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(reports.getUsageDump(start, end).getDump()));
      assertEquals("licenseUsageReport.csv", zip.getNextEntry().getName());
      assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains("\nSignature:,"));

      HistoricalData history = reports.exportHistoricalData(null);
      // History is exported and imported back unchanged; the test only requires that neither call
      // throws.
      reports.importHistoricalData(new HistoricalDataImportSpecImpl(history));

      BlockingFuture<Void> cleared = new BlockingFuture<>();
      // Cleared through the managed object bean with a future rather than the client stub; get
      // waits for completion before the count is checked.
      _server.context().getBean("reportServiceMo", ReportServiceMoImpl.class).clearHistoricalData(cleared);
      cleared.get();
      // With the history cleared, the same seven-day window must report no product utilizations.
      assertEquals(0, reports.queryReportProductsUtilizations(start, end).getReportProductUtilizations().length);
      // as ConfigCli --initHistory after a clean install
      _server.context().getBean("historyDao", RepositoryHistoryDaoImpl.class).initHistory();
   }

   @Test
   void notificationsAddedByTheServiceAreSearched() throws Exception {
      // The notification is added in-process with a null second argument, and its sequence id is
      // used for the search below.
      Notification added = _server.context().getBean(NotificationManager.class)
            .addNotification("license.j54", null);
      NotificationService notifications = LicenseServer.stub(_server.vmomiClient("user"), NotificationService.class,
            "CisLicenseNotificationNotificationService", "cis.license.notification.NotificationService");
      // The search runs as "user", outside the administrators' group, and checks the type of the
      // first result only.
      Notification[] found = notifications.searchNotifications(new NotificationSearchSpecImpl(added.getSequenceId())).getNotifications();
      assertEquals("license.j54", found[0].getType());
   }

   @Test
   void sessionsLogInByPasswordAndOut() throws Exception {
      // A null user skips the token login, so this client starts with no session.
      Client anonymous = _server.vmomiClient(null);
      SessionManagementService sessions = LicenseServer.sessionService(anonymous);
      sessions.login("user", LicenseServer.PASSWORD);
      // Password login on the session stub is enough for another stub of the same client to be
      // served.
      assertNotNull(LicenseServer.systemService(anonymous).querySystemTime());
      sessions.logout();
      // After logout the same client is refused with NotAuthenticatedFault.
      assertInstanceOf(NotAuthenticatedFault.class,
            assertThrows(Exception.class, () -> LicenseServer.systemService(anonymous).querySystemTime()));
   }

   /**
    * Keeps the order of the array; a licence info with no name gives a null entry.
    */
   private static java.util.List<String> names(License[] licenses) {
      return Arrays.stream(licenses).map(l -> l.getInfo().getName()).collect(java.util.stream.Collectors.toList());
   }
}
