package com.vmware.cis.component.service;

/**
 * Server-side provider of 'com.vmware.cis.component.service.health' <p>
 *
 * The <tt>com.vmware.cis.component.service.health</tt> service provides a unified way
 * to retrieve the health of a service.
 */
public interface HealthProvider extends
        com.vmware.vapi.bindings.Service,
        com.vmware.cis.component.service.HealthTypes {

    /**
     *
     * @param _id_ The service id.
     * @param ctx Async context
     */
    void get(java.lang.String _id_,
            com.vmware.vapi.bindings.server.AsyncContext<HealthTypes.Info> ctx);

    /**
     *
     * @param _ids_ The set of service IDs for which status are sought.
     * @param ctx Async context
     */
    void list(java.util.List<java.lang.String> _ids_,
            com.vmware.vapi.bindings.server.AsyncContext<java.util.Map<java.lang.String, HealthTypes.Info>> ctx);
}
