package com.vmware.cis.component;

/**
 * The "com.vmware.cis.component.health" interface allows monitoring the health of a CIS component

 */

public interface HealthSyncProvider extends com.vmware.vapi.bindings.Service, HealthTypes {

    /**
     * Invalidates the cache entry for a service instance.
     * <p>
     * 
     * @param serviceId Opaque identifier of the service instance used as an index. This
     *            identifier must correspond to the identifier of the service.
     *            This parameter must not be {@code null}.
     * @param ctx InvocationContext object
     * 
     */
    public void invalidateCacheEntry(String serviceId, com.vmware.vapi.bindings.server.InvocationContext ctx);

}
