package com.vmware.cis.component.service.configuration;

/**
 * Service provider interface for Definition.
 */
public interface DefinitionProvider extends com.vmware.vapi.bindings.Service, DefinitionTypes {

    /**
     * Set or update service's configuration definition.
     * 
     * @param serviceId Identifier of the service. The parameter must be an
     *            identifier for the resource type: ``com.vmware.cis.component.Service``.
     * @param configDef Service's configuration definition
     * @throws com.vmware.vapi.std.errors.NotFound if a service with the given
     *            identifier can't be found.
     */
    public void set(String serviceId,
                    java.util.List<SetSpec> configDef,
                    com.vmware.vapi.bindings.server.AsyncContext<Void> ctx);

    /**
     * List configuration definitions per service.
     * 
     * @param serviceId Identifier of the service. The parameter must be an
     *            identifier for the resource type: ``com.vmware.cis.component.Service``.
     * @throws com.vmware.vapi.std.errors.NotFound if a service with the given
     *            identifier can't be found.
     */
    public void list(String serviceId,
                     com.vmware.vapi.bindings.server.AsyncContext<java.util.List<String>> ctx);

    /**
     * Get service's configuration definition for given resource.
     * 
     * @param serviceId Identifier of the service. The parameter must be an
     *            identifier for the resource type: ``com.vmware.cis.component.Service``.
     * @param resourceKey key value of the service configuration resource
     * @throws com.vmware.vapi.std.errors.NotFound if a service with the given
     *            identifier can't be found.
     * @throws com.vmware.vapi.std.errors.InternalServerError if a definition
     *            for given resource can't be found.
     */
    public void get(String serviceId,
                    String resourceKey,
                    com.vmware.vapi.bindings.server.AsyncContext<Info> ctx);
}
