/*
 * Exposes the LDU operations get, list, attach, delete and update on the server side by
 * registering one method skeleton per operation with the inherited interface skeleton. Each
 * skeleton pairs its input and output types from LDUDefinitions and lists not_found as its one
 * declared error. When invoked, a skeleton pulls the named fields out of the incoming struct,
 * casts them to Java types and hands them to the LDUProvider together with an AsyncContextImpl
 * that wraps the result handle. The provider completes the call through that context; doInvoke
 * itself never sets a result.
 */
package com.vmware.cis.component;

import java.util.Arrays;

import org.apache.commons.lang.Validate;

/**
 * The {@code com.vmware.cis.component.LDU} service provides methods for retrieving,
 * listing, attaching, deleting and updating LDUs (Logical Deployment Units).
 */

public class LDUApiInterface extends com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton {
    /**
     * Provider that every doInvoke delegates to; it is assigned only in the constructor, after the
     * null check.
     */
    private LDUProvider impl;

    /**
     * Passes a null class to the class-taking constructor. The cast to the raw Class type selects
     * that overload; a bare null would be ambiguous between the Class and LDUProvider
     * constructors.
     */
    public LDUApiInterface() {
        this((Class) null);
    }

    /**
     * 
     * Creates an ApiInterface for LDU using the 
     * default implementation provided in com.vmware.cis.component.impl.LDUImpl
     * 
     * @param provider Class with a default constructor for objects providing the
     *            implementation of the interface that is used to execute the
     *            incoming API requests. Provider class should implement
     *            {@link com.vmware.cis.component.LDUProvider}
     */
    public LDUApiInterface(Class<? extends LDUProvider> provider) {
        // The created instance goes to the provider constructor, which rejects null.
        this(createImplInstance(provider, "com.vmware.cis.component.impl.LDUImpl", LDUProvider.class));
    }

    /**
     * 
     * Constructs an ApiInterface for the given LDU implementation
     * object that provides the implementation of the interface methods.
     * 
     * @param provider Implementation object for the interface. Must be an
     *            instance of {@link com.vmware.cis.component.LDUProvider}.
     * 
     */
    public LDUApiInterface(LDUProvider provider) {
        // Must run first because it fixes the interface identifier that each method skeleton's
        // constructor reads back through getIdentifier().
        super("com.vmware.cis.component.LDU");
        // A null provider, including one that createImplInstance could not produce, throws
        // IllegalArgumentException here, so doInvoke never dereferences a null impl.
        Validate.notNull(provider);
        this.impl = provider;

        // initialize ApiMethod for get
        registerMethod(new GetApiMethod());

        // initialize ApiMethod for list
        registerMethod(new ListApiMethod());

        // initialize ApiMethod for attach
        registerMethod(new AttachApiMethod());

        // initialize ApiMethod for delete
        registerMethod(new DeleteApiMethod());

        // initialize ApiMethod for update
        registerMethod(new UpdateApiMethod());

    }

    /*
     * ApiMethodSkeleton for get
     */
    private class GetApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {

        /**
         * Binds the name get to its input and output types and the shared type converter. The
         * error list has a single entry, a type reference to the standard not_found structure.
         */
        public GetApiMethod() {
            super(LDUApiInterface.this.getIdentifier(),
                    "get",
                    LDUDefinitions.__getInput,
                    LDUDefinitions.__getOutput,
                    LDUApiInterface.this.getTypeConverter(),
                    Arrays.asList(
                            // Reference to the StructType comprising the not_found error
                            new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                                // Resolves lazily: the not_found struct type is looked up only
                                // when the skeleton asks for it. Every skeleton below builds its
                                // own anonymous reference returning this same type.
                                public com.vmware.vapi.bindings.type.StructType resolve() {
                                    return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                                }
                            }
                    ));
        }

        /**
         * Runs once per incoming call, after the runtime has routed it here by interface
         * identifier and method name.
         */
        public void doInvoke(com.vmware.vapi.bindings.server.InvocationContext invocationContext,
            com.vmware.vapi.data.StructValue inStruct,
            com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> handle) {
            // Decodes the raw struct against __getInput with the same converter, so any name
            // passed to valueForField must be a field of that definition.
            com.vmware.vapi.internal.bindings.StructValueExtractor extr = new com.vmware.vapi.internal.bindings.StructValueExtractor(inStruct, LDUDefinitions.__getInput, LDUApiInterface.this.getTypeConverter());
            // The ldu_id field is declared as a string, so the extractor yields a String and the
            // cast holds.
            String lduId = (String) extr.valueForField("ldu_id");
            // The context carries __getOutput, so whatever the provider later reports is converted
            // with the output type and delivered through the handle. doInvoke returns without
            // waiting for it.
            impl.get(lduId,
                new com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl(
                    LDUApiInterface.this.getTypeConverter(), LDUDefinitions.__getOutput,
                    invocationContext, handle, this));
        }
    }

    /*
     * ApiMethodSkeleton for list
     */
    private class ListApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {

        /**
         * Same shape as get, but wired to the list input and output definitions.
         */
        public ListApiMethod() {
            super(LDUApiInterface.this.getIdentifier(),
                    "list",
                    LDUDefinitions.__listInput,
                    LDUDefinitions.__listOutput,
                    LDUApiInterface.this.getTypeConverter(),
                    Arrays.asList(
                            // Reference to the StructType comprising the not_found error
                            new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                                public com.vmware.vapi.bindings.type.StructType resolve() {
                                    return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                                }
                            }
                    ));
        }

        public void doInvoke(com.vmware.vapi.bindings.server.InvocationContext invocationContext,
            com.vmware.vapi.data.StructValue inStruct,
            com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> handle) {
            com.vmware.vapi.internal.bindings.StructValueExtractor extr = new com.vmware.vapi.internal.bindings.StructValueExtractor(inStruct, LDUDefinitions.__listInput, LDUApiInterface.this.getTypeConverter());
            // Unlike get, list is keyed by site_id, the site whose LDUs the provider returns.
            String siteId = (String) extr.valueForField("site_id");
            impl.list(siteId,
                new com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl(
                    LDUApiInterface.this.getTypeConverter(), LDUDefinitions.__listOutput,
                    invocationContext, handle, this));
        }
    }

    /*
     * ApiMethodSkeleton for attach
     */
    private class AttachApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {

        /**
         * Registers attach, whose output definition is used when the provider completes with no
         * value.
         */
        public AttachApiMethod() {
            super(LDUApiInterface.this.getIdentifier(),
                    "attach",
                    LDUDefinitions.__attachInput,
                    LDUDefinitions.__attachOutput,
                    LDUApiInterface.this.getTypeConverter(),
                    Arrays.asList(
                            // Reference to the StructType comprising the not_found error
                            new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                                public com.vmware.vapi.bindings.type.StructType resolve() {
                                    return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                                }
                            }
                    ));
        }

        public void doInvoke(com.vmware.vapi.bindings.server.InvocationContext invocationContext,
            com.vmware.vapi.data.StructValue inStruct,
            com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> handle) {
            com.vmware.vapi.internal.bindings.StructValueExtractor extr = new com.vmware.vapi.internal.bindings.StructValueExtractor(inStruct, LDUDefinitions.__attachInput, LDUApiInterface.this.getTypeConverter());
            // Attach takes site_id as its one input; no LDU identifier is read here.
            String siteId = (String) extr.valueForField("site_id");
            impl.attach(siteId,
                new com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl(
                    LDUApiInterface.this.getTypeConverter(), LDUDefinitions.__attachOutput,
                    invocationContext, handle, this));
        }
    }

    /*
     * ApiMethodSkeleton for delete
     */
    private class DeleteApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {

        /**
         * Delete reuses the not_found error reference for an unknown ldu_id.
         */
        public DeleteApiMethod() {
            super(LDUApiInterface.this.getIdentifier(),
                    "delete",
                    LDUDefinitions.__deleteInput,
                    LDUDefinitions.__deleteOutput,
                    LDUApiInterface.this.getTypeConverter(),
                    Arrays.asList(
                            // Reference to the StructType comprising the not_found error
                            new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                                public com.vmware.vapi.bindings.type.StructType resolve() {
                                    return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                                }
                            }
                    ));
        }

        public void doInvoke(com.vmware.vapi.bindings.server.InvocationContext invocationContext,
            com.vmware.vapi.data.StructValue inStruct,
            com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> handle) {
            com.vmware.vapi.internal.bindings.StructValueExtractor extr = new com.vmware.vapi.internal.bindings.StructValueExtractor(inStruct, LDUDefinitions.__deleteInput, LDUApiInterface.this.getTypeConverter());
            // Reads ldu_id from the delete input definition, mirroring get.
            String lduId = (String) extr.valueForField("ldu_id");
            impl.delete(lduId,
                new com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl(
                    LDUApiInterface.this.getTypeConverter(), LDUDefinitions.__deleteOutput,
                    invocationContext, handle, this));
        }
    }

    /*
     * ApiMethodSkeleton for update
     */
    private class UpdateApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {

        public UpdateApiMethod() {
            super(LDUApiInterface.this.getIdentifier(),
                    "update",
                    LDUDefinitions.__updateInput,
                    LDUDefinitions.__updateOutput,
                    LDUApiInterface.this.getTypeConverter(),
                    Arrays.asList(
                            // Reference to the StructType comprising the not_found error
                            new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {
                                public com.vmware.vapi.bindings.type.StructType resolve() {
                                    return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                                }
                            }
                    ));
        }

        public void doInvoke(com.vmware.vapi.bindings.server.InvocationContext invocationContext,
            com.vmware.vapi.data.StructValue inStruct,
            com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> handle) {
            com.vmware.vapi.internal.bindings.StructValueExtractor extr = new com.vmware.vapi.internal.bindings.StructValueExtractor(inStruct, LDUDefinitions.__updateInput, LDUApiInterface.this.getTypeConverter());
            // Update is the one operation here with two input fields; each is read by its own name
            // from __updateInput.
            String lduId = (String) extr.valueForField("ldu_id");
            // The cast relies on the converter producing an LDUTypes.UpdateSpec for the spec
            // struct field; a different binding type would throw ClassCastException here.
            com.vmware.cis.component.LDUTypes.UpdateSpec spec = (com.vmware.cis.component.LDUTypes.UpdateSpec) extr.valueForField("spec");
            // Both values go to the provider in the order its update method declares, followed by
            // the context that carries __updateOutput.
            impl.update(lduId, spec,
                new com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl(
                    LDUApiInterface.this.getTypeConverter(), LDUDefinitions.__updateOutput,
                    invocationContext, handle, this));
        }
    }

}
