package com.vmware.cis.license.subscription.managment.server.core.process;

import com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration;

/**
 * Interface used for implementations that can provide configuration for a process.
 *
 * @param <T> type of the configuration
 */
public interface ProcessConfigurationProvider<T extends ProcessConfiguration> {

    /**
     *
     * @return process configuration or null if not present
     */
    T get();
}
