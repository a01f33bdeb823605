/*
 * Exposes a health provider to the vAPI runtime on the server side. The constructor stores the
 * provider and registers one method skeleton for get and one for list under the interface
 * identifier. On each call, a skeleton unpacks the input structure with the shared type converter
 * and calls the provider synchronously with the invocation context. It then converts the returned
 * value with the matching output definition and posts it to the async handle. A RuntimeException
 * becomes an error result instead.
 */
package com.vmware.cis.component.service;

import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;
import com.vmware.vapi.internal.bindings.StructValueExtractor;

import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Skeleton class for the interface.
 * 
 */
@SuppressWarnings("unused")
public class HealthSyncApiInterface extends ApiInterfaceSkeleton {

    // Handle to the service implementation
    private HealthSyncProvider impl = null;

    /**
     * Implementation of get() method
     */
    private class GetApiMethod extends ApiMethodSkeleton {
        public GetApiMethod() {
            // The outer instance's identifier and converter are usable here because the skeleton
            // is only created inside the outer constructor, after super has run.
            super(HealthSyncApiInterface.this.getIdentifier(),
                  "get",
                  HealthDefinitions.__getInput,
                  HealthDefinitions.__getOutput,
                  HealthSyncApiInterface.this.getTypeConverter(),
                  null
                  );
        }

        public void doInvoke(InvocationContext invocationContext,
                             StructValue inStruct,
                             AsyncHandle<MethodResult> asyncHandle) {
            // Extract the method parameters from the input structure
            StructValueExtractor extr = new StructValueExtractor(
                    inStruct, HealthDefinitions.__getInput,
                    HealthSyncApiInterface.this.getTypeConverter());
            // The field name must match the one declared in the get input definition. Extraction
            // runs before the try block, so a failure here is not turned into an error result.
            String id = extr.valueForField(
                    "id");

            // The handle is completed before doInvoke returns, because the provider call is
            // synchronous.
            try {
                // Invoke the service implementation
                asyncHandle.setResult(MethodResult.newResult(
                        HealthSyncApiInterface.this.getTypeConverter().convertToVapi(
                                impl.get(
                                        id,
                                        invocationContext),
                        HealthDefinitions.__getOutput)));
            } catch (RuntimeException ex) {
                // Only RuntimeException is caught, and the handle then carries an error value
                // built from it in place of a result.
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(ex)));
            }
        }
    }

    /**
     * Implementation of list() method
     */
    private class ListApiMethod extends ApiMethodSkeleton {
        public ListApiMethod() {
            super(HealthSyncApiInterface.this.getIdentifier(),
                  "list",
                  HealthDefinitions.__listInput,
                  HealthDefinitions.__listOutput,
                  HealthSyncApiInterface.this.getTypeConverter(),
                  null
                  );
        }

        public void doInvoke(InvocationContext invocationContext,
                             StructValue inStruct,
                             AsyncHandle<MethodResult> asyncHandle) {
            // Extract the method parameters from the input structure
            StructValueExtractor extr = new StructValueExtractor(
                    inStruct, HealthDefinitions.__listInput,
                    HealthSyncApiInterface.this.getTypeConverter());
            // Uses the same extraction as get, but against the list input definition.
            List<String> ids = extr.valueForField(
                    "ids");

            try {
                // Invoke the service implementation
                asyncHandle.setResult(MethodResult.newResult(
                        HealthSyncApiInterface.this.getTypeConverter().convertToVapi(
                                impl.list(
                                        ids,
                                        invocationContext),
                        HealthDefinitions.__listOutput)));
            } catch (RuntimeException ex) {
                // As in get, provider failures reach the caller as an error result rather than a
                // thrown exception.
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(ex)));
            }
        }
    }

    /**
     * Default constructor
     */
    public HealthSyncApiInterface() {
        // The cast selects the Class overload, since a bare null would match both single-argument
        // constructors.
        this((Class<? extends HealthSyncProvider>) null);
    }

    /**
     * Constructor that allows the user to explicitly specify the class
     * implementing the corresponding interface.
     * If null is passed, the default implementation will be used.
     */
    public HealthSyncApiInterface(Class<? extends HealthSyncProvider> implClass) {
        // Passes the named default class and the required interface to the inherited factory,
        // whose instance goes to the provider constructor below.
        this(
            createImplInstance(implClass, "com.vmware.cis.component.service.impl.HealthImpl", HealthSyncProvider.class));
    }

    public HealthSyncApiInterface(HealthSyncProvider impl) {
        super("com.vmware.cis.component.service.health");
        // Rejects a null provider with an IllegalArgumentException before any method is
        // registered.
        Validate.notNull(impl);
        this.impl = impl;

        // Register the methods
        registerMethod(new GetApiMethod());
        // Both skeletons read impl when invoked, so it is assigned before they are registered.
        registerMethod(new ListApiMethod());
    }
}
