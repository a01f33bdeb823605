package com.vmware.cis.license.subscription.managment.server.core.usage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.af.VmAfClient;
import com.vmware.cis.license.common.misc.CodecUtil;
import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.cis.license.common.serialization.impl.BaseDeserializer;
import com.vmware.cis.license.embedded.server.common.serialization.impl.TamperProofDeserializerWrapperImpl;
import com.vmware.cis.license.server.core.LicenseServer;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.UsageProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessController;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessControllerException;
import com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherStateStore;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherType;
import com.vmware.vim.lookup.server.LookupServer;
import com.vmware.vim.query.server.VcServer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;

import standin.AnalyticsCollectorServer;
import standin.StandInServers;

/**
 * Usage collection of the started licence service: scheduled by its process controller, a run asks
 * this management server's analytics collector (found through AFD and the lookup service) for the usage and
 * stores it as a tamper-proof record.
 */
class UsageCollectionServiceTest {

   @Test
   @SuppressWarnings("unchecked")
   void scheduledRunCollectsFromTheAnalyticsCollectorAndStoresARecord() throws Exception {
      LicenseServer server = LicenseServer.get();
      ApplicationContext context = server.context();
      LookupServer lookup = server.standIns.getLookupServer();
      // The LDU that VmAfClient reports for localhost. Both registrations below use it as their
      // node, and cleanup rebuilds the analytics registration id from it ("analytics-" + node).
      String node = new VmAfClient("localhost").getLDU();
      VcServer vc = new VcServer(0, null).start();
      AnalyticsCollectorServer collector = new AnalyticsCollectorServer(0).start();
      StandInServers.registerVc(lookup, vc, node);
      StandInServers.registerAnalytics(lookup, collector.getUri(), node);
      UsageRecordsStore store = context.getBean("usageRecordsStore", UsageRecordsStore.class);
      ProcessController<UsageProcessConfiguration> controller =
            context.getBean("usageCollectionProcessController", ProcessController.class);
      // Taken before the controller is configured, so a reset timestamp at or after it, asserted
      // later, can only come from this run.
      long start = System.currentTimeMillis();
      // Stays empty if no matching record appears in time; collected.get() then throws
      // NoSuchElementException, after cleanup has run.
      Optional<UsageRecord> collected = Optional.empty();
      try {
         // an interval that is not positive is refused
         assertThrows(ProcessControllerException.class, () -> controller.synchronize(new UsageProcessConfiguration(
               null, "{}", new ProcessConfiguration(0L, null, null, null))));
         // A positive first value, unlike the refused case above. The additional data {tier: gold}
         // and the manifest string are both checked on the stored record afterwards.
         controller.synchronize(new UsageProcessConfiguration(Collections.singletonMap("tier", "gold"),
               "{\"metrics\":[\"vm.count\"]}", new ProcessConfiguration(500L, 10000L, null, null)));
         for (int i = 0; i < 100 && !collected.isPresent(); i++) {
            Thread.sleep(100);
            collected = store.getAll().stream().filter(r -> vc.getInstanceUuid().equals(r.getInstanceId())).findFirst();
         }
      } finally {
         controller.synchronize(null);
         lookup.getServiceRegistration().delete(vc.getInstanceUuid());
         lookup.getServiceRegistration().delete("analytics-" + node);
         collector.close();
         vc.stop();
      }

      UsageRecord record = collected.get();
      // The usage data is JSON text holding the instance id and the manifest. The manifest is kept
      // as a string, so it compares with asText against the exact text that was configured.
      JsonNode usage = new ObjectMapper().readTree(record.getUsageData());
      assertEquals(vc.getInstanceUuid(), usage.get("instanceId").asText());
      assertEquals("{\"metrics\":[\"vm.count\"]}", usage.get("manifest").asText());
      assertEquals("gold", record.getAdditionalData().get("tier"));
      // The run resets the USAGE_COLLECTION watcher, so its reset timestamp is no older than
      // start.
      assertTrue(context.getBean("complianceWatcherStateStore", ComplianceWatcherStateStore.class)
            .readComplianceWatcherState().getResetTimestamps().get(ComplianceWatcherType.USAGE_COLLECTION) >= start);
      // stored with a digest that the tamper-proof reader checks
      byte[] stored = CodecUtil.decodeBase64(store.getAllRecordIdToSerializedRecord().get(record.getId()));
      // The wrapper checks the digest and hands the remaining data to RecordReader.
      TamperProofDeserializerWrapperImpl<UsageRecord> reader = new TamperProofDeserializerWrapperImpl<>(new RecordReader());
      assertEquals(record.getId(), reader.deserializeData(stored).getId());
      // Flipping one bit of the stored bytes must make the digest check fail.
      stored[10] ^= 1;
      assertThrows(DeserializeException.class, () -> reader.deserializeData(stored));
      // Deletes the record so it does not stay in the shared store for other tests.
      store.deleteAll(Collections.singletonList(record.getId()));
   }

   /**
    * Plain Jackson reader of a UsageRecord. It serves only as the inner deserializer of the
    * tamper-proof wrapper.
    */
   private static class RecordReader extends BaseDeserializer<UsageRecord> {
      @Override
      public UsageRecord deserializeData(InputStream inputStream) throws IOException {
         return new ObjectMapper().readValue(inputStream, UsageRecord.class);
      }
   }
}
