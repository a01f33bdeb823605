/*
 * Server-side dispatcher for the same two operations as the asynchronous skeleton, but for a
 * provider whose methods return directly. Each doInvoke calls the provider on the calling thread,
 * converts the result or a RuntimeException into a MethodResult, and sets it on the handle before
 * returning. The constructors chain down to the one taking a provider and converter, which
 * initialises the base skeleton before creating the method objects, since those read its
 * identifier and converter while they are built.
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
import com.vmware.vapi.data.VoidValue;
import com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;
import com.vmware.vapi.internal.bindings.StructValueExtractor;
import com.vmware.vapi.internal.bindings.TypeConverter;
import com.vmware.vapi.internal.bindings.TypeConverterImpl;
import com.vmware.vapi.internal.util.Validate;

import java.util.Arrays;

/**
 * Skeleton class to be used for the implementation of the service
 *
 * @see Usage
 */
public class UsageSyncApiInterface extends ApiInterfaceSkeleton {
    /**
     * Synchronous provider receiving every call; set once after a non-null check.
     */
    private UsageSyncProvider impl;

    /**
     * Declares "list" with the same input, output and three error types as the asynchronous
     * skeleton, so clients cannot tell the two apart.
     */
    private class ListApiMethod extends ApiMethodSkeleton {
        public ListApiMethod() {
            super(UsageSyncApiInterface.this.getIdentifier(),
                    "list",
                    UsageDefinitions.__listInput,
                    UsageDefinitions.__listOutput,
                    UsageSyncApiInterface.this.getTypeConverter(),
                    Arrays.asList(new Type[] { new TypeReference<StructType>(){
                                            // Error definitions are resolved lazily through
                                            // TypeReference, as in the other skeleton.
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
            try {
                // Calls the provider, then converts its list to a data value with the list output
                // type and a conversion context built from the call's execution context, and wraps
                // it as a successful result.
                asyncHandle.setResult(MethodResult.newResult(UsageSyncApiInterface.this.getTypeConverter().convertToVapi(
                impl.list(invocationContext), UsageDefinitions.__listOutput,
                new TypeConverter.ConversionContext(invocationContext.getExecutionContext()))));
            } catch (final RuntimeException ex) {
                // Only RuntimeException is caught; such a failure from the provider or from
                // conversion is turned into an error value using the same execution context.
                asyncHandle.setResult(MethodResult.newErrorResult(
                        toErrorValue(ex, invocationContext.getExecutionContext())));
            }
        }
    }
    private class BatchDeleteApiMethod extends ApiMethodSkeleton {
        public BatchDeleteApiMethod() {
            // batch_delete declares only the unauthenticated and unauthorized errors.
            super(UsageSyncApiInterface.this.getIdentifier(),
                    "batch_delete",
                    UsageDefinitions.__batchDeleteInput,
                    UsageDefinitions.__batchDeleteOutput,
                    UsageSyncApiInterface.this.getTypeConverter(),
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
            // Extraction runs before the try block, so only failures from the provider call onward
            // are mapped to error results below.
            StructValueExtractor extr = new StructValueExtractor(inStruct, UsageDefinitions.__batchDeleteInput, UsageSyncApiInterface.this.getTypeConverter());
            // The "usage_records" value is cast to a list of strings without a check.
            java.util.List<String> usageRecords = (java.util.List<String>) extr.valueForField("usage_records");
            try {
                impl.batchDelete(usageRecords,invocationContext);
                // The operation has no return value, so success is reported with the VoidValue
                // singleton.
                asyncHandle.setResult(MethodResult.newResult(VoidValue.getInstance()));
            } catch (final RuntimeException ex) {
                asyncHandle.setResult(MethodResult.newErrorResult(
                        toErrorValue(ex, invocationContext.getExecutionContext())));
            }
        }
    }
    /**
     * Construct an ApiInterface object owned by the default implementation class
     */
    public UsageSyncApiInterface() {
        // A null class leaves the choice of implementation to createImplInstance.
        this((Class<? extends UsageSyncProvider>) null);
    }
    /**
     * Construct an ApiInterface object owned by the given implementation class
     *
     * @param implClass implementation class
     */
    public UsageSyncApiInterface(Class<? extends UsageSyncProvider> implClass) {
        // The default implementation class name given here is the same one the asynchronous
        // skeleton uses, but the instance must satisfy UsageSyncProvider.
        this(createImplInstance(implClass, "com.vmware.cis.license.subscription.impl.UsageImpl", UsageSyncProvider.class));
    }
    /**
     * Construct an ApiInterface object owned by the given implementation instance
     *
     * @param impl An implementation instance of the service
     */
    public UsageSyncApiInterface(UsageSyncProvider impl) {
        // Falls back to a new TypeConverterImpl.
        this(impl, new TypeConverterImpl());
    }

    /**
     * Construct an ApiInterface object owned by the given implementation instance
     *
     * @param impl An implementation instance of the service
     * @param converter type converter
     */
    public UsageSyncApiInterface(UsageSyncProvider impl,
                                TypeConverter converter) {
        // Runs before the method objects are created because they read the identifier and
        // converter set here.
        super(UsageTypes._VAPI_SERVICE_ID, converter);
        Validate.notNull(impl);
        this.impl = impl;
        // Both operations are registered on every instance; the names given in the method objects
        // are what calls are matched against.
        registerMethod(new UsageSyncApiInterface.ListApiMethod());
        registerMethod(new UsageSyncApiInterface.BatchDeleteApiMethod());
    }
}
