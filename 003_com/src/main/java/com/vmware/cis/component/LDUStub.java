/*
 * Client proxy for the LDU interface, in which each operation has four overloads: blocking or
 * callback-based, each with or without an InvocationConfig. The shorter overloads forward with a
 * null config. The full ones build a StructValue from the arguments against the operation's input
 * type in LDUDefinitions, then hand it to the inherited invokeMethod or invokeMethodAsync with the
 * method identifier, the input and output types, and the list of declared errors. The inherited
 * converter turns Java arguments into vAPI values, and the output type drives the conversion of
 * the reply back to Java.
 */
package com.vmware.cis.component;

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

import java.util.Arrays;

public class LDUStub extends Stub implements LDU {

    /**
     * This interface identifier equals the one LDUSyncApiInterface is built with; each
     * MethodIdentifier below pairs it with an operation name such as get.
     */
    public LDUStub(ApiProvider apiProvider, StubConfigurationBase config) {
        super(apiProvider, new InterfaceIdentifier("com.vmware.cis.component.LDU"),
                config);
    }

    @Override
    public com.vmware.cis.component.LDUTypes.Info get(java.lang.String lduId) {
        // The cast picks the InvocationConfig overload; a bare null would match both that overload
        // and the AsyncCallback one, and would not compile.
        return get(lduId, (InvocationConfig) null);
    }

    @Override
    public com.vmware.cis.component.LDUTypes.Info get(java.lang.String lduId,
            InvocationConfig invocationConfig) {
        // The builder is tied to __getInput, so each key passed to addStructField must be a field
        // name declared there, here ldu_id.
        StructValueBuilder strBuilder = new StructValueBuilder(LDUDefinitions.__getInput, converter);
        strBuilder.addStructField("ldu_id", lduId);
        com.vmware.cis.component.LDUTypes.Info result = null;
        // Blocks for the reply and returns it converted through __getOutput into LDUTypes.Info.
        // notFound is the only error type declared, and it is resolved lazily through a
        // TypeReference, like the output types.
        result = invokeMethod(new MethodIdentifier(ifaceId, "get"), strBuilder,
                LDUDefinitions.__getInput, LDUDefinitions.__getOutput,
                Arrays.<Type>asList(new TypeReference<StructType>() {

                    @Override
                    public StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    }
                }), invocationConfig);
        return result;
    }

    @Override
    public void get(java.lang.String lduId,
            AsyncCallback<com.vmware.cis.component.LDUTypes.Info> asyncCallback) {
        get(lduId, asyncCallback, (InvocationConfig) null);
    }

    @Override
    public void get(java.lang.String lduId,
            AsyncCallback<com.vmware.cis.component.LDUTypes.Info> asyncCallback,
            InvocationConfig invocationConfig) {
        StructValueBuilder strBuilder = new StructValueBuilder(LDUDefinitions.__getInput, converter);
        strBuilder.addStructField("ldu_id", lduId);
        // Builds the same request as the blocking get, but the Info result or the error is
        // delivered to asyncCallback rather than returned.
        invokeMethodAsync(new MethodIdentifier(ifaceId, "get"), strBuilder, LDUDefinitions.__getInput,
                LDUDefinitions.__getOutput,
                Arrays.<Type>asList(new TypeReference<StructType>() {

                    @Override
                    public StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    }
                }), invocationConfig, asyncCallback);
    }

    @Override
    public java.util.List<com.vmware.cis.component.LDUTypes.Info> list(
            java.lang.String siteId) {
        return list(siteId, (InvocationConfig) null);
    }

    @Override
    public java.util.List<com.vmware.cis.component.LDUTypes.Info> list(
            java.lang.String siteId, InvocationConfig invocationConfig) {
        // siteId is sent as the site_id field of __listInput.
        StructValueBuilder strBuilder = new StructValueBuilder(LDUDefinitions.__listInput, converter);
        strBuilder.addStructField("site_id", siteId);
        java.util.List<com.vmware.cis.component.LDUTypes.Info> result = null;
        // __listOutput is a ListType of info, so the reply converts to a List of Info values.
        result = invokeMethod(new MethodIdentifier(ifaceId, "list"), strBuilder,
                LDUDefinitions.__listInput, LDUDefinitions.__listOutput,
                Arrays.<Type>asList(new TypeReference<StructType>() {

                    @Override
                    public StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    }
                }), invocationConfig);
        return result;
    }

    @Override
    public void list(java.lang.String siteId,
            AsyncCallback<java.util.List<com.vmware.cis.component.LDUTypes.Info>> asyncCallback) {
        list(siteId, asyncCallback, (InvocationConfig) null);
    }

    @Override
    public void list(java.lang.String siteId,
            AsyncCallback<java.util.List<com.vmware.cis.component.LDUTypes.Info>> asyncCallback,
            InvocationConfig invocationConfig) {
        StructValueBuilder strBuilder = new StructValueBuilder(LDUDefinitions.__listInput, converter);
        strBuilder.addStructField("site_id", siteId);
        // Asynchronous list, in which the converted List goes to asyncCallback.
        invokeMethodAsync(new MethodIdentifier(ifaceId, "list"), strBuilder, LDUDefinitions.__listInput,
                LDUDefinitions.__listOutput,
                Arrays.<Type>asList(new TypeReference<StructType>() {

                    @Override
                    public StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    }
                }), invocationConfig, asyncCallback);
    }

    @Override
    public void attach(java.lang.String siteId) {
        // As with get, the cast is what separates this overload from the one taking an
        // AsyncCallback.
        attach(siteId, (InvocationConfig) null);
    }

    @Override
    public void attach(java.lang.String siteId, InvocationConfig invocationConfig) {
        // attach sends only site_id and expects no value back.
        StructValueBuilder strBuilder = new StructValueBuilder(LDUDefinitions.__attachInput, converter);
        strBuilder.addStructField("site_id", siteId);
        // __attachOutput is VoidType, so there is nothing to return and the result of invokeMethod
        // is ignored.
        invokeMethod(new MethodIdentifier(ifaceId, "attach"), strBuilder, LDUDefinitions.__attachInput,
                LDUDefinitions.__attachOutput,
                Arrays.<Type>asList(new TypeReference<StructType>() {

                    @Override
                    public StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    }
                }), invocationConfig);
    }

    @Override
    public void attach(java.lang.String siteId, AsyncCallback<java.lang.Void> asyncCallback) {
        attach(siteId, asyncCallback, (InvocationConfig) null);
    }

    @Override
    public void attach(java.lang.String siteId,
            AsyncCallback<java.lang.Void> asyncCallback, InvocationConfig invocationConfig) {
        StructValueBuilder strBuilder = new StructValueBuilder(LDUDefinitions.__attachInput, converter);
        strBuilder.addStructField("site_id", siteId);
        // The callback is typed Void to match the VoidType in __attachOutput.
        invokeMethodAsync(new MethodIdentifier(ifaceId, "attach"), strBuilder,
                LDUDefinitions.__attachInput, LDUDefinitions.__attachOutput,
                Arrays.<Type>asList(new TypeReference<StructType>() {

                    @Override
                    public StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    }
                }), invocationConfig, asyncCallback);
    }

    @Override
    public void delete(java.lang.String lduId) {
        delete(lduId, (InvocationConfig) null);
    }

    @Override
    public void delete(java.lang.String lduId, InvocationConfig invocationConfig) {
        // delete identifies its target by ldu_id, the same field name get uses, but __deleteInput
        // declares it without OptionalType.
        StructValueBuilder strBuilder = new StructValueBuilder(LDUDefinitions.__deleteInput, converter);
        strBuilder.addStructField("ldu_id", lduId);
        invokeMethod(new MethodIdentifier(ifaceId, "delete"), strBuilder, LDUDefinitions.__deleteInput,
                LDUDefinitions.__deleteOutput,
                Arrays.<Type>asList(new TypeReference<StructType>() {

                    @Override
                    public StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    }
                }), invocationConfig);
    }

    @Override
    public void delete(java.lang.String lduId, AsyncCallback<java.lang.Void> asyncCallback) {
        delete(lduId, asyncCallback, (InvocationConfig) null);
    }

    @Override
    public void delete(java.lang.String lduId,
            AsyncCallback<java.lang.Void> asyncCallback, InvocationConfig invocationConfig) {
        StructValueBuilder strBuilder = new StructValueBuilder(LDUDefinitions.__deleteInput, converter);
        strBuilder.addStructField("ldu_id", lduId);
        // Asynchronous delete, which sends the same struct as the blocking version and differs
        // only in taking the callback.
        invokeMethodAsync(new MethodIdentifier(ifaceId, "delete"), strBuilder,
                LDUDefinitions.__deleteInput, LDUDefinitions.__deleteOutput,
                Arrays.<Type>asList(new TypeReference<StructType>() {

                    @Override
                    public StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    }
                }), invocationConfig, asyncCallback);
    }

    @Override
    public void update(java.lang.String lduId,
            com.vmware.cis.component.LDUTypes.UpdateSpec spec) {
        // The cast chooses between the two three-parameter overloads, one taking InvocationConfig
        // and the other taking AsyncCallback.
        update(lduId, spec, (InvocationConfig) null);
    }

    @Override
    public void update(java.lang.String lduId,
            com.vmware.cis.component.LDUTypes.UpdateSpec spec,
            InvocationConfig invocationConfig) {
        // update fills two fields of __updateInput: ldu_id as a plain id, and spec, which the
        // converter turns into a struct laid out by LDUDefinitions.updateSpec.
        StructValueBuilder strBuilder = new StructValueBuilder(LDUDefinitions.__updateInput, converter);
        strBuilder.addStructField("ldu_id", lduId);
        strBuilder.addStructField("spec", spec);
        invokeMethod(new MethodIdentifier(ifaceId, "update"), strBuilder, LDUDefinitions.__updateInput,
                LDUDefinitions.__updateOutput,
                Arrays.<Type>asList(new TypeReference<StructType>() {

                    @Override
                    public StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    }
                }), invocationConfig);
    }

    @Override
    public void update(java.lang.String lduId,
            com.vmware.cis.component.LDUTypes.UpdateSpec spec,
            AsyncCallback<java.lang.Void> asyncCallback) {
        update(lduId, spec, asyncCallback, (InvocationConfig) null);
    }

    @Override
    public void update(java.lang.String lduId,
            com.vmware.cis.component.LDUTypes.UpdateSpec spec,
            AsyncCallback<java.lang.Void> asyncCallback, InvocationConfig invocationConfig) {
        StructValueBuilder strBuilder = new StructValueBuilder(LDUDefinitions.__updateInput, converter);
        strBuilder.addStructField("ldu_id", lduId);
        strBuilder.addStructField("spec", spec);
        // The asynchronous update reports only completion or error to asyncCallback, because
        // __updateOutput is VoidType.
        invokeMethodAsync(new MethodIdentifier(ifaceId, "update"), strBuilder,
                LDUDefinitions.__updateInput, LDUDefinitions.__updateOutput,
                Arrays.<Type>asList(new TypeReference<StructType>() {

                    @Override
                    public StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    }
                }), invocationConfig, asyncCallback);
    }
}
