/*
 * Runs the usage collection call of the process. It reads the manifest from the context's
 * configuration, passes it to a data app agent client and saves the returned text in the context
 * for StoreUsageStep. The client is built from the factory on first use and reused afterwards.
 */
package com.vmware.cis.license.subscription.managment.server.core.usage;

import com.vmware.cis.license.subscription.managment.server.core.dataapp.agent.client.DataAppAgentClient;
import com.vmware.cis.license.subscription.managment.server.core.dataapp.agent.client.DataAppAgentClientFactory;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CollectUsageProcessStep extends ProcessStep<UsageProcessContext> {
   private static final Logger _log = LoggerFactory.getLogger(CollectUsageProcessStep.class);

   private final DataAppAgentClientFactory _clientFactory;
   private DataAppAgentClient _client;

   public CollectUsageProcessStep(DataAppAgentClientFactory clientFactory) {
      super("collect-usage-step");

      _clientFactory = clientFactory;
   }

   @Override
   public synchronized void execute(UsageProcessContext context) throws ExecutionException {
      String manifest = context.getManifest();
      if (_log.isDebugEnabled()) {
         _log.debug(String.format("Executing usage collection with manifest: [%s]", manifest));
      }
      try {
         String result = getClient().collect(manifest);
         context.setCollectedNowUsage(result);
      } catch (RuntimeException e) {
         throw new ExecutionException(e);
      }
   }

   private DataAppAgentClient getClient() {
      if (_client == null) {
         _client = _clientFactory.create();
      }
      return _client;
   }
}
