package com.vmware.cis.license.subscription.managment.server.core.watcher;

import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;

/**
 * Terminates the Compliance Watcher process when there is no cached subscription configuration
 * and the vCenter is not on subscription.
 */
public class ShouldCleanupCheckStep extends ProcessStep<ComplianceWatcherContext> {

   @Override
   public void execute(ComplianceWatcherContext context) throws ExecutionException, TerminalException {
      if (checkIfShouldCleanup(context)) {
         throw new TerminalException("vCenter is not on subscription. Compliance Watcher and Usage Collection will be terminated.");
      }
   }

   /**
    * Cleanup happens only when both checks hold: a cached configuration alone keeps the watcher
    * running.
    */
   private boolean checkIfShouldCleanup(ComplianceWatcherContext context) {
      return context.getSubscriptionConfigurationContents() == null
            && !context.isVcSubscribed();
   }
}
