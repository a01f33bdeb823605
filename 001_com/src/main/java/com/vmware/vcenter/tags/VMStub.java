/*
 * Client-side proxy for the tags VM interface that turns each Java call into a remote invocation
 * through the base Stub. Each operation, list and delete, comes in four overloads: blocking or
 * callback-based, each with or without an InvocationConfig. The overloads without a config pass
 * null to the full overload, so only the full overloads build requests. They pack the arguments
 * into a struct shaped by the VMDefinitions input type, then call invokeMethod or
 * invokeMethodAsync with the method identifier, the input and output definitions, and the error
 * structures the operation declares.
 */
package com.vmware.vcenter.tags;

import com.vmware.vapi.bindings.StubConfigurationBase;
import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.InterfaceIdentifier;
import com.vmware.vapi.core.MethodIdentifier;
import com.vmware.vapi.internal.bindings.StructValueBuilder;
import com.vmware.vapi.internal.bindings.Stub;
import com.vmware.vapi.internal.bindings.TypeConverter;

import java.util.Arrays;

/**
 * The class represents the stub for the
 * {@link com.vmware.vcenter.tags.VM} interface.
 */
public class VMStub
        extends Stub
        implements VM {

    /**
     * Hands the base Stub the fixed interface name; every call below builds its MethodIdentifier
     * from this.ifaceId together with an operation name.
     */
    public VMStub(
            ApiProvider apiProvider,
            TypeConverter typeConverter,
            StubConfigurationBase config) {
        super(
                apiProvider,
                typeConverter,
                new InterfaceIdentifier(
                        "com.vmware.vcenter.tags.VM"),
                config);
    }

    public VMStub(ApiProvider apiProvider, StubConfigurationBase config) {
        // Passes null as the type converter, so which converter is used depends on the base Stub.
        this(apiProvider, null, config);
    }

    /**
     * @param filter (optional)
     * @return com.vmware.vcenter.tags.VMTypes.ListResult
     */
    @Override
    public VMTypes.ListResult list(
            VMTypes.FilterSpec filter
    ) {
        // The cast matters: a bare null would be ambiguous between the InvocationConfig and
        // AsyncCallback overloads of list and would not compile.
        return list(filter, (InvocationConfig) null);
    }

    /**
     * @param filter (optional)
     * @param invocationConfig invocation time stub configuration
     * @return com.vmware.vcenter.tags.VMTypes.ListResult
     */
    @Override
    public VMTypes.ListResult list(
            VMTypes.FilterSpec filter,
            InvocationConfig invocationConfig
    ) {
        // The builder is bound to the list input definition and to this.converter, which together
        // decide how the Java argument becomes a struct field.
        StructValueBuilder strBuilder =
                new StructValueBuilder(
                        VMDefinitions.__listInput,
                        this.converter);
        // The field name must match the field declared in the list input definition; filter is
        // optional, so null may be passed here.
        strBuilder.addStructField(
                "filter",
                filter);
        VMTypes.ListResult result = null;
        // invokeMethod returns a general object, which the cast narrows to ListResult.
        result =  (VMTypes.ListResult)
                invokeMethod(
                        new MethodIdentifier(this.ifaceId, "list"),
                        strBuilder,
                        VMDefinitions.__listInput,
                        VMDefinitions.__listOutput,
                        Arrays.asList(new Type[]{
                                new TypeReference<StructType>() {
                                    // Wrapping the error definition in a TypeReference defers the
                                    // lookup until resolve is called; list declares only the
                                    // unauthorized error.
                                    @Override
                                    public StructType resolve() {
                                        return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                                    }
                                }}),
                        invocationConfig);
        return result;
    }

    /**
     * @param filter (optional)
     * @param asyncCallback callback
     */
    @Override
    public void list(
            VMTypes.FilterSpec filter,
            AsyncCallback<VMTypes.ListResult> asyncCallback
    ) {
        // Same cast reasoning as the blocking form: it selects the overload that takes a config
        // and a callback.
        list(filter, asyncCallback, (InvocationConfig) null);
    }

    /**
     * @param filter (optional)
     * @param asyncCallback callback
     * @param invocationConfig invocation time stub configuration
     */
    @Override
    public void list(
            VMTypes.FilterSpec filter,
            AsyncCallback<VMTypes.ListResult> asyncCallback,
            InvocationConfig invocationConfig
    ) {
        // The request is built exactly as in the blocking list, so both paths send the same input
        // struct.
        StructValueBuilder strBuilder =
                new StructValueBuilder(
                        VMDefinitions.__listInput,
                        this.converter);
        strBuilder.addStructField(
                "filter",
                filter);
        // Nothing is returned; the ListResult or an error reaches the caller only through
        // asyncCallback.
        invokeMethodAsync(
                new MethodIdentifier(this.ifaceId, "list"),
                strBuilder,
                VMDefinitions.__listInput,
                VMDefinitions.__listOutput,
                Arrays.asList(new Type[]{
                        new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                                return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                            }
                        }}),
                invocationConfig,
                asyncCallback);
    }

    /**
     * @param tag (required)
     */
    @Override
    public void delete(
            String tag
    ) {
        // The cast picks the InvocationConfig overload over the AsyncCallback one.
        delete(tag, (InvocationConfig) null);
    }

    /**
     * @param tag (required)
     * @param invocationConfig invocation time stub configuration
     */
    @Override
    public void delete(
            String tag,
            InvocationConfig invocationConfig
    ) {
        StructValueBuilder strBuilder =
                new StructValueBuilder(
                        VMDefinitions.__deleteInput,
                        this.converter);
        // tag is the only input field and is marked required, unlike the optional filter of list.
        strBuilder.addStructField(
                "tag",
                tag);
        // The result is discarded because delete returns void, but __deleteOutput is still passed
        // as the expected output type.
        invokeMethod(
                new MethodIdentifier(this.ifaceId, "delete"),
                strBuilder,
                VMDefinitions.__deleteInput,
                VMDefinitions.__deleteOutput,
                Arrays.asList(new Type[]{
                        new TypeReference<StructType>() {
                            // delete declares two errors, in this order: notFound, then
                            // unauthorized.
                            @Override
                            public StructType resolve() {
                                return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                            }
                        },
                        new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                                return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                            }
                        }}),
                invocationConfig);
    }

    /**
     * @param tag (required)
     * @param asyncCallback callback
     */
    @Override
    public void delete(
            String tag,
            AsyncCallback<Void> asyncCallback
    ) {
        // Forwards with a null config, cast so the three-argument callback overload is chosen.
        delete(tag, asyncCallback, (InvocationConfig) null);
    }

    /**
     * @param tag (required)
     * @param asyncCallback callback
     * @param invocationConfig invocation time stub configuration
     */
    @Override
    public void delete(
            String tag,
            AsyncCallback<Void> asyncCallback,
            InvocationConfig invocationConfig
    ) {
        StructValueBuilder strBuilder =
                new StructValueBuilder(
                        VMDefinitions.__deleteInput,
                        this.converter);
        strBuilder.addStructField(
                "tag",
                tag);
        // Same request, output type and error list as the blocking delete; completion or failure
        // is reported through asyncCallback.
        invokeMethodAsync(
                new MethodIdentifier(this.ifaceId, "delete"),
                strBuilder,
                VMDefinitions.__deleteInput,
                VMDefinitions.__deleteOutput,
                Arrays.asList(new Type[]{
                        new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                                return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                            }
                        },
                        new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                                return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                            }
                        }}),
                invocationConfig,
                asyncCallback);
    }
}
