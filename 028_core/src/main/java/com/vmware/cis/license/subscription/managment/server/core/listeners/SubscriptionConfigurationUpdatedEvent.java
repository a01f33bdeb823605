/*
 * Immutable pair of the configurations before and after a change. The configuration listeners
 * compare each side with SubscriptionConfiguration.EMPTY to tell update, deploy and delete apart.
 */
package com.vmware.cis.license.subscription.managment.server.core.listeners;

import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.SubscriptionConfiguration;

import org.apache.commons.lang.builder.EqualsBuilder;

public class SubscriptionConfigurationUpdatedEvent {
    private final SubscriptionConfiguration _oldConfiguration;
    private final SubscriptionConfiguration _newConfiguration;

    public SubscriptionConfigurationUpdatedEvent(SubscriptionConfiguration oldConfiguration, SubscriptionConfiguration newConfiguration) {
        this._oldConfiguration = oldConfiguration;
        this._newConfiguration = newConfiguration;
    }

    public SubscriptionConfiguration getOldConfiguration() {
        return _oldConfiguration;
    }

    public SubscriptionConfiguration getNewConfiguration() {
        return _newConfiguration;
    }

    @Override
    public boolean equals(Object obj) {
        // reflectionEquals compares both fields of the two objects using their own equals, so two
        // events with equal old and equal new configurations are equal.
        return EqualsBuilder.reflectionEquals(this, obj);
    }
}
