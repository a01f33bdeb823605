/*
 * Notifies each registered change listener that the subscription configuration is now empty, as
 * part of a delete process. execute first checks the shared context for an error recorded by an
 * earlier step and returns without notifying if one exists. Otherwise it builds one event and
 * passes it to each listener in the collection's iteration order.
 */
package com.vmware.cis.license.subscription.managment.server.core.common;

import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.SubscriptionConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.listeners.SubscriptionConfigurationUpdatedEvent;
import com.vmware.cis.license.subscription.managment.server.core.process.ChangeListener;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessContext;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;
import com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration;

import java.util.Collection;

public class DeleteSubscriptionNotifyListenersStep extends
        ProcessStep<ProcessContext<? extends ProcessConfiguration>> {

    private final Collection<ChangeListener<SubscriptionConfigurationUpdatedEvent>> _processesChangeListeners;

    public DeleteSubscriptionNotifyListenersStep(
            Collection<ChangeListener<SubscriptionConfigurationUpdatedEvent>> processesChangeListeners) {
        _processesChangeListeners = processesChangeListeners;
    }

    @Override
    public void execute(ProcessContext<? extends ProcessConfiguration> context)
            throws ProcessStep.ExecutionException, ProcessStep.TerminalException {
        // make sure that there is no error from any previous step
        if (context.getError() != null) {
            return;
        }

        notifyListeners();
    }

    private void notifyListeners() {
        // The event uses SubscriptionConfiguration.EMPTY for both of its configuration arguments,
        // so listeners get no copy of the configuration as it was before the delete.
        SubscriptionConfigurationUpdatedEvent subscriptionConfigurationUpdatedEvent =
                new SubscriptionConfigurationUpdatedEvent(SubscriptionConfiguration.EMPTY,
                        SubscriptionConfiguration.EMPTY);

        for (ChangeListener<SubscriptionConfigurationUpdatedEvent> singleProcessChangeListener : _processesChangeListeners) {
            // Listeners run synchronously on the calling thread, so a runtime exception from one
            // of them ends the loop and the remaining listeners are not called.
            singleProcessChangeListener.onChange(subscriptionConfigurationUpdatedEvent);
        }
    }
}
