package com.vmware.cis.component.service;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;

/**
 * Client view of the configuration service. Each operation (get, validate, update, forceUpdate)
 * comes in four overloads: a blocking call, a blocking call with an InvocationConfig, a call that
 * delivers the result to an AsyncCallback and returns nothing, and the same with an
 * InvocationConfig. The overloads of one operation share their parameters and result type, so a
 * change to one must be made to all four. validate, update and forceUpdate all take a
 * ConfigurationTypes.UpdateSpec and return a ConfigurationTypes.Response. get takes a resource key
 * in place of the spec and returns ConfigurationTypes.Info. This interface also extends
 * ConfigurationTypes, so the nested structure types can be named through Configuration. The
 * asynchronous overloads return void, so results and errors reach the caller only through the
 * callback.
 */
public interface Configuration extends Service, ConfigurationTypes {

    /**
     * Returns configuration information for a service.
     *
     * @param serviceId identifier of the service
     * @param resourceKey key of the resource
     * @return the configuration information
     */
    public ConfigurationTypes.Info get(
        String serviceId, 
        String resourceKey);

    /**
     * @param serviceId identifier of the service
     * @param resourceKey key of the resource
     * @param invocationConfig configuration for the invocation
     * @return the configuration information
     */
    public ConfigurationTypes.Info get(
        String serviceId, 
        String resourceKey, 
        InvocationConfig invocationConfig);

    /**
     * Returns configuration information for a service.
     *
     * @param serviceId identifier of the service
     * @param resourceKey key of the resource
     * @param callback receives the configuration information
     */
    public void get(
        String serviceId, 
        String resourceKey, 
        AsyncCallback<ConfigurationTypes.Info> callback);

    /**
     * @param serviceId identifier of the service
     * @param resourceKey key of the resource
     * @param callback receives the configuration information
     * @param invocationConfig configuration for the invocation
     */
    public void get(
        String serviceId, 
        String resourceKey, 
        AsyncCallback<ConfigurationTypes.Info> callback, 
        InvocationConfig invocationConfig);

    /**
     * Validates the configuration of a service.
     *
     * @param serviceId identifier of the service
     * @param config Configuration information for the service.
     * @return the response
     */
    public ConfigurationTypes.Response validate(
        String serviceId, 
        ConfigurationTypes.UpdateSpec config);

    /**
     * @param serviceId identifier of the service
     * @param config Configuration information for the service.
     * @param invocationConfig configuration for the invocation
     * @return the response
     */
    public ConfigurationTypes.Response validate(
        String serviceId, 
        ConfigurationTypes.UpdateSpec config, 
        InvocationConfig invocationConfig);

    /**
     * Validates the configuration of a service.
     *
     * @param serviceId identifier of the service
     * @param config Configuration information for the service.
     * @param callback receives the response
     */
    public void validate(
        String serviceId, 
        ConfigurationTypes.UpdateSpec config, 
        AsyncCallback<ConfigurationTypes.Response> callback);

    /**
     * @param serviceId identifier of the service
     * @param config Configuration information for the service.
     * @param callback receives the response
     * @param invocationConfig configuration for the invocation
     */
    public void validate(
        String serviceId, 
        ConfigurationTypes.UpdateSpec config, 
        AsyncCallback<ConfigurationTypes.Response> callback, 
        InvocationConfig invocationConfig);

    /**
     * Updates the configuration of a service.
     *
     * @param serviceId identifier of the service
     * @param config Configuration information for the service.
     * @return the response
     */
    public ConfigurationTypes.Response update(
        String serviceId, 
        ConfigurationTypes.UpdateSpec config);

    /**
     * @param serviceId identifier of the service
     * @param config Configuration information for the service.
     * @param invocationConfig configuration for the invocation
     * @return the response
     */
    public ConfigurationTypes.Response update(
        String serviceId, 
        ConfigurationTypes.UpdateSpec config, 
        InvocationConfig invocationConfig);

    /**
     * Updates the configuration of a service.
     *
     * @param serviceId identifier of the service
     * @param config Configuration information for the service.
     * @param callback receives the response
     */
    public void update(
        String serviceId, 
        ConfigurationTypes.UpdateSpec config, 
        AsyncCallback<ConfigurationTypes.Response> callback);

    /**
     * @param serviceId identifier of the service
     * @param config Configuration information for the service.
     * @param callback receives the response
     * @param invocationConfig configuration for the invocation
     */
    public void update(
        String serviceId, 
        ConfigurationTypes.UpdateSpec config, 
        AsyncCallback<ConfigurationTypes.Response> callback, 
        InvocationConfig invocationConfig);

    /**
     * Forces an update of the configuration of a service.
     *
     * @param serviceId identifier of the service
     * @param config Configuration information for the service.
     * @return the response
     */
    public ConfigurationTypes.Response forceUpdate(
        String serviceId, 
        ConfigurationTypes.UpdateSpec config);

    /**
     * @param serviceId identifier of the service
     * @param config Configuration information for the service.
     * @param invocationConfig configuration for the invocation
     * @return the response
     */
    public ConfigurationTypes.Response forceUpdate(
        String serviceId, 
        ConfigurationTypes.UpdateSpec config, 
        InvocationConfig invocationConfig);

    /**
     * Forces an update of the configuration of a service.
     *
     * @param serviceId identifier of the service
     * @param config Configuration information for the service.
     * @param callback receives the response
     */
    public void forceUpdate(
        String serviceId, 
        ConfigurationTypes.UpdateSpec config, 
        AsyncCallback<ConfigurationTypes.Response> callback);

    /**
     * @param serviceId identifier of the service
     * @param config Configuration information for the service.
     * @param callback receives the response
     * @param invocationConfig configuration for the invocation
     */
    public void forceUpdate(
        String serviceId, 
        ConfigurationTypes.UpdateSpec config, 
        AsyncCallback<ConfigurationTypes.Response> callback, 
        InvocationConfig invocationConfig);

}
