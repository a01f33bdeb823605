package com.vmware.cis.component;

import com.vmware.vapi.bindings.client.InvocationConfig;

/**
 * The "com.vmware.cis.component.health" interface allows monitoring the health of a CIS component
 * 
 */
public class HealthStub
         extends com.vmware.vapi.internal.bindings.Stub implements Health {

    /**
     * Creates a stub for the health interface.
     * 
     * @param apiProvider VAPI run time
     * @param stubConfig Stub configuration object
     */
    public HealthStub(com.vmware.vapi.core.ApiProvider apiProvider, com.vmware.vapi.bindings.StubConfigurationBase stubConfig) {
        // The interface identifier must equal the one the server skeletons register, or calls will
        // not be routed.
        super(apiProvider, new com.vmware.vapi.core.InterfaceIdentifier("com.vmware.cis.component.health"), stubConfig);
    }

    /**
         * 
         * Invalidates the cache entry for a service instance.
         * <p>
         * 
         * @param serviceId Opaque identifier of the service instance used as an index. This
         *            identifier must correspond to the identifier of the service.
         *            This parameter must not be {@code null}.
         * 
         */
    public void invalidateCacheEntry(String serviceId) {
        // The cast is needed because a bare null would match both the InvocationConfig and the
        // AsyncCallback two-argument overloads.
        invalidateCacheEntry(serviceId, (InvocationConfig)null);
    }

      /**
         * 
         * Invalidates the cache entry for a service instance.
         * <p>
         * 
         * @param serviceId Opaque identifier of the service instance used as an index. This
         *            identifier must correspond to the identifier of the service.
         *            This parameter must not be {@code null}.
         * @param ctx InvocationConfig object
         * 
         */
    public void invalidateCacheEntry(String serviceId,
                                 com.vmware.vapi.bindings.client.InvocationConfig ctx) {

        // Create the input struct
        com.vmware.vapi.internal.bindings.StructValueBuilder strBuilder =
                new com.vmware.vapi.internal.bindings.StructValueBuilder(HealthDefinitions.__invalidateCacheEntryInput, converter);
        // Add the parameters into the struct
        strBuilder.addStructField("service_id", serviceId);
        // The method name must match the "invalidate_cache_entry" name the skeletons register.
        com.vmware.vapi.core.MethodIdentifier methodId = new com.vmware.vapi.core.MethodIdentifier(ifaceId, "invalidate_cache_entry");
        // Blocks until the result is available. The null argument declares no error types,
        // matching the skeleton's null error list.
        invokeMethod(methodId,
                      strBuilder, //input
                      HealthDefinitions.__invalidateCacheEntryInput, //input type definition
                      HealthDefinitions.__invalidateCacheEntryOutput, //output type definition
                      null,
                      ctx
                );

    }


    /**
         * 
         * Invalidates the cache entry for a service instance.
         * <p>
         * 
         * @param serviceId Opaque identifier of the service instance used as an index. This
         *            identifier must correspond to the identifier of the service.
         *            This parameter must not be {@code null}.
         * @param callback Callback to be called with the result of the operation
         *        once it is available.
         * 
         */
    public void invalidateCacheEntry(String serviceId, com.vmware.vapi.bindings.client.AsyncCallback<Void> callback) {
        // Delegates with no invocation config. The cast keeps the call tied to the three-argument
        // asynchronous overload.
        invalidateCacheEntry(serviceId, callback, (InvocationConfig)null);
    }

    /**
         * 
         * Invalidates the cache entry for a service instance.
         * <p>
         * 
         * @param serviceId Opaque identifier of the service instance used as an index. This
         *            identifier must correspond to the identifier of the service.
         *            This parameter must not be {@code null}.
         * @param callback Callback to be called with the result of the operation
         *        once it is available.
         * 
         * @param ctx InvocationConfig object
         *           
         */
    public void invalidateCacheEntry(String serviceId, com.vmware.vapi.bindings.client.AsyncCallback<Void> callback, com.vmware.vapi.bindings.client.InvocationConfig ctx) {

        // Create the input struct
        com.vmware.vapi.internal.bindings.StructValueBuilder strBuilder =
                new com.vmware.vapi.internal.bindings.StructValueBuilder(HealthDefinitions.__invalidateCacheEntryInput, converter);
        // Add the parameters into the struct
        strBuilder.addStructField("service_id", serviceId);

        // Built per call from the stub's ifaceId. It must name the same operation as the
        // synchronous variant.
        com.vmware.vapi.core.MethodIdentifier methodId = new com.vmware.vapi.core.MethodIdentifier(ifaceId, "invalidate_cache_entry");
        // Returns without waiting. The outcome, whether success or error, reaches the caller only
        // through the callback.
        invokeMethodAsync(methodId,
                strBuilder, // input
                HealthDefinitions.__invalidateCacheEntryInput, // input definition
                HealthDefinitions.__invalidateCacheEntryOutput, // output definition
                null,
                ctx,
                callback
            );

    }

}
