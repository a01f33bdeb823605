/*
 * Keeps the usage collection process in step with subscription configuration changes and clears
 * stored usage records on delete. onChange classifies each event by comparing both sides with
 * EMPTY. An update reschedules only when the usage process configuration differs, a deploy always
 * reschedules with the new usage configuration, and a delete reschedules with null and then calls
 * deleteAll on the records store. Controller failures are logged and swallowed.
 */
package com.vmware.cis.license.subscription.managment.server.core.listeners;

import static com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.SubscriptionConfiguration.EMPTY;

import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.SubscriptionConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.UsageProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.process.ChangeListener;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessController;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessControllerException;
import com.vmware.cis.license.subscription.managment.server.core.usage.UsageRecordsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This listener will be called on configuration change, and based in it will try to re-schedule a process to
 * collect the usage data.
 */
public class UsageCollectionConfigurationListener implements ChangeListener<SubscriptionConfigurationUpdatedEvent> {
    private final static Logger _log = LoggerFactory.getLogger(UsageCollectionConfigurationListener.class);

    private final ProcessController<UsageProcessConfiguration> _processController;
    private final UsageRecordsStore _usageRecordsStore;

    public UsageCollectionConfigurationListener(ProcessController<UsageProcessConfiguration> processController, UsageRecordsStore usageRecordsStore) {
        this._processController = processController;
        this._usageRecordsStore = usageRecordsStore;
    }

    @Override
    public void onChange(SubscriptionConfigurationUpdatedEvent configurationUpdated) {
        final SubscriptionConfiguration oldConfiguration = configurationUpdated.getOldConfiguration();
        final SubscriptionConfiguration newConfiguration = configurationUpdated.getNewConfiguration();
        // An EMPTY old side with a non-EMPTY new side is a deploy. An EMPTY new side is a delete
        // whatever the old side holds.
        if  (!EMPTY.equals(oldConfiguration) && !EMPTY.equals(newConfiguration)) {
            final UsageProcessConfiguration oldUsageProcessConfiguration = oldConfiguration.getUsageProcessConfiguration();
            final UsageProcessConfiguration newUsageProcessConfiguration = newConfiguration.getUsageProcessConfiguration();
            // Example: old X with new null reschedules with null. Old null with new null does
            // nothing, and old X with new X does nothing. Any non-null new value that differs from
            // the old one reschedules.
            if ((newUsageProcessConfiguration != null && !newUsageProcessConfiguration.equals(oldUsageProcessConfiguration))
                    || (newUsageProcessConfiguration == null  && oldUsageProcessConfiguration != null)) {
                rescheduleProcess(newUsageProcessConfiguration);
            }
        } else if (!EMPTY.equals(newConfiguration)) {
            // Passes null if the new configuration has no usage section, and the controller
            // receives that null unchanged.
            rescheduleProcess(newConfiguration.getUsageProcessConfiguration());
        } else {
            rescheduleProcess(null);
            // Records are deleted even when the reschedule failed, because rescheduleProcess
            // catches its exception. Nothing here catches an exception thrown by deleteAll itself.
            _usageRecordsStore.deleteAll();
        }
    }

    private void rescheduleProcess(UsageProcessConfiguration configuration) {
        try {
            _processController.synchronize(configuration);
        } catch (ProcessControllerException pce) {
            _log.error("Cannot reschedule Usage Collection process.", pce);
        }
    }
}
