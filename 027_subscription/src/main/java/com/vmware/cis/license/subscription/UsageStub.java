/*
 * Client proxy for the usage service: each operation packs its arguments into a
 * StructValueBuilder, names the remote method by the interface id plus "list" or "batch_delete",
 * and hands the input and output definitions and the declared error types to the Stub base. The
 * blocking overloads call invokeMethod and return its converted result; the callback overloads
 * call invokeMethodAsync and return at once, with the outcome delivered to the AsyncCallback.
 * Every overload without an InvocationConfig delegates to the matching one with a null config. The
 * error lists and field names mirror those the server skeletons declare, so a client and a server
 * built from them agree on method ids and payload shape.
 */
package com.vmware.cis.license.subscription;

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
 * Stub class to be used for the invocations of the service by a client
 *
 * @see Usage
 */
public class UsageStub extends Stub implements Usage {
    /**
     * Constructs the stub with the given type converter
     *
     * @param apiProvider API provider for the stub
     * @param converter type converter
     * @param config stub configuration
     */
    public UsageStub(ApiProvider apiProvider,
                                    TypeConverter converter,
                                    StubConfigurationBase config) {
        // The interface identifier comes from the same service id the skeletons register, which is
        // what lets the method identifiers built below match the server side.
        super(apiProvider, converter, new InterfaceIdentifier(UsageTypes._VAPI_SERVICE_ID), config);
    }

    /**
     * Default constructor used by the factory method to construct the stub
     *
     * @param apiProvider API provider for the stub
     * @param config stub configuration
     */
    public UsageStub(ApiProvider apiProvider,
                                    StubConfigurationBase config) {
        // Passes null for the converter, so whatever converter the stub uses is decided by the
        // Stub base.
        this (apiProvider, null, config);
    }

    /**
     * {@inheritDoc}
     *
     */
    public java.util.List<UsageTypes.Summary> list() {
        // A null config is passed explicitly cast so the InvocationConfig overload is chosen
        // rather than the callback one.
        return this.list((InvocationConfig) null);
    }

    /**
     * {@inheritDoc}
     *
     */
    public java.util.List<UsageTypes.Summary> list(InvocationConfig ctx) {
        // "list" has no input fields, so the builder stays empty, but invokeMethod still needs it
        // together with the input definition.
        StructValueBuilder strBuilder = new StructValueBuilder(UsageDefinitions.__listInput, converter);
        java.util.List<UsageTypes.Summary> result = null;


        // The untyped return of invokeMethod is cast to a list of Summary, matching the list
        // output definition; the declared errors are error, unauthenticated and unauthorized.
        result = (java.util.List<UsageTypes.Summary>) this.invokeMethod(
                new MethodIdentifier(this.ifaceId, "list"),
                strBuilder, UsageDefinitions.__listInput, UsageDefinitions.__listOutput,
                Arrays.asList(new Type[] { new TypeReference<StructType>(){

                                                                    @Override
                                    public StructType resolve() {return
                                    com.vmware.vapi.std.errors.StructDefinitions.error;
                                }},new TypeReference<StructType>(){

                                                                    @Override
                                    public StructType resolve() {return
                                    com.vmware.vapi.std.errors.StructDefinitions.unauthenticated;
                                }},new TypeReference<StructType>(){

                                                                    @Override
                                    public StructType resolve() {return
                                    com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                                }}}),ctx);
        return result;

    }

    public void list(
        AsyncCallback<java.util.List<UsageTypes.Summary>> asyncCB
    ) {
        // The null here is the invocation config; the callback is passed on unchanged.
        this.list(asyncCB, null);
    }

    public void list(
        AsyncCallback<java.util.List<UsageTypes.Summary>> asyncCB,
                InvocationConfig invocationConfig
    ) {
        // An empty builder is created as in the blocking form, because "list" takes no arguments.
        StructValueBuilder strBuilder = new StructValueBuilder(
                UsageDefinitions.__listInput,
                converter);

        // Returns without waiting; the converted list or a declared error is handed to asyncCB.
        this.invokeMethodAsync(new MethodIdentifier(this.ifaceId, "list"),
                strBuilder,
                UsageDefinitions.__listInput,
                UsageDefinitions.__listOutput,
                Arrays.asList(new Type[] { new TypeReference<StructType>(){

                                    @Override
                    public StructType resolve() {return
                    com.vmware.vapi.std.errors.StructDefinitions.error;
                }},new TypeReference<StructType>(){

                                    @Override
                    public StructType resolve() {return
                    com.vmware.vapi.std.errors.StructDefinitions.unauthenticated;
                }},new TypeReference<StructType>(){

                                    @Override
                    public StructType resolve() {return
                    com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                }}}),
                invocationConfig,
                asyncCB);
    }

    /**
     * {@inheritDoc}
     *
     */
    public void batchDelete(java.util.List<String> usageRecords) {
        // The cast selects the blocking overload, since a bare null could also match the callback
        // one.
        this.batchDelete(usageRecords, (InvocationConfig) null);
    }

    /**
     * {@inheritDoc}
     *
     */
    public void batchDelete(java.util.List<String> usageRecords, InvocationConfig ctx) {
        // The builder uses the batch_delete input definition, so the value added below is
        // converted by the type declared for "usage_records".
        StructValueBuilder strBuilder = new StructValueBuilder(UsageDefinitions.__batchDeleteInput, converter);
        // This field name must match the one the server skeletons extract.
        strBuilder.addStructField("usage_records", usageRecords);



        // The return value is not used because the batch_delete output is void; failures surface
        // as exceptions from invokeMethod, with unauthenticated and unauthorized declared.
        this.invokeMethod(
                new MethodIdentifier(this.ifaceId, "batch_delete"),
                strBuilder, UsageDefinitions.__batchDeleteInput, UsageDefinitions.__batchDeleteOutput,
                Arrays.asList(new Type[] { new TypeReference<StructType>(){

                                                                    @Override
                                    public StructType resolve() {return
                                    com.vmware.vapi.std.errors.StructDefinitions.unauthenticated;
                                }},new TypeReference<StructType>(){

                                                                    @Override
                                    public StructType resolve() {return
                                    com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                                }}}),ctx);
    }

    public void batchDelete(
        java.util.List<String> usageRecords
        ,
        AsyncCallback<Void> asyncCB
    ) {
        // Forwards with a null invocation config.
        this.batchDelete(
        usageRecords,
        asyncCB,
        null);
    }

    public void batchDelete(
        java.util.List<String> usageRecords
        ,
        AsyncCallback<Void> asyncCB,
                InvocationConfig invocationConfig
    ) {
        StructValueBuilder strBuilder = new StructValueBuilder(
                UsageDefinitions.__batchDeleteInput,
                converter);
        // Same field as in the blocking form, so both paths send an identical input struct.
        strBuilder.addStructField("usage_records",
                                usageRecords);

        // Completion, void or error, is reported only through asyncCB.
        this.invokeMethodAsync(new MethodIdentifier(this.ifaceId, "batch_delete"),
                strBuilder,
                UsageDefinitions.__batchDeleteInput,
                UsageDefinitions.__batchDeleteOutput,
                Arrays.asList(new Type[] { new TypeReference<StructType>(){

                                    @Override
                    public StructType resolve() {return
                    com.vmware.vapi.std.errors.StructDefinitions.unauthenticated;
                }},new TypeReference<StructType>(){

                                    @Override
                    public StructType resolve() {return
                    com.vmware.vapi.std.errors.StructDefinitions.unauthorized;
                }}}),
                invocationConfig,
                asyncCB);
    }
}
