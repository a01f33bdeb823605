package com.vmware.cis.component;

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

/**
 * The <tt>SessionManagerApiInterface</tt> class invokes the methods of the
 * <tt>SessionManagerProvider</tt> class
 * based on the data passed to the generic doInvoke method by the run-time. The
 * interface ID and the operation ID are identifiers of the method that needs
 * to be invoked.
 */
public class SessionManagerApiInterface extends ApiInterfaceSkeleton {
    /**
     * The provider every registered method dispatches to. It is set once in the constructor and
     * checked for null there, so doInvoke never reads a null impl.
     */
    private SessionManagerProvider impl;
    /**
     * login Method Descriptor
     */
    private class LoginApiMethod extends ApiMethodSkeleton {
       /**
        * Public Constructor which Initializes the Identifier, Method Name,
        * Input, Output and Error Structure Definitions.
        */
        public LoginApiMethod() {
            // The name "login" must equal the operation name clients send under this interface
            // identifier. The final null is where the other descriptors pass their list of
            // declared errors; login passes none.
            super(SessionManagerApiInterface.this.getIdentifier(),
                  "login",
                  SessionManagerDefinitions.__loginInput,
                  SessionManagerDefinitions.__loginOutput,
                  SessionManagerApiInterface.this.getTypeConverter(),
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
                    SessionManagerApiInterface.this.getTypeConverter());
            // The context holds setResult, so the provider finishes the call by completing ctx.
            // doInvoke sets no result itself. The type argument char[] must match the Java type of
            // the login output definition used to convert the value.
            AsyncContext<char[]> ctx =
                    new AsyncContextImpl<char[]>(
                        SessionManagerApiInterface.this.getTypeConverter(),
                        SessionManagerDefinitions.__loginOutput,
                        invocationCtx,
                        setResult,
                        this);
            // doInvoke returns as soon as the provider returns. The reply is produced only when
            // the provider completes ctx, which may happen later.
            SessionManagerApiInterface.this.impl.login(ctx);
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
            super(SessionManagerApiInterface.this.getIdentifier(),
                  "logout",
                  SessionManagerDefinitions.__logoutInput,
                  SessionManagerDefinitions.__logoutOutput,
                  SessionManagerApiInterface.this.getTypeConverter(),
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
                    SessionManagerApiInterface.this.getTypeConverter());
            // Void context: the logout output carries no value, so the provider only reports
            // completion or an error.
            AsyncContext<Void> ctx =
                    new AsyncContextImpl<Void>(
                        SessionManagerApiInterface.this.getTypeConverter(),
                        SessionManagerDefinitions.__logoutOutput,
                        invocationCtx,
                        setResult,
                        this);
            SessionManagerApiInterface.this.impl.logout(ctx);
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
            super(SessionManagerApiInterface.this.getIdentifier(),
                  "keep_alive",
                  SessionManagerDefinitions.__keepAliveInput,
                  SessionManagerDefinitions.__keepAliveOutput,
                  SessionManagerApiInterface.this.getTypeConverter(),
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
                    SessionManagerApiInterface.this.getTypeConverter());
            // Same shape as logout. The wire name stays "keep_alive" even though the provider
            // method is keepAlive.
            AsyncContext<Void> ctx =
                    new AsyncContextImpl<Void>(
                        SessionManagerApiInterface.this.getTypeConverter(),
                        SessionManagerDefinitions.__keepAliveOutput,
                        invocationCtx,
                        setResult,
                        this);
            SessionManagerApiInterface.this.impl.keepAlive(ctx);
        }
    }

    /**
     * Public Constructor which creates the implementation instance and
     * initializes the apiInterface with it.
     *
     * @param impl     SessionManager implementation class.
     */
    public SessionManagerApiInterface(
            Class<? extends SessionManagerProvider> impl) {
        // The no-argument constructor passes null here, so the named SessionManagerImpl class
        // serves as the default. The created instance must implement SessionManagerProvider, or
        // createImplInstance fails.
        this(createImplInstance(
                impl,
                "com.vmware.cis.component.impl.SessionManagerImpl",
                SessionManagerProvider.class));
    }

    /**
     * Public Constructor which initializes the apiInterface with the default
     * implementation.
     */
    public SessionManagerApiInterface() {
        // The cast selects the Class overload. A bare null would be ambiguous between the two
        // single-argument constructors.
        this((Class<? extends SessionManagerProvider>) null);
    }

    /**
     * Public Constructor which initializes the apiInterface with its Identifier
     * and registers its method descriptors.
     *
     * @param impl     SessionManager implementation.
     */
    public SessionManagerApiInterface(SessionManagerProvider impl) {
        // The same identifier is used by the stub and by the synchronous interface. If it differs,
        // calls do not reach these methods.
        super("com.vmware.cis.component.session_manager");
        // Verify that the supplied impl is not null
        Validate.notNull(impl);
        this.impl = impl;
        // Descriptors are built only after super(...) because their constructors read the outer
        // identifier and type converter.
        registerMethod(new LoginApiMethod());
        registerMethod(new LogoutApiMethod());
        registerMethod(new KeepAliveApiMethod());
    }
}
