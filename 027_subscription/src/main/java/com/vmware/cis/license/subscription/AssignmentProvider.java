package com.vmware.cis.license.subscription;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.annotation.ProviderFor;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.task.bindings.server.AsyncTaskContext;

@ProviderFor(AssignmentApiInterface.class)
public interface AssignmentProvider extends Service, AssignmentTypes {

    /**
     * Retrieve information for the subscription assigned to the resource object.
     *
     * @param ctx Method execution context for this method invocation.
     */
    public void get(AsyncContext<Info> ctx);
    /**
     * Assign or reassign the resource object to an entitlement by entitlement
     * configuration.
     *
     * @param spec Update spec for the assignment.
     * @param ctx  Async Task Context
     */
    public void update(UpdateSpec spec, AsyncTaskContext<Void> ctx);
    /**
     * Unassign the resource object from the subscription assigned to.
     *
     * @param ctx Async Task Context
     */
    public void delete(AsyncTaskContext<Void> ctx);
}
