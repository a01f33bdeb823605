package com.vmware.cis.license.embedded.server.common.service;

/**
 * Service interface with an init-destroy and start-stop life-cycle.
 */
public interface Service {
    /**
     * The state of the service. Init-destroy and start-stop methods form
     * life-cycle pairs. Start-stop pair is a sub-state of initialized state.
     */
    public enum ServiceState {
        NOT_INITIALIZED, // Not initialized yet, or destroyed.
        INITIALIZED, // Initialized but not started yet.
        STOPPED, // Initialized, started and then stopped.
        STARTED // Started (can be used by clients).
    }

    /**
     * @return The identifier of the service.
     */
    public String getId();

    /**
     * @return The {@link ServiceState}.
     */
    public ServiceState getServiceState();

    /**
     * Start the service. Start executed only if the service is either in {@link ServiceState#INITIALIZED} or
     * {@link ServiceState#STOPPED} state. After the method is done the state will be {@link ServiceState#STARTED}.
     */
    public void start();

    /**
     * Stop the service. Stop executed only if the service is in {@link ServiceState#STARTED} state.
     * After the method is done the state will be {@link ServiceState#STOPPED}.
     */
    public void stop();

    /**
     * Initializes the service. Init executed only if the service is in {@link ServiceState#NOT_INITIALIZED} state.
     * After the method is done the state will be {@link ServiceState#INITIALIZED}.
     */
    public void init();

    /**
     * Destroys the service. Destroy executed only if the service is in {@link ServiceState#INITIALIZED} or
     * {@link ServiceState#STOPPED} state. After the method is done the state will be {@link ServiceState#NOT_INITIALIZED}
     */
    public void destroy();
}
