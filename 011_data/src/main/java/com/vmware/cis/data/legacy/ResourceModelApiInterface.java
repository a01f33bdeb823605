/*
 * Serves the single "query" operation of the interface named
 * com.vmware.cis.data.legacy.resource_model on the vAPI server side, forwarding each call to a
 * ResourceModelProvider. The constructors chain down to the one taking a provider instance, which
 * checks it, stores it and registers the method skeleton. On each call the skeleton unpacks the
 * "query_spec" field from the incoming struct and passes it to the provider, together with an
 * async context that wraps the result handle. The provider then finishes the call through that
 * context.
 */
package com.vmware.cis.data.legacy;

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
     * Receives every query; assigned once in the constructor and non-null once construction
     * succeeds.
     */
    private ResourceModelProvider impl;

    /**
     * Constructor to create a skeleton for the ResourceModel API interface.
     */
    public ResourceModelApiInterface() {
        // The cast selects the Class overload, since a bare null would match both one-argument
        // constructors.
        this((Class<? extends ResourceModelProvider>) null);
    }

    /**
     * Constructor to create a skeleton for the ResourceModel API interface.
     */
    public ResourceModelApiInterface(
            Class<? extends ResourceModelProvider> implClass) {
        // createImplInstance gets the requested class, a fallback class name and the required
        // provider interface; its result goes through the instance constructor, so a null result
        // is rejected there.
        this(createImplInstance(implClass, "com.vmware.cis.data.legacy.impl.ResourceModelImpl",
            ResourceModelProvider.class));
    }

    public ResourceModelApiInterface(ResourceModelProvider impl) {
        super("com.vmware.cis.data.legacy.resource_model");
        // Validate.notNull throws IllegalArgumentException on null, so nothing is registered for a
        // missing provider.
        Validate.notNull(impl);
        this.impl = impl;
        // QueryApiMethod is an inner class that reads getIdentifier and getTypeConverter from this
        // instance, so it can only be built after super() has run.
        registerMethod(new QueryApiMethod());
    }

    /**
     * Method skeleton to dispatch query requests
     */
    private class QueryApiMethod extends ApiMethodSkeleton {
        public QueryApiMethod() {
            // Binds the name "query" to the operation input and output types and declares
            // invalidArgument and unauthenticated as the standard errors it may report.
            super(
                ResourceModelApiInterface.this.getIdentifier(),
                "query",
                ResourceModelDefinitions.__queryInput,
                ResourceModelDefinitions.__queryOutput,
                ResourceModelApiInterface.this.getTypeConverter(),
                Arrays.<Type>asList(
                    new TypeReference<StructType>() {
                        // TypeReference defers the lookup of the error struct definition until
                        // resolve is called.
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
            StructValueExtractor tmp = new StructValueExtractor(
                inputValue,
                ResourceModelDefinitions.__queryInput,
                ResourceModelApiInterface.this.getTypeConverter()
            );
            // "query_spec" must match the field name declared in
            // ResourceModelDefinitions.__queryInput.
            com.vmware.cis.data.legacy.ResourceModelTypes.QuerySpec qSpec = (com.vmware.cis.data.legacy.ResourceModelTypes.QuerySpec) tmp.valueForField("query_spec");
            // No result is set here; the provider completes the request through AsyncContextImpl,
            // which carries the output type, invocation context and handle needed to convert and
            // deliver the result.
            ResourceModelApiInterface.this.impl.query(qSpec, new AsyncContextImpl(
                ResourceModelApiInterface.this.getTypeConverter(),
                ResourceModelDefinitions.__queryOutput,
                ctx, handle, this));
        }
    }
}
