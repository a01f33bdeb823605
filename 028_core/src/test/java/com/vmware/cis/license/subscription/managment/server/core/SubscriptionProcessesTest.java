/*
 * Integration test that builds license-subscription-core.xml in a Spring context whose parent
 * supplies the system manager, license storage helpers, and AFD and lookup clients. A VC server
 * and a lookup server are started locally, with the VC registered for this node. One context and
 * one in-memory management fixture serve all tests, so subscriptions, usage records and watcher
 * state carry from one test method to the next, and tests that need a subscription call
 * subscribeVc themselves. The tests drive the enforcement, delete and compliance watcher processes
 * directly and judge the outcome by the VC asset's license, the subscription license entities and
 * the usage store. stop() closes the context and restores the lookup-location system property that
 * start() replaced.
 */
package com.vmware.cis.license.subscription.managment.server.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.af.VmAfClient;
import com.vmware.cis.license.common.domain.CloudSubscriptionUtil;
import com.vmware.cis.license.embedded.server.common.repository.impl.InMemoryRepositoryImpl;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.impl.SubscriptionCisLicenseStorageDaoQueryHelperImpl;
import com.vmware.cis.license.embedded.server.core.management.helpers.SystemManagerFixture;
import com.vmware.cis.license.embedded.server.core.management.helpers.impl.SubscriptionLicenseHelperImpl;
import com.vmware.cis.license.embedded.server.core.management.impl.ManagementFixture;
import com.vmware.cis.license.server.common.afd.impl.AfdClientFactoryImpl;
import com.vmware.cis.license.server.common.lookup.impl.AfdLookupClientPoolableObjectFactoryImpl;
import com.vmware.cis.license.server.common.lookup.impl.LookupClientFactoryImpl;
import com.vmware.cis.license.server.common.lookup.impl.LookupServiceInfoProviderImpl;
import com.vmware.cis.license.server.common.provider.impl.EnvoyEndpointsProviderImpl;
import com.vmware.cis.license.server.common.provider.impl.SingleSharedClientStubProviderImpl;
import com.vmware.cis.license.subscription.managment.server.core.common.VcAssetRetriever;
import com.vmware.cis.license.subscription.managment.server.core.delete.DeleteSubscriptionProcess;
import com.vmware.cis.license.subscription.managment.server.core.enforce.EntitlementEnforcementProcess;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.ComplianceWatcherProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.ConfigurationRepository;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.Threshold;
import com.vmware.cis.license.subscription.managment.server.core.process.Process;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessContext;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessController;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessProgressReporter;
import com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.usage.UsageRecordsStore;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherProcessFactory;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherStateStore;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherType;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.lookup.version.internal.version4_0;
import com.vmware.vim.lookup.server.LookupServer;
import com.vmware.vim.query.server.VcServer;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.env.MapPropertySource;

import standin.StandInServers;

/**
 * The one-time processes and the compliance watcher of license-subscription-core.xml over the 021
 * system manager, with this management server found through AFD and the lookup service stand-in.
 */
class SubscriptionProcessesTest {
   /**
    * The same node ID is given to the lookup server registration and to the system manager
    * registration of vc-1, tying the two together.
    */
   private static final String NODE = new VmAfClient("localhost").getLDU();
   private static final String SUBSCRIPTION_LICENSE_TYPE = "SubscriptionLicense";

   @TempDir
   static File _dir;
   private static VcServer _vc;
   private static LookupServer _lookup;
   private static String _lsLocation;
   private static ManagementFixture _management;
   private static SubscriptionCisLicenseStorageDaoQueryHelperImpl _queryHelper;
   private static URI _vcAssetId;
   private static GenericXmlApplicationContext _context;

   @BeforeAll
   static void start() throws Exception {
      _vc = new VcServer(0, null).start();
      _lookup = new LookupServer(0, "site").start();
      StandInServers.registerVc(_lookup, _vc, NODE);
      // The previous lookup location is saved before being replaced, so stop() can put it back; it
      // is replaced before the context is built.
      _lsLocation = System.getProperty(VmAfClient.LS_LOCATION_PROPERTY);
      System.setProperty(VmAfClient.LS_LOCATION_PROPERTY, _lookup.getUri().toString());

      _management = new ManagementFixture(new InMemoryRepositoryImpl());
      _queryHelper = new SubscriptionCisLicenseStorageDaoQueryHelperImpl(_management.storageDao);
      // Registers VC asset vc-1 on NODE; its ID is kept for subscribeVc to assign subscriptions
      // to.
      _vcAssetId = SystemManagerFixture.registerVc(_management.systemManager, "vc-1", NODE);

      // What license-service.xml and license-common.xml give this file
      GenericApplicationContext parent = new GenericApplicationContext();
      AfdClientFactoryImpl afd = new AfdClientFactoryImpl("localhost");
      LookupClientFactoryImpl lookupClients =
            new LookupClientFactoryImpl(version4_0.class, null, Executors.newCachedThreadPool());
      parent.getBeanFactory().registerSingleton("systemManager", _management.systemManager);
      parent.getBeanFactory().registerSingleton("licenseStorageDaoQueryHelper", _queryHelper);
      parent.getBeanFactory().registerSingleton("subscriptionLicenseHelper",
            new SubscriptionLicenseHelperImpl(_management.storageDao));
      parent.getBeanFactory().registerSingleton("afdClientFactory", afd);
      parent.getBeanFactory().registerSingleton("lookupClientFactory", lookupClients);
      parent.getBeanFactory().registerSingleton("envoyEndpointsProvider", new EnvoyEndpointsProviderImpl());
      // This provider is built from the same afd and lookupClients instances registered above.
      parent.getBeanFactory().registerSingleton("lookupServiceInfoProvider", new LookupServiceInfoProviderImpl(
            new SingleSharedClientStubProviderImpl<>(new AfdLookupClientPoolableObjectFactoryImpl(lookupClients, afd))));
      // The parent is refreshed before it becomes the child's parent, so its singletons are ready
      // when the XML context resolves these bean names.
      parent.refresh();

      _context = new GenericXmlApplicationContext();
      _context.setParent(parent);
      // addFirst puts this property ahead of other sources. The
      // PropertySourcesPlaceholderConfigurer registered next resolves the XML's placeholders from
      // these sources, which sends storage to the temporary directory.
      _context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test",
            Collections.singletonMap("license.subscription.storage.dir", _dir.getPath())));
      _context.registerBean(PropertySourcesPlaceholderConfigurer.class);
      // The property source and configurer must be in place before refresh(), which creates the
      // beans from the loaded definitions.
      _context.load("classpath:license-subscription-core.xml");
      _context.refresh();
      // The watcher scheduled at start-up runs within a day; the tests run it themselves
      controller("complianceWatcherProcessController").synchronize(null);
   }

   @AfterAll
   static void stop() throws Exception {
      // Teardown runs in reverse of start(): the context, then the system property, then the
      // servers.
      _context.close();
      // A null saved value means the property was unset, so it is cleared; System.setProperty
      // would throw NullPointerException on a null value.
      if (_lsLocation != null) {
         System.setProperty(VmAfClient.LS_LOCATION_PROPERTY, _lsLocation);
      } else {
         System.clearProperty(VmAfClient.LS_LOCATION_PROPERTY);
      }
      _lookup.stop();
      _vc.stop();
   }

   @Test
   void enforcementRefusesConfigurationsNotSignedByItsKey() throws Exception {
      String payload = b64("{\"subscription\":{\"status\":\"ACTIVE\"}}");
      // Builds a token in JWS compact form, header.payload.signature in unpadded base64url, with
      // an ES256 header and a 64-byte signature of zero bytes. The loop also tries the bare JSON
      // with no signature at all.
      String forged = b64("{\"alg\":\"ES256\",\"kid\":\"subscription-licensing\"}") + "." + payload + "."
            + Base64.getUrlEncoder().withoutPadding().encodeToString(new byte[64]);
      for (String configuration : Arrays.asList(forged, "{\"subscription\":{\"status\":\"ACTIVE\"}}")) {
         RecordingReporter reporter = new RecordingReporter();
         // The Future is awaited for at most 30 seconds, so a hung process fails the test with
         // TimeoutException instead of blocking it.
         Process.Result result = _context.getBean(EntitlementEnforcementProcess.class)
               .applyConfigurationAsync(configuration, reporter).get(30, TimeUnit.SECONDS);

         assertEquals(Process.Result.FAILURE, result);
         // get(0) also requires that reportFailed received at least one error.
         assertEquals("com.vmware.cis.license.subscription.assignment.error.invalid_entitlement_configuration",
               reporter._errors.get(0).getError().getLocalizableMessageKey());
      }
      // Neither rejected configuration may be cached or subscribe the VC.
      assertNull(_context.getBean(ConfigurationRepository.class).getCachedConfigurationContents());
      assertFalse(isVcSubscribed());
   }

   @Test
   void deleteUnsubscribesTheVcAndRemovesItsSubscriptionAndUsage() throws Exception {
      subscribeVc();
      UsageRecordsStore usage = _context.getBean(UsageRecordsStore.class);
      // A usage record for vc-1, with no additional data, gives the delete something to remove
      // besides the subscription.
      usage.create("{}", "vc-1", null);
      RecordingReporter reporter = new RecordingReporter();

      Process.Result result = _context.getBean(DeleteSubscriptionProcess.class)
            .deleteSubscriptionAsync(reporter).get(30, TimeUnit.SECONDS);

      assertEquals(Process.Result.SUCCESS, result);
      // SUCCESS alone is not enough: the reporter must also have seen reportCompleted, and the VC
      // subscription, subscription entities and usage records must all be gone.
      assertTrue(reporter._completed);
      assertFalse(isVcSubscribed());
      assertTrue(_queryHelper.queryLicenseEntitiesByType(SUBSCRIPTION_LICENSE_TYPE).isEmpty());
      assertTrue(usage.getAll().isEmpty());
   }

   @Test
   void complianceWatcherStopsWithoutSubscriptionAndUnsubscribesOnlyWhenExpired() throws Exception {
      ComplianceWatcherStateStore state = _context.getBean(ComplianceWatcherStateStore.class);
      EnumMap<ComplianceWatcherType, Collection<Threshold>> thresholds = new EnumMap<>(ComplianceWatcherType.class);
      // Thresholds are ages since the last reset in milliseconds: WARNING at 0 and EXPIRED at
      // 60000. A reset 1000 ms back passes only WARNING, and one 120000 ms back passes EXPIRED
      // too.
      thresholds.put(ComplianceWatcherType.USAGE_COLLECTION, Arrays.asList(
            new Threshold(Threshold.Severity.WARNING, 0L), new Threshold(Threshold.Severity.EXPIRED, 60000L)));
      ComplianceWatcherProcessConfiguration configuration = new ComplianceWatcherProcessConfiguration(
            new ProcessConfiguration(null, null, null, null), thresholds);
      // All three reset times are offsets from this single reading, giving ages of about 0, 1000
      // and 120000 ms when the watcher runs.
      long now = System.currentTimeMillis();

      // Neither configuration nor subscription: the watcher state goes, the watcher stops
      state.setResetTimestamp(ComplianceWatcherType.USAGE_COLLECTION, now);
      assertEquals(Process.Result.SUCCESS, runWatcher(configuration));
      assertNull(state.readComplianceWatcherState());

      // Subscribed, usage collected a second ago: only the warning is passed
      subscribeVc();
      state.setResetTimestamp(ComplianceWatcherType.USAGE_COLLECTION, now - 1000);
      assertEquals(Process.Result.SUCCESS, runWatcher(configuration));
      assertTrue(isVcSubscribed());

      // Usage collected two minutes ago: expired, the subscription is deleted
      state.setResetTimestamp(ComplianceWatcherType.USAGE_COLLECTION, now - 120000);
      assertEquals(Process.Result.SUCCESS, runWatcher(configuration));
      assertFalse(isVcSubscribed());
   }

   private static Process.Result runWatcher(ComplianceWatcherProcessConfiguration configuration) throws Exception {
      // A new watcher process is created for each run, and call() returns its Result to the
      // caller.
      return _context.getBean(ComplianceWatcherProcessFactory.class).create("compliance-watcher-test", configuration).call();
   }

   /**
    * The raw ProcessController class passed to getBean cannot carry T, hence the unchecked
    * conversion.
    */
   @SuppressWarnings("unchecked")
   private static <T extends ProcessConfiguration> ProcessController<T> controller(String id) {
      return _context.getBean(id, ProcessController.class);
   }

   /**
    * Adds a subscription and assigns it to vc-1's asset; the closing assert fails fast if the VC
    * does not read back as subscribed.
    */
   private static void subscribeVc() throws Exception {
      License subscription = SystemManagerFixture.addVcSubscription(_management.systemManager, "vc-subscription",
            "cpuPackage", 16, "hardEnforced");
      SystemManagerFixture.assign(_management.systemManager, _vcAssetId, subscription.getId());
      assertTrue(isVcSubscribed());
   }

   private static boolean isVcSubscribed() throws Exception {
      // The VC counts as subscribed when the license on its asset, read through VcAssetRetriever,
      // is a subscription license according to CloudSubscriptionUtil.
      return CloudSubscriptionUtil.isSubscriptionLicense(
            _context.getBean(VcAssetRetriever.class).getVcAsset().getInfo().getLicense());
   }

   private static String b64(String text) {
      // Unpadded base64url is the encoding of each JWS part.
      return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
   }

   /**
    * Keeps only the failure errors and the completion flag; task creation, progress and
    * reportFailedWithError are ignored.
    */
   private static class RecordingReporter implements ProcessProgressReporter<Void> {
      final List<ProcessContext.ProcessError> _errors = new ArrayList<>();
      /**
       * volatile so a write made on another thread is visible to the test thread.
       */
      volatile boolean _completed;

      @Override
      public void createTask() {
      }

      @Override
      public void reportChangeInProgress(int progress) {
      }

      @Override
      public void reportCompleted(Void result) {
         _completed = true;
      }

      @Override
      public void reportFailed(Collection<ProcessContext.ProcessError> procErrors) {
         _errors.addAll(procErrors);
      }

      @Override
      public void reportFailedWithError(com.vmware.vapi.std.errors.Error error) {
      }
   }
}
