/*
 * Client-side implementation of the four configuration operations; it turns each Java call into a
 * generic invocation through the superclass. Every operation has four overloads. The two without
 * an InvocationConfig pass null to the ones that take one. The synchronous overload builds the
 * input struct, calls invokeMethod and casts the result. The asynchronous overload builds the same
 * input and hands a callback to invokeMethodAsync. Input, output and error descriptors all come
 * from ConfigurationDefinitions, and the field names added to each builder must match the keys of
 * the matching input struct there.
 */
package com.vmware.cis.component.service;

/**
 * Stub implementation for {@link Configuration}
 * 
 * @see Configuration
 */
public class ConfigurationStub extends com.vmware.vapi.internal.bindings.Stub implements Configuration {

    /**
     * Create a stub {@link Configuration} implementation
     * 
     * @param apiProvider API Provider to which execution requests are made
     * @param config Stub configuration
     * @see Configuration
     */
    public ConfigurationStub(com.vmware.vapi.core.ApiProvider apiProvider, com.vmware.vapi.bindings.StubConfigurationBase config) {
        // The interface identifier given here becomes the ifaceId used below, where each
        // MethodIdentifier joins it with an operation name. apiProvider and config go to the
        // superclass unchanged.
        super(apiProvider, new com.vmware.vapi.core.InterfaceIdentifier("com.vmware.cis.component.service.configuration"), config);
    }

    @Override
    public ConfigurationTypes.Info get(
            String serviceId, String resourceKey) {
        // The cast is needed: a bare null would match both get(String, String, InvocationConfig)
        // and get(String, String, AsyncCallback), and the call would not compile. The null config
        // is then passed on to invokeMethod as it is.
        return get(serviceId,resourceKey,(com.vmware.vapi.bindings.client.InvocationConfig)null);
    }

    @Override
    public ConfigurationTypes.Info get(
            String serviceId, String resourceKey,
             com.vmware.vapi.bindings.client.InvocationConfig invocationConfig) {
        com.vmware.vapi.bindings.type.StructType restextract_inputValue = ConfigurationDefinitions.__getInput;

        // The builder is made from the same descriptor that is passed as the input type to
        // invokeMethod below, together with converter.
        com.vmware.vapi.internal.bindings.StructValueBuilder restextract_strBuilder = new com.vmware.vapi.internal.bindings.StructValueBuilder(restextract_inputValue, converter);
        // The keys service_id and resource_key must be spelled exactly as in __getInput; a
        // different spelling would not match any declared input field.
        restextract_strBuilder.addStructField("service_id", serviceId);
        restextract_strBuilder.addStructField("resource_key", resourceKey);

        ConfigurationTypes.Info result = null;
        // invokeMethod gets the method identifier, the filled builder, the input and output
        // descriptors, the declared error types and the config. The cast to Info matches
        // __getOutput, which resolves to info, whose bound class is ConfigurationTypes.Info.
        result = (ConfigurationTypes.Info) invokeMethod(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "get"),
            restextract_strBuilder, ConfigurationDefinitions.__getInput,
            ConfigurationDefinitions.__getOutput,
            java.util.Arrays.<com.vmware.vapi.bindings.type.Type>asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
                // The two declared error types, notFound and internalServerError, are wrapped in
                // TypeReference objects, so the standard error descriptors are read only when
                // resolve() is called. Every operation in this stub declares this same pair.
                @Override
                public com.vmware.vapi.bindings.type.StructType resolve() { return com.vmware.vapi.std.errors.StructDefinitions.notFound; } },
            new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
                @Override
                public com.vmware.vapi.bindings.type.StructType resolve() { return com.vmware.vapi.std.errors.StructDefinitions.internalServerError; } }),
            invocationConfig);
        return result;
    }

    /**
     * Delegates with a null config to the four-argument overload, which has a callback instead of
     * a return value.
     */
    @Override
    public void get(
            String serviceId, String resourceKey, com.vmware.vapi.bindings.client.AsyncCallback<ConfigurationTypes.Info> asyncCallback) {
        get(serviceId,resourceKey,asyncCallback,(com.vmware.vapi.bindings.client.InvocationConfig)null);
    }

     @Override
    public void get(
            String serviceId, String resourceKey, com.vmware.vapi.bindings.client.AsyncCallback<ConfigurationTypes.Info> asyncCallback,
         com.vmware.vapi.bindings.client.InvocationConfig invocationConfig) {
        com.vmware.vapi.bindings.type.StructType restextract_inputValue = ConfigurationDefinitions.__getInput;

        com.vmware.vapi.internal.bindings.StructValueBuilder restextract_strBuilder = new com.vmware.vapi.internal.bindings.StructValueBuilder(restextract_inputValue, converter);
        restextract_strBuilder.addStructField("service_id", serviceId);
        restextract_strBuilder.addStructField("resource_key", resourceKey);

        // The arguments match the synchronous get, plus the callback. This overload has no return
        // value, so the Info or error can reach the caller only through asyncCallback.
        invokeMethodAsync(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "get"),
            restextract_strBuilder, ConfigurationDefinitions.__getInput,
            ConfigurationDefinitions.__getOutput,
            java.util.Arrays.<com.vmware.vapi.bindings.type.Type>asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
                @Override
                public com.vmware.vapi.bindings.type.StructType resolve() { return com.vmware.vapi.std.errors.StructDefinitions.notFound; } },
            new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
                @Override
                public com.vmware.vapi.bindings.type.StructType resolve() { return com.vmware.vapi.std.errors.StructDefinitions.internalServerError; } }),
            invocationConfig,
            asyncCallback);
    }


    @Override
    public ConfigurationTypes.Response validate(
            String serviceId, ConfigurationTypes.UpdateSpec config) {
        // The cast picks the InvocationConfig overload over the AsyncCallback one, for the same
        // reason as in get.
        return validate(serviceId,config,(com.vmware.vapi.bindings.client.InvocationConfig)null);
    }

    @Override
    public ConfigurationTypes.Response validate(
            String serviceId, ConfigurationTypes.UpdateSpec config,
             com.vmware.vapi.bindings.client.InvocationConfig invocationConfig) {
        // validate uses its own descriptor, __validateInput, even though its fields are the same
        // as those of update and forceUpdate.
        com.vmware.vapi.bindings.type.StructType restextract_inputValue = ConfigurationDefinitions.__validateInput;

        com.vmware.vapi.internal.bindings.StructValueBuilder restextract_strBuilder = new com.vmware.vapi.internal.bindings.StructValueBuilder(restextract_inputValue, converter);
        restextract_strBuilder.addStructField("service_id", serviceId);
        // config is added as the whole UpdateSpec object under the key config, which
        // __validateInput resolves to updateSpec.
        restextract_strBuilder.addStructField("config", config);

        ConfigurationTypes.Response result = null;
        // The cast to Response matches __validateOutput, which resolves to response, whose bound
        // class is ConfigurationTypes.Response.
        result = (ConfigurationTypes.Response) invokeMethod(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "validate"),
            restextract_strBuilder, ConfigurationDefinitions.__validateInput,
            ConfigurationDefinitions.__validateOutput,
            java.util.Arrays.<com.vmware.vapi.bindings.type.Type>asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
                @Override
                public com.vmware.vapi.bindings.type.StructType resolve() { return com.vmware.vapi.std.errors.StructDefinitions.notFound; } },
            new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
                @Override
                public com.vmware.vapi.bindings.type.StructType resolve() { return com.vmware.vapi.std.errors.StructDefinitions.internalServerError; } }),
            invocationConfig);
        return result;
    }

    @Override
    public void validate(
            String serviceId, ConfigurationTypes.UpdateSpec config, com.vmware.vapi.bindings.client.AsyncCallback<ConfigurationTypes.Response> asyncCallback) {
        // Passes a null config to the four-argument async overload.
        validate(serviceId,config,asyncCallback,(com.vmware.vapi.bindings.client.InvocationConfig)null);
    }

     @Override
    public void validate(
            String serviceId, ConfigurationTypes.UpdateSpec config, com.vmware.vapi.bindings.client.AsyncCallback<ConfigurationTypes.Response> asyncCallback,
         com.vmware.vapi.bindings.client.InvocationConfig invocationConfig) {
        com.vmware.vapi.bindings.type.StructType restextract_inputValue = ConfigurationDefinitions.__validateInput;

        com.vmware.vapi.internal.bindings.StructValueBuilder restextract_strBuilder = new com.vmware.vapi.internal.bindings.StructValueBuilder(restextract_inputValue, converter);
        restextract_strBuilder.addStructField("service_id", serviceId);
        restextract_strBuilder.addStructField("config", config);

        // Same method name, descriptors and error pair as the synchronous validate; the Response
        // goes only to asyncCallback.
        invokeMethodAsync(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "validate"),
            restextract_strBuilder, ConfigurationDefinitions.__validateInput,
            ConfigurationDefinitions.__validateOutput,
            java.util.Arrays.<com.vmware.vapi.bindings.type.Type>asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
                @Override
                public com.vmware.vapi.bindings.type.StructType resolve() { return com.vmware.vapi.std.errors.StructDefinitions.notFound; } },
            new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
                @Override
                public com.vmware.vapi.bindings.type.StructType resolve() { return com.vmware.vapi.std.errors.StructDefinitions.internalServerError; } }),
            invocationConfig,
            asyncCallback);
    }


    @Override
    public ConfigurationTypes.Response update(
            String serviceId, ConfigurationTypes.UpdateSpec config) {
        // Typed null again, to avoid ambiguity with update(String, UpdateSpec, AsyncCallback).
        return update(serviceId,config,(com.vmware.vapi.bindings.client.InvocationConfig)null);
    }

    @Override
    public ConfigurationTypes.Response update(
            String serviceId, ConfigurationTypes.UpdateSpec config,
             com.vmware.vapi.bindings.client.InvocationConfig invocationConfig) {
        com.vmware.vapi.bindings.type.StructType restextract_inputValue = ConfigurationDefinitions.__updateInput;

        com.vmware.vapi.internal.bindings.StructValueBuilder restextract_strBuilder = new com.vmware.vapi.internal.bindings.StructValueBuilder(restextract_inputValue, converter);
        restextract_strBuilder.addStructField("service_id", serviceId);
        // Same two keys as validate; they must match __updateInput, which is a separate descriptor
        // from __validateInput.
        restextract_strBuilder.addStructField("config", config);

        ConfigurationTypes.Response result = null;
        // The wire operation name update is the same as the Java method name; the result cast
        // relies on __updateOutput resolving to response.
        result = (ConfigurationTypes.Response) invokeMethod(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "update"),
            restextract_strBuilder, ConfigurationDefinitions.__updateInput,
            ConfigurationDefinitions.__updateOutput,
            java.util.Arrays.<com.vmware.vapi.bindings.type.Type>asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
                @Override
                public com.vmware.vapi.bindings.type.StructType resolve() { return com.vmware.vapi.std.errors.StructDefinitions.notFound; } },
            new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
                @Override
                public com.vmware.vapi.bindings.type.StructType resolve() { return com.vmware.vapi.std.errors.StructDefinitions.internalServerError; } }),
            invocationConfig);
        return result;
    }

    @Override
    public void update(
            String serviceId, ConfigurationTypes.UpdateSpec config, com.vmware.vapi.bindings.client.AsyncCallback<ConfigurationTypes.Response> asyncCallback) {
        update(serviceId,config,asyncCallback,(com.vmware.vapi.bindings.client.InvocationConfig)null);
    }

     @Override
    public void update(
            String serviceId, ConfigurationTypes.UpdateSpec config, com.vmware.vapi.bindings.client.AsyncCallback<ConfigurationTypes.Response> asyncCallback,
         com.vmware.vapi.bindings.client.InvocationConfig invocationConfig) {
        com.vmware.vapi.bindings.type.StructType restextract_inputValue = ConfigurationDefinitions.__updateInput;

        com.vmware.vapi.internal.bindings.StructValueBuilder restextract_strBuilder = new com.vmware.vapi.internal.bindings.StructValueBuilder(restextract_inputValue, converter);
        restextract_strBuilder.addStructField("service_id", serviceId);
        restextract_strBuilder.addStructField("config", config);

        // Mirrors the synchronous update, but with the callback in place of a return value.
        invokeMethodAsync(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "update"),
            restextract_strBuilder, ConfigurationDefinitions.__updateInput,
            ConfigurationDefinitions.__updateOutput,
            java.util.Arrays.<com.vmware.vapi.bindings.type.Type>asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
                @Override
                public com.vmware.vapi.bindings.type.StructType resolve() { return com.vmware.vapi.std.errors.StructDefinitions.notFound; } },
            new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
                @Override
                public com.vmware.vapi.bindings.type.StructType resolve() { return com.vmware.vapi.std.errors.StructDefinitions.internalServerError; } }),
            invocationConfig,
            asyncCallback);
    }


    @Override
    public ConfigurationTypes.Response forceUpdate(
            String serviceId, ConfigurationTypes.UpdateSpec config) {
        // Typed null selects the InvocationConfig overload of forceUpdate.
        return forceUpdate(serviceId,config,(com.vmware.vapi.bindings.client.InvocationConfig)null);
    }

    @Override
    public ConfigurationTypes.Response forceUpdate(
            String serviceId, ConfigurationTypes.UpdateSpec config,
             com.vmware.vapi.bindings.client.InvocationConfig invocationConfig) {
        com.vmware.vapi.bindings.type.StructType restextract_inputValue = ConfigurationDefinitions.__forceUpdateInput;

        com.vmware.vapi.internal.bindings.StructValueBuilder restextract_strBuilder = new com.vmware.vapi.internal.bindings.StructValueBuilder(restextract_inputValue, converter);
        restextract_strBuilder.addStructField("service_id", serviceId);
        restextract_strBuilder.addStructField("config", config);

        ConfigurationTypes.Response result = null;
        // The wire operation name is force_update, not the Java name forceUpdate. The async
        // overload below uses the same string, so the two must change together.
        result = (ConfigurationTypes.Response) invokeMethod(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "force_update"),
            restextract_strBuilder, ConfigurationDefinitions.__forceUpdateInput,
            ConfigurationDefinitions.__forceUpdateOutput,
            java.util.Arrays.<com.vmware.vapi.bindings.type.Type>asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
                @Override
                public com.vmware.vapi.bindings.type.StructType resolve() { return com.vmware.vapi.std.errors.StructDefinitions.notFound; } },
            new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
                @Override
                public com.vmware.vapi.bindings.type.StructType resolve() { return com.vmware.vapi.std.errors.StructDefinitions.internalServerError; } }),
            invocationConfig);
        return result;
    }

    @Override
    public void forceUpdate(
            String serviceId, ConfigurationTypes.UpdateSpec config, com.vmware.vapi.bindings.client.AsyncCallback<ConfigurationTypes.Response> asyncCallback) {
        forceUpdate(serviceId,config,asyncCallback,(com.vmware.vapi.bindings.client.InvocationConfig)null);
    }

     @Override
    public void forceUpdate(
            String serviceId, ConfigurationTypes.UpdateSpec config, com.vmware.vapi.bindings.client.AsyncCallback<ConfigurationTypes.Response> asyncCallback,
         com.vmware.vapi.bindings.client.InvocationConfig invocationConfig) {
        com.vmware.vapi.bindings.type.StructType restextract_inputValue = ConfigurationDefinitions.__forceUpdateInput;

        com.vmware.vapi.internal.bindings.StructValueBuilder restextract_strBuilder = new com.vmware.vapi.internal.bindings.StructValueBuilder(restextract_inputValue, converter);
        restextract_strBuilder.addStructField("service_id", serviceId);
        restextract_strBuilder.addStructField("config", config);

        // Also uses force_update, matching the synchronous overload, and the same input, output
        // and error descriptors.
        invokeMethodAsync(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "force_update"),
            restextract_strBuilder, ConfigurationDefinitions.__forceUpdateInput,
            ConfigurationDefinitions.__forceUpdateOutput,
            java.util.Arrays.<com.vmware.vapi.bindings.type.Type>asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
                @Override
                public com.vmware.vapi.bindings.type.StructType resolve() { return com.vmware.vapi.std.errors.StructDefinitions.notFound; } },
            new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>(){
                @Override
                public com.vmware.vapi.bindings.type.StructType resolve() { return com.vmware.vapi.std.errors.StructDefinitions.internalServerError; } }),
            invocationConfig,
            asyncCallback);
    }
}
