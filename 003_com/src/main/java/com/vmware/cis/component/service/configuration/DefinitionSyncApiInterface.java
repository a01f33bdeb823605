/*
 * Serves the same set, list and get operations as DefinitionApiInterface, but for a
 * DefinitionSyncProvider whose methods return their results directly. The constructor stores the
 * provider and registers the three inner method objects. On a call, doInvoke extracts the
 * arguments by wire name and calls the provider with the raw invocation context. It then converts
 * the returned value with the operation's output type and sets the result on the handle itself. A
 * RuntimeException thrown inside the try block is set on the handle as an error result instead.
 */
package com.vmware.cis.component.service.configuration;

import java.util.Arrays;

import org.apache.commons.lang.Validate;

/**
 * Communication interface for Definition
 */
public class DefinitionSyncApiInterface extends com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton {
    /**
     * implementation of the service provided by the API provider
     */
    private DefinitionSyncProvider impl;

    /**
     * Binds "set" with the same input, output and NotFound error type as the asynchronous
     * interface.
     */
    private class SetApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {
        public SetApiMethod() {
            super(DefinitionSyncApiInterface.this.getIdentifier(),
            "set",
            DefinitionDefinitions.__setInput,
            DefinitionDefinitions.__setOutput,
            DefinitionSyncApiInterface.this.getTypeConverter(),
            Arrays.asList(
                  new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    }
                  }
        ));
        }

        /**
         * Finishes the call before returning: the provider's outcome is written to asyncHandle
         * here rather than by the provider.
         */
        public void doInvoke(final com.vmware.vapi.bindings.server.InvocationContext invocationContext, 
                com.vmware.vapi.data.StructValue inStruct, 
                com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> asyncHandle) {
            final com.vmware.vapi.internal.bindings.StructValueExtractor extr = 
                new com.vmware.vapi.internal.bindings.StructValueExtractor(
                inStruct, DefinitionDefinitions.__setInput, 
                DefinitionSyncApiInterface.this.getTypeConverter());
            // Wire names must match the keys of DefinitionDefinitions.__setInput.
            String serviceId = (String) extr.valueForField("service_id");
            // Unchecked cast; the elements were converted to DefinitionTypes.SetSpec through the
            // setSpec type inside __setInput.
            java.util.List<DefinitionTypes.SetSpec> configDef = (java.util.List<DefinitionTypes.SetSpec>) extr.valueForField("config_def");
            // Only the provider call and setting the result are inside the try; the extraction
            // above runs before it.
            try {
                // The sync provider receives the InvocationContext itself rather than an
                // AsyncContext.
                impl.set(serviceId, configDef, 
                        invocationContext);
                // set returns nothing, so success is reported with the VoidValue singleton,
                // matching the VoidType of __setOutput.
                asyncHandle.setResult(com.vmware.vapi.core.MethodResult.newResult(
                        com.vmware.vapi.data.VoidValue.getInstance()));
            } catch (final RuntimeException ex) {
                // toErrorValue turns the runtime exception into an error value; the provider
                // interface declares no checked exceptions, so RuntimeException covers what it can
                // throw.
                asyncHandle.setResult(com.vmware.vapi.core.MethodResult.newErrorResult(this.toErrorValue(ex)));
            }
        }
    }

    /**
     * Binds "list" with NotFound as its only declared error.
     */
    private class ListApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {
        public ListApiMethod() {
            super(DefinitionSyncApiInterface.this.getIdentifier(),
            "list",
            DefinitionDefinitions.__listInput,
            DefinitionDefinitions.__listOutput,
            DefinitionSyncApiInterface.this.getTypeConverter(),
            Arrays.asList(
                  new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    }
                  }
        ));
        }

        /**
         * Like set, completes the handle itself with either a converted result or an error.
         */
        public void doInvoke(final com.vmware.vapi.bindings.server.InvocationContext invocationContext, 
                com.vmware.vapi.data.StructValue inStruct, 
                com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> asyncHandle) {
            final com.vmware.vapi.internal.bindings.StructValueExtractor extr = 
                new com.vmware.vapi.internal.bindings.StructValueExtractor(
                inStruct, DefinitionDefinitions.__listInput, 
                DefinitionSyncApiInterface.this.getTypeConverter());
            // service_id is the only input of list.
            String serviceId = (String) extr.valueForField("service_id");
            try {
                // The provider call sits inside the conversion expression, so an exception from
                // either the call or convertToVapi ends in the catch below, and no partial result
                // is set.
                asyncHandle.setResult(com.vmware.vapi.core.MethodResult.newResult(
                        DefinitionSyncApiInterface.this.getTypeConverter().convertToVapi(impl.list(serviceId, 
                        invocationContext), DefinitionDefinitions.__listOutput)));
            } catch (final RuntimeException ex) {
                // Reports the failure in the same way as set does.
                asyncHandle.setResult(com.vmware.vapi.core.MethodResult.newErrorResult(this.toErrorValue(ex)));
            }
        }
    }

    /**
     * Binds "get" with two declared errors, NotFound and InternalServerError, in the same order as
     * the asynchronous interface.
     */
    private class GetApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {
        public GetApiMethod() {
            super(DefinitionSyncApiInterface.this.getIdentifier(),
            "get",
            DefinitionDefinitions.__getInput,
            DefinitionDefinitions.__getOutput,
            DefinitionSyncApiInterface.this.getTypeConverter(),
            Arrays.asList(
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
        ));
        }

        /**
         * Reads two arguments, then returns the provider's Info converted to a vAPI value.
         */
        public void doInvoke(final com.vmware.vapi.bindings.server.InvocationContext invocationContext, 
                com.vmware.vapi.data.StructValue inStruct, 
                com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> asyncHandle) {
            final com.vmware.vapi.internal.bindings.StructValueExtractor extr = 
                new com.vmware.vapi.internal.bindings.StructValueExtractor(
                inStruct, DefinitionDefinitions.__getInput, 
                DefinitionSyncApiInterface.this.getTypeConverter());
            String serviceId = (String) extr.valueForField("service_id");
            // resource_key must match the wire name in __getInput.
            String resourceKey = (String) extr.valueForField("resource_key");
            try {
                // __getOutput resolves to the info structure, so the returned Info is converted
                // field by field through it.
                asyncHandle.setResult(com.vmware.vapi.core.MethodResult.newResult(
                        DefinitionSyncApiInterface.this.getTypeConverter().convertToVapi(impl.get(serviceId, resourceKey, 
                        invocationContext), DefinitionDefinitions.__getOutput)));
            } catch (final RuntimeException ex) {
                // Any runtime failure from get, whether the provider's or the conversion's,
                // becomes an error result here.
                asyncHandle.setResult(com.vmware.vapi.core.MethodResult.newErrorResult(this.toErrorValue(ex)));
            }
        }
    }

    /**
     * Default constructor; no implementation class is given.
     */
    public DefinitionSyncApiInterface() {
        // Without the cast a bare null would match both remaining constructors and the call would
        // not compile.
        this((Class<? extends DefinitionSyncProvider>)null);
    }

    /**
     * Constructor creating the provider from an implementation class.
     * 
     * @param implClass the class object for the implementation of DefinitionSyncProvider
     */
    public DefinitionSyncApiInterface(Class<? extends DefinitionSyncProvider> implClass) 
    {
        // Uses the same fallback class name as DefinitionApiInterface. Here createImplInstance
        // fails if the instance does not implement DefinitionSyncProvider.
        this(
                createImplInstance(
                        implClass, 
                        "com.vmware.cis.component.service.configuration.impl.DefinitionImpl", 
                        DefinitionSyncProvider.class));
    }

    /**
     * Constructor taking a provider instance.
     * @param impl provider provided implementation of DefinitionSyncProvider
     */
    public DefinitionSyncApiInterface(final DefinitionSyncProvider impl) {
        // Same interface identifier as DefinitionApiInterface and DefinitionStub, so this class
        // answers the same calls, with a synchronous provider.
        super("com.vmware.cis.component.service.configuration.definition");
        // A null provider fails here with an IllegalArgumentException before impl is stored or any
        // method is registered.
        Validate.notNull(impl);
        this.impl = impl;
        // The inner methods read impl through the enclosing instance when invoked, so impl is
        // assigned before any of them is registered.
        registerMethod(new SetApiMethod());
        registerMethod(new ListApiMethod());
        registerMethod(new GetApiMethod());
    }
}
