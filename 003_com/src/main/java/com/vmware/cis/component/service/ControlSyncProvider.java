package com.vmware.cis.component.service;

/**
 * Server-side provider of 'com.vmware.cis.component.service.control'.
 */
public interface ControlSyncProvider extends
        com.vmware.vapi.bindings.Service,
        com.vmware.cis.component.service.ControlTypes {

    /**
     *
     * @param _id_ The service id.
     * @param context Invocation context
     */
    void start(java.lang.String _id_,
            com.vmware.vapi.bindings.server.InvocationContext context);

    /**
     *
     * @param _id_ The service id.
     * @param context Invocation context
     */
    void stop(java.lang.String _id_,
            com.vmware.vapi.bindings.server.InvocationContext context);

    /**
     *
     * @param _id_ The service id.
     * @param context Invocation context
     */
    void restart(java.lang.String _id_,
            com.vmware.vapi.bindings.server.InvocationContext context);

    /**
     *
     * @param _id_ The service id.
     * @param context Invocation context
     * @return status information of the service
     */
    ControlTypes.Info get(java.lang.String _id_,
            com.vmware.vapi.bindings.server.InvocationContext context);
}
