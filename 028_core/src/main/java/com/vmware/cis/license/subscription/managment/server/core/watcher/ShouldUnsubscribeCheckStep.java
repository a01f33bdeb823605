/*
 * For each compliance watcher type, looks up that type's thresholds in the process configuration
 * and its reset timestamp in the loaded state. It sets the unsubscribe flag when the last passed
 * threshold has EXPIRED severity. The flag is only ever set to true here, so one expired type is
 * enough. All types are compared against one current time, taken at the start.
 */
package com.vmware.cis.license.subscription.managment.server.core.watcher;

import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.ComplianceWatcherProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.Threshold;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A step that checks the defined thresholds of each compliance watcher against its reset
 * timestamp and marks the context for unsubscription when an expired threshold has been reached.
 */
public class ShouldUnsubscribeCheckStep extends ProcessStep<ComplianceWatcherContext> {

   private static final Logger _log =
         LoggerFactory.getLogger(ShouldUnsubscribeCheckStep.class);

   @Override
   public void execute(ComplianceWatcherContext context) throws ExecutionException,
         TerminalException {
      long currentTime = System.currentTimeMillis();
      for (ComplianceWatcherType complianceWatcherType : ComplianceWatcherType.values()) {
         try {
            Collection<Threshold> thresholds =
                  context
                        .getProcessConfiguration()
                        .getThresholds()
                        .get(complianceWatcherType);
            ComplianceWatcherState complianceWatcherState = context.getComplianceWatcherState();
            // A missing state is read as Long.MAX_VALUE, which is the value checkIfExpired uses to
            // skip a type.
            Long resetTimestamp = complianceWatcherState != null
                  ? complianceWatcherState.getResetTimestamps().get(complianceWatcherType)
                  : Long.MAX_VALUE;
            if (checkIfExpired(currentTime, thresholds, resetTimestamp)) {
               context.setShouldUnsubscribe(true);
            }
         } catch (IllegalArgumentException iae) {
            // Logged and skipped, so an error in one type does not stop the checks of the others.
            _log.error(complianceWatcherType.toString()
                  + " Compliance Watcher reported an error: " + iae.toString());
         }
      }
   }

   private boolean checkIfExpired(Long currentTime, Collection<Threshold> thresholds,
         Long resetTimestamp) {
      if (thresholds == null || resetTimestamp == Long.MAX_VALUE) {
         return false;
      }
      Threshold.Severity severity = null;
      for (Threshold threshold : thresholds) {
         // The severity ends as that of the last threshold, in iteration order, whose offset has
         // passed. With reset 1000 and offsets 500 then 2000, at time 2500 only the first has
         // passed; at 3500 both have, and the second one's severity wins.
         if (currentTime > (resetTimestamp + threshold.getOffset())) {
            severity = threshold.getSeverity();
         }
      }
      return Threshold.Severity.EXPIRED.equals(severity);
   }
}
