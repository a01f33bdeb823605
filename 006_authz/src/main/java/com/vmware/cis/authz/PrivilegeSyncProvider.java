package com.vmware.cis.authz;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.server.InvocationContext;

import java.util.List;

/**
 * This is the Java interface which will be implemented, for the service that a developer intends
 * to expose.
 *
 */
public interface PrivilegeSyncProvider extends Service, PrivilegeTypes {

    /**
     * Creates a privilege.
     *
     * @param id id of the privilege
     * @param createSpec the create spec
     * @param ctx the current invocation context
     */
    void create(String id, CreateSpec createSpec, InvocationContext ctx);

    /**
     * Returns the details of the specified privilege.
     *
     * @param id the privilege id
     * @param ctx the current invocation context
     * @return Info
     */
    Info get(String id, InvocationContext ctx);

    /**
     * Updates a privilege.
     *
     * @param id the privilege id
     * @param updateSpec the spec to update privilege with
     * @param ctx the current invocation context
     */
    void update(String id, UpdateSpec updateSpec, InvocationContext ctx);

    /**
     * Deletes the privilege.
     *
     * @param id the privilege id
     * @param ctx the current invocation context
     */
    void delete(String id, InvocationContext ctx);

    /**
     * Lists all the privilege IDs.
     *
     * @param ctx the current invocation context
     * @return list of privilege IDs
     */
    List<String> list(InvocationContext ctx);

    /**
     * Queries for list of privileges based on the supplied criteria.
     *
     * @param querySpec the query spec
     * @param ctx the current invocation context
     * @return List of privilege Ids which satisfy the criteria
     */
    List<String> query(QuerySpec querySpec, InvocationContext ctx);

    /**
     * Executes a number of query APIs in a batch request.
     *
     * @param querySpecs List of queries to execute
     * @param ctx the current invocation context
     * @return List of list of privilege Ids which satisfy the corresponding criteria
     */
    List<List<String>> batchQuery(BatchQuerySpec querySpecs, InvocationContext ctx);

    /**
     * Returns whether the specified privileges are present for the given query spec.
     *
     * @param querySpec the query spec
     * @param privilegeIds ids of the privileges
     * @param ctx the current invocation context
     *
     * @return returns a boolean value indicating if the specified privilege is present or not
     */
    boolean hasPrivileges(QuerySpec querySpec, List<String> privilegeIds, InvocationContext ctx);

    /**
     * Executes a number of {@link PrivilegeSyncProvider#hasPrivileges} APIs
     * in a batch request.
     *
     * @param batchQuerySpec the batch query spec
     * @param privilegeIds ids of the privileges
     * @param ctx the current invocation context
     *
     * @return returns a list of booleans.
     */
    List<Boolean> batchHasPrivileges(BatchQuerySpec batchQuerySpec,
                                     List<String> privilegeIds,
                                     InvocationContext ctx);

};
