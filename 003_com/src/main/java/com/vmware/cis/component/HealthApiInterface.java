package com.vmware.cis.component;

import org.apache.commons.lang.Validate;

/**
 * The "com.vmware.cis.component.health" interface allows monitoring the health of a CIS component
 * 
 */
public class HealthApiInterface extends com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton {
    private HealthProvider impl;

    /**
     * The (Class) cast is needed because a bare null would match both the Class and the
     * HealthProvider constructors and would not compile.
     */
    public HealthApiInterface() {
        this((Class) null);
    }

    /**
     * 
     * Creates an ApiInterface for Health using the 
     * default implementation provided in com.vmware.cis.component.impl.HealthImpl
     * 
     * @param provider Class with a default constructor for objects providing the
     *            implementation of the interface that is used to execute the
     *            incoming API requests. Provider class should implement
     *            {@link com.vmware.cis.component.HealthProvider}
     */
    public HealthApiInterface(Class<? extends HealthProvider> provider) {
        // The created instance goes to the provider constructor, which rejects a null
        // result.
        this(createImplInstance(provider, "com.vmware.cis.component.impl.HealthImpl", HealthProvider.class));
    }

    /**
     * 
     * Constructs an ApiInterface for the given Health implementation
     * object that provides the implementation of the interface methods.
     * 
     * @param provider Implementation object for the interface. Must be an
     *            instance of {@link com.vmware.cis.component.HealthProvider}.
     * 
     */
    public HealthApiInterface(HealthProvider provider) {
        // This identifier must equal the one HealthStub sends, or client calls will not reach this
        // skeleton.
        super("com.vmware.cis.component.health");
        // A null provider fails here at construction instead of on the first request.
        Validate.notNull(provider);
        this.impl = provider;

        // initialize ApiMethod for invalidate_cache_entry
        registerMethod(new InvalidateCacheEntryApiMethod());

    }

    /*
     * ApiMethodSkeleton for invalidate_cache_entry
     */
    private class InvalidateCacheEntryApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {

        public InvalidateCacheEntryApiMethod() {
            // Reads the outer identifier, which the super call has already set. The null last
            // argument declares no error types for this operation.
            super(HealthApiInterface.this.getIdentifier(),
                    "invalidate_cache_entry",
                    HealthDefinitions.__invalidateCacheEntryInput,
                    HealthDefinitions.__invalidateCacheEntryOutput,
                    HealthApiInterface.this.getTypeConverter(),
                    null);
        }

        /**
         * Never sets a result on handle itself. Completion is left to the provider through the
         * AsyncContextImpl that wraps handle, so a provider that never completes it leaves the
         * call pending.
         */
        public void doInvoke(com.vmware.vapi.bindings.server.InvocationContext invocationContext,
            com.vmware.vapi.data.StructValue inStruct,
            com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> handle) {
            com.vmware.vapi.internal.bindings.StructValueExtractor extr = new com.vmware.vapi.internal.bindings.StructValueExtractor(inStruct, HealthDefinitions.__invalidateCacheEntryInput, HealthApiInterface.this.getTypeConverter());
            // The field name must match the key declared in
            // HealthDefinitions.__invalidateCacheEntryInput.
            String serviceId = (String) extr.valueForField("service_id");
            impl.invalidateCacheEntry(serviceId,
                new com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl(
                    HealthApiInterface.this.getTypeConverter(), HealthDefinitions.__invalidateCacheEntryOutput,
                    invocationContext, handle, this));
        }
    }

}
