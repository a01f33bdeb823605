/*
 * Server-side dispatch for the resource_model interface. The constructor registers a query method
 * and a retrieve method, and each method's doInvoke unpacks the incoming StructValue into a typed
 * binding argument and forwards it to the held ResourceModelProvider. The provider gets an
 * AsyncContext built around the invocation's AsyncHandle, so it reports its result or error
 * through that context instead of returning it. Input and output types come from
 * ResourceModelDefinitions. The skeleton's type converter is used both to extract the input and to
 * convert the provider's result.
 */
package com.vmware.cis.data;

import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.StructValueExtractor;

import java.util.Arrays;

import org.apache.commons.lang.Validate;

/**
 * Skeleton implementation of {@link ResourceModel}
 */
public class ResourceModelApiInterface extends com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton {
    /**
     * Provider that both registered methods forward to. It is assigned only in the provider-taking
     * constructor, after the null check.
     */
    private ResourceModelProvider impl;

    /**
     * Binds the wire operation "query" to ResourceModelProvider.query. The single entry in the
     * error list declares invalidArgument as an error type this operation may report, resolved
     * lazily through a TypeReference.
     */
    private class QueryApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton  {

        public QueryApiMethod() {
            super(ResourceModelApiInterface.this.getIdentifier(),
                    "query", ResourceModelDefinitions.__queryInput,
                    ResourceModelDefinitions.__queryOutput,
                    ResourceModelApiInterface.this.getTypeConverter(),
                    Arrays.asList(new Type[] {new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                            public StructType resolve() {
                                return com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;
                            }
                        }}));
        }
        /**
         * Reads the "query_spec" field from the input struct, converted to the QuerySpec binding
         * through the __queryInput type. It then passes that value to the provider with a context
         * that converts the provider's result using __queryOutput and completes asyncHandle.
         */
        public void doInvoke(com.vmware.vapi.bindings.server.InvocationContext invocationContext,
                StructValue inStruct,
                com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> asyncHandle) {
            StructValueExtractor extr = new StructValueExtractor(inStruct,
                        ResourceModelDefinitions.__queryInput,
                        ResourceModelApiInterface.this.getTypeConverter());
            ResourceModelTypes.QuerySpec querySpec = (ResourceModelTypes.QuerySpec) extr.valueForField("query_spec");
            ResourceModelApiInterface.this.impl.query(querySpec,
                (com.vmware.vapi.bindings.server.AsyncContext) new com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl(
                        ResourceModelApiInterface.this.getTypeConverter(),
                        ResourceModelDefinitions.__queryOutput,
                        invocationContext,
                        asyncHandle,
                        this));
        }
    }

    /**
     * Same pattern as QueryApiMethod, but for the "retrieve" operation: the input field is "query"
     * and the result is converted with __retrieveOutput.
     */
    private class RetrieveApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton  {

        public RetrieveApiMethod() {
            super(ResourceModelApiInterface.this.getIdentifier(),
                    "retrieve", ResourceModelDefinitions.__retrieveInput,
                    ResourceModelDefinitions.__retrieveOutput,
                    ResourceModelApiInterface.this.getTypeConverter(),
                    Arrays.asList(new Type[] {new com.vmware.vapi.bindings.type.TypeReference<StructType>() {
                            public StructType resolve() {
                                return com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;
                            }
                        }}));
        }
        public void doInvoke(com.vmware.vapi.bindings.server.InvocationContext invocationContext,
                StructValue inStruct,
                com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> asyncHandle) {
            StructValueExtractor extr = new StructValueExtractor(inStruct,
                        ResourceModelDefinitions.__retrieveInput,
                        ResourceModelApiInterface.this.getTypeConverter());
            // The field name must match the key "query" declared in __retrieveInput.
            Query query = (Query) extr.valueForField("query");

            ResourceModelApiInterface.this.impl.retrieve(query,
                (com.vmware.vapi.bindings.server.AsyncContext) new com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl(
                        ResourceModelApiInterface.this.getTypeConverter(),
                        ResourceModelDefinitions.__retrieveOutput,
                        invocationContext,
                        asyncHandle,
                        this));
        }
    }

    /**
     * Default constructor that uses the default provider implementation
     * com.vmware.cis.data.impl.ResourceModelImpl.
     */
    public ResourceModelApiInterface() {
        // The cast picks the Class-typed constructor, since a bare null would match both
        // single-argument constructors and be ambiguous.
        this((Class<? extends ResourceModelProvider>) null);
    }

    /**
     * Constructor that takes the class of the provider implementation.
     * 
     * @param implClass
     *                class of the ResourceModelProvider implementation, or null for the default
     */
    public ResourceModelApiInterface(Class<? extends ResourceModelProvider> implClass) {
        // The created instance is passed on to the provider-taking constructor, so it goes through
        // the same null check and method registration as a provider supplied by the caller.
        this(createImplInstance(
                        implClass,
                        "com.vmware.cis.data.impl.ResourceModelImpl",
                        ResourceModelProvider.class));
    }

    /**
     * Constructor that takes the provider implementation provided by the caller.
     * 
     * @param impl
     *                implementation of the ResourceModelProvider
     */
    public ResourceModelApiInterface(ResourceModelProvider impl) {
        // getIdentifier() in both method classes reports this identifier. The super call runs
        // before those classes are constructed below, so the identifier is set first.
        super("com.vmware.cis.data.resource_model");
        // Validate.notNull throws IllegalArgumentException for a null provider, so no method is
        // ever registered without an implementation.
        Validate.notNull(impl);
        this.impl = impl;

        // The method objects are created only after impl is assigned, and their doInvoke reads
        // impl through the enclosing instance each time it is called.
        registerMethod(
            new QueryApiMethod());
        registerMethod(
            new RetrieveApiMethod());
    }
}
