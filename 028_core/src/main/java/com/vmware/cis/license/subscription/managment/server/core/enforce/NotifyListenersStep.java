/*
 * Announces a finished configuration change to listeners, but only when the run has no recorded
 * error and the context asks for notification. Both configuration listeners receive the same event
 * built from the old and new configurations held in the context. The entitlement synchronization
 * listener is then signalled only when the new configuration defines a compliance watcher
 * threshold for entitlement synchronization.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce;

import com.vmware.cis.license.subscription.managment.server.core.listeners.ComplianceWatcherConfigurationListener;
import com.vmware.cis.license.subscription.managment.server.core.listeners.OperationSuccessEvent;
import com.vmware.cis.license.subscription.managment.server.core.listeners.SubscriptionConfigurationUpdatedEvent;
import com.vmware.cis.license.subscription.managment.server.core.listeners.UsageCollectionConfigurationListener;
import com.vmware.cis.license.subscription.managment.server.core.process.ChangeListener;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherType;

/**
 * {@link ProcessStep Process step} that consumes the new configuration from the
 * context and notifies all the registered listeners for configuration change
 * when no error has been recorded in the context.
 */
class NotifyListenersStep extends ProcessStep<EntitlementEnforcementContext> {

   private final UsageCollectionConfigurationListener _usageCollectionConfigurationListener;
   private final ComplianceWatcherConfigurationListener _complianceWatcherConfigurationListener;
   /**
    * Receives only a success marker for the synchronization operation, not the configurations
    * themselves.
    */
   private final ChangeListener<OperationSuccessEvent> _entitlementSynchronizedListener;

   NotifyListenersStep(
         UsageCollectionConfigurationListener usageCollectionConfigurationListener,
         ComplianceWatcherConfigurationListener complianceWatcherConfigurationListener,
         ChangeListener<OperationSuccessEvent> entitlementSynchronizedListener) {
      _usageCollectionConfigurationListener = usageCollectionConfigurationListener;
      _complianceWatcherConfigurationListener = complianceWatcherConfigurationListener;
      _entitlementSynchronizedListener = entitlementSynchronizedListener;
   }

   @Override
   public void execute(EntitlementEnforcementContext context) {
      // Skipped when an earlier step recorded an error, and always skipped on the synchronous
      // applyConfiguration path, whose context is built with the notify flag set to false.
      if (context.getError() == null && context.shouldNotifyListeners()) {
         notifyListeners(context);
      }
   }

   private void notifyListeners(EntitlementEnforcementContext context) {
      // A single event instance is shared by both configuration listeners.
      SubscriptionConfigurationUpdatedEvent subscriptionConfigurationUpdatedEvent = new SubscriptionConfigurationUpdatedEvent(
            context.getOldSubscriptionConfiguration(), context.getNewSubscriptionConfiguration());

      // These two listeners run unconditionally and in this order, before the synchronization
      // check.
      _usageCollectionConfigurationListener.onChange(subscriptionConfigurationUpdatedEvent);
      _complianceWatcherConfigurationListener.onChange(subscriptionConfigurationUpdatedEvent);
      // Each link in the chain is null-checked, so a configuration without compliance watcher
      // settings or thresholds simply skips the synchronization event; for example, a thresholds
      // map holding only other watcher types also skips it.
      if((context.getNewSubscriptionConfiguration() != null)
            && (context.getNewSubscriptionConfiguration().getComplianceWatcherProcessConfiguration() != null)
            && (context.getNewSubscriptionConfiguration().getComplianceWatcherProcessConfiguration().getThresholds() != null)
            && (context.getNewSubscriptionConfiguration().getComplianceWatcherProcessConfiguration().getThresholds().containsKey(ComplianceWatcherType.ENTITLEMENT_SYNCHRONIZATION))) {
         _entitlementSynchronizedListener.onChange(new OperationSuccessEvent(OperationSuccessEvent.Operation.ENTITLEMENT_SYNCHRONIZATION));
      }
   }
}
