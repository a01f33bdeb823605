/*
 * Client-side proxy for session_manager that turns each call into a vAPI invocation through the
 * ApiProvider given at construction. Every operation has four overloads: a blocking call and a
 * callback call, each with or without an InvocationConfig. The overloads without a config pass
 * null to the overload that takes one. Each call builds an empty argument struct from the
 * operation's input type, names the method by interface identifier and wire name, and passes the
 * input and output types from SessionManagerDefinitions to the base Stub.
 */
package com.vmware.cis.authz.sessions;

import com.vmware.vapi.bindings.StubConfigurationBase;
import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.InterfaceIdentifier;
import com.vmware.vapi.core.MethodIdentifier;
import com.vmware.vapi.internal.bindings.StructValueBuilder;
import com.vmware.vapi.internal.bindings.Stub;

public class SessionManagerStub extends Stub implements SessionManager {

    public SessionManagerStub(ApiProvider provider, StubConfigurationBase cfg) {
        // The server interfaces register under the same identifier; ifaceId, used below, is
        // inherited from the base class.
        super(provider, new InterfaceIdentifier("com.vmware.cis.authz.sessions.session_manager"), cfg);
    }

    @Override
    public char [] create() {
        // The cast selects the InvocationConfig overload rather than the callback overload, since
        // both accept null.
        return create((InvocationConfig)null);
    }

    @Override
    public char [] create(InvocationConfig invocationConfig) {
        // No fields are set, matching the empty input struct.
        StructValueBuilder _argsBuilder = new StructValueBuilder(
                SessionManagerDefinitions.__createInput,
                converter);
        MethodIdentifier _methId = new MethodIdentifier(ifaceId, "create");
        // invokeMethod returns an Object, and the cast depends on the SecretType output being
        // converted to char[].
        char [] _returnValue = (char [])invokeMethod(_methId, _argsBuilder,
                SessionManagerDefinitions.__createInput,
                SessionManagerDefinitions.__createOutput,
                null, invocationConfig);
        return _returnValue;
    }

    @Override
    public void create(AsyncCallback<char []> callback) {
        // The cast again selects the config overload, so a null config is passed on.
        create(callback, (InvocationConfig)null);
    }

    @Override
    public void create(AsyncCallback<char []> callback,
                       InvocationConfig invocationConfig) {
        StructValueBuilder _argsBuilder = new StructValueBuilder(
                SessionManagerDefinitions.__createInput,
                converter);
        MethodIdentifier _methId = new MethodIdentifier(ifaceId, "create");
        // The char[] result or error is delivered to callback instead of being returned.
        invokeMethodAsync(_methId, _argsBuilder,
                SessionManagerDefinitions.__createInput,
                SessionManagerDefinitions.__createOutput,
                null, invocationConfig, callback);
    }

    @Override
    public void delete() {
        delete((InvocationConfig)null);
    }

    @Override
    public void delete(InvocationConfig invocationConfig) {
        StructValueBuilder _argsBuilder = new StructValueBuilder(
                SessionManagerDefinitions.__deleteInput,
                converter);
        MethodIdentifier _methId = new MethodIdentifier(ifaceId, "delete");
        // The return value is not used because the output type is void.
        invokeMethod(_methId, _argsBuilder,
                SessionManagerDefinitions.__deleteInput,
                SessionManagerDefinitions.__deleteOutput,
                null, invocationConfig);
    }

    @Override
    public void delete(AsyncCallback<Void> callback) {
        delete(callback, (InvocationConfig)null);
    }

    @Override
    public void delete(AsyncCallback<Void> callback,
                       InvocationConfig invocationConfig) {
        StructValueBuilder _argsBuilder = new StructValueBuilder(
                SessionManagerDefinitions.__deleteInput,
                converter);
        MethodIdentifier _methId = new MethodIdentifier(ifaceId, "delete");
        // Success or failure reaches callback as a Void result or an error.
        invokeMethodAsync(_methId, _argsBuilder,
                SessionManagerDefinitions.__deleteInput,
                SessionManagerDefinitions.__deleteOutput,
                null, invocationConfig, callback);
    }

    @Override
    public void keepAlive() {
        keepAlive((InvocationConfig)null);
    }

    @Override
    public void keepAlive(InvocationConfig invocationConfig) {
        StructValueBuilder _argsBuilder = new StructValueBuilder(
                SessionManagerDefinitions.__keepAliveInput,
                converter);
        // keepAlive maps to the wire name keep_alive, which is the name the server interfaces
        // register.
        MethodIdentifier _methId = new MethodIdentifier(ifaceId, "keep_alive");
        invokeMethod(_methId, _argsBuilder,
                SessionManagerDefinitions.__keepAliveInput,
                SessionManagerDefinitions.__keepAliveOutput,
                null, invocationConfig);
    }

    @Override
    public void keepAlive(AsyncCallback<Void> callback) {
        keepAlive(callback, (InvocationConfig)null);
    }

    @Override
    public void keepAlive(AsyncCallback<Void> callback,
                          InvocationConfig invocationConfig) {
        StructValueBuilder _argsBuilder = new StructValueBuilder(
                SessionManagerDefinitions.__keepAliveInput,
                converter);
        MethodIdentifier _methId = new MethodIdentifier(ifaceId, "keep_alive");
        // This follows the same asynchronous pattern as create, with a Void callback.
        invokeMethodAsync(_methId, _argsBuilder,
                SessionManagerDefinitions.__keepAliveInput,
                SessionManagerDefinitions.__keepAliveOutput,
                null, invocationConfig, callback);
    }
}
