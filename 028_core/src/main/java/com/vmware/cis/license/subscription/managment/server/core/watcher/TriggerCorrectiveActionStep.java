/*
 * Acts on the earlier checks. When the context is marked for unsubscription it deletes the
 * subscription; otherwise it reapplies the cached subscription configuration contents through the
 * entitlement enforcement process. With no cached contents and no unsubscribe flag, the step does
 * nothing.
 */
package com.vmware.cis.license.subscription.managment.server.core.watcher;

import com.vmware.cis.license.subscription.managment.server.core.delete.DeleteSubscriptionProcess;
import com.vmware.cis.license.subscription.managment.server.core.enforce.EntitlementEnforcementProcess;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deletes the subscription when the context is marked for unsubscription; otherwise reapplies
 * the cached subscription configuration contents, if any.
 */
public class TriggerCorrectiveActionStep extends ProcessStep<ComplianceWatcherContext> {

   private static final Logger _log =
         LoggerFactory.getLogger(TriggerCorrectiveActionStep.class);

   private final EntitlementEnforcementProcess _entitlementEnforcementProcess;
   private final DeleteSubscriptionProcess _deleteSubscriptionProcess;

   public TriggerCorrectiveActionStep(
         EntitlementEnforcementProcess entitlementEnforcementProcess,
         DeleteSubscriptionProcess deleteSubscriptionProcess
   ) {
      _entitlementEnforcementProcess = entitlementEnforcementProcess;
      _deleteSubscriptionProcess = deleteSubscriptionProcess;
   }

   @Override
   public void execute(ComplianceWatcherContext context) throws ExecutionException, TerminalException {
      if (context.shouldUnsubscribe()) {
         _log.info("Compliance Watcher unsubscribes vCenter...");
         // Unsubscription takes precedence, and the cached configuration is not reapplied in this
         // run.
         _deleteSubscriptionProcess.deleteSubscription();
      } else {
         String cachedConfigurationContents = context.getSubscriptionConfigurationContents();
         // Null contents mean InitializeStep found no cached configuration, so there is nothing to
         // reapply.
         if (cachedConfigurationContents != null) {
            _log.debug("Compliance Watcher reapplies cached configuration...");
            _entitlementEnforcementProcess.applyConfiguration(cachedConfigurationContents);
         }
      }
   }
}
