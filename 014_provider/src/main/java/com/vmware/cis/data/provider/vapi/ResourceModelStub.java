/*
 * Sends the resource-model "query" operation from the client side through an ApiProvider, either
 * blocking for the ResultSet or delivering it to a callback. Each real call builds an input struct
 * from __queryInput with the spec under "query_spec". It then invokes the method "query" on the
 * same interface identifier the server skeleton registers, using the same output type and the same
 * three error types. The shorter overloads only fill in a null InvocationConfig, or a null
 * converter in the constructor, and delegate. The converter, the interface identifier and the
 * provider all come from the Stub base class.
 */
package com.vmware.cis.data.provider.vapi;

import java.util.Arrays;

/**
 * Stub that accesses the service through an api provider.
 */
public class ResourceModelStub extends com.vmware.vapi.internal.bindings.Stub implements
    ResourceModel {
    /**
     * Initializes the stub with the name of the interface and the api provider instances.
     *
     * @param provider Provider instance for the remote calls.
     * @param customConverter TypeConverter that includes converters for custom SDK Language Types
     *        to internal representations.
     * @param config Configuration instance with configuration options for the stub.
     */
    public ResourceModelStub(com.vmware.vapi.core.ApiProvider provider,
        com.vmware.vapi.internal.bindings.TypeConverter customConverter,
        com.vmware.vapi.bindings.StubConfigurationBase config) {
       // This identifier string must equal the one ResourceModelApiInterface passes to its
       // skeleton, or calls will not match the server side.
       super(provider, customConverter, new com.vmware.vapi.core.InterfaceIdentifier(
           "com.vmware.cis.data.provider.resource_model"), config);
    }

    /**
     * Initializes the stub with the name of the interface and the api provider instances,
     * without a custom type converter.
     *
     * @param provider Provider instance for the remote calls.
     * @param config Configuration instance with configuration options for the stub.
     */
    public ResourceModelStub(com.vmware.vapi.core.ApiProvider provider,
        com.vmware.vapi.bindings.StubConfigurationBase config) {
        // Passes a null custom converter; what the base class does with null is decided there.
        this(provider, null, config);
    }

    @Override
    public com.vmware.cis.data.provider.vapi.ResourceModelTypes.ResultSet query(
            com.vmware.cis.data.provider.vapi.ResourceModelTypes.QuerySpec querySpec) {
        // The cast is needed because a bare null would match both query(QuerySpec,
        // InvocationConfig) and query(QuerySpec, AsyncCallback).
        return query(querySpec, (com.vmware.vapi.bindings.client.InvocationConfig)null);
    }

    @Override
    public com.vmware.cis.data.provider.vapi.ResourceModelTypes.ResultSet query(
            com.vmware.cis.data.provider.vapi.ResourceModelTypes.QuerySpec querySpec,
            com.vmware.vapi.bindings.client.InvocationConfig _config) {
         // The builder uses __queryInput and the stub's converter to turn the binding QuerySpec
         // into a wire struct.
         com.vmware.vapi.internal.bindings.StructValueBuilder builder =
            new com.vmware.vapi.internal.bindings.StructValueBuilder(
                com.vmware.cis.data.provider.vapi.ResourceModelDefinitions.__queryInput, this.converter);
         // The field name must match the "query_spec" key the server skeleton extracts.
         builder.addStructField("query_spec", querySpec);
         com.vmware.cis.data.provider.vapi.ResourceModelTypes.ResultSet result = null;
         // Blocking form: the ResultSet is returned from invokeMethod. The error list mirrors the
         // three types QueryApiMethod declares, so client and server agree on the possible errors.
         result = this.<com.vmware.cis.data.provider.vapi.ResourceModelTypes.ResultSet>invokeMethod(
                new com.vmware.vapi.core.MethodIdentifier(this.ifaceId, "query"),
                builder,
                com.vmware.cis.data.provider.vapi.ResourceModelDefinitions.__queryInput,
                com.vmware.cis.data.provider.vapi.ResourceModelDefinitions.__queryOutput,
                Arrays.<com.vmware.vapi.bindings.type.Type>asList(
                    new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                        @Override
                        public com.vmware.vapi.bindings.type.StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;
                        }
                    },
                    new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                        @Override
                        public com.vmware.vapi.bindings.type.StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.serviceUnavailable;
                        }
                    },
                    new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                        @Override
                        public com.vmware.vapi.bindings.type.StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.unauthenticated;
                        }
                    }
                ), _config
           );
        // Returned as given by invokeMethod; no further checks are made here.
        return result;
    }

    @Override
    public void query(
        com.vmware.cis.data.provider.vapi.ResourceModelTypes.QuerySpec querySpec,
        com.vmware.vapi.bindings.client.AsyncCallback<com.vmware.cis.data.provider.vapi.ResourceModelTypes.ResultSet> completionHandler) {
        // The null is cast to InvocationConfig so the call selects the three-argument async
        // overload.
        query(querySpec, completionHandler, (com.vmware.vapi.bindings.client.InvocationConfig)null);
    }

    @Override
    public void query(
        com.vmware.cis.data.provider.vapi.ResourceModelTypes.QuerySpec querySpec,
        com.vmware.vapi.bindings.client.AsyncCallback<com.vmware.cis.data.provider.vapi.ResourceModelTypes.ResultSet> completionHandler,
        com.vmware.vapi.bindings.client.InvocationConfig _config) {
        // Builds the same input struct as the blocking form, so both forms send identical
        // parameters.
        com.vmware.vapi.internal.bindings.StructValueBuilder builder =
            new com.vmware.vapi.internal.bindings.StructValueBuilder(
                com.vmware.cis.data.provider.vapi.ResourceModelDefinitions.__queryInput, this.converter);
        builder.addStructField("query_spec", querySpec);
        // Asynchronous form: nothing is returned, and the outcome is passed to completionHandler.
        // The types and error list are the same as in the blocking call.
        invokeMethodAsync(
            new com.vmware.vapi.core.MethodIdentifier(this.ifaceId, "query"),
            builder,
            com.vmware.cis.data.provider.vapi.ResourceModelDefinitions.__queryInput,
            com.vmware.cis.data.provider.vapi.ResourceModelDefinitions.__queryOutput,
            Arrays.<com.vmware.vapi.bindings.type.Type>asList(
                new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;
                    }
                },
                new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.serviceUnavailable;
                    }
                },
                new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.unauthenticated;
                    }
                }
            ), _config, completionHandler
        );
    }
}
