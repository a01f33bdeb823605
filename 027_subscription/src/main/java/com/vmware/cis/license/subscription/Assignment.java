package com.vmware.cis.license.subscription;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;

/**
 * Client view of the assignment service, with four overloads per operation: a blocking call, the
 * same call with an InvocationConfig, a callback form, and a callback form with an
 * InvocationConfig. The callback forms return nothing, so the result or error arrives through the
 * callback instead. update and delete are registered on the server as task-only, which is why they
 * exist only as _Task methods. Those methods return a task identifier, not the result, so the
 * outcome must be read from that task. get has no task support and always returns the Info
 * directly. On the server, update can report Error, InvalidArgument, Unauthenticated or
 * Unauthorized. delete reports NotFound where update reports InvalidArgument.
 */
public interface Assignment extends Service, AssignmentTypes {

    /**
     * Retrieve information for the subscription assigned to the resource object.
     *
     * @return {@link AssignmentTypes.Info} The information of the assigned subscription.
     * @throws com.vmware.vapi.std.errors.Error                   if internal server error occurs
     * @throws com.vmware.vapi.std.errors.NotFound                if the resource object is not
     *                                                            found.
     * @throws com.vmware.vapi.std.errors.Unauthenticated         if no authentication data is
     *                                                            provided.
     * @throws com.vmware.vapi.std.errors.Unauthorized            if the user is not authorized to
     *                                                            perform the operation.
     */
    AssignmentTypes.Info get();

    /**
     * Retrieve information for the subscription assigned to the resource object.
     *
     * @return {@link AssignmentTypes.Info} The information of the assigned subscription.
     * @param ctx Additional control parameters for the operation (Optional).
     * @throws com.vmware.vapi.std.errors.Error                   if internal server error occurs
     * @throws com.vmware.vapi.std.errors.NotFound                if the resource object is not
     *                                                            found.
     * @throws com.vmware.vapi.std.errors.Unauthenticated         if no authentication data is
     *                                                            provided.
     * @throws com.vmware.vapi.std.errors.Unauthorized            if the user is not authorized to
     *                                                            perform the operation.
     */
    AssignmentTypes.Info get(InvocationConfig ctx);

    /**
     * Retrieve information for the subscription assigned to the resource object.
     *
     * @param cb callback handler for the method
     */
    void get(AsyncCallback<Info> cb);

    /**
     * Retrieve information for the subscription assigned to the resource object.
     *
     * @param ctx Additional control parameters for the operation (Optional).
     * @param cb  callback handler for the method
     */
    void get(AsyncCallback<Info> cb, InvocationConfig ctx);

    /**
     * Assign or reassign the resource object to an entitlement by entitlement configuration.
     * The operation runs as a task.
     *
     * @param spec Update spec for the assignment.
     * @return {@link String} Common vapi task identifier.
     */
    String update_Task(UpdateSpec spec);

    /**
     * Assign or reassign the resource object to an entitlement by entitlement configuration.
     * The operation runs as a task.
     *
     * @param spec Update spec for the assignment.
     * @param ctx  Additional control parameters for the operation (Optional).
     * @return {@link String} Common vapi task identifier.
     */
    String update_Task(UpdateSpec spec, InvocationConfig ctx);

    /**
     * Assign or reassign the resource object to an entitlement by entitlement configuration.
     * The operation runs as a task.
     *
     * @param spec Update spec for the assignment.
     * @param cb   callback handler for the method
     */
    void update_Task(UpdateSpec spec, AsyncCallback<String> cb);

    /**
     * Assign or reassign the resource object to an entitlement by entitlement configuration.
     * The operation runs as a task.
     *
     * @param spec Update spec for the assignment.
     * @param ctx  Additional control parameters for the operation (Optional).
     * @param cb   callback handler for the method
     */
    void update_Task(UpdateSpec spec, AsyncCallback<String> cb, InvocationConfig ctx);

    /**
     * Unassign the resource object from the subscription assigned to. The operation runs as
     * a task.
     *
     * @return {@link String} Common vapi task identifier.
     * @throws com.vmware.vapi.std.errors.Error                   if internal server error occurs
     * @throws com.vmware.vapi.std.errors.NotFound                if the resource object is not
     *                                                            found.
     * @throws com.vmware.vapi.std.errors.Unauthenticated         if no authentication data is
     *                                                            provided.
     * @throws com.vmware.vapi.std.errors.Unauthorized            if the user is not authorized to
     *                                                            perform the operation.
     */
    String delete_Task();

    /**
     * Unassign the resource object from the subscription assigned to. The operation runs as
     * a task.
     *
     * @return {@link String} Common vapi task identifier.
     * @param ctx Additional control parameters for the operation (Optional).
     * @throws com.vmware.vapi.std.errors.Error                   if internal server error occurs
     * @throws com.vmware.vapi.std.errors.NotFound                if the resource object is not
     *                                                            found.
     * @throws com.vmware.vapi.std.errors.Unauthenticated         if no authentication data is
     *                                                            provided.
     * @throws com.vmware.vapi.std.errors.Unauthorized            if the user is not authorized to
     *                                                            perform the operation.
     */
    String delete_Task(InvocationConfig ctx);

    /**
     * Unassign the resource object from the subscription assigned to. The operation runs as
     * a task.
     *
     * @param cb callback handler for the method
     */
    void delete_Task(AsyncCallback<String> cb);

    /**
     * Unassign the resource object from the subscription assigned to. The operation runs as
     * a task.
     *
     * @param ctx Additional control parameters for the operation (Optional).
     * @param cb  callback handler for the method
     */
    void delete_Task(AsyncCallback<String> cb, InvocationConfig ctx);
}
