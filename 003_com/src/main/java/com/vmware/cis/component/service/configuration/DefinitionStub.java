package com.vmware.cis.component.service.configuration;

/**
 * Stub for Definition.
 */
public class DefinitionStub extends com.vmware.vapi.internal.bindings.Stub implements Definition {

    /**
     * Constructor for Definition.
     * 
     * @param apiProvider provider for method invocations
     * @param stubConfig Stub configuration
     */
    public DefinitionStub(com.vmware.vapi.core.ApiProvider apiProvider,
                          com.vmware.vapi.bindings.StubConfigurationBase stubConfig) {
        // This identifier must match the one the server interfaces register, and every call below
        // is addressed to it through ifaceId.
        super(apiProvider, new com.vmware.vapi.core.InterfaceIdentifier("com.vmware.cis.component.service.configuration.definition"), stubConfig);
    }

    /**
     * Set or update service's configuration definition.
     * 
     * @param serviceId Identifier of the service. The parameter must be an
     *            identifier for the resource type: ``com.vmware.cis.component.Service``.
     * @param configDef Service's configuration definition
     * @throws com.vmware.vapi.std.errors.NotFound if a service with the given
     *            identifier can't be found.
     */
    public void set(String serviceId, java.util.List<SetSpec> configDef) {
        set(serviceId, configDef, (com.vmware.vapi.bindings.client.InvocationConfig)null);
    }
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
    public void set(String serviceId, java.util.List<SetSpec> configDef, com.vmware.vapi.bindings.client.InvocationConfig ctx) {
        // The builder is typed against __setInput. Both field names must match that definition, or
        // the value will not fit the declared input.
        com.vmware.vapi.internal.bindings.StructValueBuilder strBuilder = new com.vmware.vapi.internal.bindings.StructValueBuilder(DefinitionDefinitions.__setInput, converter);
        strBuilder.addStructField("service_id", serviceId);
        strBuilder.addStructField("config_def", configDef);
        // Blocking call. Only NotFound is declared as a known error type, the same list the server
        // side declares for "set".
        invokeMethod(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "set"), strBuilder, DefinitionDefinitions.__setInput, DefinitionDefinitions.__setOutput, 
            java.util.Arrays.asList(
                  new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        // Resolved lazily so the standard error definition is only looked up when
                        // an error needs mapping.
                        return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    }
                  }
        )
            , ctx);
    }

    /**
     * Set or update service's configuration definition.
     * 
     * @param serviceId Identifier of the service. The parameter must be an
     *            identifier for the resource type: ``com.vmware.cis.component.Service``.
     * @param configDef Service's configuration definition
     * @param callback Callback which will be invoked when the operation
     *            succeeds or fails
     * @throws com.vmware.vapi.std.errors.NotFound if a service with the given
     *            identifier can't be found.
     */
    public void set(String serviceId, java.util.List<SetSpec> configDef, com.vmware.vapi.bindings.client.AsyncCallback<java.lang.Void> callback) {
        set(serviceId, configDef, callback, (com.vmware.vapi.bindings.client.InvocationConfig)null);
    }
    /**
     * Set or update service's configuration definition.
     * 
     * @param serviceId Identifier of the service. The parameter must be an
     *            identifier for the resource type: ``com.vmware.cis.component.Service``.
     * @param configDef Service's configuration definition
     * @param callback Callback which will be invoked when the operation
     *            succeeds or fails
     * @param ctx The invocation context {@link com.vmware.vapi.bindings.client.InvocationConfig}
     *            to be used for this specific invocation.
     * @throws com.vmware.vapi.std.errors.NotFound if a service with the given
     *            identifier can't be found.
     */
    public void set(String serviceId, java.util.List<SetSpec> configDef, com.vmware.vapi.bindings.client.AsyncCallback<java.lang.Void> callback, com.vmware.vapi.bindings.client.InvocationConfig ctx) {
        // Same input as the blocking overload. The two must stay in step, since both are sent as
        // the same "set" operation.
        com.vmware.vapi.internal.bindings.StructValueBuilder strBuilder = new com.vmware.vapi.internal.bindings.StructValueBuilder(DefinitionDefinitions.__setInput, converter);
        strBuilder.addStructField("service_id", serviceId);
        strBuilder.addStructField("config_def", configDef);
        // The outcome, success or NotFound, is delivered to callback rather than returned or
        // thrown from this method.
        invokeMethodAsync(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "set"), strBuilder, DefinitionDefinitions.__setInput, DefinitionDefinitions.__setOutput, 
            java.util.Arrays.asList(
                  new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    }
                  }
        )
            , ctx, callback);
    }
    /**
     * List configuration definitions per service.
     * 
     * @param serviceId Identifier of the service. The parameter must be an
     *            identifier for the resource type: ``com.vmware.cis.component.Service``.
     * @return java.util.List<String> A list of resources for which a definition
     *         is declared.
     * @throws com.vmware.vapi.std.errors.NotFound if a service with the given
     *            identifier can't be found.
     */
    public java.util.List<String> list(String serviceId) {
        // The cast picks the InvocationConfig overload over the AsyncCallback one; a bare null
        // would be ambiguous. A null config means no per-call settings.
        return list(serviceId, (com.vmware.vapi.bindings.client.InvocationConfig)null);
    }
    /**
     * List configuration definitions per service.
     * 
     * @param serviceId Identifier of the service. The parameter must be an
     *            identifier for the resource type: ``com.vmware.cis.component.Service``.
     * @param ctx The invocation context {@link com.vmware.vapi.bindings.client.InvocationConfig}
     *            to be used for this specific invocation.
     * @return java.util.List<String> A list of resources for which a definition
     *         is declared.
     * @throws com.vmware.vapi.std.errors.NotFound if a service with the given
     *            identifier can't be found.
     */
    public java.util.List<String> list(String serviceId, com.vmware.vapi.bindings.client.InvocationConfig ctx) {
        // Only "service_id" is sent. __listInput declares no other field.
        com.vmware.vapi.internal.bindings.StructValueBuilder strBuilder = new com.vmware.vapi.internal.bindings.StructValueBuilder(DefinitionDefinitions.__listInput, converter);
        strBuilder.addStructField("service_id", serviceId);
        java.util.List<String> result = null;
        // invokeMethod returns Object, and this cast is unchecked. The element type follows from
        // __listOutput being a list of strings.
        result = (java.util.List<String>) invokeMethod(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "list"), strBuilder, DefinitionDefinitions.__listInput, DefinitionDefinitions.__listOutput, 
            java.util.Arrays.asList(
                  new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    }
                  }
        )
            , ctx);
        return result;
    }

    /**
     * List configuration definitions per service.
     * 
     * @param serviceId Identifier of the service. The parameter must be an
     *            identifier for the resource type: ``com.vmware.cis.component.Service``.
     * @param callback Callback which will be invoked when the operation
     *            succeeds or fails
     * @throws com.vmware.vapi.std.errors.NotFound if a service with the given
     *            identifier can't be found.
     */
    public void list(String serviceId, com.vmware.vapi.bindings.client.AsyncCallback<java.util.List<String>> callback) {
        // The cast selects the overload with both callback and config. The config is left null.
        list(serviceId, callback, (com.vmware.vapi.bindings.client.InvocationConfig)null);
    }
    /**
     * List configuration definitions per service.
     * 
     * @param serviceId Identifier of the service. The parameter must be an
     *            identifier for the resource type: ``com.vmware.cis.component.Service``.
     * @param callback Callback which will be invoked when the operation
     *            succeeds or fails
     * @param ctx The invocation context {@link com.vmware.vapi.bindings.client.InvocationConfig}
     *            to be used for this specific invocation.
     * @throws com.vmware.vapi.std.errors.NotFound if a service with the given
     *            identifier can't be found.
     */
    public void list(String serviceId, com.vmware.vapi.bindings.client.AsyncCallback<java.util.List<String>> callback, com.vmware.vapi.bindings.client.InvocationConfig ctx) {
        com.vmware.vapi.internal.bindings.StructValueBuilder strBuilder = new com.vmware.vapi.internal.bindings.StructValueBuilder(DefinitionDefinitions.__listInput, converter);
        strBuilder.addStructField("service_id", serviceId);
        // The list reaches callback converted per __listOutput. Nothing is returned here.
        invokeMethodAsync(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "list"), strBuilder, DefinitionDefinitions.__listInput, DefinitionDefinitions.__listOutput, 
            java.util.Arrays.asList(
                  new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    }
                  }
        )
            , ctx, callback);
    }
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
    public Info get(String serviceId, String resourceKey) {
        // The cast selects the blocking overload with a null invocation config.
        return get(serviceId, resourceKey, (com.vmware.vapi.bindings.client.InvocationConfig)null);
    }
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
    public Info get(String serviceId, String resourceKey, com.vmware.vapi.bindings.client.InvocationConfig ctx) {
        // Two fields, both required by __getInput. resourceKey is sent as a plain string.
        com.vmware.vapi.internal.bindings.StructValueBuilder strBuilder = new com.vmware.vapi.internal.bindings.StructValueBuilder(DefinitionDefinitions.__getInput, converter);
        strBuilder.addStructField("service_id", serviceId);
        strBuilder.addStructField("resource_key", resourceKey);
        Info result = null;
        // NotFound and InternalServerError are listed in the same order as in GetApiMethod on the
        // server side. Per the contract, a missing definition for resourceKey arrives as
        // InternalServerError, not NotFound.
        result = (Info) invokeMethod(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "get"), strBuilder, DefinitionDefinitions.__getInput, DefinitionDefinitions.__getOutput, 
            java.util.Arrays.asList(
                  new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    }
                  }
            , 
                  new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                    }
                  }
        )
            , ctx);
        // The Info is built from the result through __getOutput, which resolves to
        // DefinitionDefinitions.info.
        return result;
    }

    /**
     * Get service's configuration definition for given resource.
     * 
     * @param serviceId Identifier of the service. The parameter must be an
     *            identifier for the resource type: ``com.vmware.cis.component.Service``.
     * @param resourceKey key value of the service configuration resource
     * @param callback Callback which will be invoked when the operation
     *            succeeds or fails
     * @throws com.vmware.vapi.std.errors.NotFound if a service with the given
     *            identifier can't be found.
     * @throws com.vmware.vapi.std.errors.InternalServerError if a definition
     *            for given resource can't be found.
     */
    public void get(String serviceId, String resourceKey, com.vmware.vapi.bindings.client.AsyncCallback<Info> callback) {
        get(serviceId, resourceKey, callback, (com.vmware.vapi.bindings.client.InvocationConfig)null);
    }
    /**
     * Get service's configuration definition for given resource.
     * 
     * @param serviceId Identifier of the service. The parameter must be an
     *            identifier for the resource type: ``com.vmware.cis.component.Service``.
     * @param resourceKey key value of the service configuration resource
     * @param callback Callback which will be invoked when the operation
     *            succeeds or fails
     * @param ctx The invocation context {@link com.vmware.vapi.bindings.client.InvocationConfig}
     *            to be used for this specific invocation.
     * @throws com.vmware.vapi.std.errors.NotFound if a service with the given
     *            identifier can't be found.
     * @throws com.vmware.vapi.std.errors.InternalServerError if a definition
     *            for given resource can't be found.
     */
    public void get(String serviceId, String resourceKey, com.vmware.vapi.bindings.client.AsyncCallback<Info> callback, com.vmware.vapi.bindings.client.InvocationConfig ctx) {
        // Same input as the blocking "get". Keep the field names identical in both.
        com.vmware.vapi.internal.bindings.StructValueBuilder strBuilder = new com.vmware.vapi.internal.bindings.StructValueBuilder(DefinitionDefinitions.__getInput, converter);
        strBuilder.addStructField("service_id", serviceId);
        strBuilder.addStructField("resource_key", resourceKey);
        // Both declared error types apply to the callback path as well.
        invokeMethodAsync(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "get"), strBuilder, DefinitionDefinitions.__getInput, DefinitionDefinitions.__getOutput, 
            java.util.Arrays.asList(
                  new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    }
                  }
            , 
                  new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                    }
                  }
        )
            , ctx, callback);
    }
}
