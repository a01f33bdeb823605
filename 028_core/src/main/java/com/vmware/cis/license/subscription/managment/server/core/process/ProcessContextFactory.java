package com.vmware.cis.license.subscription.managment.server.core.process;

/**
 * Interface used for implementations that can create a process context
 *
 * @param <T> the process context type to be created
 */
public interface ProcessContextFactory<T extends ProcessContext> {

    /**
     * @return new process context
     */
    T createProcessContext();
}
