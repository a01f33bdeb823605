package com.vmware.cis.component.service;

/**
 * The <tt>com.vmware.cis.component.service.health</tt> service provides a
 * unified way to retrieve the health of a service.
 */
public interface Health extends
        com.vmware.vapi.bindings.Service,
        com.vmware.cis.component.service.HealthTypes {

    /**
     *
     * @param _id_ The service id.
     * @return health information of the service
     */
    HealthTypes.Info get(java.lang.String _id_);

    /**
     *
     * @param _id_ The service id.
     * @param ctx Invocation context
     * @return Info
     */
    HealthTypes.Info get(java.lang.String _id_,
            com.vmware.vapi.bindings.client.InvocationConfig ctx);

    /**
     *
     * @param _id_ The service id.
     * @param callback Callback to be called when the operation completes.
     */
    void get(java.lang.String _id_,
            com.vmware.vapi.bindings.client.AsyncCallback<HealthTypes.Info> callback);

    /**
     *
     * @param _id_ The service id.
     * @param callback Callback to be called when the operation completes.
     * @param ctx Invocation context
     */
    void get(java.lang.String _id_,
             com.vmware.vapi.bindings.client.AsyncCallback<HealthTypes.Info> callback,
             com.vmware.vapi.bindings.client.InvocationConfig ctx);

    /**
     *
     * @param _ids_ The set of service IDs for which status are sought.
     * @return mapping between IDs and its corresponding status.
     */
    java.util.Map<java.lang.String, HealthTypes.Info> list(java.util.List<java.lang.String> _ids_);

    /**
     *
     * @param _ids_ The set of service IDs for which status are sought.
     * @param ctx Invocation context
     * @return mapping between IDs and its corresponding status.
     */
    java.util.Map<java.lang.String, HealthTypes.Info> list(java.util.List<java.lang.String> _ids_,
            com.vmware.vapi.bindings.client.InvocationConfig ctx);

    /**
     *
     * @param _ids_ The set of service IDs for which status are sought.
     * @param callback Callback to be called when the operation completes.
     */
    void list(java.util.List<java.lang.String> _ids_,
            com.vmware.vapi.bindings.client.AsyncCallback<java.util.Map<java.lang.String, HealthTypes.Info>> callback);

    /**
     *
     * @param _ids_ The set of service IDs for which status are sought.
     * @param callback Callback to be called when the operation completes.
     * @param ctx Invocation context
     */
    void list(java.util.List<java.lang.String> _ids_,
              com.vmware.vapi.bindings.client.AsyncCallback<java.util.Map<java.lang.String, HealthTypes.Info>> callback,
              com.vmware.vapi.bindings.client.InvocationConfig ctx);
}
