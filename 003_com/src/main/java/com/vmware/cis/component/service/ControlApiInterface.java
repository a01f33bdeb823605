/*
 * Exposes a provider-side ControlProvider as a callable interface by registering four method
 * objects, start, stop, restart and get, under one interface identifier. Each method object is an
 * inner class that shares the outer instance's impl field, identifier and type converter. When
 * invoked, it pulls the "service_id" string out of the incoming struct and hands it to the
 * matching provider method, together with an AsyncContextImpl that wraps the invocation context
 * and the async handle. The provider then reports its result or error through that context, so
 * doInvoke itself returns nothing to the handle. Construction must supply a non-null provider
 * before the methods are registered.
 */
package com.vmware.cis.component.service;

import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;
import com.vmware.vapi.internal.bindings.StructValueExtractor;
import com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl;

import java.util.Arrays;

import org.apache.commons.lang.Validate;

/**
 * API interface implementation for the Control service.
 * Provides binding of service implementation to the local provider.
 */
public class ControlApiInterface extends ApiInterfaceSkeleton {

    /**
     * Set once in the constructor and read by every doInvoke at call time, so all four methods
     * dispatch to the same provider instance.
     */
    private ControlProvider impl;

    /**
     * Binds the "start" operation: its input and output types come from ControlDefinitions, and
     * its four declared error types are passed to the skeleton constructor.
     */
    private class StartApiMethod extends ApiMethodSkeleton {

        public StartApiMethod() {
            // The error list is notFound, timedOut, invalidElementConfiguration and
            // internalServerError; each TypeReference looks up its struct definition only when
            // resolve() is called, not when the method object is built.
            super(
                ControlApiInterface.this.getIdentifier(), "start",
                ControlDefinitions.__startInput, ControlDefinitions.__startOutput, ControlApiInterface.this.getTypeConverter(),
                    Arrays.asList(new Type[]{
                        new TypeReference<StructType>() {@Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                        }},
                        new TypeReference<StructType>() {@Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.timedOut;
                        }},
                        new TypeReference<StructType>() {@Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.invalidElementConfiguration;
                        }},
                        new TypeReference<StructType>() {@Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                        }}
                    }));
        }

        /**
         * Runs per call: decodes the input struct against the start input type, then delegates to
         * the provider and leaves completion to the context passed along.
         */
        @Override
        public void doInvoke(InvocationContext invocationContext, StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle) {
            // Decoding uses the same __startInput type that was given to the skeleton constructor,
            // so the field names looked up below must match that definition.
            StructValueExtractor extr = new StructValueExtractor(
                inStruct, ControlDefinitions.__startInput, ControlApiInterface.this.getTypeConverter());
            // The cast is unchecked at compile time; a value of another type under "service_id"
            // would fail here with a ClassCastException before the provider is reached.
            String serviceId = (String)extr.valueForField("service_id");

            // The context carries __startOutput and this method object, so whatever the provider
            // reports through ctx is converted with the start output type and delivered to
            // asyncHandle.
            impl.start(
                serviceId,
                (AsyncContext) new AsyncContextImpl(ControlApiInterface.this.getTypeConverter(), ControlDefinitions.__startOutput,
                    invocationContext, asyncHandle, this)
            );
        }
    }

    /**
     * Same shape as StartApiMethod, but it uses the stop input and output definitions and calls
     * impl.stop.
     */
    private class StopApiMethod extends ApiMethodSkeleton {

        public StopApiMethod() {
            super(
                ControlApiInterface.this.getIdentifier(), "stop",
                ControlDefinitions.__stopInput, ControlDefinitions.__stopOutput, ControlApiInterface.this.getTypeConverter(),
                    Arrays.asList(new Type[]{
                        new TypeReference<StructType>() {@Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                        }},
                        new TypeReference<StructType>() {@Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.timedOut;
                        }},
                        new TypeReference<StructType>() {@Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.invalidElementConfiguration;
                        }},
                        new TypeReference<StructType>() {@Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                        }}
                    }));
        }

        /**
         * Extracts "service_id" with __stopInput and forwards it to the provider along with a
         * context built on __stopOutput.
         */
        @Override
        public void doInvoke(InvocationContext invocationContext, StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extr = new StructValueExtractor(
                inStruct, ControlDefinitions.__stopInput, ControlApiInterface.this.getTypeConverter());
            String serviceId = (String)extr.valueForField("service_id");

            impl.stop(
                serviceId,
                (AsyncContext) new AsyncContextImpl(ControlApiInterface.this.getTypeConverter(), ControlDefinitions.__stopOutput,
                    invocationContext, asyncHandle, this)
            );
        }
    }

    /**
     * Same shape as the other method objects, bound to the "restart" name and the restart
     * definitions.
     */
    private class RestartApiMethod extends ApiMethodSkeleton {

        public RestartApiMethod() {
            super(
                ControlApiInterface.this.getIdentifier(), "restart",
                ControlDefinitions.__restartInput, ControlDefinitions.__restartOutput, ControlApiInterface.this.getTypeConverter(),
                    Arrays.asList(new Type[]{
                        new TypeReference<StructType>() {@Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                        }},
                        new TypeReference<StructType>() {@Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.timedOut;
                        }},
                        new TypeReference<StructType>() {@Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.invalidElementConfiguration;
                        }},
                        new TypeReference<StructType>() {@Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                        }}
                    }));
        }

        /**
         * Follows the same pattern: the service id is decoded with __restartInput, and the
         * provider completes the call through a context typed with __restartOutput.
         */
        @Override
        public void doInvoke(InvocationContext invocationContext, StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extr = new StructValueExtractor(
                inStruct, ControlDefinitions.__restartInput, ControlApiInterface.this.getTypeConverter());
            String serviceId = (String)extr.valueForField("service_id");

            impl.restart(
                serviceId,
                (AsyncContext) new AsyncContextImpl(ControlApiInterface.this.getTypeConverter(), ControlDefinitions.__restartOutput,
                    invocationContext, asyncHandle, this)
            );
        }
    }

    /**
     * The only operation whose provider result carries data, a ControlTypes.Info, rather than
     * Void; the error list is otherwise the same four types.
     */
    private class GetApiMethod extends ApiMethodSkeleton {

        public GetApiMethod() {
            super(
                ControlApiInterface.this.getIdentifier(), "get",
                ControlDefinitions.__getInput, ControlDefinitions.__getOutput, ControlApiInterface.this.getTypeConverter(),
                    Arrays.asList(new Type[]{
                        new TypeReference<StructType>() {@Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.notFound;
                        }},
                        new TypeReference<StructType>() {@Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.timedOut;
                        }},
                        new TypeReference<StructType>() {@Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.invalidElementConfiguration;
                        }},
                        new TypeReference<StructType>() {@Override
                        public StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.internalServerError;
                        }}
                    }));
        }

        /**
         * The context built here is typed with __getOutput, so the Info the provider reports is
         * converted with that type before it reaches asyncHandle.
         */
        @Override
        public void doInvoke(InvocationContext invocationContext, StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle) {
            StructValueExtractor extr = new StructValueExtractor(
                inStruct, ControlDefinitions.__getInput, ControlApiInterface.this.getTypeConverter());
            String serviceId = (String)extr.valueForField("service_id");

            impl.get(
                serviceId,
                (AsyncContext) new AsyncContextImpl(ControlApiInterface.this.getTypeConverter(), ControlDefinitions.__getOutput,
                    invocationContext, asyncHandle, this)
            );
        }
    }

    /**
     * No-argument form: passes a null class onward, so the choice of implementation is left to
     * createImplInstance and the class name given there.
     */
    public ControlApiInterface() {
        this((Class<? extends ControlProvider>) null);
    }

    /**
     * createImplInstance receives the requested class, a fully qualified implementation class name
     * and the expected ControlProvider type, and returns the instance that is handed to the main
     * constructor.
     */
    public ControlApiInterface(Class<? extends ControlProvider> implClass) {
        // Whatever createImplInstance returns goes to the ControlProvider constructor,
        // so a null result is still rejected by the check below.
        this(createImplInstance(implClass, "com.vmware.cis.component.service.impl.ControlImpl", ControlProvider.class));
    }

    /**
     * Main constructor; both other constructors end here, so every instance passes through the
     * null check and the method registration below.
     */
    public ControlApiInterface(ControlProvider impl) {
        // The identifier string must match the one ControlStub uses for its InterfaceIdentifier,
        // or client calls will not reach these methods.
        super("com.vmware.cis.component.service.control");
        // fail-fast if impl is null.
        Validate.notNull(impl);
        // Assigned before any method object is created, so no registered method can run with impl
        // still unset.
        this.impl = impl;
        // Each registerMethod call adds one named operation; adding an operation means writing a
        // new inner ApiMethodSkeleton and registering it here.
        registerMethod(new StartApiMethod());
        registerMethod(new StopApiMethod());
        registerMethod(new RestartApiMethod());
        registerMethod(new GetApiMethod());
    }
}
