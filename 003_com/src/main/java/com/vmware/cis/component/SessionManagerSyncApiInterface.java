package com.vmware.cis.component;

import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.data.VoidValue;
import com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;
import com.vmware.vapi.internal.bindings.StructValueExtractor;

import org.apache.commons.lang.Validate;

/**
 * The <tt>SessionManagerSyncApiInterface</tt> class invokes the methods of the
 * <tt>SessionManagerSyncProvider</tt> class
 * based on the data passed to the generic doInvoke method by the run-time. The
 * interface ID and the operation ID are identifiers of the method that needs
 * to be invoked.
 */
public class SessionManagerSyncApiInterface extends ApiInterfaceSkeleton {
    /**
     * The synchronous provider all descriptors call into. It is set once and null-checked in the
     * constructor.
     */
    private SessionManagerSyncProvider impl;
    /**
     * login Method Descriptor
     */
    private class LoginApiMethod extends ApiMethodSkeleton {
       /**
        * Public Constructor which Initializes the Identifier, Method Name,
        * Input, Output and Error Structure Definitions.
        */
        public LoginApiMethod() {
            // The name and the input and output definitions are shared with
            // SessionManagerApiInterface. Only the calling style of the provider differs.
            super(SessionManagerSyncApiInterface.this.getIdentifier(),
                  "login",
                  SessionManagerDefinitions.__loginInput,
                  SessionManagerDefinitions.__loginOutput,
                  SessionManagerSyncApiInterface.this.getTypeConverter(),
                   null);
        }

        /**
        * doInvoke method Definition which is executed by the run-time when the
        * login method is called through
        * the ApiProvider.
        *
        * @param     invocationCtx    ctx encapsulates information required for
        *                             the synchronous and asynchronous
        *                             invocation.
        * @param     inputValue      contains input parameters for the operation.
        * @param     setResult  callback to be called after the execution.
        */
        @Override
        public void doInvoke(InvocationContext invocationCtx,
                             StructValue inputValue,
                             AsyncHandle<MethodResult> setResult) {
            StructValueExtractor extr = new StructValueExtractor(
                    inputValue,
                    SessionManagerDefinitions.__loginInput,
                    SessionManagerSyncApiInterface.this.getTypeConverter());
            try {
                // The provider runs on the calling thread. Its return value is converted with the
                // login output definition before setResult is called.
                char[] result = SessionManagerSyncApiInterface.this.impl.login(
                    invocationCtx);
                // Conversion happens inside the try block, so a RuntimeException thrown while
                // converting is also reported as an error result.
                setResult.setResult(MethodResult.newResult(SessionManagerSyncApiInterface.this.getTypeConverter().convertToVapi(result,
                                        SessionManagerDefinitions.__loginOutput)));
            } catch (RuntimeException exception) {
                // Only RuntimeException is caught and turned into an error result. Other
                // throwables propagate out of doInvoke without a result being set.
                setResult.setResult(MethodResult.newErrorResult(toErrorValue(exception)));
            }
        }
    }

    /**
     * logout Method Descriptor
     */
    private class LogoutApiMethod extends ApiMethodSkeleton {
       /**
        * Public Constructor which Initializes the Identifier, Method Name,
        * Input, Output and Error Structure Definitions.
        */
        public LogoutApiMethod() {
            super(SessionManagerSyncApiInterface.this.getIdentifier(),
                  "logout",
                  SessionManagerDefinitions.__logoutInput,
                  SessionManagerDefinitions.__logoutOutput,
                  SessionManagerSyncApiInterface.this.getTypeConverter(),
                   null);
        }

        /**
        * doInvoke method Definition which is executed by the run-time when the
        * logout method is called through
        * the ApiProvider.
        *
        * @param     invocationCtx    ctx encapsulates information required for
        *                             the synchronous and asynchronous
        *                             invocation.
        * @param     inputValue      contains input parameters for the operation.
        * @param     setResult  callback to be called after the execution.
        */
        @Override
        public void doInvoke(InvocationContext invocationCtx,
                             StructValue inputValue,
                             AsyncHandle<MethodResult> setResult) {
            StructValueExtractor extr = new StructValueExtractor(
                    inputValue,
                    SessionManagerDefinitions.__logoutInput,
                    SessionManagerSyncApiInterface.this.getTypeConverter());
            try {
                SessionManagerSyncApiInterface.this.impl.logout(
                    invocationCtx);
                // Logout returns nothing, so success is reported with the shared VoidValue
                // instance once the provider returns normally.
                setResult.setResult(
                    MethodResult.newResult(VoidValue.getInstance()));
            } catch (RuntimeException exception) {
                setResult.setResult(MethodResult.newErrorResult(toErrorValue(exception)));
            }
        }
    }

    /**
     * keep_alive Method Descriptor
     */
    private class KeepAliveApiMethod extends ApiMethodSkeleton {
       /**
        * Public Constructor which Initializes the Identifier, Method Name,
        * Input, Output and Error Structure Definitions.
        */
        public KeepAliveApiMethod() {
            super(SessionManagerSyncApiInterface.this.getIdentifier(),
                  "keep_alive",
                  SessionManagerDefinitions.__keepAliveInput,
                  SessionManagerDefinitions.__keepAliveOutput,
                  SessionManagerSyncApiInterface.this.getTypeConverter(),
                   null);
        }

        /**
        * doInvoke method Definition which is executed by the run-time when the
        * keep_alive method is called through
        * the ApiProvider.
        *
        * @param     invocationCtx    ctx encapsulates information required for
        *                             the synchronous and asynchronous
        *                             invocation.
        * @param     inputValue      contains input parameters for the operation.
        * @param     setResult  callback to be called after the execution.
        */
        @Override
        public void doInvoke(InvocationContext invocationCtx,
                             StructValue inputValue,
                             AsyncHandle<MethodResult> setResult) {
            StructValueExtractor extr = new StructValueExtractor(
                    inputValue,
                    SessionManagerDefinitions.__keepAliveInput,
                    SessionManagerSyncApiInterface.this.getTypeConverter());
            try {
                SessionManagerSyncApiInterface.this.impl.keepAlive(
                    invocationCtx);
                // As with logout, success is reported only after keepAlive returns without
                // throwing.
                setResult.setResult(
                    MethodResult.newResult(VoidValue.getInstance()));
            } catch (RuntimeException exception) {
                setResult.setResult(MethodResult.newErrorResult(toErrorValue(exception)));
            }
        }
    }

    /**
     * Public Constructor which creates the implementation instance and
     * initializes the apiInterface with it.
     *
     * @param impl     SessionManager implementation class.
     */
    public SessionManagerSyncApiInterface(
            Class<? extends SessionManagerSyncProvider> impl) {
        // The default implementation class name is the same as in the asynchronous interface. The
        // created instance must implement SessionManagerSyncProvider, or createImplInstance fails.
        this(createImplInstance(
                impl,
                "com.vmware.cis.component.impl.SessionManagerImpl",
                SessionManagerSyncProvider.class));
    }

    /**
     * Public Constructor which initializes the apiInterface with the default
     * implementation.
     */
    public SessionManagerSyncApiInterface() {
        // The cast selects the Class overload. A bare null would be ambiguous with the provider
        // constructor.
        this((Class<? extends SessionManagerSyncProvider>) null);
    }

    /**
     * Public Constructor which initializes the apiInterface with its Identifier
     * and registers its method descriptors.
     *
     * @param impl     SessionManager implementation.
     */
    public SessionManagerSyncApiInterface(SessionManagerSyncProvider impl) {
        // This is the same identifier as SessionManagerApiInterface. Both serve the same three
        // operations, one through AsyncContext and one by returning directly.
        super("com.vmware.cis.component.session_manager");
        // Verify that the supplied impl is not null
        Validate.notNull(impl);
        this.impl = impl;
        // Registered after impl is assigned. The descriptors read impl through the outer instance
        // on each call.
        registerMethod(new LoginApiMethod());
        registerMethod(new LogoutApiMethod());
        registerMethod(new KeepAliveApiMethod());
    }
}
