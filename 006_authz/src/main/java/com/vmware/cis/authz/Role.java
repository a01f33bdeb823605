/*
 * Declares the client calls of the role service: create, get, update, delete and list, each in
 * four overloads. The synchronous forms return the result directly. The asynchronous forms return
 * void and hand the result to an AsyncCallback. The variants taking an InvocationConfig accept
 * per-call settings.
 */
package com.vmware.cis.authz;

import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;

import java.util.List;

/**
 * Client interface of the {@code com.vmware.cis.authz.role} service: each operation in sync and
 * async form, each with and without an InvocationConfig.
 */
public interface Role extends com.vmware.vapi.bindings.Service, RoleTypes {

    /**
     * Returns a String, the same type that get, update and delete take to name a role.
     */
    String create(CreateSpec createSpec);

    String create(CreateSpec createSpec, InvocationConfig cfg);

    /**
     * The async form delivers that String through the callback instead of returning it.
     */
    void create(CreateSpec createSpec, AsyncCallback<String> cb);

    void create(CreateSpec createSpec, AsyncCallback<String> cb, InvocationConfig cfg);

    Info get(String role);

    Info get(String role, InvocationConfig cfg);

    void get(String role, AsyncCallback<Info> cb);

    void get(String role, AsyncCallback<Info> cb, InvocationConfig cfg);

    void update(String role, UpdateSpec updateSpec);

    void update(String role, UpdateSpec updateSpec, InvocationConfig cfg);

    void update(String role, UpdateSpec updateSpec, AsyncCallback<Void> cb);

    void update(String role, UpdateSpec updateSpec, AsyncCallback<Void> cb, InvocationConfig cfg);

    void delete(String role);

    void delete(String role, InvocationConfig cfg);

    void delete(String role, AsyncCallback<Void> cb);

    void delete(String role, AsyncCallback<Void> cb, InvocationConfig cfg);

    List<String> list();

    List<String> list(InvocationConfig cfg);

    void list(AsyncCallback<List<String>> cb);

    void list(AsyncCallback<List<String>> cb, InvocationConfig cfg);
}
