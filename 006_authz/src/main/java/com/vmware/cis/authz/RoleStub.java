package com.vmware.cis.authz;

import com.vmware.vapi.internal.bindings.Stub;

import java.util.Arrays;

/**
 * Client stub for the {@code com.vmware.cis.authz.role} interface.
 */
public class RoleStub extends Stub implements com.vmware.cis.authz.Role {

    /**
     * Binds every call to the interface name com.vmware.cis.authz.role. RoleSyncApiInterface
     * passes the same string to its superclass, and the two must stay equal.
     */
    public RoleStub(com.vmware.vapi.core.ApiProvider provider, com.vmware.vapi.bindings.StubConfigurationBase config) {
        super(provider, new com.vmware.vapi.core.InterfaceIdentifier("com.vmware.cis.authz.role"), config);
    }

    /**
     * Create a new role.
     *
     * @param createSpec Specification of the role that will be created.
     * @return Identifier of the new role.
     * @throws AlreadyExists
     * @throws InvalidArgument
     * @throws Unauthorized
     */
    public String create(com.vmware.cis.authz.RoleTypes.CreateSpec createSpec) {
        // The cast is required. A bare null would match both create(CreateSpec, InvocationConfig)
        // and create(CreateSpec, AsyncCallback), and the call would not compile. The null config
        // is passed on unchanged to invokeMethod.
        return create(createSpec, (com.vmware.vapi.bindings.client.InvocationConfig) null);
    }

    /**
     * Create a new role.
     *
     * @param createSpec Specification of the role that will be created.
     * @param cfg         Invocation configuration.
     * @return Identifier of the new role.
     * @throws AlreadyExists
     * @throws InvalidArgument
     * @throws Unauthorized
     */
    public String create(com.vmware.cis.authz.RoleTypes.CreateSpec createSpec, com.vmware.vapi.bindings.client.InvocationConfig cfg) {
        // The builder is keyed to __createInput, so every field name added below must belong to
        // that definition. The server side reads the spec back under the same name, "create_spec",
        // in RoleSyncApiInterface.
        com.vmware.vapi.internal.bindings.StructValueBuilder builder = new com.vmware.vapi.internal.bindings.StructValueBuilder(com.vmware.cis.authz.RoleDefinitions.__createInput, converter);
        builder.addStructField("create_spec", createSpec);
        Object _result;
        // The list names the error structures this operation declares, in the same order as the
        // @throws tags and the server skeleton for create. Each TypeReference reads its
        // StructDefinitions field only when resolve() is called, not when the list is built. The
        // String cast means a result of any other type fails here with ClassCastException.
        _result = (java.lang.String) invokeMethod(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "create"), builder, com.vmware.cis.authz.RoleDefinitions.__createInput, com.vmware.cis.authz.RoleDefinitions.__createOutput, Arrays.<com.vmware.vapi.bindings.type.Type>asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.alreadyExists;}}, new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;}}, new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;}})
, cfg);
        // _result already holds a String at this point, so this cast cannot fail.
        return (java.lang.String) _result;
    }

    /**
     * Create a new role.
     *
     * @param createSpec Specification of the role that will be created.
     * @param _cb         the callback to notify once the request completes
     * @throws AlreadyExists
     * @throws InvalidArgument
     * @throws Unauthorized
     */
    public void create(com.vmware.cis.authz.RoleTypes.CreateSpec createSpec, com.vmware.vapi.bindings.client.AsyncCallback<java.lang.String> _cb) {
        // Only one three-argument create exists, so a bare null for the config needs no cast here.
        create(createSpec, _cb, null);
    }

    /**
     * Create a new role.
     *
     * @param createSpec Specification of the role that will be created.
     * @param _cb         the callback to notify once the request completes
     * @param cfg         Invocation configuration.
     * @throws AlreadyExists
     * @throws InvalidArgument
     * @throws Unauthorized
     */
    public void create(com.vmware.cis.authz.RoleTypes.CreateSpec createSpec, com.vmware.vapi.bindings.client.AsyncCallback<java.lang.String> _cb, com.vmware.vapi.bindings.client.InvocationConfig cfg) {
        // This builds the same input as the synchronous create. The two must stay in step, because
        // the server reads a single layout for both.
        com.vmware.vapi.internal.bindings.StructValueBuilder builder = new com.vmware.vapi.internal.bindings.StructValueBuilder(com.vmware.cis.authz.RoleDefinitions.__createInput, converter);
        builder.addStructField("create_spec", createSpec);

        // Returns with no value. The new role's identifier, or one of the same three declared
        // errors, reaches the caller only through _cb.
        invokeMethodAsync(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "create"), builder, com.vmware.cis.authz.RoleDefinitions.__createInput, com.vmware.cis.authz.RoleDefinitions.__createOutput, Arrays.<com.vmware.vapi.bindings.type.Type>asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.alreadyExists;}}, new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;}}, new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;}})
        , cfg, _cb);
    }

    /**
     * Read the properties of a role.
     *
     * @param role Identifier for a role.
     * @return Properties of the specified role.
     * @throws NotFound
     * @throws Unauthorized
     */
    public com.vmware.cis.authz.RoleTypes.Info get(String role) {
        // The cast is needed for the same overload reason as in create, since get(String,
        // AsyncCallback) would also accept a null.
        return get(role, (com.vmware.vapi.bindings.client.InvocationConfig) null);
    }

    /**
     * Read the properties of a role.
     *
     * @param role Identifier for a role.
     * @param cfg  Invocation configuration.
     * @return Properties of the specified role.
     * @throws NotFound
     * @throws Unauthorized
     */
    public com.vmware.cis.authz.RoleTypes.Info get(String role, com.vmware.vapi.bindings.client.InvocationConfig cfg) {
        com.vmware.vapi.internal.bindings.StructValueBuilder builder = new com.vmware.vapi.internal.bindings.StructValueBuilder(com.vmware.cis.authz.RoleDefinitions.__getInput, converter);
        // The role identifier travels in a field named "id", not "role". The server's get skeleton
        // extracts "id".
        builder.addStructField("id", role);
        Object _result;
        // Only NotFound and Unauthorized are declared for get. Any change to this list must also
        // be made in GetApiMethod on the server side.
        _result = (com.vmware.cis.authz.RoleTypes.Info) invokeMethod(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "get"), builder, com.vmware.cis.authz.RoleDefinitions.__getInput, com.vmware.cis.authz.RoleDefinitions.__getOutput, Arrays.<com.vmware.vapi.bindings.type.Type>asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.notFound;}}, new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;}})
, cfg);
        return (com.vmware.cis.authz.RoleTypes.Info) _result;
    }

    /**
     * Read the properties of a role.
     *
     * @param role Identifier for a role.
     * @param _cb  the callback to notify once the request completes
     * @throws NotFound
     * @throws Unauthorized
     */
    public void get(String role, com.vmware.vapi.bindings.client.AsyncCallback<com.vmware.cis.authz.RoleTypes.Info> _cb) {
        get(role, _cb, null);
    }

    /**
     * Read the properties of a role.
     *
     * @param role Identifier for a role.
     * @param _cb  the callback to notify once the request completes
     * @param cfg  Invocation configuration.
     * @throws NotFound
     * @throws Unauthorized
     */
    public void get(String role, com.vmware.vapi.bindings.client.AsyncCallback<com.vmware.cis.authz.RoleTypes.Info> _cb, com.vmware.vapi.bindings.client.InvocationConfig cfg) {
        com.vmware.vapi.internal.bindings.StructValueBuilder builder = new com.vmware.vapi.internal.bindings.StructValueBuilder(com.vmware.cis.authz.RoleDefinitions.__getInput, converter);
        builder.addStructField("id", role);

        invokeMethodAsync(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "get"), builder, com.vmware.cis.authz.RoleDefinitions.__getInput, com.vmware.cis.authz.RoleDefinitions.__getOutput, Arrays.<com.vmware.vapi.bindings.type.Type>asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.notFound;}}, new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;}})
        , cfg, _cb);
    }

    /**
     * Update the properties of a role.
     *
     * @param role       Identifier of the role that will be updated.
     * @param updateSpec Specification of properties of the role that will be modified.
     * @throws NotFound
     * @throws InvalidArgument
     * @throws Unsupported
     * @throws AlreadyExists
     * @throws Unauthorized
     */
    public void update(String role, com.vmware.cis.authz.RoleTypes.UpdateSpec updateSpec) {
        // Without the cast, a bare null would also match update(String, UpdateSpec, AsyncCallback)
        // and the call would not compile.
        update(role, updateSpec, (com.vmware.vapi.bindings.client.InvocationConfig) null);
    }

    /**
     * Update the properties of a role.
     *
     * @param role       Identifier of the role that will be updated.
     * @param updateSpec Specification of properties of the role that will be modified.
     * @param cfg        Invocation configuration.
     * @throws NotFound
     * @throws InvalidArgument
     * @throws Unsupported
     * @throws AlreadyExists
     * @throws Unauthorized
     */
    public void update(String role, com.vmware.cis.authz.RoleTypes.UpdateSpec updateSpec, com.vmware.vapi.bindings.client.InvocationConfig cfg) {
        com.vmware.vapi.internal.bindings.StructValueBuilder builder = new com.vmware.vapi.internal.bindings.StructValueBuilder(com.vmware.cis.authz.RoleDefinitions.__updateInput, converter);
        // Both fields must be added. __updateInput carries the identifier as "id" and the changes
        // as "update_spec", and the server extracts both by those names.
        builder.addStructField("id", role);
        builder.addStructField("update_spec", updateSpec);
        // update has no result, so the value returned by invokeMethod is dropped. Five errors are
        // declared, the widest set in this interface, and they must match the server's update
        // skeleton in content and order.
        invokeMethod(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "update"), builder, com.vmware.cis.authz.RoleDefinitions.__updateInput, com.vmware.cis.authz.RoleDefinitions.__updateOutput, Arrays.<com.vmware.vapi.bindings.type.Type>asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.notFound;}}, new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;}}, new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.unsupported;}}, new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.alreadyExists;}}, new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;}})
, cfg);
    }

    /**
     * Update the properties of a role.
     *
     * @param role       Identifier of the role that will be updated.
     * @param updateSpec Specification of properties of the role that will be modified.
     * @param _cb         the callback to notify once the request completes
     * @throws NotFound
     * @throws InvalidArgument
     * @throws Unsupported
     * @throws AlreadyExists
     * @throws Unauthorized
     */
    public void update(String role, com.vmware.cis.authz.RoleTypes.UpdateSpec updateSpec, com.vmware.vapi.bindings.client.AsyncCallback<java.lang.Void> _cb) {
        // Only one four-argument update exists, so the null config needs no cast.
        update(role, updateSpec, _cb, null);
    }

    /**
     * Update the properties of a role.
     *
     * @param role       Identifier of the role that will be updated.
     * @param updateSpec Specification of properties of the role that will be modified.
     * @param _cb         the callback to notify once the request completes
     * @param cfg        Invocation configuration.
     * @throws NotFound
     * @throws InvalidArgument
     * @throws Unsupported
     * @throws AlreadyExists
     * @throws Unauthorized
     */
    public void update(String role, com.vmware.cis.authz.RoleTypes.UpdateSpec updateSpec, com.vmware.vapi.bindings.client.AsyncCallback<java.lang.Void> _cb, com.vmware.vapi.bindings.client.InvocationConfig cfg) {
        // This builds the same two fields as the synchronous update, under the same names.
        com.vmware.vapi.internal.bindings.StructValueBuilder builder = new com.vmware.vapi.internal.bindings.StructValueBuilder(com.vmware.cis.authz.RoleDefinitions.__updateInput, converter);
        builder.addStructField("id", role);
        builder.addStructField("update_spec", updateSpec);

        // Completion carries no value, because _cb is typed AsyncCallback<Void>. Failures arrive
        // through the same callback.
        invokeMethodAsync(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "update"), builder, com.vmware.cis.authz.RoleDefinitions.__updateInput, com.vmware.cis.authz.RoleDefinitions.__updateOutput, Arrays.<com.vmware.vapi.bindings.type.Type>asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.notFound;}}, new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;}}, new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.unsupported;}}, new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.alreadyExists;}}, new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;}})
        , cfg, _cb);
    }

    /**
     * Delete a role.
     *
     * @param role Identifier of the role that will be deleted.
     * @throws NotFound
     * @throws Unsupported
     * @throws Unauthorized
     */
    public void delete(String role) {
        // The cast keeps the call from also matching delete(String, AsyncCallback).
        delete(role, (com.vmware.vapi.bindings.client.InvocationConfig) null);
    }

    /**
     * Delete a role.
     *
     * @param role Identifier of the role that will be deleted.
     * @param cfg  Invocation configuration.
     * @throws NotFound
     * @throws Unsupported
     * @throws Unauthorized
     */
    public void delete(String role, com.vmware.vapi.bindings.client.InvocationConfig cfg) {
        com.vmware.vapi.internal.bindings.StructValueBuilder builder = new com.vmware.vapi.internal.bindings.StructValueBuilder(com.vmware.cis.authz.RoleDefinitions.__deleteInput, converter);
        // delete sends only the identifier, again under "id".
        builder.addStructField("id", role);
        // The declared errors are NotFound, Unsupported and Unauthorized. The returned value is
        // dropped because delete has no result.
        invokeMethod(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "delete"), builder, com.vmware.cis.authz.RoleDefinitions.__deleteInput, com.vmware.cis.authz.RoleDefinitions.__deleteOutput, Arrays.<com.vmware.vapi.bindings.type.Type>asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.notFound;}}, new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.unsupported;}}, new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;}})
, cfg);
    }

    /**
     * Delete a role.
     *
     * @param role Identifier of the role that will be deleted.
     * @param _cb   the callback to notify once the request completes
     * @throws NotFound
     * @throws Unsupported
     * @throws Unauthorized
     */
    public void delete(String role, com.vmware.vapi.bindings.client.AsyncCallback<java.lang.Void> _cb) {
        // Only one three-argument delete exists, so the null config needs no cast.
        delete(role, _cb, null);
    }

    /**
     * Delete a role.
     *
     * @param role Identifier of the role that will be deleted.
     * @param _cb   the callback to notify once the request completes
     * @param cfg  Invocation configuration.
     * @throws NotFound
     * @throws Unsupported
     * @throws Unauthorized
     */
    public void delete(String role, com.vmware.vapi.bindings.client.AsyncCallback<java.lang.Void> _cb, com.vmware.vapi.bindings.client.InvocationConfig cfg) {
        // This is the same single-field input as the synchronous delete.
        com.vmware.vapi.internal.bindings.StructValueBuilder builder = new com.vmware.vapi.internal.bindings.StructValueBuilder(com.vmware.cis.authz.RoleDefinitions.__deleteInput, converter);
        builder.addStructField("id", role);

        invokeMethodAsync(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "delete"), builder, com.vmware.cis.authz.RoleDefinitions.__deleteInput, com.vmware.cis.authz.RoleDefinitions.__deleteOutput, Arrays.<com.vmware.vapi.bindings.type.Type>asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.notFound;}}, new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.unsupported;}}, new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;}})
        , cfg, _cb);
    }

    /**
     * List the roles.
     *
     * @return Identifiers of the roles.
     * @throws Unauthorized
     */
    public java.util.List<String> list() {
        // A bare null would match both list(InvocationConfig) and list(AsyncCallback), so the cast
        // is required.
        return list((com.vmware.vapi.bindings.client.InvocationConfig) null);
    }

    /**
     * List the roles.
     *
     * @param cfg Invocation configuration.
     * @return Identifiers of the roles.
     * @throws Unauthorized
     */
    public java.util.List<String> list(com.vmware.vapi.bindings.client.InvocationConfig cfg) {
        // list takes no arguments, so nothing is added to the builder before it is sent.
        com.vmware.vapi.internal.bindings.StructValueBuilder builder = new com.vmware.vapi.internal.bindings.StructValueBuilder(com.vmware.cis.authz.RoleDefinitions.__listInput, converter);
        Object _result;
        // The List<String> cast is unchecked. Because of erasure only the List type is tested
        // here, so an element of another type would fail only when it is read.
        _result = (java.util.List<java.lang.String>) invokeMethod(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "list"), builder, com.vmware.cis.authz.RoleDefinitions.__listInput, com.vmware.cis.authz.RoleDefinitions.__listOutput, Arrays.<com.vmware.vapi.bindings.type.Type>asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;}})
, cfg);
        return (java.util.List<java.lang.String>) _result;
    }

    /**
     * List the roles.
     *
     * @param _cb the callback to notify once the request completes
     * @throws Unauthorized
     */
    public void list(com.vmware.vapi.bindings.client.AsyncCallback<java.util.List<java.lang.String>> _cb) {
        // Only one two-argument list exists, so the null config needs no cast.
        list(_cb, null);
    }

    /**
     * List the roles.
     *
     * @param _cb the callback to notify once the request completes
     * @param cfg Invocation configuration.
     * @throws Unauthorized
     */
    public void list(com.vmware.vapi.bindings.client.AsyncCallback<java.util.List<java.lang.String>> _cb, com.vmware.vapi.bindings.client.InvocationConfig cfg) {
        com.vmware.vapi.internal.bindings.StructValueBuilder builder = new com.vmware.vapi.internal.bindings.StructValueBuilder(com.vmware.cis.authz.RoleDefinitions.__listInput, converter);

        // The role identifiers, or an Unauthorized error, are delivered only through _cb.
        invokeMethodAsync(new com.vmware.vapi.core.MethodIdentifier(ifaceId, "list"), builder, com.vmware.cis.authz.RoleDefinitions.__listInput, com.vmware.cis.authz.RoleDefinitions.__listOutput, Arrays.<com.vmware.vapi.bindings.type.Type>asList(new com.vmware.vapi.bindings.type.TypeReference<com.vmware.vapi.bindings.type.StructType>() {public com.vmware.vapi.bindings.type.StructType resolve() {return com.vmware.vapi.std.errors.StructDefinitions.unauthorized;}})
        , cfg, _cb);
    }
}
