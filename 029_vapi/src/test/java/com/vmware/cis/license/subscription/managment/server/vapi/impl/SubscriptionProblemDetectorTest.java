/*
 * Checks SubscriptionProblemDetector against a compliance watcher state persisted under a
 * temporary directory, with the detector's clock pinned to NOW. Each scenario writes a state whose
 * reset times are offsets back from NOW. It then asks for the problem under either the empty
 * configuration or one built by configuration from a threshold map. The expected message ids and
 * arguments show how days elapsed and days left are derived from those offsets.
 */
package com.vmware.cis.license.subscription.managment.server.vapi.impl;

import static com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherType.SUBSCRIPTION_DEACTIVATED;
import static com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherType.USAGE_REPORTING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.vmware.cis.license.embedded.server.core.subscription.client.impl.ProductDetailsData;
import com.vmware.cis.license.subscription.AssignmentTypes.Problem;
import com.vmware.cis.license.subscription.AssignmentTypes.ProblemLevel;
import com.vmware.cis.license.subscription.AssignmentTypes.ProblemType;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.ComplianceWatcherProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.SubscriptionConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.SubscriptionDetails;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.Threshold;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.UsageProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.storage.FileSystemStorage;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherState;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherStatePersistentStore;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherType;
import com.vmware.vapi.bindings.LocalizableMessageFactory;
import com.vmware.vapi.l10n.TemplateFormatter;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The problem the assignment info reports from the compliance watchers' reset times: default
 * thresholds for an empty configuration, the configured ones otherwise, the issue closest to
 * expiry winning.
 */
class SubscriptionProblemDetectorTest {
   /**
    * 1000 days after the epoch, so every daysAgo offset used here stays positive.
    */
   private static final long NOW = TimeUnit.DAYS.toMillis(1000);
   /**
    * Built from the license-messages bundle on the class path; only message ids and arguments are
    * compared, never rendered text.
    */
   private final LocalizableMessageFactory messages =
         new LocalizableMessageFactory(ResourceBundle.getBundle("license-messages"), new TemplateFormatter());

   /**
    * A fresh directory per test, so the store starts with no watcher state.
    */
   @TempDir
   Path dir;

   @Test
   void problemFromWatcherState() throws Exception {
      // The store persists the state as files under dir, and the detector reads the state back
      // from that store.
      ComplianceWatcherStatePersistentStore store = new ComplianceWatcherStatePersistentStore(new FileSystemStorage(dir.toFile()));
      // Overriding getCurrentTime pins the detector's clock to NOW, so elapsed days come out as
      // whole numbers.
      SubscriptionProblemDetector detector = new SubscriptionProblemDetector(store) {
         @Override
         long getCurrentTime() {
            return NOW;
         }
      };
      // no watcher state yet: no problem
      assertNull(detector.checkForComplianceProblem(SubscriptionConfiguration.EMPTY, messages));

      // account unconfirmed for 10 days; empty configuration: default thresholds (critical at once, expired at 30 days)
      store.updateComplianceWatcherState(new ComplianceWatcherState(daysAgo(10), NOW, NOW, NOW));
      // The other three reset times are NOW, so only the account watcher has time elapsed.
      Problem problem = detector.checkForComplianceProblem(SubscriptionConfiguration.EMPTY, messages);
      assertEquals(ProblemType.ACCOUNT, problem.getType());
      assertEquals(ProblemLevel.CRITICAL, problem.getLevel());
      assertEquals("com.vmware.cis.license.subscription.problem.account.expiring", problem.getMessage().getId());
      // Worked: 10 days elapsed since the reset; the 30-day expiry minus 10 leaves 20. The level
      // is CRITICAL because the critical threshold is at 0.
      assertEquals(Arrays.asList("10", "20"), problem.getMessage().getArgs());

      // account unconfirmed for 2 days (28 left); usage unreported for 3 days with warning at 1, expiry at 8 days:
      // the issue with fewer days left wins
      EnumMap<ComplianceWatcherType, Collection<Threshold>> thresholds = new EnumMap<>(ComplianceWatcherType.class);
      // The account thresholds match the defaults described above, so only the usage-reporting
      // thresholds differ from the empty case.
      thresholds.put(SUBSCRIPTION_DEACTIVATED, Arrays.asList(new Threshold(Threshold.Severity.CRITICAL, 0L),
            new Threshold(Threshold.Severity.EXPIRED, TimeUnit.DAYS.toMillis(30))));
      thresholds.put(USAGE_REPORTING, Arrays.asList(new Threshold(Threshold.Severity.WARNING, TimeUnit.DAYS.toMillis(1)),
            new Threshold(Threshold.Severity.EXPIRED, TimeUnit.DAYS.toMillis(8))));
      // The account was reset 2 days ago and usage reporting 3 days ago; the other two are at NOW.
      store.updateComplianceWatcherState(new ComplianceWatcherState(daysAgo(2), NOW, NOW, daysAgo(3)));
      problem = detector.checkForComplianceProblem(configuration(thresholds), messages);
      // Account: 30 − 2 = 28 days left. Usage reporting: 8 − 3 = 5 days left. The 5 is fewer, so
      // connectivity wins, even though the account issue would be CRITICAL.
      assertEquals(ProblemType.CONNECTIVITY, problem.getType());
      // 3 days is past the 1-day warning, and no critical threshold is set for usage reporting, so
      // the level is WARNING.
      assertEquals(ProblemLevel.WARNING, problem.getLevel());
      assertEquals("com.vmware.cis.license.subscription.problem.connectivity.report.expiring", problem.getMessage().getId());
      // The arguments are days elapsed (3) and days left (8 − 3 = 5), as strings.
      assertEquals(Arrays.asList("3", "5"), problem.getMessage().getArgs());
   }

   /**
    * NOW minus the given number of whole days, in milliseconds.
    */
   private static long daysAgo(long days) {
      return NOW - TimeUnit.DAYS.toMillis(days);
   }

   /**
    * An anonymous configuration carrying only the watcher process configuration with the given
    * thresholds. Every other getter returns null and validate does nothing.
    */
   private static SubscriptionConfiguration configuration(EnumMap<ComplianceWatcherType, Collection<Threshold>> thresholds) {
      ComplianceWatcherProcessConfiguration watcher =
            new ComplianceWatcherProcessConfiguration(new ProcessConfiguration(1L, 1L, 1L, 1), thresholds);
      return new SubscriptionConfiguration() {
         @Override
         public SubscriptionDetails getSubscriptionDetails() {
            return null;
         }

         @Override
         public ProductDetailsData[] getProductsDetails() {
            return null;
         }

         @Override
         public UsageProcessConfiguration getUsageProcessConfiguration() {
            return null;
         }

         @Override
         public ComplianceWatcherProcessConfiguration getComplianceWatcherProcessConfiguration() {
            return watcher;
         }

         @Override
         public void validate() {
         }
      };
   }
}
