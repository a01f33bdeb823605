package com.vmware.cis.component;

import org.apache.commons.lang.Validate;

/**
 * The "com.vmware.cis.component.health" interface allows monitoring the health of a CIS component
 * 
 */

public class HealthSyncApiInterface extends com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton {
    private HealthSyncProvider impl;


    /**
     * The (Class) cast avoids ambiguity with the HealthSyncProvider constructor, which a bare null
     * would also match.
     */
    public HealthSyncApiInterface() {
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
     *            {@link com.vmware.cis.component.HealthSyncProvider}
     */
    public HealthSyncApiInterface(Class<? extends HealthSyncProvider> provider) {
        // Passes the created instance to the provider constructor, where a null result is
        // rejected.
        this(createImplInstance(
                provider,  "com.vmware.cis.component.impl.HealthImpl", HealthSyncProvider.class));
    }

   /**
     * 
     * Constructs an ApiInterface for the given Health implementation
     * object that provides the implementation of the interface methods.
     * 
     * @param provider Implementation object for the interface. Must be
     *                an instance of {@link com.vmware.cis.component.HealthSyncProvider}.
     * 
     */
    public HealthSyncApiInterface(HealthSyncProvider provider) {
        // Uses the same interface identifier as HealthApiInterface, so only one of the two
        // skeletons should serve a given runtime.
        super("com.vmware.cis.component.health");
        // A null provider fails at construction, not on the first request.
        Validate.notNull(provider);
        this.impl = provider;

        //initialize ApiMethod for invalidate_cache_entry
        registerMethod(new InvalidateCacheEntryApiMethod());

    }

    /*
     * ApiMethodSkeleton for invalidate_cache_entry
     */
    private class InvalidateCacheEntryApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {

        public InvalidateCacheEntryApiMethod() {
            super(HealthSyncApiInterface.this.getIdentifier(),
                    "invalidate_cache_entry",
                    HealthDefinitions.__invalidateCacheEntryInput,
                    HealthDefinitions.__invalidateCacheEntryOutput,
                    HealthSyncApiInterface.this.getTypeConverter(),
                    null);
        }

        public void doInvoke(com.vmware.vapi.bindings.server.InvocationContext invocationContext,
            com.vmware.vapi.data.StructValue inStruct,
            com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> handle) {
            com.vmware.vapi.internal.bindings.StructValueExtractor extr = new com.vmware.vapi.internal.bindings.StructValueExtractor(inStruct, HealthDefinitions.__invalidateCacheEntryInput, HealthSyncApiInterface.this.getTypeConverter());
            String serviceId = (String) extr.valueForField("service_id");
            // The synchronous provider returns normally or throws. Either path sets the handle's
            // result exactly once.
            try {
                // Receives the raw invocation context instead of an async context, so the provider
                // cannot complete the call later.
                impl.invalidateCacheEntry(serviceId, invocationContext);
                // Success carries the shared VoidValue because the output type is void.
                handle.setResult(com.vmware.vapi.core.MethodResult.newResult(com.vmware.vapi.data.VoidValue.getInstance()));
            } catch (RuntimeException exc) {
                // Only RuntimeException becomes an error result. An Error propagates out of
                // doInvoke without a result being set.
                handle.setResult(com.vmware.vapi.core.MethodResult.newErrorResult(toErrorValue(exc)));
            }
        }
    }

}
