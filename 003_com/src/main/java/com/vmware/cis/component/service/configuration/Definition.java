package com.vmware.cis.component.service.configuration;

/**
 * Definition interface for specification of service configuration metadata at
 * the definition area.
 */
public interface Definition extends com.vmware.vapi.bindings.Service, DefinitionTypes {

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
                    java.util.List<SetSpec> configDef);

    /**
     * Set or update service's configuration definition.
     * 
     * @param serviceId Identifier of the service. The parameter must be an
     *            identifier for the resource type: ``com.vmware.cis.component.Service``.
     * @param configDef Service's configuration definition
     * @param ctx The invocation context {@link com.vmware.vapi.bindings.client.InvocationConfig}
     *            to be used for this specific invocation.
     * @throws com.vmware.vapi.std.errors.NotFound if a service with the given
     *            identifier can't be found.
     */
    public void set(String serviceId,
                    java.util.List<SetSpec> configDef,
                    com.vmware.vapi.bindings.client.InvocationConfig ctx);

    /**
     * Set or update service's configuration definition.
     * 
     * @param serviceId Identifier of the service. The parameter must be an
     *            identifier for the resource type: ``com.vmware.cis.component.Service``.
     * @param configDef Service's configuration definition
     * @param callback Callback that will be invoked when the operation succeeds
     *            or fails.
     * @throws com.vmware.vapi.std.errors.NotFound if a service with the given
     *            identifier can't be found.
     */
    public void set(String serviceId,
                    java.util.List<SetSpec> configDef,
                    com.vmware.vapi.bindings.client.AsyncCallback<Void> callback);

    /**
     * Set or update service's configuration definition.
     * 
     * @param serviceId Identifier of the service. The parameter must be an
     *            identifier for the resource type: ``com.vmware.cis.component.Service``.
     * @param configDef Service's configuration definition
     * @param callback Callback that will be invoked when the operation succeeds
     *            or fails.
     * @param ctx The invocation context {@link com.vmware.vapi.bindings.client.InvocationConfig}
     *            to be used for this specific invocation.
     * @throws com.vmware.vapi.std.errors.NotFound if a service with the given
     *            identifier can't be found.
     */
    public void set(String serviceId,
                    java.util.List<SetSpec> configDef,
                    com.vmware.vapi.bindings.client.AsyncCallback<Void> callback,
                    com.vmware.vapi.bindings.client.InvocationConfig ctx);

    /**
     * List configuration definitions per service.
     * 
     * @param serviceId Identifier of the service. The parameter must be an
     *            identifier for the resource type: ``com.vmware.cis.component.Service``.
     * @return List<String> A list of resources for which a definition is
     *         declared.
     * @throws com.vmware.vapi.std.errors.NotFound if a service with the given
     *            identifier can't be found.
     */
    public java.util.List<String> list(String serviceId);

    /**
     * List configuration definitions per service.
     * 
     * @param serviceId Identifier of the service. The parameter must be an
     *            identifier for the resource type: ``com.vmware.cis.component.Service``.
     * @param ctx The invocation context {@link com.vmware.vapi.bindings.client.InvocationConfig}
     *            to be used for this specific invocation.
     * @return List<String> A list of resources for which a definition is
     *         declared.
     * @throws com.vmware.vapi.std.errors.NotFound if a service with the given
     *            identifier can't be found.
     */
    public java.util.List<String> list(String serviceId,
                                       com.vmware.vapi.bindings.client.InvocationConfig ctx);

    /**
     * List configuration definitions per service.
     * 
     * @param serviceId Identifier of the service. The parameter must be an
     *            identifier for the resource type: ``com.vmware.cis.component.Service``.
     * @param callback Callback that will be invoked when the operation succeeds
     *            or fails.
     * @throws com.vmware.vapi.std.errors.NotFound if a service with the given
     *            identifier can't be found.
     */
    public void list(String serviceId,
                     com.vmware.vapi.bindings.client.AsyncCallback<java.util.List<String>> callback);

    /**
     * List configuration definitions per service.
     * 
     * @param serviceId Identifier of the service. The parameter must be an
     *            identifier for the resource type: ``com.vmware.cis.component.Service``.
     * @param callback Callback that will be invoked when the operation succeeds
     *            or fails.
     * @param ctx The invocation context {@link com.vmware.vapi.bindings.client.InvocationConfig}
     *            to be used for this specific invocation.
     * @throws com.vmware.vapi.std.errors.NotFound if a service with the given
     *            identifier can't be found.
     */
    public void list(String serviceId,
                     com.vmware.vapi.bindings.client.AsyncCallback<java.util.List<String>> callback,
                     com.vmware.vapi.bindings.client.InvocationConfig ctx);

    /**
     * Get service's configuration definition for given resource.
     * 
     * @param serviceId Identifier of the service. The parameter must be an
     *            identifier for the resource type: ``com.vmware.cis.component.Service``.
     * @param resourceKey key value of the service configuration resource
     * @return Info Stored metadata per resource.
     * @throws com.vmware.vapi.std.errors.NotFound if a service with the given
     *            identifier can't be found.
     * @throws com.vmware.vapi.std.errors.InternalServerError if a definition
     *            for given resource can't be found.
     */
    public Info get(String serviceId,
                    String resourceKey);

    /**
     * Get service's configuration definition for given resource.
     * 
     * @param serviceId Identifier of the service. The parameter must be an
     *            identifier for the resource type: ``com.vmware.cis.component.Service``.
     * @param resourceKey key value of the service configuration resource
     * @param ctx The invocation context {@link com.vmware.vapi.bindings.client.InvocationConfig}
     *            to be used for this specific invocation.
     * @return Info Stored metadata per resource.
     * @throws com.vmware.vapi.std.errors.NotFound if a service with the given
     *            identifier can't be found.
     * @throws com.vmware.vapi.std.errors.InternalServerError if a definition
     *            for given resource can't be found.
     */
    public Info get(String serviceId,
                    String resourceKey,
                    com.vmware.vapi.bindings.client.InvocationConfig ctx);

    /**
     * Get service's configuration definition for given resource.
     * 
     * @param serviceId Identifier of the service. The parameter must be an
     *            identifier for the resource type: ``com.vmware.cis.component.Service``.
     * @param resourceKey key value of the service configuration resource
     * @param callback Callback that will be invoked when the operation succeeds
     *            or fails.
     * @throws com.vmware.vapi.std.errors.NotFound if a service with the given
     *            identifier can't be found.
     * @throws com.vmware.vapi.std.errors.InternalServerError if a definition
     *            for given resource can't be found.
     */
    public void get(String serviceId,
                    String resourceKey,
                    com.vmware.vapi.bindings.client.AsyncCallback<Info> callback);

    /**
     * Get service's configuration definition for given resource.
     * 
     * @param serviceId Identifier of the service. The parameter must be an
     *            identifier for the resource type: ``com.vmware.cis.component.Service``.
     * @param resourceKey key value of the service configuration resource
     * @param callback Callback that will be invoked when the operation succeeds
     *            or fails.
     * @param ctx The invocation context {@link com.vmware.vapi.bindings.client.InvocationConfig}
     *            to be used for this specific invocation.
     * @throws com.vmware.vapi.std.errors.NotFound if a service with the given
     *            identifier can't be found.
     * @throws com.vmware.vapi.std.errors.InternalServerError if a definition
     *            for given resource can't be found.
     */
    public void get(String serviceId,
                    String resourceKey,
                    com.vmware.vapi.bindings.client.AsyncCallback<Info> callback,
                    com.vmware.vapi.bindings.client.InvocationConfig ctx);
}
