package com.vmware.cis.license.subscription.managment.server.core.process;

import com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration;

/**
 * Interface used for implementations that know how to control the process to satisfy the state in
 * which the system should be.
 *
 * @param <CONFIG_TYPE> type of the configuration
 */
public interface ProcessController<CONFIG_TYPE extends ProcessConfiguration> {

    /**
     * Synchronizes the current state of the system with the desired one.
     *
     * @throws ProcessControllerException
     */
    void synchronize() throws ProcessControllerException;

    /**
     * Synchronizes the current state of the system with the desired one.
     *
     * @param configuration configuration to be used for the synchronization
     * @throws ProcessControllerException
     */
    void synchronize(CONFIG_TYPE configuration) throws ProcessControllerException;
}
