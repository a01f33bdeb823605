/*
 * Serves the "query" operation of com.vmware.cis.data.legacy.resource_model synchronously through
 * a ResourceModelSyncProvider. The constructors chain to the instance constructor, which checks
 * the provider, stores it and registers the method skeleton. For each call the skeleton extracts
 * "query_spec" and calls the provider on the invoking thread. It converts the returned ResultSet
 * to a vAPI value and sets it on the handle, and a RuntimeException becomes an error result
 * instead. It registers the same interface identifier as the asynchronous legacy skeleton, but a
 * different provider type.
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

import java.util.Arrays;

import org.apache.commons.lang.Validate;

/**
 * Sync server implementation of the interface
 */
public class ResourceModelSyncApiInterface
    extends ApiInterfaceSkeleton {

    /**
     * Receives every query; set once in the constructor and non-null after it returns.
     */
    private ResourceModelSyncProvider impl;

    /**
     * Constructor to create a skeleton for the ResourceModelSync API
     * interface.
     */
    public ResourceModelSyncApiInterface() {
        // The cast picks the Class overload, because an uncast null would be ambiguous between the
        // two one-argument constructors.
        this((Class<? extends ResourceModelSyncProvider>) null);
    }

    /**
     * Constructor to create a skeleton for the ResourceModelSync API
     * interface.
     */
    public ResourceModelSyncApiInterface(
            Class<? extends ResourceModelSyncProvider> implClass) {
        // Uses the same fallback class name as the asynchronous skeleton, but requires the
        // instance to be a ResourceModelSyncProvider.
        this(createImplInstance(implClass, "com.vmware.cis.data.legacy.impl.ResourceModelImpl",
            ResourceModelSyncProvider.class));
    }

    /**
     * Constructor to create a skeleton for the ResourceModelSync API
     * interface backed by the given implementation.
     */
    public ResourceModelSyncApiInterface(ResourceModelSyncProvider impl) {
        super("com.vmware.cis.data.legacy.resource_model");
        // Throws IllegalArgumentException for a null provider before any method is registered.
        Validate.notNull(impl);
        this.impl = impl;
        // The inner method skeleton reads the identifier and type converter from this instance, so
        // it must be created after super() has run.
        registerMethod(new QueryApiMethod());
    }

    /**
     * Method skeleton to dispatch query requests
     */
    private class QueryApiMethod extends ApiMethodSkeleton {
        public QueryApiMethod() {
            // Declares "query" with its input and output types and the invalidArgument and
            // unauthenticated errors as the standard errors it may report.
            super(
                ResourceModelSyncApiInterface.this.getIdentifier(),
                "query",
                ResourceModelDefinitions.__queryInput,
                ResourceModelDefinitions.__queryOutput,
                ResourceModelSyncApiInterface.this.getTypeConverter(),
                Arrays.<Type>asList(
                    new TypeReference<StructType>() {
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
                ResourceModelSyncApiInterface.this.getTypeConverter()
            );
            // The field name "query_spec" must match the one declared in __queryInput.
            com.vmware.cis.data.legacy.ResourceModelTypes.QuerySpec qSpec = (com.vmware.cis.data.legacy.ResourceModelTypes.QuerySpec) tmp.valueForField("query_spec");
            // The try covers both the provider call and the result conversion, so a
            // RuntimeException from either becomes an error result rather than escaping doInvoke.
            try {
                com.vmware.cis.data.legacy.ResourceModelTypes.ResultSet out = ResourceModelSyncApiInterface.this
                    .impl.query(qSpec, ctx);
                // On this path the handle receives the converted ResultSet, and on the catch path
                // an error; each path sets exactly one result.
                handle.setResult(MethodResult.newResult(ResourceModelSyncApiInterface.this.getTypeConverter().convertToVapi(
                    out, ResourceModelDefinitions.__queryOutput)));
            } catch (RuntimeException e) {
                // Only RuntimeException is caught; checked exceptions cannot reach here, and
                // Errors propagate to the caller of doInvoke.
                handle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }
}
