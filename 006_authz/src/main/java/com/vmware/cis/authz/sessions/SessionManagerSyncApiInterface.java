/*
 * Exposes session_manager's create, delete and keep_alive to a vAPI server backed by a blocking
 * SessionManagerSyncProvider. Construction mirrors the asynchronous interface: the constructors
 * end in one that checks and stores the provider and registers one inner method object per
 * operation. Each doInvoke calls the provider on the calling thread and converts its return value.
 * It then sets the result on the handle, either the value or an error built from a
 * RuntimeException.
 */
package com.vmware.cis.authz.sessions;

import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.data.VoidValue;
import com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;
import com.vmware.vapi.internal.bindings.StructValueExtractor;

import org.apache.commons.lang.Validate;

public class SessionManagerSyncApiInterface extends ApiInterfaceSkeleton {

    /**
     * Non-null after construction, because Validate.notNull rejects a null provider with
     * IllegalArgumentException.
     */
    private SessionManagerSyncProvider impl;

    public SessionManagerSyncApiInterface() {
        // The cast selects the Class overload, so a null class goes to createImplInstance.
        this((Class<? extends SessionManagerSyncProvider>)null);
    }

    public SessionManagerSyncApiInterface(Class<? extends SessionManagerSyncProvider> implClass) {
        // Passes the same default class name as the asynchronous interface, but with
        // SessionManagerSyncProvider as the expected type.
        this(createImplInstance(implClass, "com.vmware.cis.authz.sessions.impl.SessionManagerImpl", SessionManagerSyncProvider.class));
    }

    public SessionManagerSyncApiInterface(SessionManagerSyncProvider impl) {
        super("com.vmware.cis.authz.sessions.session_manager");
        Validate.notNull(impl);
        this.impl = impl;
        // The method objects read impl and the type converter from this instance, so they are
        // registered only after impl is set.
        registerMethod(new CreateApiMethod());
        registerMethod(new DeleteApiMethod());
        registerMethod(new KeepAliveApiMethod());
    }
    private class CreateApiMethod extends ApiMethodSkeleton {

        public CreateApiMethod() {
            super(SessionManagerSyncApiInterface.this.getIdentifier(), "create",
                    SessionManagerDefinitions.__createInput, SessionManagerDefinitions.__createOutput,
                    SessionManagerSyncApiInterface.this.getTypeConverter(), null);
        }

        @Override
        public void doInvoke(InvocationContext ctx, StructValue tmp, AsyncHandle<MethodResult> handle) {
            new StructValueExtractor(tmp, SessionManagerDefinitions.__createInput, SessionManagerSyncApiInterface.this.getTypeConverter());
            // Conversion sits inside the try, so a RuntimeException from either the provider or
            // convertToVapi becomes an error result instead of escaping doInvoke. Errors are not
            // caught.
            try {
                char [] _result = SessionManagerSyncApiInterface.this.impl.create(ctx);
                // The char[] is converted against the SecretType output before it is wrapped in a
                // MethodResult.
                MethodResult _ctxOut = MethodResult.newResult(
                         SessionManagerSyncApiInterface.this.getTypeConverter().convertToVapi(_result,
                         SessionManagerDefinitions.__createOutput));
                handle.setResult(_ctxOut);
            } catch (RuntimeException e) {
                // toErrorValue, which is inherited rather than defined here, turns the exception
                // into the error value that the handle carries.
                handle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }

    private class DeleteApiMethod extends ApiMethodSkeleton {

        public DeleteApiMethod() {
            super(SessionManagerSyncApiInterface.this.getIdentifier(), "delete",
                    SessionManagerDefinitions.__deleteInput, SessionManagerDefinitions.__deleteOutput,
                    SessionManagerSyncApiInterface.this.getTypeConverter(), null);
        }

        @Override
        public void doInvoke(InvocationContext ctx, StructValue tmp, AsyncHandle<MethodResult> handle) {
            new StructValueExtractor(tmp, SessionManagerDefinitions.__deleteInput, SessionManagerSyncApiInterface.this.getTypeConverter());
            try {
                SessionManagerSyncApiInterface.this.impl.delete(ctx);
                // delete has a void output, so success is reported with the shared VoidValue
                // instance.
                handle.setResult(MethodResult.newResult(VoidValue.getInstance()));
            } catch (RuntimeException e) {
                handle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }

    private class KeepAliveApiMethod extends ApiMethodSkeleton {

        public KeepAliveApiMethod() {
            super(SessionManagerSyncApiInterface.this.getIdentifier(), "keep_alive",
                    SessionManagerDefinitions.__keepAliveInput, SessionManagerDefinitions.__keepAliveOutput,
                    SessionManagerSyncApiInterface.this.getTypeConverter(), null);
        }

        @Override
        public void doInvoke(InvocationContext ctx, StructValue tmp, AsyncHandle<MethodResult> handle) {
            new StructValueExtractor(tmp, SessionManagerDefinitions.__keepAliveInput, SessionManagerSyncApiInterface.this.getTypeConverter());
            try {
                // The void success result is set only if keepAlive returns normally.
                SessionManagerSyncApiInterface.this.impl.keepAlive(ctx);
                handle.setResult(MethodResult.newResult(VoidValue.getInstance()));
            } catch (RuntimeException e) {
                // A failed heartbeat is reported the same way as a failed delete.
                handle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }
}
