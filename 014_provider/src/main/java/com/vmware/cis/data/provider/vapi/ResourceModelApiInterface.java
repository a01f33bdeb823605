/*
 * Serves the resource-model "query" operation on the server side of the vAPI bindings. The
 * constructors settle on a provider implementation and a type converter, pass the interface
 * identifier to the skeleton base class, and register one method object for "query". When a call
 * arrives, that method object pulls the "query_spec" field out of the incoming struct and forwards
 * it to the provider. It also passes an async context, through which the provider's ResultSet is
 * converted and reported. Input, output and error types all come from ResourceModelDefinitions,
 * which the client stub also uses.
 */
package com.vmware.cis.data.provider.vapi;

import java.util.Arrays;

public class ResourceModelApiInterface extends com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton {

    /**
     * Assigned once, by the last constructor, after a not-null check; every incoming query is
     * forwarded to this instance.
     */
    private com.vmware.cis.data.provider.vapi.ResourceModelProvider impl;

    /**
     * Inner (non-static) class, so it can read the enclosing skeleton's identifier, type converter
     * and impl field.
     */
    private class QueryApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {

        public QueryApiMethod() {
            // Declares the method name, the input and output struct types, and three standard
            // error structs the operation may report. The errors are wrapped in TypeReference, so
            // their definitions are read only when resolve is called. TaskSupport.NONE gives the
            // operation no task variant.
            super(ResourceModelApiInterface.this.getIdentifier(),
                    "query",
                    com.vmware.cis.data.provider.vapi.ResourceModelDefinitions.__queryInput,
                    com.vmware.cis.data.provider.vapi.ResourceModelDefinitions.__queryOutput,
                    ResourceModelApiInterface.this.getTypeConverter(),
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
                        ),
                    com.vmware.vapi.core.MethodDefinition.TaskSupport.NONE);
        }

        /**
         * Extracts the query spec and hands it to the provider, then returns without waiting for
         * the provider to finish. The result travels back through the AsyncContextImpl, which
         * holds the output type, the invocation context, the handle and this method.
         */
        public void doInvoke(com.vmware.vapi.bindings.server.InvocationContext invocationContext,
                                                com.vmware.vapi.data.StructValue inStruct,
                                                com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> asyncHandle) {
            com.vmware.vapi.internal.bindings.StructValueExtractor
                extr = new com.vmware.vapi.internal.bindings.StructValueExtractor(
                    inStruct, com.vmware.cis.data.provider.vapi.ResourceModelDefinitions.__queryInput,
                    ResourceModelApiInterface.this.getTypeConverter());
            // The cast holds because __queryInput types "query_spec" as a reference to querySpec,
            // whose binding class is QuerySpec.
            com.vmware.cis.data.provider.vapi.ResourceModelTypes.QuerySpec querySpec =
                (com.vmware.cis.data.provider.vapi.ResourceModelTypes.QuerySpec) extr.valueForField("query_spec");
            ResourceModelApiInterface.this.impl.query(querySpec,
                    new com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl(ResourceModelApiInterface.this.getTypeConverter(),
                            com.vmware.cis.data.provider.vapi.ResourceModelDefinitions.__queryOutput,
                            invocationContext,
                            asyncHandle,
                            this));
        }
    }

    /**
     * Constructor for provider implementation.
     * Initializes the impl to a default instance of ResourceModelImpl.
     *
     * @see com.vmware.vapi.bindings.annotation.ProviderFor
     */
    public ResourceModelApiInterface() {
        // The cast makes the Class overload the target; a bare null would match both one-argument
        // constructors and fail to compile.
        this((Class<? extends com.vmware.cis.data.provider.vapi.ResourceModelProvider>) null);
    }

    /**
     * Constructor for provider implementation.
     * Initializes the impl to an instance of the specified class.
     * @param implClass The implementation class for the Provider API Interface
     *
     * @see com.vmware.vapi.bindings.annotation.ProviderFor
     */
    public ResourceModelApiInterface(Class<? extends com.vmware.cis.data.provider.vapi.ResourceModelProvider> implClass) {
        // Passes the requested class, a fallback implementation class name and the interface the
        // instance must implement.
        this(createImplInstance(implClass, "com.vmware.cis.data.provider.vapi.impl.ResourceModelImpl",
                com.vmware.cis.data.provider.vapi.ResourceModelProvider.class));
    }

    /**
     * Constructor for provider implementation.
     *
     * @param impl
     *            Implementation instance
     *
     * @see com.vmware.vapi.bindings.annotation.ProviderFor
     */
    public ResourceModelApiInterface(com.vmware.cis.data.provider.vapi.ResourceModelProvider impl) {
        // Uses a fresh default TypeConverterImpl when the caller gives none.
        this(impl, new com.vmware.vapi.internal.bindings.TypeConverterImpl());
    }

    /**
     * Every other constructor ends here. The identifier string must equal the one
     * ResourceModelStub sends, or calls will not reach this skeleton.
     */
    public ResourceModelApiInterface(com.vmware.cis.data.provider.vapi.ResourceModelProvider impl, com.vmware.vapi.internal.bindings.TypeConverter converter) {
        super("com.vmware.cis.data.provider.resource_model", converter);
        com.vmware.vapi.internal.util.Validate.notNull(impl);
        this.impl = impl;
        // Registration comes last because QueryApiMethod's constructor reads getIdentifier and
        // getTypeConverter, which exist only after super has run.
        registerMethod(new QueryApiMethod());
    }
}
