/*
 * Persists the usage text that CollectUsageProcessStep left in the context, tagging it with the
 * deployment id and the configuration's additional data. It then flags the context as stored for
 * NotifyListenerStep.
 */
package com.vmware.cis.license.subscription.managment.server.core.usage;

import com.vmware.cis.license.subscription.managment.server.core.deployment.DeploymentClient;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.UsageProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoreUsageStep extends ProcessStep<UsageProcessContext> {
   private static final Logger _log = LoggerFactory.getLogger(StoreUsageStep.class);

   private final UsageRecordsStore _usageRecordsStore;
   private final DeploymentClient _deploymentClient;

   public StoreUsageStep(UsageRecordsStore usageRecordsStore, DeploymentClient deploymentClient) {
      _usageRecordsStore = usageRecordsStore;
      _deploymentClient = deploymentClient;
   }

   @Override
   public void execute(UsageProcessContext context) throws ExecutionException, TerminalException {
      String collectedNowUsage = context.getCollectedNowUsage();
      // A null result means the collect step produced nothing, so this step returns without
      // writing and the stored flag stays false.
      if (collectedNowUsage != null) {
         _log.debug("Storing collected usage {}", collectedNowUsage);
         Map<String, Object> additionalData = context.getProcessConfiguration().getAdditionalData();
         String instanceId = _deploymentClient.getDeploymentId();
         try {
            _usageRecordsStore.create(collectedNowUsage, instanceId, additionalData);
            // Set only after create returns, so a failed write never triggers the success
            // notification; the store's StoreException becomes an ExecutionException.
            context.setUsageStored(true);
         } catch (UsageRecordsStore.StoreException e) {
            throw new ExecutionException(e);
         }
         _log.debug("Collected usage stored");
      } else {
         _log.debug("No usage was collected, nothing to store");
      }
   }
}
