/*
 * Exposes the session operations login, logout and keep_alive on the server side, registering one
 * handler object per operation under a single interface name. Each handler unpacks the incoming
 * StructValue using the input definitions from SessionManagerDefinitions. It then hands the call
 * to the SessionManagerProvider in impl, together with an AsyncContext built from the output type,
 * the invocation context and the async handle. The handlers themselves return nothing, and the
 * async handle is passed on only inside that context.
 */
package com.vmware.cis.data.session;

import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;
import com.vmware.vapi.internal.bindings.StructValueExtractor;
import com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl;

import org.apache.commons.lang.Validate;

public class SessionManagerApiInterface extends ApiInterfaceSkeleton {

    /**
     * This is the provider every handler delegates to. It is set once in the provider-taking
     * constructor, which rejects null.
     */
    private SessionManagerProvider impl;

    /**
     * Being an inner class, it reads the outer instance's identifier, type converter and impl.
     */
    private class LoginApiMethod extends ApiMethodSkeleton {

        public LoginApiMethod() {
            // login is the wire name, the same string the client stub uses in its
            // MethodIdentifier.
            super(SessionManagerApiInterface.this.getIdentifier(), "login",
                    SessionManagerDefinitions.__loginInput, SessionManagerDefinitions.__loginOutput,
                    SessionManagerApiInterface.this.getTypeConverter(),
                    null);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void doInvoke(InvocationContext invocationContext, StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle) {

            // The extractor is built on __loginInput, so the key delegated_token_xml read below is
            // the one defined there.
            StructValueExtractor extr = new StructValueExtractor(inStruct, SessionManagerDefinitions.__loginInput,
                                                    SessionManagerApiInterface.this.getTypeConverter());

            // Unmarshall input parameters

            String delegatedTokenXml = (String)extr.valueForField("delegated_token_xml");

            // The context is built with __loginOutput, the secret type, so the login result is
            // tied to that output definition.
            SessionManagerApiInterface.this.impl.login(delegatedTokenXml, (AsyncContext) new AsyncContextImpl(
                        SessionManagerApiInterface.this.getTypeConverter(),
                        SessionManagerDefinitions.__loginOutput,
                        invocationContext, asyncHandle, this));


        }
    }

    private class LogoutApiMethod extends ApiMethodSkeleton {

        public LogoutApiMethod() {
            super(SessionManagerApiInterface.this.getIdentifier(), "logout",
                    SessionManagerDefinitions.__logoutInput, SessionManagerDefinitions.__logoutOutput,
                    SessionManagerApiInterface.this.getTypeConverter(),
                    null);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void doInvoke(InvocationContext invocationContext, StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle) {

            new StructValueExtractor(inStruct, SessionManagerDefinitions.__logoutInput,
                                                    SessionManagerApiInterface.this.getTypeConverter());

            SessionManagerApiInterface.this.impl.logout((AsyncContext) new AsyncContextImpl(
                        SessionManagerApiInterface.this.getTypeConverter(),
                        SessionManagerDefinitions.__logoutOutput,
                        invocationContext, asyncHandle, this));


        }
    }

    private class KeepAliveApiMethod extends ApiMethodSkeleton {

        public KeepAliveApiMethod() {
            // The wire name keeps its underscore, keep_alive, even though the provider method is
            // keepAlive.
            super(SessionManagerApiInterface.this.getIdentifier(), "keep_alive",
                    SessionManagerDefinitions.__keepAliveInput, SessionManagerDefinitions.__keepAliveOutput,
                    SessionManagerApiInterface.this.getTypeConverter(),
                    null);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void doInvoke(InvocationContext invocationContext, StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle) {

            new StructValueExtractor(inStruct, SessionManagerDefinitions.__keepAliveInput,
                                                    SessionManagerApiInterface.this.getTypeConverter());

            SessionManagerApiInterface.this.impl.keepAlive((AsyncContext) new AsyncContextImpl(
                        SessionManagerApiInterface.this.getTypeConverter(),
                        SessionManagerDefinitions.__keepAliveOutput,
                        invocationContext, asyncHandle, this));


        }
    }

    public SessionManagerApiInterface() {
        // The cast picks the Class overload. A bare null would fit both the Class and the
        // SessionManagerProvider constructors and would not compile.
        this((Class<? extends SessionManagerProvider>) null);
    }

    public SessionManagerApiInterface(Class<? extends SessionManagerProvider> implClass) {
        // The class and a fully qualified default implementation name go to the inherited
        // createImplInstance, and its result feeds the provider constructor.
        this(createImplInstance(implClass, "com.vmware.cis.data.session.impl.SessionManagerImpl",
                SessionManagerProvider.class));
    }

    public SessionManagerApiInterface(SessionManagerProvider impl) {
        super("com.vmware.cis.data.session.session_manager");
        // Validate.notNull throws IllegalArgumentException when no provider is given, before any
        // handler is registered.
        Validate.notNull(impl);

        this.impl = impl;

        // Handlers are created only after super(...) has set the interface name they read through
        // getIdentifier, and after impl is assigned.
        registerMethod(new LoginApiMethod());
        registerMethod(new LogoutApiMethod());
        registerMethod(new KeepAliveApiMethod());
    }
}
