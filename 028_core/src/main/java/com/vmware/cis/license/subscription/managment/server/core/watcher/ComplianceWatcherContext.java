/*
 * Carries the per-run data that the compliance watcher steps pass to one another, on top of the
 * process configuration: the cached subscription configuration contents, the loaded
 * reset-timestamp state and two flags. InitializeStep fills the contents and the subscription
 * flag, and LoadStateStep fills the state. ShouldUnsubscribeCheckStep sets the unsubscribe flag,
 * and TriggerCorrectiveActionStep reads that flag and the contents, so each reader depends on its
 * writer having run earlier. Every setter logs the new value at debug level.
 */
package com.vmware.cis.license.subscription.managment.server.core.watcher;

import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.ComplianceWatcherProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compliance Watcher process context.
 */
public class ComplianceWatcherContext extends
      ProcessContext<ComplianceWatcherProcessConfiguration> {

   private static final Logger _log = LoggerFactory
         .getLogger(ComplianceWatcherContext.class);

   /**
    * Null when the repository has no cached configuration; only in that case does InitializeStep
    * also evaluate the vCenter subscription.
    */
   private String _subscriptionConfigurationContents;
   private ComplianceWatcherState _complianceWatcherState;
   // Set when an expired threshold has been reached; leads to deleting the subscription.
   private boolean _shouldUnsubscribe = false;
   // Whether the vCenter asset carries a subscription license.
   private boolean _isVcSubscribed = false;

   public ComplianceWatcherContext(
         ComplianceWatcherProcessConfiguration processConfiguration) {
      super(processConfiguration);
   }

   public String getSubscriptionConfigurationContents() {
      return _subscriptionConfigurationContents;
   }

   public void setSubscriptionConfigurationContents(
         String subscriptionConfigurationContents) {
      _log.debug("Set subscriptionConfigurationContents = "
            + subscriptionConfigurationContents);
      _subscriptionConfigurationContents = subscriptionConfigurationContents;
   }

   public ComplianceWatcherState getComplianceWatcherState() {
      return _complianceWatcherState;
   }

   /**
    * Package-private, so the state is replaced only by steps in this package such as
    * LoadStateStep; null is allowed and means no state was stored.
    */
   void setComplianceWatcherState(ComplianceWatcherState complianceWatcherState) {
      _log.debug("Set complianceWatcherState = "
            + complianceWatcherState);
      _complianceWatcherState = complianceWatcherState;
   }

   public boolean isVcSubscribed() {
      return _isVcSubscribed;
   }

   public void setIsVcSubscribed(boolean isVcSubscribed) {
      _log.debug("Set isVcSubscribed = " + isVcSubscribed);
      _isVcSubscribed = isVcSubscribed;
   }

   public boolean shouldUnsubscribe() {
      return _shouldUnsubscribe;
   }

   public void setShouldUnsubscribe(boolean shouldUnsubscribe) {
      _log.debug("Set shouldUnsubscribe = " + shouldUnsubscribe);
      _shouldUnsubscribe = shouldUnsubscribe;
   }
}
