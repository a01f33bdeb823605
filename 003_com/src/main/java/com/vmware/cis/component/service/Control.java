package com.vmware.cis.component.service;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;

/**
 * The <code>Control</code> interface can start, stop or restart a service
 * and get information about it.
 */
public interface Control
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
     * @throws com.vmware.vapi.std.errors.InvalidElementConfiguration
     * InvalidElementConfiguration
     * @throws com.vmware.vapi.std.errors.NotFound
     * serviceId is not recognized
     * @throws com.vmware.vapi.std.errors.TimedOut
     * Timeout when connecting service
     */
    public void start(
            java.lang.String serviceId
    );
    /**
     * Start a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param config Call configuration object. This can be null.
     * @throws com.vmware.vapi.std.errors.InvalidElementConfiguration
     * InvalidElementConfiguration
     * @throws com.vmware.vapi.std.errors.NotFound
     * serviceId is not recognized
     * @throws com.vmware.vapi.std.errors.TimedOut
     * Timeout when connecting service
     */
    public void start(
            java.lang.String serviceId,
            InvocationConfig config
    );

    /**
     * Start a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param callback Callback that will be invoked upon completion of the call.
     * The parameter is nullable.
     */
    public void start(
            java.lang.String serviceId,
            AsyncCallback<Void> callback
    );
    /**
     * Start a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param callback Callback that will be invoked upon completion of the call.
     * The parameter is nullable.
     * @param config Call configuration object. This can be null.
     */
    public void start(
            java.lang.String serviceId,
            AsyncCallback<Void> callback,
            InvocationConfig config
    );


    /**
     * Stop a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @throws com.vmware.vapi.std.errors.InvalidElementConfiguration
     * InvalidElementConfiguration
     * @throws com.vmware.vapi.std.errors.NotFound
     * serviceId is not recognized
     * @throws com.vmware.vapi.std.errors.TimedOut
     * Timeout when connecting service
     */
    public void stop(
            java.lang.String serviceId
    );
    /**
     * Stop a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param config Call configuration object. This can be null.
     * @throws com.vmware.vapi.std.errors.InvalidElementConfiguration
     * InvalidElementConfiguration
     * @throws com.vmware.vapi.std.errors.NotFound
     * serviceId is not recognized
     * @throws com.vmware.vapi.std.errors.TimedOut
     * Timeout when connecting service
     */
    public void stop(
            java.lang.String serviceId,
            InvocationConfig config
    );

    /**
     * Stop a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param callback Callback that will be invoked upon completion of the call.
     * The parameter is nullable.
     */
    public void stop(
            java.lang.String serviceId,
            AsyncCallback<Void> callback
    );
    /**
     * Stop a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param callback Callback that will be invoked upon completion of the call.
     * The parameter is nullable.
     * @param config Call configuration object. This can be null.
     */
    public void stop(
            java.lang.String serviceId,
            AsyncCallback<Void> callback,
            InvocationConfig config
    );


    /**
     * Restart a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @throws com.vmware.vapi.std.errors.InvalidElementConfiguration
     * InvalidElementConfiguration
     * @throws com.vmware.vapi.std.errors.NotFound
     * serviceId is not recognized
     * @throws com.vmware.vapi.std.errors.TimedOut
     * Timeout when connecting service
     */
    public void restart(
            java.lang.String serviceId
    );
    /**
     * Restart a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param config Call configuration object. This can be null.
     * @throws com.vmware.vapi.std.errors.InvalidElementConfiguration
     * InvalidElementConfiguration
     * @throws com.vmware.vapi.std.errors.NotFound
     * serviceId is not recognized
     * @throws com.vmware.vapi.std.errors.TimedOut
     * Timeout when connecting service
     */
    public void restart(
            java.lang.String serviceId,
            InvocationConfig config
    );

    /**
     * Restart a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param callback Callback that will be invoked upon completion of the call.
     * The parameter is nullable.
     */
    public void restart(
            java.lang.String serviceId,
            AsyncCallback<Void> callback
    );
    /**
     * Restart a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param callback Callback that will be invoked upon completion of the call.
     * The parameter is nullable.
     * @param config Call configuration object. This can be null.
     */
    public void restart(
            java.lang.String serviceId,
            AsyncCallback<Void> callback,
            InvocationConfig config
    );


    /**
     * Get information for a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @return com.vmware.cis.component.service.ControlTypes.Info
     * com.vmware.cis.component.service.ControlTypes.Info
     * @throws com.vmware.vapi.std.errors.InvalidElementConfiguration
     * InvalidElementConfiguration
     * @throws com.vmware.vapi.std.errors.NotFound
     * serviceId is not recognized
     * @throws com.vmware.vapi.std.errors.TimedOut
     * Timeout when connecting service
     */
    public ControlTypes.Info get(
            java.lang.String serviceId
    );
    /**
     * Get information for a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param config Call configuration object. This can be null.
     * @return com.vmware.cis.component.service.ControlTypes.Info
     * com.vmware.cis.component.service.ControlTypes.Info
     * @throws com.vmware.vapi.std.errors.InvalidElementConfiguration
     * InvalidElementConfiguration
     * @throws com.vmware.vapi.std.errors.NotFound
     * serviceId is not recognized
     * @throws com.vmware.vapi.std.errors.TimedOut
     * Timeout when connecting service
     */
    public ControlTypes.Info get(
            java.lang.String serviceId,
            InvocationConfig config
    );

    /**
     * Get information for a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param callback Callback that will be invoked upon completion of the call.
     * The parameter is nullable.
     */
    public void get(
            java.lang.String serviceId,
            AsyncCallback<com.vmware.cis.component.service.ControlTypes.Info> callback
    );
    /**
     * Get information for a service
     *
     * @param serviceId (required) Service identifier.
     * The parameter must be
     * an identifier for the resource type: <tt>com.vmware.cis.component.Service</tt>.
     * When methods return results, the identifiers will be of the resource type:
     * <tt>com.vmware.cis.component.Service</tt>.
     * @param callback Callback that will be invoked upon completion of the call.
     * The parameter is nullable.
     * @param config Call configuration object. This can be null.
     */
    public void get(
            java.lang.String serviceId,
            AsyncCallback<com.vmware.cis.component.service.ControlTypes.Info> callback,
            InvocationConfig config
    );


}
