/*
 * Serves the set, list and get operations on the server side for a provider that completes its
 * calls asynchronously. The constructor stores one DefinitionProvider and registers one inner
 * method object per operation. Each method object gives the skeleton base class its operation
 * name, its input and output types from DefinitionDefinitions and the error types it may report.
 * On a call, doInvoke reads the typed arguments out of the input structure by their wire names. It
 * then passes them to the provider with an AsyncContext built around the invocation context and
 * the handle, so the result reaches the caller through that context rather than through a return
 * value.
 */
package com.vmware.cis.component.service.configuration;

import java.util.Arrays;

import org.apache.commons.lang.Validate;

/**
 * Asynchronous ApiInterface for Definition
 */
public class DefinitionApiInterface extends com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton {
    /**
     * implementation of the service provided by the API provider
     */
    private DefinitionProvider impl;

    /**
     * Binds "set" to __setInput and __setOutput and declares NotFound as its only reported error
     * type.
     */
    private class SetApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {
        public SetApiMethod() {
            super(DefinitionApiInterface.this.getIdentifier(),
            "set",
            DefinitionDefinitions.__setInput,
            DefinitionDefinitions.__setOutput,
            DefinitionApiInterface.this.getTypeConverter(),
            Arrays.asList(
                  new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                    // The error type is passed as a reference whose resolve() returns the standard
                    // NotFound structure when it is asked for.
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    }
                  }
        ));
        }

        /**
         * Returns as soon as the provider call returns; nothing is written to asyncHandle here,
         * because completing the call is left to the provider through the context it receives.
         */
        public void doInvoke(final com.vmware.vapi.bindings.server.InvocationContext invocationContext, 
                com.vmware.vapi.data.StructValue inStruct, 
                com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> asyncHandle) {
            final com.vmware.vapi.internal.bindings.StructValueExtractor extr = 
                new com.vmware.vapi.internal.bindings.StructValueExtractor(
                inStruct, DefinitionDefinitions.__setInput, 
                DefinitionApiInterface.this.getTypeConverter());
            // Keys are the wire names used in DefinitionDefinitions.__setInput ("service_id", not
            // "serviceId"); they must stay in step with that map.
            String serviceId = (String) extr.valueForField("service_id");
            // Unchecked cast; the extractor converts config_def using the list-of-setSpec type
            // declared in __setInput, so the elements arrive as DefinitionTypes.SetSpec.
            java.util.List<DefinitionTypes.SetSpec> configDef = (java.util.List<DefinitionTypes.SetSpec>) extr.valueForField("config_def");
            // The context carries __setOutput, so the Void result the provider reports is
            // converted with the operation's declared output type before it reaches asyncHandle.
            impl.set(serviceId, configDef, 
                    (com.vmware.vapi.bindings.server.AsyncContext<Void>) new com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl<Void>(
                            DefinitionApiInterface.this.getTypeConverter(), DefinitionDefinitions.__setOutput, invocationContext, asyncHandle, this));
        }
    }

    /**
     * Binds "list" to __listInput and __listOutput, with NotFound as its only declared error.
     */
    private class ListApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {
        public ListApiMethod() {
            super(DefinitionApiInterface.this.getIdentifier(),
            "list",
            DefinitionDefinitions.__listInput,
            DefinitionDefinitions.__listOutput,
            DefinitionApiInterface.this.getTypeConverter(),
            Arrays.asList(
                  new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                    @Override
                    public com.vmware.vapi.bindings.type.StructType resolve() {
                        return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                    }
                  }
        ));
        }

        public void doInvoke(final com.vmware.vapi.bindings.server.InvocationContext invocationContext, 
                com.vmware.vapi.data.StructValue inStruct, 
                com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> asyncHandle) {
            final com.vmware.vapi.internal.bindings.StructValueExtractor extr = 
                new com.vmware.vapi.internal.bindings.StructValueExtractor(
                inStruct, DefinitionDefinitions.__listInput, 
                DefinitionApiInterface.this.getTypeConverter());
            // service_id is the only input field of list.
            String serviceId = (String) extr.valueForField("service_id");
            // The context is typed for a list of strings and converts with __listOutput, the
            // list-of-string type.
            impl.list(serviceId, 
                    (com.vmware.vapi.bindings.server.AsyncContext<java.util.List<String>>) new com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl<java.util.List<String>>(
                            DefinitionApiInterface.this.getTypeConverter(), DefinitionDefinitions.__listOutput, invocationContext, asyncHandle, this));
        }
    }

    /**
     * Binds "get"; unlike set and list it declares two error types, NotFound and then
     * InternalServerError.
     */
    private class GetApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {
        public GetApiMethod() {
            super(DefinitionApiInterface.this.getIdentifier(),
            "get",
            DefinitionDefinitions.__getInput,
            DefinitionDefinitions.__getOutput,
            DefinitionApiInterface.this.getTypeConverter(),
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

        public void doInvoke(final com.vmware.vapi.bindings.server.InvocationContext invocationContext, 
                com.vmware.vapi.data.StructValue inStruct, 
                com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> asyncHandle) {
            final com.vmware.vapi.internal.bindings.StructValueExtractor extr = 
                new com.vmware.vapi.internal.bindings.StructValueExtractor(
                inStruct, DefinitionDefinitions.__getInput, 
                DefinitionApiInterface.this.getTypeConverter());
            String serviceId = (String) extr.valueForField("service_id");
            // resource_key is the second input of get, read by the same wire name as in
            // __getInput.
            String resourceKey = (String) extr.valueForField("resource_key");
            // __getOutput resolves to the info structure, so the Info the provider reports is
            // converted through that structure.
            impl.get(serviceId, resourceKey, 
                    (com.vmware.vapi.bindings.server.AsyncContext<DefinitionTypes.Info>) new com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl<DefinitionTypes.Info>(
                            DefinitionApiInterface.this.getTypeConverter(), DefinitionDefinitions.__getOutput, invocationContext, asyncHandle, this));
        }
    }

    /**
     * Default constructor; no implementation class is given.
     */
    public DefinitionApiInterface() {
        // The cast is required: a bare null would match both the Class constructor and the
        // provider-instance constructor, and the call would not compile.
        this((Class<? extends DefinitionProvider>)null);
    }

    /**
     * Constructor creating the provider from an implementation class.
     * 
     * @param implClass the class object for the implementation of DefinitionProvider
     */
    public DefinitionApiInterface(Class<? extends DefinitionProvider> implClass) 
    {
        // The implementation class and a fallback class name go to createImplInstance, which
        // fails for an object that is not a DefinitionProvider.
        this(
                createImplInstance(
                        implClass, 
                        "com.vmware.cis.component.service.configuration.impl.DefinitionImpl", 
                        DefinitionProvider.class));
    }

    /**
     * Constructor taking a provider instance.
     * @param impl provider provided implementation of DefinitionProvider
     */
    public DefinitionApiInterface(final DefinitionProvider impl) {
        // Uses the same interface identifier that DefinitionStub builds its InterfaceIdentifier
        // from, so calls that stub sends name this interface.
        super("com.vmware.cis.component.service.configuration.definition");
        // A null provider is rejected with an IllegalArgumentException before any method is
        // registered.
        Validate.notNull(impl);
        this.impl = impl;
        // Registration comes after impl is assigned; the inner methods read impl through the
        // enclosing instance each time they are invoked.
        registerMethod(new SetApiMethod());
        registerMethod(new ListApiMethod());
        registerMethod(new GetApiMethod());
    }
}
