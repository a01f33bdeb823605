/*
 * Runs two of the service's background jobs by hand against the one licence service shared by all
 * tests, taken from LicenseServer.get, and checks their results through Spring beans and over
 * HTTP. The first test calls the reachability check and the health update directly, reads the
 * status bean, then fetches the health and resource bundle servlets from the same port as the
 * vmomi endpoint. The second test seeds compliance watcher state, runs a watcher process built by
 * its factory and checks that the state was removed. The tests share the running service, so state
 * one leaves behind is visible to the other.
 */
package com.vmware.cis.license.server.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.license.server.core.healthstatus.HealthStatusManager;
import com.vmware.cis.license.server.core.healthstatus.HealthStatusUpdater;
import com.vmware.cis.license.server.core.reachability.CommonServicesReachabilityChecker;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.DefaultComplianceWatcherProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.process.Process;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherProcessFactory;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherStateStore;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherType;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The background jobs and servlets of the started licence service: the reachability
 * checker and the health status updater run once against the stand-ins, and both servlets answer
 * a GET beside the vmomi endpoint; the compliance watcher cleans up when this node has no
 * management server asset.
 */
public class BackgroundJobsTest {

   @Test
   void reachabilityAndHealthUpdateRunOnceAndTheServletsServeThem() throws Exception {
      LicenseServer server = LicenseServer.get();
      // Called with the current time and before updateHealthStatus, so the health update runs
      // after one reachability check instead of waiting for a scheduled run.
      server.context().getBean(CommonServicesReachabilityChecker.class).checkServicesReachability(new Date());
      server.context().getBean(HealthStatusUpdater.class).updateHealthStatus();
      HealthStatusManager.StatusInfo status = server.context().getBean(HealthStatusManager.class).getStatus();
      assertEquals("GREEN", status.statusCode);
      // Only the first message of the status is checked; any further messages are ignored.
      assertEquals("cis.license.health.ok", status.messages[0].getKey());

      // The body is decoded as UTF-8 and searched as text for the XML status element and the
      // English message, not parsed.
      String health = new String(get(server, "/healthstatus"), StandardCharsets.UTF_8);
      assertTrue(health.contains("<status>GREEN</status>"), health);
      assertTrue(health.contains("The License Service is running normally."), health);

      // The servlet must return the classpath properties file byte for byte; if the resource were
      // absent, getResourceAsStream gives null and readAllBytes throws.
      try (InputStream bundle = getClass().getResourceAsStream("/license-messages.properties")) {
         assertArrayEquals(bundle.readAllBytes(), get(server, "/resourcebundle"));
      }
   }

   @Test
   void complianceWatcherWithNoManagementServerAssetCleansUp() throws Exception {
      LicenseServer server = LicenseServer.get();
      // no management server is registered for this node, and the licence store holds none
      ComplianceWatcherStateStore state = server.context().getBean(ComplianceWatcherStateStore.class);
      // A reset timestamp of now gives the store some watcher state before the run, so the
      // assertNull below shows that the run removed it.
      state.setResetTimestamp(ComplianceWatcherType.USAGE_COLLECTION, System.currentTimeMillis());
      Process.Result result = server.context().getBean(ComplianceWatcherProcessFactory.class)
            .create("watcher-no-asset", DefaultComplianceWatcherProcessConfiguration.getInstance()).call();
      // The run reports SUCCESS even though no management server asset exists; cleaning up counts
      // as success here.
      assertEquals(Process.Result.SUCCESS, result);
      assertNull(state.readComplianceWatcherState());
   }

   /**
    * Opens a connection on the vmomi port via httpUri and asserts 200 before reading, so an error
    * status fails the test before the body is read; returns the raw bytes.
    */
   private static byte[] get(LicenseServer server, String path) throws Exception {
      HttpURLConnection c = (HttpURLConnection) server.httpUri(path).toURL().openConnection();
      assertEquals(200, c.getResponseCode());
      try (InputStream in = c.getInputStream()) {
         return in.readAllBytes();
      }
   }
}
