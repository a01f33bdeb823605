/*
 * Copies the stored compliance watcher state into the context; a null result means no state has
 * been stored yet, and ShouldUnsubscribeCheckStep then skips every type. Store failures are
 * rethrown as an ExecutionException.
 */
package com.vmware.cis.license.subscription.managment.server.core.watcher;

import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;

/**
 * <code>ProcessStep</code> which loads the Compliance Watcher grace period state from the
 * associated <code>ComplianceWatcherStateStore</code>.
 */
public class LoadStateStep extends ProcessStep<ComplianceWatcherContext> {

   private ComplianceWatcherStateStore _stateStore;

   public LoadStateStep(ComplianceWatcherStateStore stateStore) {
      _stateStore = stateStore;
   }

   @Override
   public void execute(ComplianceWatcherContext context) throws ExecutionException,
         TerminalException {
      try {
         context.setComplianceWatcherState(_stateStore.readComplianceWatcherState());
      } catch (ComplianceWatcherStateStore.StoreException se) {
         throw new ExecutionException("Failed to load grace period state.", se);
      }
   }

}
