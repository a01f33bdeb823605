/*
 * Client stub for the session manager service, offering login, logout and keepAlive each in four
 * overloads. The overloads that take no config pass a null config to their config-taking twin. The
 * config-taking ones build an input struct from the operation's input definition and pass it, with
 * a method identifier made from the stub's interface id, to the inherited invokeMethod (blocking)
 * or invokeMethodAsync (with a callback). The interface id and operation names must match those
 * the server-side skeletons register, or calls will not reach the provider.
 */
package com.vmware.cis.component;

import com.vmware.vapi.bindings.StubConfigurationBase;
import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.InterfaceIdentifier;
import com.vmware.vapi.core.MethodIdentifier;
import com.vmware.vapi.internal.bindings.StructValueBuilder;
import com.vmware.vapi.internal.bindings.Stub;

/**
 * Client stub for the com.vmware.cis.component.session_manager interface.
 * It forwards the login, logout and keep_alive operations to the API
 * provider.
 */
public class SessionManagerStub
    extends Stub
    implements SessionManager {

    /**
     * Creates a SessionManagerStub instance
     * @param apiProvider: The generic API provider which is used to make
     *                     invocations
     * @param config:      Configuration data for the stub
     */
    public SessionManagerStub(ApiProvider apiProvider, StubConfigurationBase config) {
        // This identifier string is the same one SessionManagerApiInterface and
        // SessionManagerSyncApiInterface pass to their superclass, and each MethodIdentifier below
        // is built from this.ifaceId.
        super(apiProvider, new InterfaceIdentifier("com.vmware.cis.component.session_manager"), config);
    }

    // Synchronous Calls

    @Override
    public char[] login() {
        // The cast picks the InvocationConfig overload; a bare null would be ambiguous with
        // login(AsyncCallback).
        return login((InvocationConfig) null);
    }

    @Override
    public char[] login(InvocationConfig config) {
        // No field is added to the builder, so login sends only what the input definition yields
        // with nothing set.
        StructValueBuilder strBuilder = new StructValueBuilder(SessionManagerDefinitions.__loginInput, converter);
        char[] result = null;
        // invokeMethod's result is cast to char[], the same type the providers return from login.
        result = (char[]) this.invokeMethod(
            new MethodIdentifier(this.ifaceId, "login"),
            strBuilder, SessionManagerDefinitions.__loginInput,
            SessionManagerDefinitions.__loginOutput,
            null, config);
        return result;
    }

    // Asynchronous Calls

    @Override
    public void login(AsyncCallback<char[]> callback) {
        // The cast picks the config-taking overload, so a null config reaches invokeMethodAsync.
        login(callback, (InvocationConfig) null);
    }

    @Override
    public void login(AsyncCallback<char[]> callback, InvocationConfig config) {
        StructValueBuilder strBuilder = new StructValueBuilder(SessionManagerDefinitions.__loginInput, converter);
        // Nothing is returned here; the callback is handed over so the caller can receive the
        // char[] result later.
        this.invokeMethodAsync(
            new MethodIdentifier(this.ifaceId, "login"),
            strBuilder, SessionManagerDefinitions.__loginInput,
            SessionManagerDefinitions.__loginOutput,
            null, config, callback);
    }

    // Synchronous Calls

    @Override
    public void logout() {
        logout((InvocationConfig) null);
    }

    @Override
    public void logout(InvocationConfig config) {
        StructValueBuilder strBuilder = new StructValueBuilder(SessionManagerDefinitions.__logoutInput, converter);
        // The result of invokeMethod is not kept because logout's output type is Void.
        this.invokeMethod(
            new MethodIdentifier(this.ifaceId, "logout"),
            strBuilder, SessionManagerDefinitions.__logoutInput,
            SessionManagerDefinitions.__logoutOutput,
            null, config);
    }

    // Asynchronous Calls

    @Override
    public void logout(AsyncCallback<Void> callback) {
        logout(callback, (InvocationConfig) null);
    }

    @Override
    public void logout(AsyncCallback<Void> callback, InvocationConfig config) {
        StructValueBuilder strBuilder = new StructValueBuilder(SessionManagerDefinitions.__logoutInput, converter);
        this.invokeMethodAsync(
            new MethodIdentifier(this.ifaceId, "logout"),
            strBuilder, SessionManagerDefinitions.__logoutInput,
            SessionManagerDefinitions.__logoutOutput,
            null, config, callback);
    }

    // Synchronous Calls

    @Override
    public void keepAlive() {
        keepAlive((InvocationConfig) null);
    }

    @Override
    public void keepAlive(InvocationConfig config) {
        StructValueBuilder strBuilder = new StructValueBuilder(SessionManagerDefinitions.__keepAliveInput, converter);
        // The wire name is "keep_alive", not the Java name keepAlive; it must equal the name
        // KeepAliveApiMethod registers on the server.
        this.invokeMethod(
            new MethodIdentifier(this.ifaceId, "keep_alive"),
            strBuilder, SessionManagerDefinitions.__keepAliveInput,
            SessionManagerDefinitions.__keepAliveOutput,
            null, config);
    }

    // Asynchronous Calls

    @Override
    public void keepAlive(AsyncCallback<Void> callback) {
        keepAlive(callback, (InvocationConfig) null);
    }

    @Override
    public void keepAlive(AsyncCallback<Void> callback, InvocationConfig config) {
        StructValueBuilder strBuilder = new StructValueBuilder(SessionManagerDefinitions.__keepAliveInput, converter);
        // As in the synchronous form, the operation name is "keep_alive", and the callback is
        // typed Void because keep_alive has no output value.
        this.invokeMethodAsync(
            new MethodIdentifier(this.ifaceId, "keep_alive"),
            strBuilder, SessionManagerDefinitions.__keepAliveInput,
            SessionManagerDefinitions.__keepAliveOutput,
            null, config, callback);
    }
}
