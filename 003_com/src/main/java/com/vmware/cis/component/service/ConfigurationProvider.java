/*
 * Server-side contract for the four configuration operations: each method returns void and
 * delivers its Info or Response through the given AsyncContext instead of a return value. The
 * nested types are inherited from ConfigurationTypes.
 */
package com.vmware.cis.component.service;

/**
 * Server-side interface for the service configuration operations; results
 * are delivered through the given async context.
 * 
 * @see Configuration
 */
public interface ConfigurationProvider extends
        com.vmware.vapi.bindings.Service, ConfigurationTypes {

    /**
     * get takes a serviceId and resourceKey; the other three methods all take an UpdateSpec.
     */
    public void get(
            String serviceId,String resourceKey,
            com.vmware.vapi.bindings.server.AsyncContext<ConfigurationTypes.Info> asyncCtx_);

    public void validate(
            String serviceId, ConfigurationTypes.UpdateSpec config,
            com.vmware.vapi.bindings.server.AsyncContext<ConfigurationTypes.Response> asyncCtx_);

    public void update(
            String serviceId, ConfigurationTypes.UpdateSpec config,
            com.vmware.vapi.bindings.server.AsyncContext<ConfigurationTypes.Response> asyncCtx_);

    public void forceUpdate(
            String serviceId, ConfigurationTypes.UpdateSpec config,
            com.vmware.vapi.bindings.server.AsyncContext<ConfigurationTypes.Response> asyncCtx_);

}
