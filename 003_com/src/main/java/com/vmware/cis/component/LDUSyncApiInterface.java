/*
 * Serves the LDU interface on the server side by adapting an LDUSyncProvider to the vAPI skeleton.
 * The constructor validates and stores the provider, then registers one ApiMethodSkeleton per
 * operation. Each of these is an inner class, so it reads impl and the enclosing type converter.
 * When a call arrives, doInvoke pulls the arguments out of the incoming StructValue by the field
 * names in LDUDefinitions, calls the provider on the same thread with the InvocationContext, and
 * sets either the converted result or an error value on the AsyncHandle. The input and output
 * types and the notFound error are the same objects LDUStub uses.
 */
package com.vmware.cis.component;

import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;
import com.vmware.vapi.internal.bindings.StructValueExtractor;

import java.util.Arrays;

import org.apache.commons.lang.Validate;

public class LDUSyncApiInterface extends ApiInterfaceSkeleton {

    /**
     * Handles get. Its constructor passes the operation name, the __getInput and __getOutput
     * types, the enclosing converter, and notFound as the only declared error.
     */
    private class GetApiMethod extends ApiMethodSkeleton {

        public GetApiMethod() {
            super(LDUSyncApiInterface.this.getIdentifier(), "get", LDUDefinitions.__getInput,
                    LDUDefinitions.__getOutput, LDUSyncApiInterface.this.getTypeConverter(),
                    Arrays.<Type>asList(new TypeReference<StructType>() {

                        @Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                        }
                    }));
        }

        @Override
        public void doInvoke(InvocationContext invocationContext,
                StructValue inStruct, AsyncHandle<MethodResult> asyncHandle) {
            // Field extraction and the String cast happen before the try, so only exceptions
            // thrown by impl.get or by the conversion of its result are turned into error results
            // below.
            StructValueExtractor extr = new StructValueExtractor(inStruct, LDUDefinitions.__getInput,
                    LDUSyncApiInterface.this.getTypeConverter());
            java.lang.String lduId = (java.lang.String) extr.valueForField("ldu_id");
            try {
                // The provider's Info is converted to a vAPI value through __getOutput before it
                // is set; the handle gets its result either here or in the catch.
                asyncHandle
                        .setResult(MethodResult.newResult(LDUSyncApiInterface.this.getTypeConverter().convertToVapi(
                                impl.get(lduId, invocationContext), LDUDefinitions.__getOutput)));
            } catch (java.lang.RuntimeException ex) {
                // A RuntimeException from the call becomes an error result built by toErrorValue
                // rather than propagating out of doInvoke.
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(ex)));
            }
        }
    }

    private class ListApiMethod extends ApiMethodSkeleton {

        public ListApiMethod() {
            super(LDUSyncApiInterface.this.getIdentifier(), "list", LDUDefinitions.__listInput,
                    LDUDefinitions.__listOutput, LDUSyncApiInterface.this.getTypeConverter(),
                    Arrays.<Type>asList(new TypeReference<StructType>() {

                        @Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                        }
                    }));
        }

        @Override
        public void doInvoke(InvocationContext invocationContext,
                StructValue inStruct, AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extr = new StructValueExtractor(inStruct, LDUDefinitions.__listInput,
                    LDUSyncApiInterface.this.getTypeConverter());
            // site_id is read under the same name the stub writes it under.
            java.lang.String siteId = (java.lang.String) extr.valueForField("site_id");
            try {
                asyncHandle
                        .setResult(MethodResult.newResult(LDUSyncApiInterface.this.getTypeConverter().convertToVapi(
                                impl.list(siteId, invocationContext), LDUDefinitions.__listOutput)));
            } catch (java.lang.RuntimeException ex) {
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(ex)));
            }
        }
    }

    private class AttachApiMethod extends ApiMethodSkeleton {

        public AttachApiMethod() {
            super(LDUSyncApiInterface.this.getIdentifier(), "attach", LDUDefinitions.__attachInput,
                    LDUDefinitions.__attachOutput, LDUSyncApiInterface.this.getTypeConverter(),
                    Arrays.<Type>asList(new TypeReference<StructType>() {

                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                                }
                            }));
        }

        @Override
        public void doInvoke(InvocationContext invocationContext,
                StructValue inStruct, AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extr = new StructValueExtractor(inStruct, LDUDefinitions.__attachInput,
                    LDUSyncApiInterface.this.getTypeConverter());
            java.lang.String siteId = (java.lang.String) extr.valueForField("site_id");
            try {
                // voidResult is only set after impl.attach returns normally, so success is
                // reported only when the provider did not throw.
                com.vmware.vapi.data.VoidValue voidResult = null;
                impl.attach(siteId, invocationContext);
                voidResult = com.vmware.vapi.data.VoidValue.getInstance();
                asyncHandle.setResult(MethodResult.newResult(voidResult));
            } catch (java.lang.RuntimeException ex) {
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(ex)));
            }
        }
    }

    private class DeleteApiMethod extends ApiMethodSkeleton {

        public DeleteApiMethod() {
            super(LDUSyncApiInterface.this.getIdentifier(), "delete", LDUDefinitions.__deleteInput,
                    LDUDefinitions.__deleteOutput, LDUSyncApiInterface.this.getTypeConverter(),
                    Arrays.<Type>asList(new TypeReference<StructType>() {

                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                                }
                            }));
        }

        @Override
        public void doInvoke(InvocationContext invocationContext,
                StructValue inStruct, AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extr = new StructValueExtractor(inStruct, LDUDefinitions.__deleteInput,
                    LDUSyncApiInterface.this.getTypeConverter());
            // Same pattern as attach: the provider returns no value, and VoidValue stands for
            // success.
            java.lang.String lduId = (java.lang.String) extr.valueForField("ldu_id");
            try {
                com.vmware.vapi.data.VoidValue voidResult = null;
                impl.delete(lduId, invocationContext);
                voidResult = com.vmware.vapi.data.VoidValue.getInstance();
                asyncHandle.setResult(MethodResult.newResult(voidResult));
            } catch (java.lang.RuntimeException ex) {
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(ex)));
            }
        }
    }

    private class UpdateApiMethod extends ApiMethodSkeleton {

        public UpdateApiMethod() {
            super(LDUSyncApiInterface.this.getIdentifier(), "update", LDUDefinitions.__updateInput,
                    LDUDefinitions.__updateOutput, LDUSyncApiInterface.this.getTypeConverter(),
                    Arrays.<Type>asList(new TypeReference<StructType>() {

                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                                }
                            }));
        }

        @Override
        public void doInvoke(InvocationContext invocationContext,
                StructValue inStruct, AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extr = new StructValueExtractor(inStruct, LDUDefinitions.__updateInput,
                    LDUSyncApiInterface.this.getTypeConverter());
            // update reads two fields; the cast of spec relies on the converter yielding an
            // LDUTypes.UpdateSpec, as __updateInput types that field through updateSpec.
            java.lang.String lduId = (java.lang.String) extr.valueForField("ldu_id");
            com.vmware.cis.component.LDUTypes.UpdateSpec spec =
                    (com.vmware.cis.component.LDUTypes.UpdateSpec) extr.valueForField("spec");
            try {
                com.vmware.vapi.data.VoidValue voidResult = null;
                impl.update(lduId, spec, invocationContext);
                voidResult = com.vmware.vapi.data.VoidValue.getInstance();
                asyncHandle.setResult(MethodResult.newResult(voidResult));
            } catch (java.lang.RuntimeException ex) {
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(ex)));
            }
        }
    }

    /**
     * The provider that every registered method calls; it is assigned once, in the last
     * constructor, before any method is registered.
     */
    private LDUSyncProvider impl;

    public LDUSyncApiInterface() {
        // The cast selects the Class overload. Passing null leaves the choice of implementation to
        // createImplInstance, which is also given a default class name and the required interface.
        this((Class<? extends LDUSyncProvider>) null);
    }

    public LDUSyncApiInterface(Class<? extends LDUSyncProvider> implClass) {
        this(createImplInstance(implClass,
                "com.vmware.cis.component.impl.LDUImpl", LDUSyncProvider.class));
    }

    public LDUSyncApiInterface(LDUSyncProvider impl) {
        super("com.vmware.cis.component.LDU");
        // Validate.notNull rejects a null provider with IllegalArgumentException before it is
        // stored.
        Validate.notNull(impl);
        this.impl = impl;
        // Registration comes after impl is set, since each method object calls impl when a request
        // is dispatched to it.
        registerMethod(new GetApiMethod());
        registerMethod(new ListApiMethod());
        registerMethod(new AttachApiMethod());
        registerMethod(new DeleteApiMethod());
        registerMethod(new UpdateApiMethod());
    }
}
