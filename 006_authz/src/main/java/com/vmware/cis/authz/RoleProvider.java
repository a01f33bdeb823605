package com.vmware.cis.authz;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.server.AsyncContext;

import java.util.List;

/**
 * APIs for managing Roles.
 */
public interface RoleProvider extends Service, RoleTypes {

    /**
     * Create Role.
     *
     * @param createSpec Role specification.
     * @param asyncCtx The async output handler to be notified when the operation completes.
     */
    void create(
            CreateSpec createSpec,
            AsyncContext<String> asyncCtx);

    /**
     * Get the Role information.
     *
     * @param id The id of the Role to retrieve.
     * @param asyncCtx The async output handler to be notified when the operation completes.
     */
    void get(
            String id,
            AsyncContext<Info> asyncCtx);

    /**
     * Update a Role.
     *
     * @param id The id of the Role to update.
     * @param updateSpec Role specification.
     * @param asyncCtx The async output handler to be notified when the operation completes.
     */
    void update(
            String id,
            UpdateSpec updateSpec,
            AsyncContext<Void> asyncCtx);

    /**
     * Delete the Role.
     *
     * @param id The id of the Role to delete.
     * @param asyncCtx The async output handler to be notified when the operation completes.
     */
    void delete(
            String id,
            AsyncContext<Void> asyncCtx);

    /**
     * Returns the list of all defined roles.
     *
     * @param asyncCtx The async output handler to be notified when the operation completes.
     */
    void list(
            AsyncContext<List<String>> asyncCtx);
}
