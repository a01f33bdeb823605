/*
 * Serves the single "query" operation of com.vmware.cis.data.svc.resource_model on the vAPI server
 * side by delegating to a ResourceModelProvider. The constructors chain to the one taking a
 * provider instance, which checks it, stores it and registers the method skeleton. For each call
 * the skeleton reads "query_spec" from the operation-input struct defined in
 * ResourceModelDefinitions of this package and hands it to the provider. It passes an async
 * context bound to the result_set output type, through which the provider completes the call.
 */
package com.vmware.cis.data.svc;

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
 * This class contains the server implementation of the interface.
 *
 */
public class ResourceModelApiInterface
    extends ApiInterfaceSkeleton {

    /**
     * Receives every query; set once during construction and non-null once it succeeds.
     */
    private ResourceModelProvider impl;

    /**
     * Constructor to create a skeleton for the ResourceModel API interface.
     */
    public ResourceModelApiInterface() {
        // Casting null to the Class type avoids the ambiguity with the provider-instance
        // constructor.
        this((Class<? extends ResourceModelProvider>) null);
    }

    /**
     * Constructor to create a skeleton for the ResourceModel API interface.
     */
    public ResourceModelApiInterface(
            Class<? extends ResourceModelProvider> implClass) {
        // The fallback class name and the required provider type are handed to createImplInstance,
        // and its result is checked by the instance constructor.
        this(createImplInstance(implClass, "com.vmware.cis.data.svc.impl.ResourceModelImpl",
            ResourceModelProvider.class));
    }

    public ResourceModelApiInterface(ResourceModelProvider impl) {
        super("com.vmware.cis.data.svc.resource_model");
        // Throws IllegalArgumentException for a null provider, so no method is registered in that
        // case.
        Validate.notNull(impl);
        this.impl = impl;
        // Must run after super(), because QueryApiMethod reads this instance's identifier and type
        // converter.
        registerMethod(new QueryApiMethod());
    }

    /**
     * Method skeleton to dispatch query requests
     */
    private class QueryApiMethod extends ApiMethodSkeleton {
        public QueryApiMethod() {
            // __queryInput is the operation-input struct with one query_spec field, and
            // __queryOutput resolves to the result_set struct.
            super(
                ResourceModelApiInterface.this.getIdentifier(),
                "query",
                ResourceModelDefinitions.__queryInput,
                ResourceModelDefinitions.__queryOutput,
                ResourceModelApiInterface.this.getTypeConverter(),
                Arrays.<Type>asList(
                    new TypeReference<StructType>() {
                        // Each error type is resolved lazily from the standard error definitions
                        // when the reference is resolved.
                        @Override
                        public com.vmware.vapi.bindings.type.StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;
                        }
                    },
                    new TypeReference<StructType>() {
                        @Override
                        public com.vmware.vapi.bindings.type.StructType resolve() {
                            return com.vmware.vapi.std.errors.StructDefinitions.unauthenticated;
                        }
                    }
                ));
        }

        @Override
        public void doInvoke(
                InvocationContext ctx,
                StructValue inputValue,
                AsyncHandle<MethodResult> handle) {
            // Reads fields of the raw input using the declared operation-input type and this
            // interface's converter.
            StructValueExtractor tmp = new StructValueExtractor(
                inputValue,
                ResourceModelDefinitions.__queryInput,
                ResourceModelApiInterface.this.getTypeConverter()
            );
            // "query_spec" must match the single field name put into __queryInput.
            com.vmware.cis.data.svc.ResourceModelTypes.QuerySpec qSpec = (com.vmware.cis.data.svc.ResourceModelTypes.QuerySpec) tmp.valueForField("query_spec");
            // Returns without setting a result; the provider later completes it through the
            // context, which converts the ResultSet with __queryOutput.
            ResourceModelApiInterface.this.impl.query(qSpec, new AsyncContextImpl(
                ResourceModelApiInterface.this.getTypeConverter(),
                ResourceModelDefinitions.__queryOutput,
                ctx, handle, this));
        }
    }
}
