package com.vmware.cis.component;

/**
 * The "com.vmware.cis.component.health" interface allows monitoring the health of a CIS component
 * 
 */
public interface Health extends com.vmware.vapi.bindings.Service, HealthTypes {

    /**
     * Invalidates the cache entry for a service instance.
     * <p>
     * 
     * @param serviceId Opaque identifier of the service instance used as an index. This
     *            identifier must correspond to the identifier of the service.
     *            This parameter must not be {@code null}.
     * 
     */
    public void invalidateCacheEntry(String serviceId);


    /**
     * Invalidates the cache entry for a service instance.
     * <p>
     * 
     * @param serviceId Opaque identifier of the service instance used as an index. This
     *            identifier must correspond to the identifier of the service.
     *            This parameter must not be {@code null}.
     * @param ctx InvocationConfig object.
     * 
     */
    public void invalidateCacheEntry(String serviceId, com.vmware.vapi.bindings.client.InvocationConfig ctx);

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
    public void invalidateCacheEntry(String serviceId, com.vmware.vapi.bindings.client.AsyncCallback<Void> callback);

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
     * @param ctx InvocationConfig object.
     * 
     */
    public void invalidateCacheEntry(String serviceId, com.vmware.vapi.bindings.client.AsyncCallback<Void> callback, com.vmware.vapi.bindings.client.InvocationConfig ctx);

}
