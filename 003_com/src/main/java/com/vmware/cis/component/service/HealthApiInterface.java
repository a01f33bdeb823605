/*
 * Exposes an asynchronous health provider as two remote operations: get for one service id and
 * list for several. Each skeleton extracts its argument from the incoming structure and gives the
 * provider an AsyncContextImpl that carries the converter, the output type, the invocation
 * context, the async handle and the skeleton itself. doInvoke sets no result on the handle itself;
 * the handle is passed to that context instead. The constructor stores the provider and registers
 * both skeletons.
 */
package com.vmware.cis.component.service;

import com.vmware.vapi.internal.bindings.StructValueExtractor;

import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Server-side skeleton for 'com.vmware.cis.component.service.health' <p>
 *
 * The <tt>com.vmware.cis.component.service.health</tt> service provides a unified way
 * to retrieve the health of a service.
 */
public class HealthApiInterface extends com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton {
    /**
     * Provider that both skeletons delegate to, assigned once after a non-null check.
     */
    private com.vmware.cis.component.service.HealthProvider impl;

    private class GetApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {
        public GetApiMethod() {
            // No error types are declared here (null), unlike the control skeletons, which list
            // four.
            super(HealthApiInterface.this.getIdentifier(),
                  "get",
                  HealthDefinitions.__getInput,
                  HealthDefinitions.__getOutput,
                  HealthApiInterface.this.getTypeConverter(),
                  null);
        }

        @Override
        public void doInvoke(
                com.vmware.vapi.bindings.server.InvocationContext invocationContext,
                com.vmware.vapi.data.StructValue inStruct,
                com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> asyncHandle) {
            StructValueExtractor  extr = new StructValueExtractor(inStruct, HealthDefinitions.__getInput, HealthApiInterface.this.getTypeConverter());
            // The input field for get is named "id" and is cast to String before the provider is
            // called.
            String id = (String) extr.valueForField("id");
            // There is no try block, so an exception the provider throws synchronously leaves
            // doInvoke without being turned into an error result here.
            HealthApiInterface.this.impl.get(
                    id,
                    new com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl(
                            HealthApiInterface.this.getTypeConverter(),
                            HealthDefinitions.__getOutput, invocationContext, asyncHandle,
                            this));
        }
    }
    private class ListApiMethod extends com.vmware.vapi.internal.bindings.ApiMethodSkeleton {
        public ListApiMethod() {
            super(HealthApiInterface.this.getIdentifier(),
                  "list",
                  HealthDefinitions.__listInput,
                  HealthDefinitions.__listOutput,
                  HealthApiInterface.this.getTypeConverter(),
                  null);
        }

        @Override
        public void doInvoke(
                com.vmware.vapi.bindings.server.InvocationContext invocationContext,
                com.vmware.vapi.data.StructValue inStruct,
                com.vmware.vapi.core.AsyncHandle<com.vmware.vapi.core.MethodResult> asyncHandle) {
            StructValueExtractor  extr = new StructValueExtractor(inStruct, HealthDefinitions.__listInput, HealthApiInterface.this.getTypeConverter());
            // Unchecked cast; the element types of the list are not checked at this point.
            List<String> ids = (List<String>) extr.valueForField("ids");
            HealthApiInterface.this.impl.list(
                    ids,
                    new com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl(
                            HealthApiInterface.this.getTypeConverter(),
                            HealthDefinitions.__listOutput, invocationContext, asyncHandle,
                            this));
        }
    }

    /**
     * Construct an interface using a default implementation.
     */
    public HealthApiInterface() {
        // The cast selects the Class overload instead of the HealthProvider one.
        this((Class<? extends HealthProvider>) null);
    }

    /**
     * Construct an interface with a custom implementation passed via a class which
     * extends {@link com.vmware.cis.component.service.HealthProvider}.
     * An instance of that class will be created using the default constructor.
     *
     * @param implClass Implementation class
     */
    public HealthApiInterface(Class<? extends HealthProvider> implClass) {
        // The supplied class, which may be null, is passed to createImplInstance together with a
        // fallback class name and the expected provider type.
        this(createImplInstance(
                implClass,
                "com.vmware.cis.component.service.impl.HealthImpl",
                HealthProvider.class));
    }

    /**
     * Constructs an interface with the given implementation.
     *
     * @param impl Implementation instance
     */
    public HealthApiInterface(HealthProvider impl) {
        super("com.vmware.cis.component.service.health");
        // A null provider is rejected with IllegalArgumentException before any skeleton is
        // registered.
        Validate.notNull(impl);
        this.impl = impl;
        this.registerMethod(new GetApiMethod());
        this.registerMethod(new ListApiMethod());
    }
}
