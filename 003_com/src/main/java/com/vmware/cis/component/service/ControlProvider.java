package com.vmware.cis.component.service;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.server.AsyncContext;

/**
 * Provider side of the <code>Control</code> interface, which can start, stop or
 * restart a service and get information about it.
 */
public interface ControlProvider
    extends
        Service,
        ControlTypes
{


    /**
     * Start a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param ctx context through which the result of the call is reported
     * @throws com.vmware.vapi.std.errors.InvalidElementConfiguration
     * InvalidElementConfiguration
     * @throws com.vmware.vapi.std.errors.NotFound
     * serviceId is not recognized
     * @throws com.vmware.vapi.std.errors.TimedOut
     * Timeout when connecting service
     */
    public void start(
            java.lang.String serviceId,
            AsyncContext<java.lang.Void> ctx
    );

    /**
     * Stop a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param ctx context through which the result of the call is reported
     * @throws com.vmware.vapi.std.errors.InvalidElementConfiguration
     * InvalidElementConfiguration
     * @throws com.vmware.vapi.std.errors.NotFound
     * serviceId is not recognized
     * @throws com.vmware.vapi.std.errors.TimedOut
     * Timeout when connecting service
     */
    public void stop(
            java.lang.String serviceId,
            AsyncContext<java.lang.Void> ctx
    );

    /**
     * Restart a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param ctx context through which the result of the call is reported
     * @throws com.vmware.vapi.std.errors.InvalidElementConfiguration
     * InvalidElementConfiguration
     * @throws com.vmware.vapi.std.errors.NotFound
     * serviceId is not recognized
     * @throws com.vmware.vapi.std.errors.TimedOut
     * Timeout when connecting service
     */
    public void restart(
            java.lang.String serviceId,
            AsyncContext<java.lang.Void> ctx
    );

    /**
     * Get information for a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param ctx context through which the result of the call is reported
     * @throws com.vmware.vapi.std.errors.InvalidElementConfiguration
     * InvalidElementConfiguration
     * @throws com.vmware.vapi.std.errors.NotFound
     * serviceId is not recognized
     * @throws com.vmware.vapi.std.errors.TimedOut
     * Timeout when connecting service
     */
    public void get(
            java.lang.String serviceId,
            AsyncContext<com.vmware.cis.component.service.ControlTypes.Info> ctx
    );

}
