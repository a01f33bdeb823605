package com.vmware.cis.license.subscription.managment.server.core.process;

import com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration;

/**
 * Interface used for implementations that can construct new processes with specified identifier
 * and configuration.
 *
 * @param <T> type of the configuration
 */
public interface ProcessFactory<T extends ProcessConfiguration> {

    /**
     * Constructs new process with the specified identifier and configuration.
     *
     * @param id process identifier
     * @param configuration process configuration
     * @return newly constructed process
     */
    Process create(String id, T configuration);
}
