/*
 * Exposes the session_manager service's create, delete and keep_alive operations to a vAPI server
 * and hands each call to an asynchronous SessionManagerProvider. The constructors end in one that
 * checks and stores the provider, then registers one method object per operation. Each method
 * object is an inner class that reads the provider, identifier and type converter from this
 * instance. On invocation a method wraps the invocation context and result handle in an
 * AsyncContext and returns, leaving the provider to deliver the result or error through that
 * context. Input and output types come from SessionManagerDefinitions, which the client stub also
 * uses.
 */
package com.vmware.cis.authz.sessions;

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
     * Set once by the last constructor and non-null afterwards, because Validate.notNull throws
     * IllegalArgumentException before the assignment is reached.
     */
    private SessionManagerProvider impl;

    public SessionManagerApiInterface() {
        // The cast selects the Class overload, so a null class reaches createImplInstance together
        // with the default class name.
        this((Class<? extends SessionManagerProvider>)null);
    }

    public SessionManagerApiInterface(Class<? extends SessionManagerProvider> implClass) {
        // The class, a default class name and the expected provider type go to createImplInstance,
        // and its result is checked and stored by the next constructor.
        this(createImplInstance(implClass, "com.vmware.cis.authz.sessions.impl.SessionManagerImpl", SessionManagerProvider.class));
    }

    public SessionManagerApiInterface(SessionManagerProvider impl) {
        // SessionManagerStub uses the same identifier string on the client side.
        super("com.vmware.cis.authz.sessions.session_manager");
        Validate.notNull(impl);
        this.impl = impl;
        // Registration comes after impl is assigned, and each method's constructor reads
        // getIdentifier() and getTypeConverter() from this instance.
        registerMethod(new CreateApiMethod());
        registerMethod(new DeleteApiMethod());
        registerMethod(new KeepAliveApiMethod());
    }
    private class CreateApiMethod extends ApiMethodSkeleton {

        public CreateApiMethod() {
            super(SessionManagerApiInterface.this.getIdentifier(), "create",
                    SessionManagerDefinitions.__createInput, SessionManagerDefinitions.__createOutput,
                    SessionManagerApiInterface.this.getTypeConverter(), null);
        }

        @Override
        public void doInvoke(InvocationContext ctx, StructValue tmp, AsyncHandle<MethodResult> handle) {
            new StructValueExtractor(tmp, SessionManagerDefinitions.__createInput, SessionManagerApiInterface.this.getTypeConverter());
            // The context is typed char[] to match the SecretType output of create. The provider
            // completes the call through it, so doInvoke never sets a result on the handle itself.
            AsyncContext<char[]> asyncCtx = new AsyncContextImpl<char[]>(SessionManagerApiInterface.this.getTypeConverter(),
                SessionManagerDefinitions.__createOutput, ctx, handle, this);
            SessionManagerApiInterface.this.impl.create(asyncCtx);
        }
    }

    private class DeleteApiMethod extends ApiMethodSkeleton {

        public DeleteApiMethod() {
            super(SessionManagerApiInterface.this.getIdentifier(), "delete",
                    SessionManagerDefinitions.__deleteInput, SessionManagerDefinitions.__deleteOutput,
                    SessionManagerApiInterface.this.getTypeConverter(), null);
        }

        @Override
        public void doInvoke(InvocationContext ctx, StructValue tmp, AsyncHandle<MethodResult> handle) {
            new StructValueExtractor(tmp, SessionManagerDefinitions.__deleteInput, SessionManagerApiInterface.this.getTypeConverter());
            // A Void context for a VoidType output; the provider reports success or error through
            // asyncCtx.
            AsyncContext<Void> asyncCtx = new AsyncContextImpl<Void>(SessionManagerApiInterface.this.getTypeConverter(),
                SessionManagerDefinitions.__deleteOutput, ctx, handle, this);
            SessionManagerApiInterface.this.impl.delete(asyncCtx);
        }
    }

    private class KeepAliveApiMethod extends ApiMethodSkeleton {

        public KeepAliveApiMethod() {
            // The wire name is keep_alive, while the provider method is keepAlive.
            super(SessionManagerApiInterface.this.getIdentifier(), "keep_alive",
                    SessionManagerDefinitions.__keepAliveInput, SessionManagerDefinitions.__keepAliveOutput,
                    SessionManagerApiInterface.this.getTypeConverter(), null);
        }

        @Override
        public void doInvoke(InvocationContext ctx, StructValue tmp, AsyncHandle<MethodResult> handle) {
            new StructValueExtractor(tmp, SessionManagerDefinitions.__keepAliveInput, SessionManagerApiInterface.this.getTypeConverter());
            AsyncContext<Void> asyncCtx = new AsyncContextImpl<Void>(SessionManagerApiInterface.this.getTypeConverter(),
                SessionManagerDefinitions.__keepAliveOutput, ctx, handle, this);
            SessionManagerApiInterface.this.impl.keepAlive(asyncCtx);
        }
    }
}
