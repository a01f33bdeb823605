/*
 * Reporting step of the usage process: it tells the listener about a successful USAGE_COLLECTION
 * only when StoreUsageStep has marked the context as stored.
 */
package com.vmware.cis.license.subscription.managment.server.core.usage;

import com.vmware.cis.license.subscription.managment.server.core.listeners.OperationSuccessEvent;
import com.vmware.cis.license.subscription.managment.server.core.process.ChangeListener;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotifyListenerStep extends ProcessStep<UsageProcessContext> {
   private static final Logger _log = LoggerFactory.getLogger(NotifyListenerStep.class);

   private ChangeListener<OperationSuccessEvent> _usageCollectedListener;

   NotifyListenerStep(ChangeListener<OperationSuccessEvent> usageCollectedListener) {
      _usageCollectedListener = usageCollectedListener;
   }

   @Override
   public void execute(UsageProcessContext context) {
      // When nothing was collected or storing did not complete, no event fires, though the
      // completion message is still logged.
      if (context.isUsageStored()) {
         _usageCollectedListener
            .onChange(new OperationSuccessEvent(OperationSuccessEvent.Operation.USAGE_COLLECTION));
      }
      _log.debug("Usage collection process completed successfully.");
   }
}
