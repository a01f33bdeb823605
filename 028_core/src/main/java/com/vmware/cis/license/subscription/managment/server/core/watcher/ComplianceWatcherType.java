package com.vmware.cis.license.subscription.managment.server.core.watcher;

/**
 * List of different Compliance Watcher types.
 */
public enum ComplianceWatcherType {
   /**
    * Declaration order is the order ShouldUnsubscribeCheckStep evaluates the watchers.
    */
   SUBSCRIPTION_DEACTIVATED,
   ENTITLEMENT_SYNCHRONIZATION,
   USAGE_COLLECTION,
   USAGE_REPORTING
}
