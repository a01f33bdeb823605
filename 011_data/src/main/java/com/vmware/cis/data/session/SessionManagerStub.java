/*
 * Acts as the client-side proxy for the session operations. Every method packs its arguments into
 * a StructValueBuilder shaped by SessionManagerDefinitions and sends them through the inherited
 * invokeMethod or invokeMethodAsync to the interface named in the constructor. Each operation has
 * four overloads. The shorter ones pass a null InvocationConfig to the fuller ones, so only the
 * config-taking forms build and send the request. The interface and method names are the same
 * strings that SessionManagerApiInterface registers.
 */
package com.vmware.cis.data.session;

import com.vmware.vapi.bindings.StubConfigurationBase;
import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.InterfaceIdentifier;
import com.vmware.vapi.core.MethodIdentifier;
import com.vmware.vapi.internal.bindings.StructValueBuilder;
import com.vmware.vapi.internal.bindings.Stub;

public class SessionManagerStub extends Stub implements SessionManager {

    public SessionManagerStub(ApiProvider apiProvider, StubConfigurationBase config) {
        // The interface name matches the one passed to super in SessionManagerApiInterface.
        super(apiProvider, new InterfaceIdentifier("com.vmware.cis.data.session.session_manager"), config);
    }

    @Override
    public char[] login(String delegatedTokenXml) {
        // The cast selects the InvocationConfig overload, because a bare null would also fit the
        // AsyncCallback one.
        return login(delegatedTokenXml, (InvocationConfig) null);
    }

    @Override
    public char[] login(String delegatedTokenXml, InvocationConfig invocationConfig) {
        StructValueBuilder strBuilder = new StructValueBuilder(
                SessionManagerDefinitions.__loginInput, converter);

        // The key is the wire name from __loginInput, not the Java parameter name.
        strBuilder.addStructField("delegated_token_xml", delegatedTokenXml);

        char[] result = null;
        // The cast assumes the converted secret output comes back as a char array, matching the
        // SecretType in __loginOutput and the declared return type.
        result = (char[]) invokeMethod(new MethodIdentifier(this.ifaceId, "login"), strBuilder,
                     SessionManagerDefinitions.__loginInput, SessionManagerDefinitions.__loginOutput, null,
                     invocationConfig);

        return result;
    }

    @Override
    public void login(String delegatedTokenXml, AsyncCallback<char[]> asyncCallback) {
        // This is the same null-config delegation as the synchronous form, with the cast picking
        // the config overload.
        login(delegatedTokenXml, asyncCallback, (InvocationConfig) null);
    }

    @Override
    public void login(String delegatedTokenXml, AsyncCallback<char[]> asyncCallback, InvocationConfig invocationConfig) {
        StructValueBuilder strBuilder = new StructValueBuilder(
                SessionManagerDefinitions.__loginInput, converter);

        strBuilder.addStructField("delegated_token_xml", delegatedTokenXml);

        // This form returns nothing itself, and the result is typed through the
        // AsyncCallback<char[]> passed along.
        invokeMethodAsync(new MethodIdentifier(this.ifaceId, "login"), strBuilder,
                     SessionManagerDefinitions.__loginInput, SessionManagerDefinitions.__loginOutput, null,
                     invocationConfig, asyncCallback);
    }

    @Override
    public void logout() {
        logout((InvocationConfig) null);
    }

    @Override
    public void logout(InvocationConfig invocationConfig) {
        // Logout has no parameters, but an empty builder for __logoutInput is still sent.
        StructValueBuilder strBuilder = new StructValueBuilder(
                SessionManagerDefinitions.__logoutInput, converter);

        // Any value from invokeMethod is dropped, because the output type is VoidType.
        invokeMethod(new MethodIdentifier(this.ifaceId, "logout"), strBuilder,
                     SessionManagerDefinitions.__logoutInput, SessionManagerDefinitions.__logoutOutput, null,
                     invocationConfig);
    }

    @Override
    public void logout(AsyncCallback<Void> asyncCallback) {
        logout(asyncCallback, (InvocationConfig) null);
    }

    @Override
    public void logout(AsyncCallback<Void> asyncCallback, InvocationConfig invocationConfig) {
        StructValueBuilder strBuilder = new StructValueBuilder(
                SessionManagerDefinitions.__logoutInput, converter);

        invokeMethodAsync(new MethodIdentifier(this.ifaceId, "logout"), strBuilder,
                     SessionManagerDefinitions.__logoutInput, SessionManagerDefinitions.__logoutOutput, null,
                     invocationConfig, asyncCallback);
    }

    @Override
    public void keepAlive() {
        keepAlive((InvocationConfig) null);
    }

    @Override
    public void keepAlive(InvocationConfig invocationConfig) {
        StructValueBuilder strBuilder = new StructValueBuilder(
                SessionManagerDefinitions.__keepAliveInput, converter);

        // The wire name keep_alive differs from the Java method name keepAlive.
        invokeMethod(new MethodIdentifier(this.ifaceId, "keep_alive"), strBuilder,
                     SessionManagerDefinitions.__keepAliveInput, SessionManagerDefinitions.__keepAliveOutput, null,
                     invocationConfig);
    }

    @Override
    public void keepAlive(AsyncCallback<Void> asyncCallback) {
        keepAlive(asyncCallback, (InvocationConfig) null);
    }

    @Override
    public void keepAlive(AsyncCallback<Void> asyncCallback, InvocationConfig invocationConfig) {
        StructValueBuilder strBuilder = new StructValueBuilder(
                SessionManagerDefinitions.__keepAliveInput, converter);

        // The asynchronous keep-alive call uses the same definitions as the synchronous one and
        // differs only in passing the callback.
        invokeMethodAsync(new MethodIdentifier(this.ifaceId, "keep_alive"), strBuilder,
                     SessionManagerDefinitions.__keepAliveInput, SessionManagerDefinitions.__keepAliveOutput, null,
                     invocationConfig, asyncCallback);
    }
}
