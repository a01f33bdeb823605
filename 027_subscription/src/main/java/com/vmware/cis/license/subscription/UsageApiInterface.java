/*
 * Server-side dispatcher that registers the "list" and "batch_delete" operations under the usage
 * service id and forwards each incoming call to a UsageProvider, whose methods finish later
 * through an AsyncContext instead of returning a value. The constructors chain down to the one
 * taking a provider and converter, which sets up the base skeleton before creating the two method
 * objects. That order matters because each method object reads the identifier and type converter
 * from the enclosing instance while it is being constructed. Neither doInvoke sets a result
 * itself; the provider must complete the context it is given.
 */
package com.vmware.cis.license.subscription;

import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodDefinition;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;
import com.vmware.vapi.internal.bindings.StructValueExtractor;
import com.vmware.vapi.internal.bindings.TypeConverter;
import com.vmware.vapi.internal.bindings.TypeConverterImpl;
import com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl;
import com.vmware.vapi.internal.util.Validate;

import java.util.Arrays;

/**
 * Skeleton class to be used for the implementation of the service
 *
 * @see Usage
 */
public class UsageApiInterface extends ApiInterfaceSkeleton {
    /**
     * Provider that receives every dispatched call; assigned once in the last constructor after a
     * non-null check.
     */
    private UsageProvider impl;

    /**
     * Describes "list" with its input and output definitions, three declared standard errors
     * (error, unauthenticated, unauthorized) and no task support.
     */
    private class ListApiMethod extends ApiMethodSkeleton {
        public ListApiMethod() {
            super(UsageApiInterface.this.getIdentifier(),
                    "list",
                    UsageDefinitions.__listInput,
                    UsageDefinitions.__listOutput,
                    UsageApiInterface.this.getTypeConverter(),
                    Arrays.asList(new Type[] { new TypeReference<StructType>(){
                                            // Each error type is wrapped in a TypeReference, so
                                            // the struct definition is read only when resolve is
                                            // called.
                                            @Override
                        public StructType resolve() {return
                        com.vmware.vapi.std.errors.StructDefinitions.error;}},new TypeReference<StructType>(){
                                            @Override
                        public StructType resolve() {return
                        com.vmware.vapi.std.errors.StructDefinitions.unauthenticated;}},new TypeReference<StructType>(){
                                            @Override
                        public StructType resolve() {return
                        com.vmware.vapi.std.errors.StructDefinitions.unauthorized;}}}),
                    MethodDefinition.TaskSupport.NONE);
        }

        @Override
        public void doInvoke(InvocationContext invocationContext,
                             StructValue inStruct,
                             AsyncHandle<MethodResult> asyncHandle) {
            // The context gets the converter, the list output type, the invocation context and the
            // handle, so the provider can complete the call later; doInvoke returns straight after
            // this hand-off.
            impl.list(
                new AsyncContextImpl(UsageApiInterface.this.getTypeConverter(), UsageDefinitions.__listOutput, invocationContext, asyncHandle, this));
        }
    }
    /**
     * Unlike "list", "batch_delete" declares only the unauthenticated and unauthorized errors.
     */
    private class BatchDeleteApiMethod extends ApiMethodSkeleton {
        public BatchDeleteApiMethod() {
            super(UsageApiInterface.this.getIdentifier(),
                    "batch_delete",
                    UsageDefinitions.__batchDeleteInput,
                    UsageDefinitions.__batchDeleteOutput,
                    UsageApiInterface.this.getTypeConverter(),
                    Arrays.asList(new Type[] { new TypeReference<StructType>(){
                                            @Override
                        public StructType resolve() {return
                        com.vmware.vapi.std.errors.StructDefinitions.unauthenticated;}},new TypeReference<StructType>(){
                                            @Override
                        public StructType resolve() {return
                        com.vmware.vapi.std.errors.StructDefinitions.unauthorized;}}}),
                    MethodDefinition.TaskSupport.NONE);
        }

        @Override
        public void doInvoke(InvocationContext invocationContext,
                             StructValue inStruct,
                             AsyncHandle<MethodResult> asyncHandle) {
            // Reads the input struct using the batch_delete input definition, so field names and
            // types follow that definition.
            StructValueExtractor extr = new StructValueExtractor(inStruct, UsageDefinitions.__batchDeleteInput, UsageApiInterface.this.getTypeConverter());
            // The value of "usage_records" is cast without a check to a list of strings; the field
            // name must match the one the client stub writes.
            java.util.List<String> usageRecords = (java.util.List<String>) extr.valueForField("usage_records");
            // The output definition passed to the context is the batch_delete one, whose value the
            // provider completes with a Void result.
            impl.batchDelete(usageRecords,
                new AsyncContextImpl(UsageApiInterface.this.getTypeConverter(), UsageDefinitions.__batchDeleteOutput, invocationContext, asyncHandle, this));
        }
    }
    /**
     * Construct an ApiInterface object owned by the default implementation class
     */
    public UsageApiInterface() {
        // Passes a null class, leaving the choice of implementation to createImplInstance, which
        // also gets a default class name.
        this((Class<? extends UsageProvider>) null);
    }
    /**
     * Construct an ApiInterface object owned by the given implementation class
     *
     * @param implClass implementation class
     */
    public UsageApiInterface(Class<? extends UsageProvider> implClass) {
        // createImplInstance receives the requested class, a default implementation class name and
        // the interface the instance must satisfy.
        this(createImplInstance(implClass, "com.vmware.cis.license.subscription.impl.UsageImpl", UsageProvider.class));
    }
    /**
     * Construct an ApiInterface object owned by the given implementation instance
     *
     * @param impl An implementation instance of the service
     */
    public UsageApiInterface(UsageProvider impl) {
        // A TypeConverterImpl is supplied when the caller gives no converter.
        this(impl, new TypeConverterImpl());
    }

    /**
     * Construct an ApiInterface object owned by the given implementation instance
     *
     * @param impl An implementation instance of the service
     * @param converter type converter
     */
    public UsageApiInterface(UsageProvider impl,
                                TypeConverter converter) {
        // Must run first: it stores the service id and converter that the method objects read
        // through getIdentifier and getTypeConverter.
        super(UsageTypes._VAPI_SERVICE_ID, converter);
        // A null provider is rejected here, before any method is registered.
        Validate.notNull(impl);
        this.impl = impl;
        // Each registered method object binds its operation name to a doInvoke that calls impl.
        registerMethod(new UsageApiInterface.ListApiMethod());
        registerMethod(new UsageApiInterface.BatchDeleteApiMethod());
    }
}
