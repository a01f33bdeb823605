/*
 * Server-side dispatcher for the com.vmware.cis.data.resource_model interface: it holds one
 * ResourceModelSyncProvider and registers two method handlers, query and retrieve, under that
 * interface name. For each incoming call, a handler pulls the single argument out of the input
 * StructValue and calls the provider synchronously with the invocation context. It then converts
 * the returned value with the output definition and stores it on the AsyncHandle. A
 * RuntimeException from the provider or from that conversion becomes an error result instead of
 * escaping.
 */
package com.vmware.cis.data;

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
 * The skeleton for the
 * <code>com.vmware.cis.data.resource_model</code>
 * interface.
 */
public class ResourceModelSyncApiInterface extends ApiInterfaceSkeleton {

    /**
     * The member implementation.
     */
    private ResourceModelSyncProvider impl;

    /**
     * The implementation of the <code>query</code> method.
     */
    private class QueryApiMethod extends ApiMethodSkeleton {
        public QueryApiMethod() {
            // Uses the outer skeleton's identifier and type converter, which are ready because the
            // outer constructor calls super before registering this handler; invalidArgument is
            // declared as the method's error type.
            super(ResourceModelSyncApiInterface.this.getIdentifier(),
                    "query",
                    ResourceModelDefinitions.__queryInput,
                    ResourceModelDefinitions.__queryOutput,
                    ResourceModelSyncApiInterface.this.getTypeConverter(),
                    Arrays.<Type>asList(
                        new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                                return  com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;
                            }
                        }
                    ));
            }

        public void doInvoke(
                InvocationContext invocationContext,
                StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle) {
            // Extraction and the cast sit outside the try, so a failure here is not turned into an
            // error result by the catch below.
            StructValueExtractor extr = new StructValueExtractor(inStruct, ResourceModelDefinitions.__queryInput,
                    ResourceModelSyncApiInterface.this.getTypeConverter());
            // query_spec matches the field name the client stub sets in its StructValueBuilder.
            ResourceModelTypes.QuerySpec  querySpec = (ResourceModelTypes.QuerySpec)
                                                                    extr.valueForField("query_spec");
                try {
                // The provider runs inside doInvoke, and its return value is converted with
                // __queryOutput before being wrapped as a success result on the handle.
                asyncHandle.setResult(
                MethodResult.newResult(
                ResourceModelSyncApiInterface.this.getTypeConverter().convertToVapi(
                    ResourceModelSyncApiInterface.this.impl.query(
                        querySpec,                         invocationContext),
                    ResourceModelDefinitions.__queryOutput)));
                } catch (RuntimeException ex) {
                    // toErrorValue, inherited from the skeleton, maps the exception to an error
                    // value; checked exceptions are not caught here.
                    asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(ex)));
                }
        }
    }

    /**
     * The implementation of the <code>retrieve</code> method.
     */
    private class RetrieveApiMethod extends ApiMethodSkeleton {
        public RetrieveApiMethod() {
            super(ResourceModelSyncApiInterface.this.getIdentifier(),
                    "retrieve",
                    ResourceModelDefinitions.__retrieveInput,
                    ResourceModelDefinitions.__retrieveOutput,
                    ResourceModelSyncApiInterface.this.getTypeConverter(),
                    Arrays.<Type>asList(
                        new TypeReference<StructType>() {
                            @Override
                            public StructType resolve() {
                                return  com.vmware.vapi.std.errors.StructDefinitions.invalidArgument;
                            }
                        }
                    ));
            }

        public void doInvoke(
                InvocationContext invocationContext,
                StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle) {
            // As in query, extraction happens before the try, so bad input here is not caught by
            // the handler.
            StructValueExtractor extr = new StructValueExtractor(inStruct, ResourceModelDefinitions.__retrieveInput,
                    ResourceModelSyncApiInterface.this.getTypeConverter());
            Query  query = (Query)
                                                                    extr.valueForField("query");
                try {
                // The retrieve result is converted with __retrieveOutput, which matches what the
                // client stub uses to read it back.
                asyncHandle.setResult(
                MethodResult.newResult(
                ResourceModelSyncApiInterface.this.getTypeConverter().convertToVapi(
                    ResourceModelSyncApiInterface.this.impl.retrieve(
                        query,                         invocationContext),
                    ResourceModelDefinitions.__retrieveOutput)));
                } catch (RuntimeException ex) {
                    // Same mapping of runtime failures to an error result as in QueryApiMethod.
                    asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(ex)));
                }
        }
    }

    /**
     * Initialize the skeleton with the default implementation class.
     */
    public ResourceModelSyncApiInterface() {
        // The cast selects the Class overload, since null also fits the constructor taking a
        // provider instance.
        this((Class<? extends ResourceModelSyncProvider>) null);
    }

    public ResourceModelSyncApiInterface(Class<? extends ResourceModelSyncProvider> implClass) {
        // createImplInstance receives implClass (null when reached from the no-argument
        // constructor), the name of the class that the Javadoc above calls the default
        // implementation, and the interface the created instance must satisfy.
        this(createImplInstance(implClass,
                            "com.vmware.cis.data.impl.ResourceModelImpl",
                            ResourceModelSyncProvider.class));
    }

    public ResourceModelSyncApiInterface(ResourceModelSyncProvider impl) {
        super("com.vmware.cis.data.resource_model");

        // Validate.notNull throws IllegalArgumentException for a null provider, so no skeleton is
        // built without one.
        Validate.notNull(impl);
        this.impl = impl;

        // Registration comes last because the handler constructors call getIdentifier and
        // getTypeConverter, which depend on super having run, and each doInvoke reads impl.
        registerMethod(new QueryApiMethod());
        registerMethod(new RetrieveApiMethod());
    }

}
