package com.vmware.cis.component;

import com.vmware.vapi.bindings.server.InvocationContext;

import java.util.List;

/**
 * Interface for managing registered services.
 */
public interface ServiceSyncProvider extends  com.vmware.vapi.bindings.Service, ServiceTypes {
    /**
     * Registers a service
     *
     * @param serviceId Identifier of the service. Service ID has to be unique.
     * @param serviceSpec Specification of the service.
     * @param ctx Method Invocation Context for this method call.
     * @throws com.vmware.vapi.std.errors.AlreadyExists
     *             if service identifier has been registered in the system.
     * @throws com.vmware.vapi.std.errors.InvalidArgument
     *             if {@link 
     * ServiceTypes.CreateSpec#type}
     *  is not supported
     */
    public void create(String serviceId, CreateSpec serviceSpec, InvocationContext ctx);

    /**
     * Unregisters a service.
     * 
     * {@link com.vmware.vapi.std.errors.NotFound}
     * exception occurs when the service is already unregistered and is retried.
     * But it may be happening in normal transient case where the unregister 
     * operation has been successful but because of connection failures there
     * are retries. So it is better to ignore this exception and log an 
     * information message.
     *
     * @param serviceId Identifier of the service to be unregistered
     * @param ctx Method Invocation Context for this method call.
     * @throws com.vmware.vapi.std.errors.NotFound
     *             if no service can be found for the given ID
     * @throws com.vmware.vapi.std.errors.Unauthorized
     *             $UNAUTHENTICATED_ERROR_DOC
     */
    public void delete(String serviceId, InvocationContext ctx);

    /**
     * Modifies a service.
     *
     * @param serviceId Id of the service
     * @param serviceSpec Specification of the service with the field to modify
     * @param ctx Method Invocation Context for this method call.
     * @throws com.vmware.vapi.std.errors.NotFound
     *             if no service can be found for the given ID
     * @throws com.vmware.vapi.std.errors.InvalidArgument
     *             if {@link 
     * ServiceTypes.SetSpec#name}
     *  is invalid.
     * @throws com.vmware.vapi.std.errors.Unauthorized
     *             $UNAUTHENTICATED_ERROR_DOC
     */
    public void set(String serviceId, SetSpec serviceSpec, InvocationContext ctx);

    /**
     * Reads a service.
     *
     * @param serviceId Id of the service
     * @param ctx Method Invocation Context for this method call.
     * @return Service registered in the service endpoint system
     * @throws com.vmware.vapi.std.errors.NotFound
     *             if no service can be found for the given ID
     */
    public Info get(String serviceId, InvocationContext ctx);

    /**
     * Lists the registered services in the endpoint system.
     *
     * @param filterCriteria Filter the services for a list operation. If {@link 
     * ServiceTypes.Filter#type}
     *  is not present, the result will be all the services. If the set is not empty, the
     *  result will be the services with the type from the set.
     * @param ctx Method Invocation Context for this method call.
     * @return Filtered list of all services
     * @throws com.vmware.vapi.std.errors.Unauthorized
     *             $UNAUTHENTICATED_ERROR_DOC
     */
    public List<SearchResult> list(Filter filterCriteria, InvocationContext ctx);

}
