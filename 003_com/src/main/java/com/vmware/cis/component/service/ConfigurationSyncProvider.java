package com.vmware.cis.component.service;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.server.InvocationContext;

/**
 * Synchronous-Provider interface for interface Configuration
 */
public interface ConfigurationSyncProvider
        extends Service,
        ConfigurationTypes {

    /**
     * Get the configuration for the service.
     *
     * @param serviceId Component client id
     * @param resourceKey Resource key
     * @return The parameters matching the resource key
     * @throws NotFound if there is no configuration data with the resource
     * key for the component client
     * @throws InternalServerError if some error occurs while retrieving the data
     */
    ConfigurationTypes.Info get(
            String serviceId,
            String resourceKey,
            InvocationContext invocationContext);

    /**
     * Validate the new configuration content for the service.
     *
     * @param serviceId Component client id
     * @param config Configuration data which needs to be validated
     * @return The validation response
     * @throws NotFound if no registered component client is found with the service id
     * @throws InternalServerError if some error occurs while validating the data
     */
    ConfigurationTypes.Response validate(
            String serviceId,
            ConfigurationTypes.UpdateSpec config,
            InvocationContext invocationContext);

    /**
     * Update the configuration data for a service.
     *
     * @param serviceId Component client id
     * @param config Configuration data for the service
     * @return The update response
     * @throws NotFound if no registered component client is found with the service id
     * @throws InternalServerError if some error occurs while updating the data
     */
    ConfigurationTypes.Response update(
            String serviceId,
            ConfigurationTypes.UpdateSpec config,
            InvocationContext invocationContext);

    /**
     * Force the update of the configuration data for a service.
     *
     * @param serviceId Component client id
     * @param config Configuration data for the service
     * @return The update response
     * @throws NotFound if no registered component client is found with the service id
     * @throws InternalServerError if some error occurs while updating the data
     */
    ConfigurationTypes.Response forceUpdate(
            String serviceId,
            ConfigurationTypes.UpdateSpec config,
            InvocationContext invocationContext);
}
