/*
 * Runs the usage service over HTTP in one JVM: a map-backed provider is served by
 * UsageApiInterface on a VapiHttpServer, and a stub from StubFactory calls it. The test checks
 * that list keeps record order. It also checks that an Unauthorized error set by the provider
 * surfaces on the client with its message ID, and that batchDelete removes only the named records
 * once it succeeds.
 */
package com.vmware.cis.license.subscription;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.vapi.bindings.StubFactory;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.standin.VapiHttpClient;
import com.vmware.vapi.standin.VapiHttpServer;
import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vapi.std.errors.Unauthorized;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The usage service: UsageStub calls UsageApiInterface through the vAPI stand-in server.
 */
class UsageRemoteCallTest {

    @Test
    void listAndBatchDeleteTravelThroughStubAndSkeleton() throws Exception {
        // The LinkedHashMap keeps r1 before r2, which the index checks on the listed summaries
        // rely on.
        Map<String, String> records = new LinkedHashMap<>();
        records.put("r1", "{\"cores\":16}");
        records.put("r2", "{\"cores\":8}");
        UsageProvider provider = new UsageProvider() {
            @Override
            public void list(AsyncContext<List<UsageTypes.Summary>> ac) {
                List<UsageTypes.Summary> summaries = new ArrayList<>();
                records.forEach((id, data) -> summaries.add(new UsageTypes.Summary.Builder(id, data).build()));
                ac.setResult(summaries);
            }

            @Override
            public void batchDelete(List<String> usageRecords, AsyncContext<Void> ac) {
                // A batch naming r2 fails before any removal, so after the call with r1 and r2
                // both records remain, as the following size check of 2 confirms.
                if (usageRecords.contains("r2")) {
                    ac.setError(new Unauthorized(Collections.singletonList(new LocalizableMessage(
                            "usage.locked", "r2 is locked", Collections.singletonList("r2"))), null));
                    return;
                }
                records.keySet().removeAll(usageRecords);
                ac.setResult(null);
            }
        };

        // try-with-resources stops the server even if an assertion fails.
        try (VapiHttpServer server = new VapiHttpServer(0).register(new UsageApiInterface(provider)).start()) {
            Usage usage = new StubFactory(new VapiHttpClient(server.getUri())).createStub(Usage.class);

            List<UsageTypes.Summary> listed = usage.list();
            assertEquals(2, listed.size());
            assertEquals("r1", listed.get(0).getUsageRecord());
            assertEquals("{\"cores\":16}", listed.get(0).getData());

            Unauthorized error = assertThrows(Unauthorized.class, () -> usage.batchDelete(List.of("r1", "r2")));
            assertEquals("usage.locked", error.getMessages().get(0).getId());
            assertEquals(2, usage.list().size());

            usage.batchDelete(List.of("r1"));
            // The expected list holds a freshly built Summary, so this passes only if Summary
            // compares by field values.
            assertEquals(List.of(new UsageTypes.Summary.Builder("r2", "{\"cores\":8}").build()), usage.list());
        }
    }
}
